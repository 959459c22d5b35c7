/*
 * Handles a click on a ringtone row. It updates the adapter's shared selection state so that only
 * the affected rows redraw, then starts, restarts or stops the adapter's single MediaPlayer for
 * the clicked item's raw sound. The adapter fields selectedId, playingId, lastPosition,
 * lastClickedPosition and player are shared by every listener on that adapter, so each click reads
 * what the previous click left there.
 */
package app.ringtone.preview;

import android.media.MediaPlayer;
import android.view.View;

import app.storage.model.Ringtone;

import java.util.List;

public class RingtonePreviewListener implements View.OnClickListener {

    public final Ringtone item;
    public final RingtoneAdapter adapter;
    public final int position;

    public RingtonePreviewListener(RingtoneAdapter adapter, Ringtone item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A non-negative selectedId means a row was already selected. Only the old row and the
        // clicked row are refreshed, and both indices are looked up by id in the current list
        // instead of relying on stored positions.
        if (adapter.selectedId >= 0) {
            adapter.lastPosition = -1;
            adapter.lastClickedPosition = -1;

            List<Ringtone> ringtoneList = adapter.getCurrentList();

            for (Ringtone ring : ringtoneList) {
                if (ring.id == adapter.selectedId) {
                    adapter.lastPosition = ringtoneList.indexOf(ring);
                    break;
                }
            }

            for (Ringtone ring : ringtoneList) {
                if (ring.id == item.id) {
                    adapter.lastClickedPosition = ringtoneList.indexOf(ring);
                    break;
                }
            }

            // playingId keeps the previous selection so the playback branch below can tell a
            // repeat click from a click on another item. For example, if 5 is selected and 5 is
            // clicked, playingId and selectedId both become 5 and playback toggles.
            adapter.playingId = adapter.selectedId;
            adapter.selectedId = item.id;

            adapter.notifyItemChanged(adapter.lastPosition);
            adapter.notifyItemChanged(adapter.lastClickedPosition);

        } else {
            // With no earlier selection, every row is redrawn because there is no old row to
            // single out; playingId is left unchanged here.
            adapter.selectedId = item.id;
            adapter.lastClickedPosition = position;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), null);
        }

        // a click on another ringtone starts it, a click on the same one toggles playback
        int id = adapter.context.getResources().getIdentifier(item.music, "raw", adapter.context.getPackageName());
        if (adapter.player != null) {
            if (adapter.selectedId != adapter.playingId) {
                adapter.player.stop();
                adapter.player.reset();
                adapter.player.release();
                adapter.player = MediaPlayer.create(adapter.context, id);
                adapter.player.start();
            } else {
                // After stop and reset the player stays non-null but is not playing, so the next
                // click on the same item takes the release-and-create branch and plays again.
                if (adapter.player.isPlaying()) {
                    adapter.player.stop();
                    adapter.player.reset();
                } else {
                    adapter.player.release();
                    adapter.player = MediaPlayer.create(adapter.context, id);
                    adapter.player.start();
                }
            }
        } else {
            adapter.player = MediaPlayer.create(adapter.context, id);
            adapter.player.start();
        }
    }
}
