/*
 * Reads a curved navigation view's settings: a 150 dp curve height in pixels, and
 * android:background from the XML attributes, which replaces the white default.
 */
package app.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CurveNavigationAttributes {
    public Drawable background = new ColorDrawable(Color.WHITE);
    public float curveHeight;
    public float curveOffset;

    public CurveNavigationAttributes(Context context, AttributeSet attrs) {
        curveHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity, android.R.attr.background});
        // Index 1 is android:background in the requested array. getDrawable gives null when that
        // attribute is absent, so background is then null, not white.
        background = a.getDrawable(1);
        a.recycle();
    }
}
