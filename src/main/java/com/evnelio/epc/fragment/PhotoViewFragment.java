/*
 * Shows one image full-screen with zoom and tap handling, and lets the user reload it, save a copy
 * to the public Downloads folder, share it or open it in a browser. The URL and error drawable
 * come from the arguments set by newInstance and read in onCreate, and onCreateView binds the view
 * and starts loadImage. Glide loads the image into photoImageView, and its success callback sets
 * imageLoaded, which onCreateOptionsMenu reads to decide whether download and share are shown.
 * Download and share each run an AsyncTask that gets Glide's file for the URL off the main thread,
 * then copy it or hand it to a share chooser.
 */
package com.evnelio.epc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evnelio.epc.R;
import com.evnelio.epc.provider.ImageProvider;

import app.core.ToolbarListener;
import app.forum3.CommonUtils;

import app.ui.ToastUtils;

import com.bumptech.glide.load.engine.GlideException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.util.AppLog;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends Fragment
{


    /**
     * Absolute form of the image_url argument, set in onCreate; loading, download, share and the
     * browser item all use it.
     */
    private String imageUrl;


    /**
     * Drawable Glide shows when loading fails; taken from default_img_id, or ic_action_picture
     * when that key is absent.
     */
    private int defaultImageId;

    /**
     * Zoom and tap handler on photoImageView, made anew by each successful load.
     */
    PhotoViewAttacher photoAttacher;

    /**
     * This is false from the start of each load until onImageReady runs. While it is false, onCreateOptionsMenu
     * hides download and share.
     */
    private boolean imageLoaded;


    /**
     * The host activity, cast in onAttach; the load callback and the tap handler use it to show
     * and hide the toolbar.
     */
    private ToolbarListener refreshListener;
    @BindView(R.id.iv_photo) ImageView photoImageView;



    /**
     * Copies the image file Glide has for imageUrl to a new file in the public Downloads folder.
     * doInBackground returns null on success or an error text, and onPostExecute turns either into
     * a toast.
     */
    class DownloadImageTask extends AsyncTask<Void, Void, String>
    {

        /**
         * Target path chosen in doInBackground and read by onPostExecute for the success message;
         * stays null when no file was fetched.
         */
        String outputPath;

        @Override
        protected String doInBackground(Void... params)
        {

            try
            {


                // Blocks until Glide has the file, which is why this runs in doInBackground; null
                // means the fetch failed.
                File cacheFile = fetchImageFile(imageUrl);
                if (cacheFile != null)
                {

                    // The name is made unique before the output stream is opened, so an earlier
                    // download with the same name is not overwritten.
                    outputPath = buildOutputPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator);

                    // Both files are closed here also when opening or copying fails.
                    try (InputStream inputStream = new FileInputStream(cacheFile);
                         OutputStream outputStream = new FileOutputStream(outputPath))
                    {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                        byte buffer[] = new byte[1024];
                        int bytesRead;

                        while ((bytesRead = bufferedInputStream.read(buffer)) != -1)
                        {
                            bufferedOutputStream.write(buffer, 0, bytesRead);
                        }
                        // Closing the buffered streams flushes what the output buffer still holds;
                        // try-with-resources only closes the raw streams, so without these calls
                        // the end of the file could be lost.
                        bufferedInputStream.close();
                        bufferedOutputStream.close();
                    }
                }
                else
                {
                    return "FileNotFound.  You must enable cache for file copy to work.";
                }

            }
            catch (FileNotFoundException ex)
            {
                // Each failure becomes a message for the toast instead of ending the task with an
                // exception.
                return "FileNotFound: " + ex.getMessage();

            }
            catch (IOException ex)
            {
                return "ErrorIO: : " + ex.getMessage();
            }
            catch (NullPointerException ex)
            {
                return "NullPointerException: : " + ex.getMessage();

            }
            // null tells onPostExecute the copy succeeded.
            return null;  // No error
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Nothing is shown when getActivity() returns null.
            if (getActivity() != null)
            {


                if (result == null)
                {


                    // The success text is formatted with the saved path.
                    String msg = String.format(
                            getActivity().getString(R.string.photo_view_download_success),
                            outputPath);
                    result = msg;


                }
                ToastUtils.show(getActivity(), result);
                // Rebuilds the menu; onCreateOptionsMenu inflates it afresh, so the download item
                // hidden when it was tapped shows again.
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        /**
         * Builds the name from a fixed prefix and the current time as yyyyMMdd_HHmmss, then
         * appends "-1" until no file with that extension exists: if "<name>.jpg" exists it tries
         * "<name>-1.jpg", then "<name>-1-1.jpg".
         */
        private String buildOutputPath(String dir)
        {
            String fn = dir + "hkepc_reader_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

            while (new File(fn + "." + getExtension(imageUrl)).exists())
            {
                fn = fn + "-1";
            }
            return fn + "." + getExtension(imageUrl);
        }


        /**
         * Returns the text after the last dot of the last path segment, e.g. "a/b/photo.png" gives
         * "png". A last segment without a dot is returned whole.
         */
        private String getExtension(String fileName)
        {
            AppLog.log("getExtnesion: " + fileName);
            String fileSlot[] = fileName.substring(fileName.lastIndexOf('/') + 1).split("\\.");
            return fileSlot[fileSlot.length - 1];
        }


    }


    private void downloadImage()
    {
        DownloadImageTask task = new DownloadImageTask();
        task.execute();

    }

    /**
     * Asks Glide for the image as a File at original size (Integer.MIN_VALUE is Glide's
     * Target.SIZE_ORIGINAL) and waits on the future, so it must not run on the main thread. Any
     * failure is logged and gives null, which both tasks treat as no file.
     */
    private File fetchImageFile(String strUrl)
    {
        try
        {
            return
                    Glide.with(this)
                            .download(strUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE
                            ).get();

        }
        catch (Exception ex)
        {
            AppLog.log("DownloadImage error: " + ex.getMessage());
            return null;
        }
    }


    /**
     * Gets the file for the URL passed to execute in the background, then opens the share chooser
     * on the main thread.
     */
    private class ShareImageTask extends AsyncTask<String, Void, File>
    {
        @Override
        protected File doInBackground(String... params)
        {
            String url = params[0];

            return fetchImageFile(url);
        }


        @Override
        protected void onPostExecute(File result)
        {
            // Nothing is shared when getActivity() returns null.
            if (getActivity() != null)
            {
                shareImage(result);
            }
        }
    }

    /**
     * Starts or restarts the Glide load. imageLoaded is cleared and the menu rebuilt first, so
     * download and share stay hidden until the new image is ready.
     */
    private void loadImage()
    {
        imageLoaded = false;
        if (getActivity() != null)
        {

            getActivity().supportInvalidateOptionsMenu();

        }
        // The spinner drawable shows while loading and defaultImageId on failure.
        RequestBuilder requestBuilder =

                Glide.with(this).load(imageUrl).error(defaultImageId);
        ((RequestBuilder) requestBuilder
                .placeholder(R.drawable.spinner))
                .listener(new RequestListener()
                {


                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                     DataSource dataSource, boolean isFirstResource)
                    {
                        // load(String) gives a Drawable request, so the resource is cast to
                        // Drawable.
                        return onImageReady(((Drawable) resource), model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException
                                             exception, Object model,
                                     Target target, boolean isFirstResource) {
        // Returning false lets Glide go on and show the error drawable.
        return false;
    }


                    // Marks the image loaded, hides the toolbar and attaches a PhotoViewAttacher whose tap
                    // callback toggles the toolbar. Exceptions are printed and do not leave the
                    // callback.
                    public boolean onImageReady(Drawable drawable, Object model, Target target,
                                                DataSource dataSource, boolean isFirstResource)
                    {
                        try
                        {
                            imageLoaded = true;
                            if (getActivity() != null)
                            {
                                getActivity().supportInvalidateOptionsMenu();
                            }
                            refreshListener.hideToolbar();

                            // A new PhotoViewAttacher is made on every successful load, replacing the one from
                            // any earlier refresh.
                            photoAttacher = new PhotoViewAttacher(photoImageView);
                            photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
                            {
                                @Override
                                public void onViewTap(View view, float x, float y)
                                {
                                    if (refreshListener.isToolbarVisible())
                                    {
                                        refreshListener.hideToolbar();
                                    }
                                    else
                                    {
                                        refreshListener.showToolbar();
                                    }
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        // false lets Glide still put the drawable into photoImageView.
                        return false;

                    }
                })
                .into(
                        photoImageView);

    }

    /**
     * The keys must match the ones read in onCreate.
     */
    public static PhotoViewFragment newInstance(String imageUrl, int defaultImageId)
    {


        Bundle args = new Bundle();

        args.putString("image_url", imageUrl);
        args.putInt("default_img_id", defaultImageId);

        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shares through a content URI from ImageProvider; the read-permission flag lets the chosen
     * app open it. A null file, from a failed fetch, opens nothing.
     */
    private void shareImage(File file)
    {
        if (file != null)
        {

            Uri uri = ImageProvider.Companion.getUri(file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.photo_view_share_to)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Refresh reruns the whole load, which clears imageLoaded again.
        if (item.getItemId() == R.id.menu_refresh)
        {
            loadImage();
            return true;
        }

        if (item.getItemId() == R.id.menu_download)
        {
            downloadImage();
            // Hidden at once so a second tap can't start another copy; onPostExecute rebuilds the
            // menu, which shows it again.
            item.setVisible(false);
            return true;
        }
        if (item.getItemId() == R.id.menu_share)
        {
            new ShareImageTask().execute(imageUrl);

            return true;
        }

        if (item.getItemId() == R.id.menu_open_browser)
        {
            AppLog.openInBrowser(getActivity(), imageUrl);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement ToolbarListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            refreshListener = (ToolbarListener) activity;
        }
        catch (ClassCastException e)
        {

            throw new ClassCastException(activity.toString() + " must implenet onAttachRefreshListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // getArguments() is only set when the fragment is made through newInstance.
        this.imageUrl = CommonUtils.toAbsoluteUrl(getArguments().getString("image_url"));
        this.defaultImageId = getArguments().getInt("default_img_id", R.drawable.ic_action_picture);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.photo_view, menu);
        if (!imageLoaded)
        {
            menu.findItem(R.id.menu_download).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_photo_view, null);
        ButterKnife.bind(this, view);

        // With no URL nothing loads and imageLoaded stays false, so download and share stay
        // hidden.
        if (imageUrl != null)
        {
            loadImage();
        }
        else
        {
            AppLog.log("Url is null");

        }

        return view;

    }
}
