/*
 * Writes a ParcelState into a Parcel, reads it back through CREATOR and compares each private
 * field of the copy with the original.
 */
package app.parcel;

import android.os.Parcel;

import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParcelStateTest {

    @Test
    public void survivesAParcelRoundTrip() throws Exception {
        // The binder comes from wrapping the app in ObjectWrapper, so the context field holds a
        // real IBinder.
        ParcelState state = new ParcelState("text", true, false,
                ObjectWrapper.wrap(RuntimeEnvironment.getApplication()).asBinder(), true);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Reading starts at the parcel's current position, so the parcel is rewound to 0 after
        // writing.
        parcel.setDataPosition(0);
        ParcelState copy = ParcelState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        for (String name : new String[] {"text", "enabled", "active", "context", "visible"}) {
            // Fields are read by name through reflection, and the name is the assert message, so a
            // failure names the field.
            Field field = ParcelState.class.getDeclaredField(name);
            field.setAccessible(true);
            assertEquals(name, field.get(state), field.get(copy));
        }
    }
}
