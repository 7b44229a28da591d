/*
 * Tests PhotoViewActivity's menu against an image served by the test forum server. The menu
 * actions are refresh, download, share and open in browser. Every network or file action finishes
 * off the main thread, so each step waits on something the user would see: a menu item becoming
 * visible, a drawable, a toast or a started activity. A second test checks that a share still in
 * progress when the screen is destroyed starts nothing.
 */
package com.evnelio.epc.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewFragmentTest extends ForumTestSupport {

    /**
     * The viewer takes a list of URLs, and here it gets a list of one.
     */
    private static Intent viewer(String url) {
        return new Intent().putStringArrayListExtra("image_url_array", new ArrayList<>(Arrays.asList(url)));
    }

    @Test
    public void thePhotoViewerRefreshesDownloadsSharesAndOpensTheImageInTheBrowser() throws Exception {
        String url = base + "attachments/ryzen.png";
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, viewer(url)).setup().get();
        ShadowActivity screen = shadowOf(activity);
        ImageView photo = activity.findViewById(R.id.iv_photo);
        // The download item becomes visible once the first load has finished.
        waitFor(() -> screen.getOptionsMenu().findItem(R.id.menu_download).isVisible());

        // Clearing the drawable makes the reload caused by refresh observable.
        photo.setImageDrawable(null);
        screen.clickMenuItem(R.id.menu_refresh);
        waitFor(() -> photo.getDrawable() != null && screen.getOptionsMenu().findItem(R.id.menu_share).isVisible());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        screen.clickMenuItem(R.id.menu_download);
        // The toast marks the end of the download, whether it succeeded or failed.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = downloads.listFiles();
        // Exactly one file must be present, so this relies on the downloads directory being empty
        // before the test.
        assertEquals(1, saved.length);
        assertEquals(activity.getString(R.string.photo_view_download_success, saved[0].getPath()), ShadowToast.getTextOfLatestToast());
        byte[] image = Files.readAllBytes(saved[0].toPath());
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, which shows an actual image was
        // saved.
        assertEquals("PNG", new String(image, 1, 3, "US-ASCII"));

        screen.clickMenuItem(R.id.menu_share);
        waitFor(() -> screen.peekNextStartedActivity() != null);
        // Share starts a chooser, and the ACTION_SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent send = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the ImageProvider's images path plus a last segment. That segment names the
        // cached file checked next.
        assertEquals("content://com.evnelio.epc.provider.ImageProvider/images/", stream.toString().replace(stream.getLastPathSegment(), ""));
        File shared = new File(activity.getCacheDir(), "image_manager_disk_cache/" + stream.getLastPathSegment());
        // The shared cache file must be byte-for-byte the image that was downloaded.
        assertArrayEquals(image, Files.readAllBytes(shared.toPath()));

        // Opening in the browser needs no fetch, so the intent is read without waiting.
        screen.clickMenuItem(R.id.menu_open_browser);
        Intent browser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }

    @Test
    public void aShareLeftBeforeItsFetchEndsStartsNothing() throws Exception {
        ActivityController<PhotoViewActivity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, viewer(base + "attachments/ryzen.png")).setup();
        ShadowActivity screen = shadowOf(viewer.get());
        waitFor(() -> screen.getOptionsMenu().findItem(R.id.menu_share).isVisible());
        screen.clickMenuItem(R.id.menu_share);
        // Share is clicked and then the screen is torn down before its fetch can finish.
        viewer.pause().stop().destroy();
        // Once every pending task has run, the late fetch result must not have started an activity
        // on the destroyed screen.
        waitForTasks();
        assertNull(screen.getNextStartedActivity());
    }
}
