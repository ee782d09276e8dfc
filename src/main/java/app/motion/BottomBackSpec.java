/*
 * Adds to the shared motion values the largest horizontal and vertical scale distances for a
 * bottom-anchored container, read as dimensions from resources.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

import res.BackDimens;

public class BottomBackSpec extends BaseBackSpec {
    private final float scaleXDistance;
    private final float scaleYDistance;

    public BottomBackSpec(View rootView) {
        super(rootView);
        Resources resources = rootView.getResources();
        scaleXDistance =
          resources.getDimension(
            BackDimens.m3_back_progress_bottom_container_max_scale_x_distance);
        scaleYDistance =
          resources.getDimension(
            BackDimens.m3_back_progress_bottom_container_max_scale_y_distance);
    }
}
