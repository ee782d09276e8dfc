/*
 * Republishes view identifiers from R.id under the same names, so views can be looked up through
 * ViewIds. The class has no methods or mutable state, and its thirty-five constants are sorted by
 * name.
 */
package app.asus.util;

/**
 * Abstract to block direct creation; every member is a static constant.
 */
public abstract class ViewIds {

    /**
     * Names must match R.id fields exactly, or this file stops compiling. The nine asusres_
     * entries sort ahead of the unprefixed ones.
     */
    public static final int asusres_actionbar_searchview_divider = R.id.asusres_actionbar_searchview_divider;
    public static final int asusres_floating_btn_remove = R.id.asusres_floating_btn_remove;
    public static final int asusres_floating_btn_remove_bg = R.id.asusres_floating_btn_remove_bg;
    public static final int asusres_floating_btn_remove_trigger = R.id.asusres_floating_btn_remove_trigger;
    public static final int asusres_tab_indicator_bar = R.id.asusres_tab_indicator_bar;
    public static final int asusres_tab_indicator_layout = R.id.asusres_tab_indicator_layout;
    public static final int asusres_tab_indicator_title = R.id.asusres_tab_indicator_title;
    public static final int asusres_tab_underline = R.id.asusres_tab_underline;
    public static final int asusres_textfield_search_background = R.id.asusres_textfield_search_background;
    public static final int big_title_container = R.id.big_title_container;
    public static final int bottom_sheet_dialog_btn_cancel = R.id.bottom_sheet_dialog_btn_cancel;
    public static final int bottom_sheet_dialog_btn_done = R.id.bottom_sheet_dialog_btn_done;
    public static final int bottom_sheet_dialog_title = R.id.bottom_sheet_dialog_title;
    /**
     * Generic IDs such as button1, icon and title can appear in many layouts, so a view lookup
     * returns the first match under whichever view it starts from.
     */
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int buttons = R.id.buttons;
    public static final int description = R.id.description;
    public static final int frame = R.id.frame;
    public static final int home_as_up_button = R.id.home_as_up_button;
    public static final int icon = R.id.icon;
    public static final int icon_frame = R.id.icon_frame;
    public static final int icon_go = R.id.icon_go;
    public static final int image = R.id.image;
    public static final int line = R.id.line;
    /**
     * main_switch_bar differs from the layout constant asusres_main_switch_bar only by the prefix.
     * R.id and R.layout are separate resource types, so the two names never clash.
     */
    public static final int main_switch_bar = R.id.main_switch_bar;
    public static final int off = R.id.off;
    public static final int on = R.id.on;
    public static final int preference_value = R.id.preference_value;
    public static final int pressed = R.id.pressed;
    public static final int searchview = R.id.searchview;
    public static final int switch_divider_line = R.id.switch_divider_line;
    public static final int switch_text = R.id.switch_text;
    public static final int switch_widget = R.id.switch_widget;
    public static final int title = R.id.title;
    /**
     * Last entry in sort order; new IDs that sort after unpressed go below it.
     */
    public static final int unpressed = R.id.unpressed;
}
