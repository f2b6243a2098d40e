/*
 * Exercises the Utils helpers for sharing, saving and sizing, plus the BitmapUtil blurs and image
 * readers. Share tests take the chooser the activity started, unwrap its send intent with
 * shared(), and check the text, type and attachment. Save tests go through Robolectric's content
 * resolver or the files folder and read the images back from disk. Blur tests compare pixels at a
 * known distance from a sharp edge.
 */
package com.support.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.support.TestHost;
import com.support.customviews.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Store page URL that is appended to share texts.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.welvovia.android";
    final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Returns a solid-colour ARGB_8888 bitmap of the given size.
     */
    static Bitmap image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Consumes the next started activity, which must be a chooser with this title, and returns the
     * send intent it wraps.
     */
    Intent shared(String chooserTitle) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        assertTrue(Utils.shareApp(act));
        // shareApp uses an empty chooser title.
        Intent send = shared("");
        assertEquals("text/*", send.getType());
        assertEquals("Come and play Welvovia with me! " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareBitmapSharesTheSavedFileWithTheStoreLink() throws Exception {
        // Must run before shareBitmap builds its content URI, so the provider resolves against
        // this test's files folder.
        TestHost.forgetFileProviderRoots();
        File file = new File(act.getFilesDir(), "Share.png");
        Bitmap noise = image(1000, 1000, 0);
        // Random pixels from a fixed seed, made opaque by OR with BLACK, give a large PNG whose
        // full contents can be compared on read-back.
        noise.setPixels(new java.util.Random(1).ints(1000 * 1000).map(c -> c | Color.BLACK).toArray(), 0, 1000, 0, 0, 1000, 1000);
        assertTrue(Utils.shareBitmap(act, noise, "Look", "Share via"));
        // The file is already complete when shareBitmap returns.
        assertTrue(noise.sameAs(BitmapUtil.getImage(file.getPath()))); // whole before it is shared
        Intent send = shared("Share via");
        assertEquals("image/*", send.getType());
        assertEquals("Look " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the FileProvider URI of the saved file, and the flag grants the receiver
        // read access to it.
        assertEquals(Uri.parse("content://com.welvovia.android/files/Share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An empty message leaves just the store URL, with no leading space.
        Utils.shareBitmap(act, image(8, 6, Color.RED), "", "Share via");
        assertEquals(STORE, shared("Share via").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveBitmapToGalleryWritesAPngEntry() {
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        boolean[] closed = {false};
        // Overriding close() records whether the helper closed the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Robolectric's insert returns the collection URI plus id 1 for the first row, so the
        // stream is registered at that URI.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri("external_primary") + "/1"), out);
        // saved[1] starts true, so the null case must actively report false.
        boolean[] saved = {false, true};
        Utils.saveBitmapToGallery(act, image(8, 6, Color.RED), isSaved -> saved[0] = isSaved);
        assertTrue(saved[0]);
        // Bytes 1 to 3 of any PNG file are the ASCII letters "PNG".
        assertEquals("PNG", new String(out.toByteArray(), 1, 3));
        assertTrue(closed[0]);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The display name is the app name, an underscore, digits and ".png".
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("Welvovia_\\d+\\.png"));

        Utils.saveBitmapToGallery(act, null, isSaved -> saved[1] = isSaved);
        assertFalse(saved[1]);
    }

    @Test
    public void savedBitmapReplacesTheFileAndReadsBackWithItsSize() throws Exception {
        File file = new File(act.getFilesDir(), "saved.png");
        // A non-image file already at the path must be replaced.
        try (FileOutputStream old = new FileOutputStream(file)) {
            old.write("not an image".getBytes());
        }
        Utils.saveBitmapAtLocation(image(12, 7, Color.BLUE), Bitmap.CompressFormat.PNG, 100, file);
        // Polls until the file reads back 12 wide, since the save may finish on another thread.
        TestHost.until(() -> BitmapUtil.getImageSize(file.getPath()).width == 12);
        assertEquals(7, BitmapUtil.getImageSize(file.getPath()).height);
        assertEquals(Color.BLUE, BitmapUtil.getImage(file.getPath()).getPixel(3, 3));
    }

    @Test
    public void viewBitmapAdaptiveAdSizeAndVersionCode() {
        View view = new View(act);
        view.setBackgroundColor(Color.GREEN);
        // Laying the view out at 10x6 gives it a size. The bitmap matches it, including the
        // bottom-right pixel (9, 5).
        view.layout(0, 0, 10, 6);
        Bitmap bitmap = Utils.getBitmapFromView(view);
        assertEquals(6, bitmap.getHeight());
        assertEquals(Color.GREEN, bitmap.getPixel(9, 5));

        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        AdSize size = Utils.getAdaptiveAdSize(act);
        // The adaptive banner width is the screen width in dp, and at that width the height comes
        // out as 50.
        assertEquals((int) (metrics.widthPixels / metrics.density), size.getWidth());
        assertEquals(50, size.getHeight());
        // The test build's version code is 1.
        assertEquals(1, Utils.getVersionCode(act));
    }

    @Test
    public void blurSpreadsAnEdgeAsFarAsItsRadius() {
        // The left half is black and the right half white, with the edge between x = 31 and x =
        // 32.
        Bitmap edge = image(64, 4, Color.BLACK);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 4; y++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        assertEquals(Color.BLACK, BitmapUtil.blur(edge).getPixel(20, 2)); // 12 px from the edge: outside radius 8
        int gray = BitmapUtil.blur1(edge).getPixel(20, 2);                 // inside radius 20
        // Gray means the red channel lies strictly between 0 and 255 while alpha stays full.
        assertTrue(Color.red(gray) > 0 && Color.red(gray) < 255 && Color.alpha(gray) == 255);
    }

    @Test
    public void blurKeepsAFlatImageFlat() {
        Bitmap flat = image(40, 30, 0xFF336699);
        // Averaging equal pixels gives the same colour, so both blurs must leave a flat image
        // unchanged.
        assertTrue(BitmapUtil.blur(flat).sameAs(flat));
        assertTrue(BitmapUtil.blur1(flat).sameAs(flat));
    }
}
