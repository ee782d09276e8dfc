/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.teltario.abcdatasdk.exception;

public class AbcProviderException extends RuntimeException {
    public AbcProviderException(String message) {
        super(message);
    }
}
