/*
 * Republishes the app's layout resource identifiers: each int constant copies the field of the
 * same name from R.layout, so layouts can be referenced through LayoutIds. It has no methods or
 * mutable state. Its twenty-three entries are kept in ascending name order.
 */
package app.asus.util;

/**
 * Abstract so it cannot be created directly; all members are static constants.
 */
public abstract class LayoutIds {

    /**
     * A constant's name must match its R.layout field exactly, or this line stops compiling. The
     * two search view divider layouts form a dark and light pair.
     */
    public static final int asusres_actionbar_searchview = R.layout.asusres_actionbar_searchview;
    public static final int asusres_actionbar_searchview_divider_dark = R.layout.asusres_actionbar_searchview_divider_dark;
    public static final int asusres_actionbar_searchview_divider_light = R.layout.asusres_actionbar_searchview_divider_light;
    public static final int asusres_bottom_sheet_dialog_title_bar = R.layout.asusres_bottom_sheet_dialog_title_bar;
    /**
     * Of the four cn_ entries, three have a counterpart among the preference layouts further down
     * that lacks the cn_ part; the big title layout has none.
     */
    public static final int asusres_cn_big_title = R.layout.asusres_cn_big_title;
    public static final int asusres_cn_preference_category_material = R.layout.asusres_cn_preference_category_material;
    public static final int asusres_cn_preference_category_with_first_place_material = R.layout.asusres_cn_preference_category_with_first_place_material;
    public static final int asusres_cn_preference_material = R.layout.asusres_cn_preference_material;
    public static final int asusres_description_layout = R.layout.asusres_description_layout;
    public static final int asusres_floating_button_remove_layout = R.layout.asusres_floating_button_remove_layout;
    public static final int asusres_main_switch_bar = R.layout.asusres_main_switch_bar;
    public static final int asusres_main_switch_layout = R.layout.asusres_main_switch_layout;
    /**
     * Permission requests have both a dialog layout and a full-page layout.
     */
    public static final int asusres_permission_request_dialog_layout = R.layout.asusres_permission_request_dialog_layout;
    public static final int asusres_permission_request_full_page_layout = R.layout.asusres_permission_request_full_page_layout;
    /**
     * Beyond the cn_ set, the preference layouts add a category with divider, a
     * start_with_widget_frame variant and a switch widget with divider.
     */
    public static final int asusres_preference_category_material = R.layout.asusres_preference_category_material;
    public static final int asusres_preference_category_material_with_divider = R.layout.asusres_preference_category_material_with_divider;
    public static final int asusres_preference_category_with_first_place_material = R.layout.asusres_preference_category_with_first_place_material;
    public static final int asusres_preference_material = R.layout.asusres_preference_material;
    public static final int asusres_preference_material_start_with_widget_frame = R.layout.asusres_preference_material_start_with_widget_frame;
    public static final int asusres_preference_widget_switch_with_divider = R.layout.asusres_preference_widget_switch_with_divider;
    /**
     * List item layouts numbered 1 and 2, followed by the tab indicator, end the list.
     */
    public static final int asusres_simple_list_item_1 = R.layout.asusres_simple_list_item_1;
    public static final int asusres_simple_list_item_2 = R.layout.asusres_simple_list_item_2;
    public static final int asusres_tab_indicator = R.layout.asusres_tab_indicator;

}
