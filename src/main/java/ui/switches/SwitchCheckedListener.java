/*
 * Callback interface receiving a Switch and its new checked state.
 */
package ui.switches;

import android.widget.Switch;

public interface SwitchCheckedListener {

    void onCheckedChanged(Switch switchView, boolean checked);
}
