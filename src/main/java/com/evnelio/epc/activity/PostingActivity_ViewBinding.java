/*
 * Binds the seven view fields of a PostingActivity to views in its layout, and clears them again
 * when unbound. The one-argument constructor searches the activity's window decor view. The
 * two-argument constructor does the lookups by id.
 */
package com.evnelio.epc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class PostingActivity_ViewBinding implements Unbinder {
  private PostingActivity target;

  public PostingActivity_ViewBinding(PostingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PostingActivity_ViewBinding(PostingActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and of this type in source, and fails with the
    // quoted field name otherwise. A layout without one of these ids cannot be bound.
    target.titleInput = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'titleInput'", EditText.class);
    target.contentInput = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentInput'", EditText.class);
    target.quoteInput = Utils.findRequiredViewAsType(source, R.id.et_quote, "field 'quoteInput'", EditText.class);
    target.typeSpiner = Utils.findRequiredViewAsType(source, R.id.spinner_type, "field 'typeSpiner'", Spinner.class);
    target.smiliesImageView = Utils.findRequiredViewAsType(source, R.id.iv_smilies, "field 'smiliesImageView'", ImageView.class);
    target.linkImageView = Utils.findRequiredViewAsType(source, R.id.iv_link, "field 'linkImageView'", ImageView.class);
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostingActivity target = this.target;
    // The target is cleared before the fields, so unbind works once and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleInput = null;
    target.contentInput = null;
    target.quoteInput = null;
    target.typeSpiner = null;
    target.smiliesImageView = null;
    target.linkImageView = null;
    target.photoImageView = null;
  }
}
