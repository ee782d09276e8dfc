package app.context;

import android.content.Context;

/**
 * Told by {@link ContextHolder} each time it holds a new context.
 */
public interface ContextListener {
    void onContextChanged(Context context);
}
