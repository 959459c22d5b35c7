/*
 * Turns seek bar moves into the music stream's volume, shows the result as a percentage and pulses
 * the label's text size. The pulse runs on a background thread and posts each size change to the
 * UI thread. MainActivity.pulsePlaying, set here and cleared by ResetPlayingFlagThread, keeps
 * pulses from overlapping.
 */
package app.ui.listener;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public VolumeSeekBarListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used as the raw stream index, and fromUser is not checked, so programmatic
        // progress changes set the volume as well; flag 0 shows no system volume panel.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                progress, 0);
        int currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer math truncates: index 7 of a maximum of 15 gives 700 / 15 = 46 percent.
        int volumePercent = currentVolume * 100 / maxVolume;
        // The new level is applied first, so the label shows the volume just chosen.
        activity.volumeText.setText(volumePercent + "");
        // Sizes step 13, 14, 15, 16, 15, 14, 13, 12 sp, 50 ms apart, about 350 ms in all, ending
        // at 12. The sleeps stay off the UI thread, and each size change is posted back to it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The reset timer starts together with the pulse, so the flag clears about 150
                    // ms after the last step, and a move within that window changes the label
                    // without a pulse.
                    new ResetPlayingFlagThread(activity).start();
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(13));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(14));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(15));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(16));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(15));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(14));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(13));
                    Thread.sleep(50);
                    activity.runOnUiThread(() -> activity.volumeText.setTextSize(12));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // The pulsePlaying flag blocks a second pulse while one is running. It is cleared 500ms
        // later by ResetPlayingFlagThread.
        if(!activity.pulsePlaying){
            activity.pulsePlaying = true;
            thread.start();
        }
    }

    /**
     * Touch start and end need no handling; every change is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
