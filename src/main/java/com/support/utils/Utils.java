/*
 * Static helpers for sharing, saving and rendering bitmaps, ad sizing, reading the version code,
 * and shared preference and bundle key names. shareBitmap writes the image to a private file with
 * saveBitmapAtLocation, waits for that thread, and then shares it through a FileProvider URI.
 * saveBitmapToGallery asks for write permission only on releases before Q, then inserts a PNG into
 * MediaStore with savePhotoToExternalStorage. PreferenceKeys and BundleKeys hold names that
 * PrivacyPolicyManager reads and writes.
 */
package com.support.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;
import com.support.commons.SupportGlobal;
import com.support.library.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class Utils {
    private static final String TAG = "Utils";

    public static boolean shareApp(Context context) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the message, a space, then the rate_app_play string followed directly
        // by the package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.message_to_share)
                + " " + context.getString(R.string.rate_app_play) + context.getPackageName());
        shareIntent.setType("text/*");
        context.startActivity(Intent.createChooser(shareIntent, ""));
        return true;
    }

    public static boolean shareBitmap(Context context, Bitmap bitmap, String shareText, String chooserTitle) {
        File file = new File(context.getFilesDir(), "Share.png");
        // The save runs on a background thread; waiting for it means the share intent below offers
        // the whole file.
        try {
            Utils.saveBitmapAtLocation(bitmap, Bitmap.CompressFormat.PNG, 100, file).join();
        } catch (InterruptedException e) {
            // Restores the thread's interrupt status before continuing with the share.
            Thread.currentThread().interrupt();
        }
        // The authority is the package name, so a FileProvider must be declared under that
        // authority, or this throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The read grant together with the ClipData lets the receiving app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setClipData(ClipData.newRawUri("", uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        String message = context.getString(R.string.rate_app_play) + context.getPackageName();
        if (shareText != null && !shareText.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + message);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        }

        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        return true;
    }

    public static void saveBitmapToGallery(FragmentActivity activity, Bitmap bitmap, @Nullable SaveBitmapListener listener) {
        Log.d(TAG, "saveBitmapToGallery() called with: activity = [" + activity + "]");
        try {
            // Write permission is asked for only when it is denied and the release is older than
            // Q. On Q and later, inserting into MediaStore needs no permission, so the save runs
            // at once.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Registered with the activity's registry under a fixed key, which works after the
                // activity has started too (registerForActivityResult would throw there).
                activity.getActivityResultRegistry().register("saveBitmapToGallery", new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        // The save is tried whatever the permission answer was, and its outcome is
                        // reported through isSaved.
                        boolean isSaved = savePhotoToExternalStorage(activity, bitmap);
                        Log.d(TAG, "onActivityResult() called with: isSaved = [" + isSaved + "]");
                        if (listener != null)
                            listener.onResult(isSaved);
                    }
                }).launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                boolean isSaved = savePhotoToExternalStorage(activity, bitmap);
                Log.d(TAG, "onActivityResult() called with: isSaved = [" + isSaved + "]");
                if (listener != null)
                    listener.onResult(isSaved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SaveBitmapListener {
        void onResult(boolean isSaved);
    }

    /**
     * Returns true only when the PNG was fully written. On any other path, an entry that was
     * already inserted is deleted, so no empty gallery item is left.
     */
    private static boolean savePhotoToExternalStorage(FragmentActivity activity, Bitmap bitmap) {
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues contentValues = new ContentValues();
        // The name is the app name, an underscore, the current time in milliseconds, then ".png",
        // which keeps saves at different milliseconds apart.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, new SupportGlobal(activity).getAppName() + "_" + Calendar.getInstance().getTimeInMillis() + ".png");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (bitmap != null) {
            contentValues.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            contentValues.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        }
        Uri uri = null;
        try {
            uri = activity.getContentResolver().insert(collection, contentValues);
            // Throwing here sends control to the catch. Because uri is still null, nothing is
            // deleted.
            if (uri == null) throw new IOException("Failed to create Media Store entry");
            try (OutputStream outputStream = activity.getContentResolver().openOutputStream(uri)) {
                // A null bitmap returns false, and its entry is removed again below.
                if (bitmap != null) {
                    boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    if (!isSaved) throw new IOException("Failed to save Bitmap");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) activity.getContentResolver().delete(uri, null, null);
        return false;
    }

    /**
     * Returns the started thread that writes the file.
     */
    public static Thread saveBitmapAtLocation(final Bitmap bitmap, final Bitmap.CompressFormat compressFormat, final int quality, final File file) {
        Thread save = new Thread(() -> {
            // FileOutputStream would truncate the file anyway; deleting first simply starts from
            // no file.
            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {

                // The compress result is ignored, and IOExceptions are only printed, so callers
                // that join cannot tell whether the write failed.
                bitmap.compress(compressFormat, quality, bos);
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        save.start();
        return save;
    }

    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // ############################################################################## //
    // ###################################### ADS ################################### //
    // ############################################################################## //

    public static AdSize getAdaptiveAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width from pixels to dp and truncates it. For example, 1080 px at density
        // 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field. It returns 0 when the package cannot be found.
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // ############################################################################## //
    // ##################################### CLASSES ################################ //
    // ############################################################################## //

    public class PreferenceKeys {
        /**
         * Holds the highest policy version the user agreed to, read with a default of 0.
         */
        public static final String KEY_PRIVACY_POLICY_VERSION = "PRIVACY_POLICY_VERSION";

        public static final String KEY_AGREED_PRIVACY_POLICY = "AGREED_PRIVACY_POLICY";
    }

    public class BundleKeys {
        /**
         * Carries the URL that WebViewActivity opens.
         */
        public static final String KEY_WEB_URL = "WEB_URL";

        public static final String KEY_PROMOTIONAL_APPS = "PROMOTIONAL_APPS";
    }
}
