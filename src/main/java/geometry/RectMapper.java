package geometry;

import android.graphics.RectF;

/**
 * Turns a layout rectangle into the padding that {@link RectPositioner#layout} uses.
 */
public interface RectMapper {
    float map(RectF rect);
}
