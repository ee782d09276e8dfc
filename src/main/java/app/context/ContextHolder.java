package app.context;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the latest context and pushes it to listeners. Adding a listener and dispatching are
 * serialised, so a new listener always ends up with the latest dispatched context.
 */
public final class ContextHolder {
    private final Set listeners =
        new CopyOnWriteArraySet();

    private volatile Context context;

    public final synchronized void addListener(ContextListener listener) {
        // A late listener gets the current context at once, before it is registered, so it cannot
        // also receive a concurrent dispatch first.
        Context current = this.context;
        if (current != null) {
            listener.onContextChanged(current);
        }

        this.listeners.add(listener);
    }

    /**
     * Listeners are not told about clearing. They keep whatever context they last received.
     */
    public final void clearContext() {
        this.context = null;
    }

    /**
     * Stores the context before notifying, so a listener added after dispatch still sees the new
     * value.
     */
    public final synchronized void dispatchContext(Context context) {
        this.context = context;

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ContextListener listener = (ContextListener) iterator.next();
            listener.onContextChanged(context);
        }
    }
}
