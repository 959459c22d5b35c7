package com.lannetec.turkeyringtones.root;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: sets up the typefaces that the views use. No font file ships with the app, so
 * the system's faces serve.
 */
public class App extends Application {
    /**
     * These fields stay null until onCreate runs. Anything reading them earlier gets null.
     */
    public static Typeface typeface;
    public static Typeface titleFontBold;
    public static Typeface titleFontRegular;
    public static Typeface ringtonesSelectedFontRegular;
    public static Typeface favoritesSelectedFontBold;

    @Override
    public void onCreate() {
        super.onCreate();
        typeface = Typeface.DEFAULT;
        titleFontBold = Typeface.DEFAULT_BOLD;
        titleFontRegular = Typeface.DEFAULT;
        // Both SANS_SERIF faces are created once here, and views compare them by instance.
        ringtonesSelectedFontRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        favoritesSelectedFontBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
