/*
 * Immutable state value written as a SafeParcelable with numbered fields 1 to 5.
 * ParcelStateCreator reads the same ids back, so the ids and types in both classes must stay in
 * step. The Context travels as a binder produced by ObjectWrapper and is unwrapped in the
 * constructor.
 */
package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ParcelState extends AbstractSafeParcelable {

  public static final Parcelable.Creator<ParcelState> CREATOR = new ParcelStateCreator();

  private final String text;

  private final boolean enabled;

  private final boolean active;

  private final Context context;

  private final boolean visible;

  ParcelState(String text, boolean enabled, boolean active, IBinder wrappedContext, boolean visible) {
    this.text = text;
    this.enabled = enabled;
    this.active = active;
    context = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(wrappedContext));
    this.visible = visible;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The header records the total length, so readers can skip fields they do not know.
    int headerStart = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, text, false);
    SafeParcelWriter.writeBoolean(dest, 2, enabled);
    SafeParcelWriter.writeBoolean(dest, 3, active);
    // ObjectWrapper is a Binder stub, so the cast holds; field 4 carries the wrapped Context.
    SafeParcelWriter.writeIBinder(dest, 4, (IBinder) ObjectWrapper.wrap(context), false);
    SafeParcelWriter.writeBoolean(dest, 5, visible);
    SafeParcelWriter.finishObjectHeader(dest, headerStart);
  }

}
