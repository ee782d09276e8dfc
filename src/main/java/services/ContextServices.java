package services;

import android.content.Context;

import app.context.ContextHolder;

/**
 * Process-wide access to the application context, handed to the listeners of its holder.
 */
public final class ContextServices {
    private static final ContextServices instance = new ContextServices();
    private final ContextHolder holder = new ContextHolder();

    private ContextServices() {
    }

    public static ContextServices getInstance() {
        return instance;
    }

    public ContextHolder getHolder() {
        return holder;
    }

    public void init(Context context) {
        holder.dispatchContext(context.getApplicationContext());
    }
}
