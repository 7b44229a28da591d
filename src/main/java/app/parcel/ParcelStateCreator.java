/*
 * Rebuilds a ParcelState from the SafeParcel format written by ParcelState.writeToParcel.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelStateCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel in) {
    // Returns the end position of this object's data; the loop reads field headers until that
    // position is reached.
    int end = SafeParcelReader.validateObjectHeader(in);
    // Fields absent from the parcel keep these defaults: null text, a null binder and false flags.
    String text = null;
    boolean enabled = false;
    boolean active = false;
    IBinder wrappedContext = null;
    boolean visible = false;
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
          case 1:
            text = SafeParcelReader.createString(in, header);
            break;
          case 2:
            enabled = SafeParcelReader.readBoolean(in, header);
            break;
          case 3:
            active = SafeParcelReader.readBoolean(in, header);
            break;
          case 4:
            wrappedContext = SafeParcelReader.readIBinder(in, header);
            break;
          case 5:
            visible = SafeParcelReader.readBoolean(in, header);
            break;
          // Unknown ids are skipped by their recorded length, so data with extra fields still
          // parses.
          default:
            SafeParcelReader.skipUnknownField(in, header);
            break;
      }
    }
    // Throws if reading stopped anywhere other than the recorded end.
    SafeParcelReader.ensureAtEnd(in, end);
    return new ParcelState(text, enabled, active, wrappedContext, visible);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelState[size];
  }

}
