/*
 * Builds the main screen: a ringtone list with two tab cards that switch between all ringtones and
 * favorites, a music-volume slider kept in step with system settings, a right-side navigation
 * drawer, and toolbar actions for sharing and opening a store page. onCreate wires every widget
 * and first binds the adapter to the view model's ringtones LiveData. Each tab click swaps which
 * LiveData feeds the adapter and which equalizer frame set the animation uses. A ContentObserver
 * registered in onCreate and unregistered in onDestroy refreshes the volume display, and onDestroy
 * also releases the adapter's player.
 */
package com.lannetec.turkeyringtones.ui.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.preview.RingtoneAdapter;
import app.ringtone.sheet.RingtoneBottomSheet;
import app.storage.model.Ringtone;
import app.ui.listener.VolumeSeekBarListener;
import app.ringtone.core.ui.viewmodel.RingtoneViewModel;
import lib.common.app.util.AppUtils;

import com.lannetec.turkeyringtones.R;
import com.lannetec.turkeyringtones.root.App;
import com.lannetec.turkeyringtones.ui.customview.CurveNavigationDrawer;
import com.google.android.material.navigation.NavigationView;
import com.pushpole.sdk.PushPole;

public class MainActivity extends AppCompatActivity implements LifecycleOwner , NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so each onCreate overwrites it and it is reachable without a reference to the
     * activity.
     */
    public static CoordinatorLayout rootLayout;
    public SeekBar volumeSeekBar;
    public CardView volumeCard;
    public TextView volumeText;
    public AudioManager audioManager;
    public CardView ringtonesCard;
    public CardView favoritesCard;
    public ImageView ringtonesBackground;
    public ImageView favoritesBackground;
    public TextView ringtonesText;
    public TextView favoritesText;
    public ImageView ringtonesIcon;
    public ImageView equalizerIcon;
    public ImageView favoritesIcon;
    public RecyclerView ringtoneList;
    /**
     * Owns the preview player that onDestroy stops and releases.
     */
    public RingtoneAdapter ringtoneAdapter;
    public TextView firstTitle;
    public TextView secondTitle;
    public TextView bottomTitle;
    public ImageView shareButton;
    public RelativeLayout othersLayout;
    /**
     * Static like rootLayout, so both are replaced by each onCreate; once posted, the runnable
     * reposts itself every 200 ms until its callbacks are removed.
     */
    public static Handler equalizerHandler;
    public static Runnable equalizerRunnable;
    public RingtoneViewModel viewModel;
    /**
     * Lets the anonymous click listeners pass the activity as the LifecycleOwner, since inside
     * them this is the listener.
     */
    public MainActivity host;
    public CurveNavigationDrawer navigationDrawer;
    public DrawerLayout drawerLayout;
    public CardView navigationButton;
    public Boolean pulsePlaying = false;
    /**
     * Six drawable ids; onCreate and each tab click replace the array, and the runnable reads the
     * field on every tick, so a swap shows from the next frame on.
     */
    public int equalizerFrames[] = new int[6];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init push service
        PushPole.initialize(this, true);


        // get instance of audio-manager
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);


        // init widgets
        volumeSeekBar = findViewById(R.id.seekBarVolume);
        volumeCard = findViewById(R.id.cardVolume);
        volumeText = findViewById(R.id.txtVolume);
        ringtonesCard  = findViewById(R.id.cardRingtones);
        favoritesCard = findViewById(R.id.cardFavorites);
        ringtonesBackground = findViewById(R.id.imgBgRingtones);
        favoritesBackground = findViewById(R.id.imgBgFavorites);
        ringtonesText = findViewById(R.id.txtRingtones);
        favoritesText = findViewById(R.id.txtFavorites);
        ringtonesIcon = findViewById(R.id.imgRingtones);
        equalizerIcon = findViewById(R.id.imgEqualizer);
        favoritesIcon = findViewById(R.id.imgFavorites);

        // Starting fonts mark the ringtones tab as selected, the same fonts the ringtones card
        // click applies.
        ringtonesText.setTypeface(App.ringtonesSelectedFontRegular);
        favoritesText.setTypeface(App.favoritesSelectedFontBold);

        // get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // get widgets from toolbar
        navigationButton = toolbar.findViewById(R.id.cardNavigationDrawer);
        firstTitle = toolbar.findViewById(R.id.txtTitle1);
        secondTitle = toolbar.findViewById(R.id.txtTitle2);
        bottomTitle = toolbar.findViewById(R.id.txtTitleBottom);
        shareButton = toolbar.findViewById(R.id.imgShare);
        othersLayout = toolbar.findViewById(R.id.lytOthers);

        // init root layout
        rootLayout = findViewById(R.id.lytRoot);

        // init navigation drawer
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationDrawer = findViewById(R.id.navigationDrawer);

        // init fonts
        firstTitle.setTypeface(App.titleFontBold);
        secondTitle.setTypeface(App.titleFontRegular);
        bottomTitle.setTypeface(App.favoritesSelectedFontBold);

        // NavigationView click Listener
        navigationDrawer.setNavigationItemSelectedListener(this);
        navigationButton.setOnClickListener(this::openDrawer);

        shareButton.setOnClickListener((it) -> AppUtils.shareApp(this));
        // openStore never reads its view argument, so any view can be passed.
        othersLayout.setOnClickListener(this::openStore);

        ringtoneList = findViewById(R.id.ringtoneRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        ringtoneList.setLayoutManager(llm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(ringtoneList.getContext(),DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the app's own drawable.
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.divider);
        itemDecoration.setDrawable(drawable);
        ringtoneList.addItemDecoration(itemDecoration);
        ringtoneAdapter = new RingtoneAdapter();
        ringtoneList.setAdapter(ringtoneAdapter);



        // seekbar max and current value
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Multiplying before dividing keeps precision in integer math: volume 7 of max 15 gives
        // 700 / 15 = 46, while 7 / 15 * 100 would give 0.
        int currVolumePercent =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeText.setText(currVolumePercent + "");
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Observes the system settings URI with descendants included, so changes under it fire
        // volumeObserver, which rereads the music volume; onDestroy unregisters it.
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI,true,volumeObserver);

        // listen seekbar changes
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(MainActivity.this));

        host = this;

        // Scoped to this activity's ViewModelStore, so the same instance survives configuration
        // changes.
        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory()).get(RingtoneViewModel.class);
        // The ringtones tab is the starting selection, so its list feeds the adapter first.
        viewModel.ringtones.observe(this, list -> {
            ringtoneAdapter.setRingtones(list);
        });


        equalizerFrames = new int[]{R.drawable.ic_equ1,
                R.drawable.ic_equ2,
                R.drawable.ic_equ3,
                R.drawable.ic_equ4,
                R.drawable.ic_equ5,
                R.drawable.ic_equ6};


        // The no-argument Handler binds to the looper of the calling thread, the main thread in
        // onCreate.
        equalizerHandler = new Handler();
        equalizerRunnable = new Runnable() {

            // Lives in the runnable and is not reset when the frames are swapped; both arrays hold
            // six entries, so it stays in range.
            public int index = 0;

            @Override
            public void run() {
                equalizerIcon.setImageResource(equalizerFrames[index]);
                index++;
                // After the sixth frame index becomes 6, greater than 5, and wraps to 0, so one
                // cycle of six frames takes 1.2 s.
                if(index > equalizerFrames.length - 1) {
                    index = 0;
                }
                equalizerHandler.postDelayed(this,200);
            }
        };



        ringtoneAdapter.favoriteListener = new RingtoneAdapter.OnFavoriteClickListener() {

            @Override
            public void onClick(View v, int position, ImageView imageView) {
                // Position indexes the adapter's current list, so the toggle applies to whichever
                // tab's list is on screen.
                Ringtone ringtone = ringtoneAdapter.getCurrentList().get(position);
                ringtone.isFavorite = !ringtone.isFavorite;
                // The icon is set at once rather than waiting for the LiveData to emit the saved
                // change.
                imageView.setImageResource(ringtone.isFavorite ? R.drawable.ic_heart_accent : R.drawable.ic_heart_gray_light);
                viewModel.setFavorite(ringtone);
            }

        };


        ringtoneAdapter.detailListener = new RingtoneAdapter.OnDetailClickListener() {

            @Override
            public void onClick(int position) {
                // Opens a bottom sheet for the tapped ringtone with no fragment tag.
                new RingtoneBottomSheet(ringtoneAdapter.getCurrentList().get(position)).show(getSupportFragmentManager(), null);
            }

        };


        // click listeners
        ringtonesCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected card gets the accent color, white text and icon, and the regular
                // font; the other card is reset to white with dark text.
                ringtonesCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                favoritesCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                ringtonesBackground.setImageResource(R.drawable.button_clicked);
                favoritesBackground.setImageResource(R.color.transparent);
                ringtonesText.setTextColor(getResources().getColor(R.color.white));
                favoritesText.setTextColor(getResources().getColor(R.color.colorDarkIcon));
                ringtonesText.setTypeface(App.ringtonesSelectedFontRegular);
                favoritesText.setTypeface(App.favoritesSelectedFontBold);
                ringtonesIcon.setImageResource(R.drawable.ic_musical_white);
                favoritesIcon.setImageResource(R.drawable.ic_heart_gray_dark);

                // Shows the first colored frame right away and switches the animation back to the
                // colored set.
                equalizerIcon.setImageResource(R.drawable.ic_equ1);
                equalizerFrames = new int[]{R.drawable.ic_equ1,
                        R.drawable.ic_equ2,
                        R.drawable.ic_equ3,
                        R.drawable.ic_equ4,
                        R.drawable.ic_equ5,
                        R.drawable.ic_equ6};

                // remove old observer
                viewModel.ringtones.removeObservers(host);
                viewModel.favorites.removeObservers(host);

                // add new observer
                viewModel.ringtones.observe(host, list -> {
                    ringtoneAdapter.setRingtones(list);
                });

            }

        });

        favoritesCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                favoritesCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                ringtonesCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                favoritesBackground.setImageResource(R.drawable.button_clicked);
                ringtonesBackground.setImageResource(R.color.transparent);
                favoritesText.setTextColor(getResources().getColor(R.color.white));
                ringtonesText.setTextColor(getResources().getColor(R.color.colorDarkIcon));
                // Mirrors the ringtones branch: the selected tab takes the regular face and the
                // other the bold face.
                favoritesText.setTypeface(App.ringtonesSelectedFontRegular);
                ringtonesText.setTypeface(App.favoritesSelectedFontBold);
                favoritesIcon.setImageResource(R.drawable.ic_heart_white);
                ringtonesIcon.setImageResource(R.drawable.ic_musical_gray);

                // Grey frames stand for the favorites tab, the colored ones for the ringtones tab.
                equalizerIcon.setImageResource(R.drawable.ic_equ1_gray);
                equalizerFrames = new int[]{R.drawable.ic_equ1_gray,
                        R.drawable.ic_equ2_gray,
                        R.drawable.ic_equ3_gray,
                        R.drawable.ic_equ4_gray,
                        R.drawable.ic_equ5_gray,
                        R.drawable.ic_equ6_gray};

                // remove old observer
                viewModel.ringtones.removeObservers(host);
                viewModel.favorites.removeObservers(host);

                // add new observer
                viewModel.favorites.observe(host, list -> {
                    ringtoneAdapter.setRingtones(list);
                });

            }

        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer was registered on the application context, which outlives this activity, so
        // it must be removed here or it keeps calling into destroyed views.
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);

        // stop ringtone player
        if(ringtoneAdapter.player != null) {
            ringtoneAdapter.player.stop();
            ringtoneAdapter.player.release();
            ringtoneAdapter.player = null;
            // remove equalizer handler
            equalizerHandler.removeCallbacksAndMessages(null);
        }


    }

    /**
     * Its Handler is built during field initialization on the main thread, so onChange runs there
     * and may touch views.
     */
    public ContentObserver volumeObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            // Same percentage formula as onCreate: the music volume times 100, divided by its max.
            int current = audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC) * 100 /
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeText.setText(current + "");
            // Keeps the slider's position in line with changes made outside it.
            volumeSeekBar.setProgress(audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC));

        }

    };


    // shows when user clicks on navigation button in toolbar
    public void openDrawer(View v)
    {
        // The drawer slides in from the right, animated.
        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }


    // the drawer's items run the same code as their toolbar buttons, then the drawer closes
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemShare) {
            AppUtils.shareApp(this);
        } else if (item.getItemId() == R.id.itemOthers) {
            openStore(othersLayout);
        }
        drawerLayout.closeDrawer(Gravity.RIGHT, true);
        // Returning true marks the item as handled.
        return true;
    }


    // opens the developer page in the market this build is made for
    public void openStore(View v)
    {

        // The marketName string resource picks one of three store branches; any other value does
        // nothing.
        if (getString(R.string.marketName).equals("googlePlay"))
        {

            // Tries the store app's market scheme first; if no app handles it, falls back to the
            // web page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
            }

        }
        else if (getString(R.string.marketName).equals("bazaar"))
        {

            // The store app is checked before launch, and setPackage limits the intent to that
            // app; if it is missing, a toast is shown instead.
            if(AppUtils.isPackageInstalled(this,"com.farsitel.bazaar")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=sampledev"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            }
            else
                Toast.makeText(this, R.string.bazaar_not_installed_message, Toast.LENGTH_SHORT).show();

        }
        else if (getString(R.string.marketName).equals("myket"))
        {

            if(AppUtils.isPackageInstalled(this,"ir.mservices.market")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // This store's developer page is looked up by this app's own package name.
                intent.setData(Uri.parse("myket://developer/" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else
                Toast.makeText(this, R.string.myket_not_installed_message, Toast.LENGTH_SHORT).show();

        }

    }
}
