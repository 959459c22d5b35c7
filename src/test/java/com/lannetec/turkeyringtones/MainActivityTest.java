/*
 * Robolectric tests of the main screen, driven by clicks and checked against views, the stored
 * favorite flag and the adapter's media player. launch starts the activity from the launcher
 * intent and waits until the list shows the database's four rows. await alternates main-looper
 * time with real sleeps so that work on Room's threads and on the list's differ threads can
 * finish. row, resourceOf, names and storedFavorite read back a row's view holder, an image's
 * drawable resource, the adapter's names and the flag stored in the database. The other test
 * classes reuse launch, await and row.
 */
package com.lannetec.turkeyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import app.ringtone.preview.RingtoneAdapter;

import com.lannetec.turkeyringtones.root.App;
import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android does: the package's launcher intent, App already created. */
    public static MainActivity launch() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry resolves to MainActivity, not only that the
        // activity can start.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, as a real launch
        // does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The rows arrive only after the LiveData query finishes and the RecyclerView lays them
        // out, so row() would return null before this wait.
        await(() -> activity.ringtoneList.getChildCount() == 4);
        return activity;
    }

    /** Runs the main looper, while Room and the list's differ work on their threads, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // At most 500 rounds, each 20 ms of looper clock plus 10 ms of real sleep: about 5 s of
        // real time and 10 s of looper time before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // idleFor advances the paused main looper's clock and runs every task that falls due,
            // including delayed ones such as media completion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A real sleep, because background threads do not advance with the looper clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A timeout fails here instead of returning as though the condition held.
        assertTrue(condition.getAsBoolean());
    }

    public static RingtoneAdapter.RingtoneViewHolder row(MainActivity activity, int position) {
        // Returns null for a position that is not laid out.
        return (RingtoneAdapter.RingtoneViewHolder) activity.ringtoneList.findViewHolderForAdapterPosition(position);
    }

    public static int resourceOf(ImageView view) {
        // Compares resource ids, because two drawables inflated from the same resource are
        // distinct objects.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String names(MainActivity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < activity.ringtoneAdapter.getItemCount(); i++) {
            // Reads the model's name field from the adapter's current list, not the views; the
            // tests compare these in lowercase underscore form, while the rows show titles such as
            // "My Song".
            names.append(activity.ringtoneAdapter.getCurrentList().get(i).name).append(' ');
        }
        return names.toString().trim();
    }

    static int storedFavorite(MainActivity activity, int id) {
        try (Cursor cursor = activity.viewModel.database.getOpenHelper().getReadableDatabase()
                .query("SELECT isFavorite FROM Ringtones WHERE id = ?", new Object[]{id})) {
            // The id must exist: moveToFirst's result is not checked, so for a missing row getInt
            // throws.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void startShowsTitlesVolumeAndList() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 is set before launch. The screen shows it as a truncated percentage of the
        // maximum of 15: 7 * 100 / 15 = 46.67, shown as "46".
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity activity = launch();
        assertSame(App.titleFontBold, activity.firstTitle.getTypeface());
        assertSame(App.titleFontRegular, activity.secondTitle.getTypeface());
        assertEquals("46", activity.volumeText.getText().toString());
        assertEquals(4, activity.ringtoneAdapter.getItemCount());
    }

    @Test
    public void catalogueShowsTheDatabaseRowsInOrder() {
        MainActivity activity = launch();
        String[] names = {"My Song", "Evening Bells", "Morning Alarm", "Soft Chime"};
        int[] pictures = {R.mipmap.picture_one, R.mipmap.picture_two, R.mipmap.picture_three, R.mipmap.picture_four};
        // Only the second row is stored as a favorite, which is why the favorites tab shows one
        // item.
        int[] hearts = {R.drawable.ic_heart_gray_light, R.drawable.ic_heart_accent, R.drawable.ic_heart_gray_light, R.drawable.ic_heart_gray_light};
        for (int i = 0; i < 4; i++) {
            RingtoneAdapter.RingtoneViewHolder row = row(activity, i);
            // Numbers are 1-based positions padded to two digits: "01" to "04".
            assertEquals("0" + (i + 1), row.numberText.getText().toString());
            assertEquals(names[i], row.nameText.getText().toString());
            assertEquals(pictures[i], resourceOf(row.pictureImage));
            assertEquals(hearts[i], resourceOf(row.favoriteIcon));
            // The new badge is shown only on the first row and the ad badge only on the third.
            assertEquals(i == 0, row.newCard.isShown());
            assertEquals(i == 2, row.adCard.isShown());
        }
    }

    @Test
    public void tabsSwitchBetweenAllAndFavorites() {
        MainActivity activity = launch();
        activity.favoritesCard.performClick();
        // The favorites list comes from its own LiveData query, so its count changes only after
        // the background read.
        await(() -> activity.ringtoneAdapter.getItemCount() == 1);
        assertEquals("evening_bells", names(activity));
        assertEquals(R.drawable.ic_equ1_gray, resourceOf(activity.equalizerIcon));
        assertSame(App.ringtonesSelectedFontRegular, activity.favoritesText.getTypeface());

        activity.ringtonesCard.performClick();
        await(() -> activity.ringtoneAdapter.getItemCount() == 4);
        assertEquals(R.drawable.ic_equ1, resourceOf(activity.equalizerIcon));
    }

    @Test
    public void heartStoresTheFavoriteAndTheFavoritesTabFollows() {
        MainActivity activity = launch();
        row(activity, 0).favoriteCard.performClick();
        // The heart changes as soon as it is clicked, while the stored flag follows on the
        // executor, so only the flag is awaited.
        assertEquals(R.drawable.ic_heart_accent, resourceOf(row(activity, 0).favoriteIcon));
        await(() -> storedFavorite(activity, 1) == 1);

        activity.favoritesCard.performClick();
        // With the first row now a favorite, the tab holds both favorites, with my_song first.
        await(() -> names(activity).equals("my_song evening_bells"));

        // The tab switch rebinds the list, so the new first row's holder must be laid out before
        // it is clicked.
        await(() -> row(activity, 0) != null);
        row(activity, 0).favoriteCard.performClick();
        await(() -> names(activity).equals("evening_bells"));
        // No wait is needed here: the favorites list refreshes only after the update commits, so
        // once it shows evening_bells alone, the flag is already 0.
        assertEquals(0, storedFavorite(activity, 1));
    }

    @Test
    public void tapsPlayStopAndSwitchTheRowsSound() {
        // Every source reports a 1000 ms duration and no preparation delay, so playback starts at
        // once and completes after 1000 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = launch();
        row(activity, 0).rootLayout.performClick();
        assertTrue(activity.ringtoneAdapter.player.isPlaying());
        assertEquals(R.raw.tone_one, shadowOf(activity.ringtoneAdapter.player).getSourceResId());
        await(() -> resourceOf(row(activity, 0).playIcon) == R.drawable.ic_pause);

        row(activity, 0).playCard.performClick();
        assertFalse(activity.ringtoneAdapter.player.isPlaying());

        // each player that is replaced is released: the stopped one on replay, the playing one on a switch
        MediaPlayer stopped = activity.ringtoneAdapter.player;
        row(activity, 0).playCard.performClick();
        assertTrue(activity.ringtoneAdapter.player.isPlaying());
        // The END state shows that release() was called on the replaced player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());

        MediaPlayer replayed = activity.ringtoneAdapter.player;
        row(activity, 1).rootLayout.performClick();
        assertTrue(activity.ringtoneAdapter.player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replayed).getState());
        assertEquals(R.raw.tone_two, shadowOf(activity.ringtoneAdapter.player).getSourceResId());
        await(() -> resourceOf(row(activity, 1).playIcon) == R.drawable.ic_pause);
        // While a sound plays, the equalizer icon leaves its resting drawable.
        await(() -> resourceOf(activity.equalizerIcon) != R.drawable.ic_equ1);

        // the sound completes after its second: the row's icon resets
        await(() -> resourceOf(row(activity, 1).playIcon) == R.drawable.ic_play_green);
    }
}
