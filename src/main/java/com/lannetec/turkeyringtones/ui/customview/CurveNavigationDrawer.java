package com.lannetec.turkeyringtones.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

import app.ui.customview.CurveNavigationAttributes;
import app.ui.customview.CurveOutlineProvider;

/**
 * A navigation drawer whose open edge is a curve: it draws its background inside path, the curved
 * outline, and casts its shadow along it.
 */
public class CurveNavigationDrawer extends NavigationView {
    public final CurveNavigationAttributes attributes;
    public final Path path = new Path();

    public CurveNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = new CurveNavigationAttributes(context, attrs);
        // the background is drawn inside the curve instead of over the whole view
        setBackground(null);
        // A ViewGroup skips onDraw by default. Without this call, the curved background is never
        // drawn.
        setWillNotDraw(false);
        setOutlineProvider(new CurveOutlineProvider(this));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The drawer opens from the right, so its left edge bulges out: half of curveHeight in from
        // the corners, out to curveOffset halfway down.
        float edge = attributes.curveOffset + attributes.curveHeight / 2;
        path.reset();
        path.moveTo(width, 0);
        path.lineTo(edge, 0);
        path.quadTo(attributes.curveOffset - attributes.curveHeight / 2, height / 2f, edge, height);
        path.lineTo(width, height);
        path.close();
        // The outline provider reads path again, so the shadow follows the new size.
        invalidateOutline();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is undone before super.onDraw, so it only limits the background.
        canvas.save();
        canvas.clipPath(path);
        attributes.background.setBounds(0, 0, getWidth(), getHeight());
        attributes.background.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }
}
