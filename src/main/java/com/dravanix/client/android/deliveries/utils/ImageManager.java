/*
 * Process-wide wrapper around Universal Image Loader that shows contact and attachment thumbnails.
 * init configures the shared ImageLoader once, with a memory cache, default options and a custom
 * downloader, and reads the contact corner radius; getInstance then hands out the single instance.
 * Each display call builds options from the defaults, cancels any pending load for the target view
 * and starts a new one. Contact loads carry an extra marker that makes the downloader open the URI
 * through the content resolver.
 */
package com.dravanix.client.android.deliveries.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.dravanix.client.android.deliveries.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageManager {

    /**
     * 1024 * 1024 = 1,048,576 bytes for the loader's memory cache.
     */
    private static final int IMAGE_LOADER_MEMORY_CACHE_SIZE_BYTES = 1024 * 1024;

    /**
     * Passed as the downloader extra for contact thumbnails; the downloader compares it by
     * reference, so this same Integer object must be the one passed.
     */
    private static final Integer EXTRA_CONTACT_THUMBNAIL = 1;

    /**
     * Images are cached in memory only, EXIF orientation is honored, and the view is cleared
     * before each load.
     */
    private static final DisplayImageOptions DEFAULT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .resetViewBeforeLoading(true).build();

    private static ImageManager sManager = null;
    /**
     * Stays 0 until init reads the contact_thumbnail_corner dimension.
     */
    private static int sContactCornerRadius = 0;

    private ImageLoader mLoader = ImageLoader.getInstance();

    /**
     * Can only be called once and has to be called before calling
     * {@link #getInstance()}.
     *
     * @throws IllegalStateException if called twice
     */
    public static void init(Context context) {
        // A second call throws instead of reconfiguring the loader.
        if (sManager != null) {
            throw new IllegalStateException("ImageManager has already been initialized.");
        }

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context).memoryCacheSize(IMAGE_LOADER_MEMORY_CACHE_SIZE_BYTES)
                .defaultDisplayImageOptions(DEFAULT_DISPLAY_OPTIONS).writeDebugLogs()
                .imageDownloader(new ContactsImageDownloader(context)).build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        sManager = new ImageManager();

        sContactCornerRadius = context.getResources().getDimensionPixelSize(
                R.dimen.contact_thumbnail_corner);
    }

    /**
     * @return {@link ImageManager}
     * @throws IllegalStateException if {@link #init(Context)} has not been
     *                               called before
     */
    public static ImageManager getInstance() {
        if (sManager == null) {
            throw new IllegalStateException("You have to call ImageManager.init() first.");
        }

        return sManager;
    }

    private ImageManager() {
        // Nothing to do - do not instantiate this class from outside and init()
        // it first
    }

    public void displayThumbnailOfContact(String thumbnailUri, ImageView imageView) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(DEFAULT_DISPLAY_OPTIONS)
                .extraForDownloader(EXTRA_CONTACT_THUMBNAIL)
                .displayer(new RoundedBitmapDisplayer(sContactCornerRadius)).build();

        // Cancelling first keeps an earlier, slower load from overwriting the view, e.g. when a
        // list row is reused for another contact.
        mLoader.cancelDisplayTask(imageView);
        mLoader.displayImage(thumbnailUri, imageView, displayOptions);
    }

    public void displayThumbnailOfAttachment(Uri attachmentUri, ImageView imageView) {
        // The file icon is shown while loading, for an empty URI and on failure; no rounded
        // displayer or extra is set here.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(DEFAULT_DISPLAY_OPTIONS)
                .showImageOnLoading(R.drawable.ic_file)
                .showImageForEmptyUri(R.drawable.ic_file)
                .showImageOnFail(R.drawable.ic_file).build();

        mLoader.cancelDisplayTask(imageView);
        mLoader.displayImage(attachmentUri.toString(), imageView, displayOptions);
    }

    private static class ContactsImageDownloader extends BaseImageDownloader {

        public ContactsImageDownloader(Context context) {
            super(context);
        }

        public ContactsImageDownloader(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
        }

        @Override
        protected InputStream getStreamFromContent(String imageUri, Object extra)
                throws FileNotFoundException {
            // Reference comparison against the shared constant; any other extra, including null,
            // falls back to the default content handling.
            if (extra != null && extra == EXTRA_CONTACT_THUMBNAIL) {
                return context.getContentResolver().openInputStream(Uri.parse(imageUri));
            }

            return super.getStreamFromContent(imageUri, extra);
        }

    }
}
