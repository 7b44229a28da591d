/*
 * Builds a Firebase ComponentRuntime from a Context, two version components and the registrar. It
 * then reads the joined version string through the PageFetcher that the runtime returns. A second
 * test ties VersionInfo to the Kotlin runtime's version.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import kotlin.KotlinVersion;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionRegistrarTest {

    /** The README's example, as written there. */
    @Test
    public void joinsTheLibraryAndContextComponents() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run makes the runtime do its work on the calling thread, so the components are
        // ready when get is called.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(ContextComponents.libraryComponent("jsoup", "1.18.3"))
                .addComponent(ContextComponents.contextComponent("app", c -> ((Context) c).getPackageName()))
                .addComponent(LibraryVersionRegistrar.component())
                .build();
        String versions = ((PageFetcher) runtime.get(PageFetcher.class)).getVersion();
        // Entries are separated by spaces and compared as sets, so any order passes; the context
        // component's entry is the app's package name.
        assertEquals(new HashSet<>(Arrays.asList("jsoup/1.18.3", "app/com.evnelio.epc")),
                new HashSet<>(Arrays.asList(versions.split(" "))));
    }

    @Test
    public void versionInfoGivesTheKotlinVersion() {
        assertEquals(KotlinVersion.CURRENT.toString(), VersionInfo.getBuildInfo());
    }
}
