/*
 * Gives a view the drawer's path as its outline, so the view's elevation shadow follows the curve.
 */
package app.ui.customview;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.lannetec.turkeyringtones.ui.customview.CurveNavigationDrawer;

public class CurveOutlineProvider extends ViewOutlineProvider {
    public final CurveNavigationDrawer drawer;

    public CurveOutlineProvider(CurveNavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // setConvexPath accepts only convex paths; for any other path the outline is left as it
        // was passed in.
        if (drawer.path.isConvex()) {
            outline.setConvexPath(drawer.path);
        }
    }
}
