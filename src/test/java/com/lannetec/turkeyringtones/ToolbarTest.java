/*
 * Robolectric tests of the main screen's toolbar and drawer. They cover the volume seek bar and
 * its observer of the system volume, the curved right-hand drawer and its share item, the share
 * button, and the other-apps entry, whose action depends on whether a store package is installed.
 */
package com.lannetec.turkeyringtones;

import static com.lannetec.turkeyringtones.MainActivityTest.await;
import static com.lannetec.turkeyringtones.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.provider.Settings;

import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Test
    public void seekBarSetsTheVolumeAndTheObserverFollowsTheSystem() {
        MainActivity activity = launch();
        // The bar's range is the music stream's 0 to 15; 10 is shown as 10 * 100 / 15 = 66.67,
        // truncated to "66".
        assertEquals(15, activity.volumeSeekBar.getMax());
        activity.volumeSeekBar.setProgress(10);
        assertEquals(10, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("66", activity.volumeText.getText().toString());

        // a screen that is gone no longer follows the system
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Setting the stream volume alone sends no change notice, so the test sends one on the
        // music volume setting's URI, which the observer follows.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        // 3 of 15 gives 3 * 100 / 15 = "20".
        await(() -> activity.volumeText.getText().toString().equals("20"));
        assertEquals(3, activity.volumeSeekBar.getProgress());
        assertEquals("66", closed.volumeText.getText().toString());
    }

    static MainActivity drawn(MainActivity activity, Canvas frame) {
        // Drawing the whole window also advances the drawer's slide animation.
        activity.getWindow().getDecorView().draw(frame);
        return activity;
    }

    @Test
    public void drawerOpensCurvedAndItsItemsRunAndClose() {
        MainActivity activity = launch();
        // the host draws no frames: the test draws them, which runs the drawer's slide
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 1000, Bitmap.Config.ARGB_8888));
        activity.navigationButton.performClick();
        // Gravity 5 is Gravity.RIGHT: the drawer opens from the right.
        await(() -> drawn(activity, frame).drawerLayout.isDrawerOpen(5));
        // The curved path is built in onSizeChanged, so it is non-empty once the drawer has been
        // laid out.
        assertFalse(activity.navigationDrawer.path.isEmpty());

        // The share item both starts a chooser and closes the drawer.
        activity.navigationDrawer.getMenu().performIdentifierAction(R.id.itemShare, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        await(() -> !drawn(activity, frame).drawerLayout.isDrawerVisible(5));
    }

    @Test
    public void shareStartsAChooserWithTheAppsPage() {
        MainActivity activity = launch();
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void otherAppsOpensTheStoreOnlyWhenItIsInstalled() {
        MainActivity activity = launch();
        activity.othersLayout.performClick();
        // With the store package missing, a toast explains this and no activity starts.
        assertEquals(activity.getString(R.string.bazaar_not_installed_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        // Installs the store package, so the next click starts an intent aimed at that package,
        // using a URI in the store's own scheme.
        shadowOf(activity.getPackageManager()).installPackage(store);
        activity.othersLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.farsitel.bazaar", intent.getPackage());
        assertEquals("bazaar", intent.getData().getScheme());
    }
}
