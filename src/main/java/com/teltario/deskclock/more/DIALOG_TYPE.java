/*
 * Dialog kinds AboutDialogFragment can show. They are passed by ordinal, not by the constructor
 * value.
 */
package com.teltario.deskclock.more;

/**
 * Dialog types
 */

public enum DIALOG_TYPE {
    EULA(0);

    DIALOG_TYPE(int value) {
    }
}
