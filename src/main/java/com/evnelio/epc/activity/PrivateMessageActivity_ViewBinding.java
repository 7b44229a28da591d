/*
 * Binds the six view fields of a PrivateMessageActivity to views in its layout, and clears them on
 * unbind. The one-argument constructor searches the activity's window decor view, and the
 * two-argument one looks each view up by id.
 */
package com.evnelio.epc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class PrivateMessageActivity_ViewBinding implements Unbinder {
  private PrivateMessageActivity target;

  public PrivateMessageActivity_ViewBinding(PrivateMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivateMessageActivity_ViewBinding(PrivateMessageActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id, or a view of another type, fails with the quoted
    // field name.
    target.contentInput = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentInput'", EditText.class);
    target.toInput = Utils.findRequiredViewAsType(source, R.id.et_to, "field 'toInput'", EditText.class);
    target.smiliesImageView = Utils.findRequiredViewAsType(source, R.id.iv_smilies, "field 'smiliesImageView'", ImageView.class);
    target.linkImageView = Utils.findRequiredViewAsType(source, R.id.iv_link, "field 'linkImageView'", ImageView.class);
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoImageView'", ImageView.class);
    // The premium notice view, bound as signatureTextView, is the one the activity hides for
    // premium users.
    target.signatureTextView = Utils.findRequiredViewAsType(source, R.id.tv_premium_only, "field 'signatureTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivateMessageActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentInput = null;
    target.toInput = null;
    target.smiliesImageView = null;
    target.linkImageView = null;
    target.photoImageView = null;
    target.signatureTextView = null;
  }
}
