/*
 * Empty Fragment subclass used as the base type for ClockFragment.
 */
package com.teltario.deskclock;

import android.app.Fragment;

public class DeskClockFragment extends Fragment {

}
