/*
 * Adds to the shared motion values the scale distances for a side-anchored container: separate
 * horizontal maxima for shrinking and for growing, plus one vertical maximum.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

import res.BackDimens;

public class SideBackSpec extends BaseBackSpec {
    private final float shrinkScaleXDistance;
    private final float growScaleXDistance;
    private final float scaleYDistance;

    public SideBackSpec(View rootView) {
        super(rootView);
        Resources resources = rootView.getResources();
        // getDimension returns the value already converted to pixels for the current display.
        shrinkScaleXDistance =
          resources.getDimension(
            BackDimens.m3_back_progress_side_container_max_scale_x_distance_shrink);
        growScaleXDistance =
          resources.getDimension(
            BackDimens.m3_back_progress_side_container_max_scale_x_distance_grow);
        scaleYDistance =
          resources.getDimension(
            BackDimens.m3_back_progress_side_container_max_scale_y_distance);
    }
}
