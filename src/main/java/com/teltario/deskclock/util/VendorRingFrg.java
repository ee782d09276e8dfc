package com.teltario.deskclock.util;

/**
 * The picker's tab of the device's own alarm sounds; the picker fills it with the internal media
 * cursor through {@link #refreshData}.
 */
public class VendorRingFrg extends RingFragment {
}
