/*
 * Abstract checked exception whose message constructor requires a non-empty message; subclasses
 * may also build one without a message.
 */
package app.exception;

import com.google.android.gms.common.internal.Preconditions;

public abstract class DetailException extends Exception {

    protected DetailException() {}

    public DetailException(String message) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
    }
}
