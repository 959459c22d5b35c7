package app.ui.listener;

import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

/**
 * This clears MainActivity.pulsePlaying after 500ms, so the volume label can pulse again.
 */
public class ResetPlayingFlagThread extends Thread{
    public final MainActivity activity;

    public ResetPlayingFlagThread(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            sleep(500);
            activity.pulsePlaying = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
