/*
 * Shows a list of ringtones in a RecyclerView, one row per item, and styles the row whose id
 * equals selectedId as the selected one. setRingtones hands each list to ListAdapter, which diffs
 * it with DIFF_CALLBACK and rebinds changed rows through onBindViewHolder. The public fields
 * selectedId, playingId, player and the two listeners are state set from outside, and binding
 * reads them to choose padding, colours, icons, slide animations and the MediaPlayer completion
 * callback. The favourite and use cards report clicks to the listeners. The play card and the row
 * itself report clicks to a RingtonePreviewListener built on each bind.
 */
package app.ringtone.preview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.model.Ringtone;

import com.lannetec.turkeyringtones.R;
import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class RingtoneAdapter extends ListAdapter<Ringtone, RecyclerView.ViewHolder> {
    /**
     * Shared by every adapter through the constructor. Because identity is by reference, a row
     * keeps its place across lists only when the same Ringtone instance is in both lists; a new
     * instance with equal data counts as one removal plus one insertion.
     */
    public static final DiffUtil.ItemCallback<Ringtone> DIFF_CALLBACK = new DiffUtil.ItemCallback<Ringtone>() {
        @Override
        public boolean areItemsTheSame(Ringtone oldItem, Ringtone newItem) {
            // Identity is whole-object equality. Ringtone does not override equals, so this
            // compares references.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(Ringtone oldItem, Ringtone newItem) {
            // Objects.equals on each boxed field treats two nulls as equal and never unboxes, so
            // rows with missing values compare without a NullPointerException.
            return Objects.equals(oldItem.id, newItem.id)
                    && Objects.equals(oldItem.name, newItem.name)
                    && Objects.equals(oldItem.music, newItem.music)
                    && Objects.equals(oldItem.isAd, newItem.isAd)
                    && Objects.equals(oldItem.isNew, newItem.isNew)
                    && Objects.equals(oldItem.isFavorite, newItem.isFavorite)
                    && Objects.equals(oldItem.picture, newItem.picture);
        }
    };
    /**
     * Id matched against Ringtone.id while binding; -1 means no selection, and while it stays -1
     * the whole selected and unselected styling block is skipped.
     */
    public int selectedId = -1;
    /**
     * Compared with selectedId to tell a fresh selection from the row already playing, and with
     * each row's id to slide the previous row back; -1 matches no row.
     */
    public int playingId = -1;
    public int lastClickedPosition = -1;
    public int lastPosition = -1;
    /**
     * Read only for the selected row, to ask isPlaying and to set the completion listener, so it
     * must be set before such a row is bound.
     */
    public MediaPlayer player;
    /**
     * Taken from the parent in onCreateViewHolder and then used by every bind for resources and
     * dpToPx; a bind always follows at least one holder creation, so it is set by then.
     */
    public Context context;
    /**
     * Read at click time, not when the holder is built, so a listener assigned after rows exist
     * still gets clicks; while it is null the favourite card does nothing.
     */
    public OnFavoriteClickListener favoriteListener;
    public OnDetailClickListener detailListener;

    public RingtoneAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * Shows the given list (all ringtones or the favorites); the ListAdapter diffs it against the
     * shown one.
     */
    public void setRingtones(List<Ringtone> ringtones) {
        // ListAdapter ignores a resubmission of the very same list instance, so a list changed in
        // place needs a new list object to refresh the rows.
        submitList(ringtones);
    }

    /**
     * Scales by the device's ratio to the 160 dpi baseline: 10 dp at densityDpi 480 gives 10 × 3 =
     * 30 px. Callers cast the result to int, which drops the fraction.
     */
    public static float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * (metrics.densityDpi / 160f);
    }
    /**
     * Looks up the row's views once per inflation so each bind reuses them. It also wires the
     * favourite and use cards to forward the holder's current adapter position.
     */
    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public CardView selectedBackground;
        public ImageView equalizerImage;
        public TextView numberText;
        public CircleImageView pictureImage;
        public TextView nameText;
        public LinearLayout toolsLayout;

        public CardView favoriteCard;
        public CardView playCard;
        public CardView useCard;

        public ImageView favoriteIcon;
        public ImageView playIcon;
        public ImageView useIcon;

        public CardView newCard;
        public CardView adCard;
        public TextView newLabel;
        
        public RingtoneViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.lytRoot);
            selectedBackground = itemView.findViewById(R.id.cardBgClicked);
            equalizerImage = itemView.findViewById(R.id.imgEqualizer);
            numberText = itemView.findViewById(R.id.txtNumber);
            pictureImage = itemView.findViewById(R.id.imgPicture);
            nameText = itemView.findViewById(R.id.txtName);
            newLabel = itemView.findViewById(R.id.txtNew);
            newCard = itemView.findViewById(R.id.cardNew);
            adCard = itemView.findViewById(R.id.cardAd);
            toolsLayout = itemView.findViewById(R.id.lytTools);
            playCard = itemView.findViewById(R.id.cardPlay);
            favoriteCard = itemView.findViewById(R.id.cardFavorite);
            useCard = itemView.findViewById(R.id.cardUse);
            playIcon = itemView.findViewById(R.id.imgPlay);
            favoriteIcon = itemView.findViewById(R.id.imgFavorite);
            useIcon = itemView.findViewById(R.id.imgUse);


            favoriteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or rebound, so
                    // clicks are ignored until it settles.
                    int adapterPosition = getAdapterPosition();
                    if(favoriteListener != null){
                        if(adapterPosition != RecyclerView.NO_POSITION){
                            favoriteListener.onClick(v,adapterPosition, favoriteIcon);
                        }

                    }
                }
            });

            // Same guards as the favourite card: without a listener, or at NO_POSITION, the click
            // is dropped, and only the position is passed on.
            useCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    if(detailListener != null){
                        if(adapterPosition != RecyclerView.NO_POSITION){
                            detailListener.onClick(adapterPosition);
                        }
                    }
                }
            });

        }
    }

    public interface OnFavoriteClickListener{
        void onClick(View v,int position, ImageView imageView);
    }

    public interface OnDetailClickListener{
        void onClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot false lets RecyclerView attach the row itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ringtone, parent, false);
        return new RingtoneViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem reads from the list that was last diffed in, at a position RecyclerView passes
        // for that list.
        Ringtone ringtone = getItem(position);
        RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;

        // Zero pads to two digits: id 7 shows as 07, and id 123 stays 123.
        DecimalFormat df = new DecimalFormat("00");
        viewHolder.numberText.setText(df.format(ringtone.id));

        // capitalize the first letter of every word
        boolean wsp=true;
        // Underscores become spaces and every letter is lowercased first. A letter is then raised
        // after the start, whitespace, a dot or an apostrophe: "hello_world.mp3" becomes "Hello
        // World.Mp3". A digit leaves the flag set, so "2pac" becomes "2Pac". The name must be
        // non-null here.
        char[] c=ringtone.name.replace("_"," ").toLowerCase().toCharArray();
        for(int i=0; i<c.length; i++){
            if (wsp && Character.isLetter(c[i])) {
                c[i] = Character.toUpperCase(c[i]);
                wsp=false;
            } else if (Character.isWhitespace(c[i]) || c[i]=='.' || c[i]=='\''){
                wsp=true;
            }
        }
        String nameStr = String.valueOf(c);
        viewHolder.nameText.setText(nameStr);

        // getIdentifier returns 0 when no mipmap has that name, and setImageResource(0) then shows
        // no picture.
        int pictureRsrcId = context.getResources().getIdentifier(ringtone.picture,
                "mipmap", context.getPackageName());
        viewHolder.pictureImage.setImageResource(pictureRsrcId);

        // Each badge and the heart get both branches set because holders are recycled; otherwise a
        // state from an earlier row would stay on screen.
        if(ringtone.isNew){
            viewHolder.newCard.setVisibility(View.VISIBLE);
        }else{
            viewHolder.newCard.setVisibility(View.GONE);
        }

        if(ringtone.isAd){
            viewHolder.adCard.setVisibility(View.VISIBLE);
        }else{
            viewHolder.adCard.setVisibility(View.GONE);
        }

        if(ringtone.isFavorite){
            viewHolder.favoriteIcon.setImageResource(R.drawable.ic_heart_accent);
        }else{
            viewHolder.favoriteIcon.setImageResource(R.drawable.ic_heart_gray_light);
        }

        // With no selection this block is skipped, so padding, colours, play icon and animations
        // keep whatever the holder last showed.
        if(selectedId > -1){
            if(selectedId == ringtone.id){
                // Selected style: 15 dp padding on every side, a visible highlight card, a 3 dp
                // picture border and inverted new-badge colours. The other branch restores 15/12
                // dp padding and the default colours.
                viewHolder.rootLayout.setPadding((int) dpToPx(15, context),
                        (int) dpToPx(15, context),
                        (int) dpToPx(15, context),
                        (int) dpToPx(15, context));
                viewHolder.selectedBackground.setVisibility(View.VISIBLE);
                viewHolder.pictureImage.setBorderWidth((int) dpToPx(3, context));
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.newCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorBgIcon));
                viewHolder.newLabel.setTextColor(context.getResources().getColor(R.color.colorAccent));
                // A selectedId that differs from playingId counts as a new selection, so pause
                // shows without asking the player. When the two ids match, player.isPlaying
                // chooses between pause and play.
                if(selectedId != playingId){
                    viewHolder.playIcon.setImageResource(R.drawable.ic_pause);
                    // When playback completes, this removes the pending equalizer callbacks and
                    // resets the play icon of the holder captured here.
                    player.setOnCompletionListener(mediaPlayer -> {
                        MainActivity.equalizerHandler.removeCallbacksAndMessages(null);
                        viewHolder.playIcon.setImageResource(R.drawable.ic_play_green);
                    });
                    // Pending callbacks are removed first so only one equalizer chain is queued,
                    // and the runnable starts 200 ms later.
                    MainActivity.equalizerHandler.removeCallbacksAndMessages(null);
                    MainActivity.equalizerHandler.postDelayed(MainActivity.equalizerRunnable, 200);
                }else{
                    if (player.isPlaying()){
                        viewHolder.playIcon.setImageResource(R.drawable.ic_pause);
                        player.setOnCompletionListener(mediaPlayer -> {
                            MainActivity.equalizerHandler.removeCallbacksAndMessages(null);
                            viewHolder.playIcon.setImageResource(R.drawable.ic_play_green);
                        });
                        MainActivity.equalizerHandler.removeCallbacksAndMessages(null);
                        MainActivity.equalizerHandler.postDelayed(MainActivity.equalizerRunnable, 200);
                    }else{
                        viewHolder.playIcon.setImageResource(R.drawable.ic_play_green);
                        // A paused or finished track leaves no equalizer callback queued.
                        MainActivity.equalizerHandler.removeCallbacksAndMessages(null);
                    }

                }
                viewHolder.useIcon.setImageResource(R.drawable.ic_check_green);

                // Slides the number, picture and name 10 dp right and the tool cards 10 dp left
                // over 500 ms. fillAfter keeps them at the end point, because the animation moves
                // only the drawing and not the layout.
                TranslateAnimation animation = new TranslateAnimation(0,
                        dpToPx(10, context),
                        0, 0);
                animation.setFillAfter(true);
                animation.setDuration(500);
                viewHolder.numberText.startAnimation(animation);
                viewHolder.pictureImage.startAnimation(animation);
                viewHolder.nameText.startAnimation(animation);

                animation = new TranslateAnimation(0,
                        -dpToPx(10, context),
                        0, 0);
                animation.setFillAfter(true);
                animation.setDuration(500);
                viewHolder.playCard.startAnimation(animation);
                viewHolder.favoriteCard.startAnimation(animation);
                viewHolder.useCard.startAnimation(animation);
                // Badges slide only when visible, which relies on their visibility being set
                // earlier in this bind.
                if(viewHolder.newCard.getVisibility() == View.VISIBLE){
                    viewHolder.newCard.startAnimation(animation);
                }
                if(viewHolder.adCard.getVisibility() == View.VISIBLE){
                    viewHolder.adCard.startAnimation(animation);
                }

            }else{
                viewHolder.rootLayout.setPadding((int) dpToPx(15, context),
                        (int) dpToPx(12, context),
                        (int) dpToPx(15, context),
                        (int) dpToPx(12, context));
                viewHolder.selectedBackground.setVisibility(View.INVISIBLE);
                viewHolder.pictureImage.setBorderWidth((int) dpToPx(0,context));
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.colorNameText));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.colorNameText));
                viewHolder.newCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                viewHolder.newLabel.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.playIcon.setImageResource(R.drawable.ic_play);
                viewHolder.useIcon.setImageResource(R.drawable.ic_check_gray);

                // Only the unselected row whose id is playingId moves: it starts 10 dp out and
                // slides back to 0, undoing the selected offsets. Other unselected rows are not
                // animated.
                if(playingId == ringtone.id){
                    TranslateAnimation animation = new TranslateAnimation(dpToPx(10, context),
                            0,
                            0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(500);
                    viewHolder.pictureImage.startAnimation(animation);
                    viewHolder.numberText.startAnimation(animation);
                    viewHolder.nameText.startAnimation(animation);

                    animation = new TranslateAnimation(-dpToPx(10, context),
                            0, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(500);
                    viewHolder.playCard.startAnimation(animation);
                    viewHolder.favoriteCard.startAnimation(animation);
                    viewHolder.useCard.startAnimation(animation);
                    if(viewHolder.newCard.getVisibility() == View.VISIBLE){
                        viewHolder.newCard.startAnimation(animation);
                    }
                    if(viewHolder.adCard.getVisibility() == View.VISIBLE){
                        viewHolder.adCard.startAnimation(animation);
                    }
                }
            }
        }

        // A fresh listener per bind carries this bind's ringtone and position, so a recycled
        // holder never acts on an earlier row's item. The play card and the whole row share it.
        RingtonePreviewListener previewListener = new RingtonePreviewListener(this,
                ringtone,
                position);
        viewHolder.playCard.setOnClickListener(previewListener);
        viewHolder.rootLayout.setOnClickListener(previewListener);
    }
}
