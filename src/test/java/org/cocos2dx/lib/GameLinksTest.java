/*
 * Each test starts a fresh game through GameTestSupport, which clears the static ad fields in
 * Cocos2dxActivity, and waits for its start-up ads. It then sets up a promotion config or the
 * picture file as needed and calls one of the static entry points imported from Cocos2dxActivity.
 * Finally it drains the main looper and checks what came out: the next started intent, the latest
 * toast, a media-scanner broadcast, or files in Robolectric's external storage directory.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.support.BaseApplication;
import com.support.TestHost;
import com.support.activities.MoreAppsActivity;
import com.support.utils.ConfigModel;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** More apps, rate us and the other game; saving and sharing the game's picture. */
@RunWith(RobolectricTestRunner.class)
public class GameLinksTest {
    /**
     * Seven bytes used as the game's picture. The saved copy is compared with it byte for byte,
     * and the size the FileProvider reports is compared with its length of 7.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** The game once its start-up ads are under way, so a config set now is not mixed with the first one. */
    private static AppActivity game() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        // exitAdView is a non-final static field, so startGame nulls it first. The wait therefore
        // ends on this run's start-up, not on a value left by an earlier test.
        GameTestSupport.idleUntil(() -> exitAdView != null);
        return game;
    }

    private static AppActivity gameWithMoreApps(String apps) throws Exception {
        AppActivity game = game();
        // apps is spliced into the JSON array as given. An empty string yields an enabled section
        // with no apps, which the developer-page test relies on.
        game.loadPromotion(ConfigModel.Companion.fromJsonJava("{'moreApps':{'enabled':true,'apps':[" + apps + "]}}"));
        return game;
    }

    private static AppActivity gameWithPicture() throws Exception {
        AppActivity game = game();
        // The save and share entry points take the picture from this name in the internal files
        // directory. The last test leaves it out and gets neither a save nor a share.
        Files.write(new File(game.getFilesDir(), "Image_Save.png").toPath(), PICTURE);
        return game;
    }

    private static Intent started(AppActivity game) {
        // Drains the looper first so that a start posted by the entry point is recorded.
        // getNextStartedActivity consumes that intent, and gives null when none was started.
        GameTestSupport.idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void moreAppsShowsThePromotedAppsInThreeColumnsAndATapOpensThatAppsStorePage() throws Exception {
        AppActivity game = gameWithMoreApps("{'appName':'Ant','packageName':'com.ant'},{'appName':'Bee','packageName':'com.bee'},"
                + "{'appName':'Cat','packageName':'com.cat'},{'appName':'Dog','packageName':'com.dog'}");
        moreApps();
        // Robolectric only records the start, so the screen is built here from the recorded
        // intent, which carries what the activity reads.
        MoreAppsActivity screen = Robolectric.buildActivity(MoreAppsActivity.class, started(game)).setup().get();
        // Lets posted layout work run, so that view holders exist for
        // findViewHolderForAdapterPosition.
        GameTestSupport.idle();
        RecyclerView grid = screen.findViewById(R.id.rvMoreApps);
        // Four apps in three columns lay out as rows of 3 and 1.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());

        RecyclerView.ViewHolder bee = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Bee", ((TextView) bee.itemView.findViewById(R.id.tvAppName)).getText().toString());
        bee.itemView.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is prefix, package, suffix; for Bee that is rate_app_play + "com.bee" +
        // campaign_string.
        assertEquals(screen.getString(R.string.rate_app_play) + "com.bee" + screen.getString(R.string.campaign_string),
                store.getDataString());
    }

    @Test
    public void withoutPromotedAppsMoreAppsOpensTheDeveloperPage() throws Exception {
        AppActivity game = gameWithMoreApps("");
        // With an empty app list the more-apps path opens developerLink and never starts
        // MoreAppsActivity.
        openMoreApps();
        Intent page = started(game);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(((BaseApplication) game.getApplication()).developerLink, page.getDataString());
    }

    @Test
    public void rateUsAndTheOtherGameOpenTheirStorePages() throws Exception {
        AppActivity game = game();
        rateus();
        Intent rate = started(game);
        GotoPart();
        // Each started() call consumes one intent, so rate and part are the first and second
        // starts, in call order.
        Intent part = started(game);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.welvovia.android", rate.getDataString());
        assertEquals(Intent.ACTION_VIEW, part.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.partgame", part.getDataString());
    }

    @Test
    public void savingCopiesThePictureToExternalStorageUnderTheCurrentSeconds() throws Exception {
        AppActivity game = gameWithPicture();
        // Whole seconds taken before and after bracket the number in the saved name. A file named
        // "12345Image_Save.png" parses to 12345.
        long before = System.currentTimeMillis() / 1000;
        SaveImageToAlbum();
        GameTestSupport.idle();
        long after = System.currentTimeMillis() / 1000;

        // Matches only a run of digits followed by the picture name, so other files in the
        // directory are not counted.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("\\d+Image_Save\\.png"));
        assertEquals(1, saved.length);
        long seconds = Long.parseLong(saved[0].getName().replace("Image_Save.png", ""));
        assertTrue(seconds >= before && seconds <= after);
        assertArrayEquals(PICTURE, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Photo saved to gallery successfully.", ShadowToast.getTextOfLatestToast());
        // The saved file is announced to the media scanner by its file URI.
        assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved[0]).equals(i.getData())));
    }

    @Test
    public void aRefusedSaveTellsThePlayer() throws Exception {
        AppActivity game = gameWithPicture();
        // External storage now points at a regular file, so nothing can be created inside it and
        // the save takes its failure path.
        ShadowEnvironment.setExternalStorageDirectory(new File(game.getFilesDir(), "Image_Save.png").toPath());
        SaveImageToAlbum();
        GameTestSupport.idle();
        assertEquals("Photo could not be saved to gallery.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingOffersThePictureThroughTheFileProvider() throws Exception {
        TestHost.forgetFileProviderRoots();
        AppActivity game = gameWithPicture();
        ShowShareDailog();
        Intent chooser = started(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Without the read grant the chosen app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The URI sits in both EXTRA_STREAM and ClipData. URI grant flags cover an intent's data
        // and ClipData, not its extras.
        assertEquals(picture, share.getClipData().getItemAt(0).getUri());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welvovia.android"));

        // Creates the FileProvider from the manifest entry for the URI's authority, so the query
        // below is answered by it.
        Robolectric.buildContentProvider(FileProvider.class).create(game.getPackageManager()
                .resolveContentProvider(picture.getAuthority(), PackageManager.GET_META_DATA));
        try (Cursor file = game.getContentResolver().query(picture, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // Name and size (7) match the picture in the files directory, which shows the URI
            // points at that file.
            assertEquals("Image_Save.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(PICTURE.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void withoutAPictureNothingIsSavedOrShared() throws Exception {
        AppActivity game = game();
        SaveImageToAlbum();
        ShowShareDailog();
        // No picture was written, so neither call may start an activity, show a toast or create a
        // file.
        assertNull(started(game));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("Image_Save.png")).length);
    }
}
