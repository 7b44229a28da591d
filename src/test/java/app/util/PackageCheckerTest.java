/*
 * Checks PackageChecker's answers for this app's own uid and package. It then makes a second uid
 * an instant app through the shadow package manager and binder. Finally it checks that
 * isCallerInstantApp follows the calling uid.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageCheckerTest {

    @Test
    public void answersForThisAppAndForAnother() {
        Context context = RuntimeEnvironment.getApplication();
        PackageChecker checker = new PackageChecker(context);
        // Both the uid and the package must match, so this app's uid with another name is false,
        // and so is another uid with this name.
        assertTrue(checker.isPackageOfUid(Process.myUid(), context.getPackageName()));
        assertFalse(checker.isPackageOfUid(Process.myUid(), "com.other"));
        assertFalse(checker.isPackageOfUid(Process.myUid() + 1, context.getPackageName()));
        assertFalse(InstantAppChecker.isInstantApp(context));
        // By default the calling uid is this app's own, and this app is not an instant app.
        assertFalse(checker.isCallerInstantApp());

        // Another caller: an instant app with its own uid.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other";
        // PRIVATE_FLAG_INSTANT marks the installed package as an instant app.
        other.applicationInfo.privateFlags = ApplicationInfo.PRIVATE_FLAG_INSTANT;
        shadowOf(context.getPackageManager()).installPackage(other);
        // A lookup of uid + 1 now returns the instant package's name.
        shadowOf(context.getPackageManager()).setNameForUid(Process.myUid() + 1, "com.other");
        // From here on, calls appear to come from that uid.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        assertTrue(checker.isCallerInstantApp());
    }
}
