/*
 * Holds a fixed table of int identifiers as static final fields on an abstract class that declares
 * no instance members, so callers read each value by class name, for example
 * AsusDimenIds.asusres_button_height. The values rise by one in declaration order, from 2131165310
 * for the first field to 2131165460 for the last, with no gaps or repeats. Most fields are
 * initialized where declared and so are compile-time constants. Five are blank finals filled in by
 * the static initializer at the end, and their values fit into the same run. Nothing here changes
 * after class initialization, so the only ordering that matters is that the static block runs
 * once, before any read of those five fields completes.
 */
package app.asus.util;

public abstract class AsusDimenIds {
    /**
     * First entry of the run: each later field's value is 2131165310 plus its zero-based position
     * among the declarations, so the next line holds 2131165311 and position 150,
     * asusres_widget_inset_top, holds 2131165460.
     */
    public static final int asusres_action_bar_elevation = 2131165310;
    public static final int asusres_action_button_close_min_width = 2131165311;
    public static final int asusres_action_button_close_padding_end = 2131165312;
    public static final int asusres_action_button_close_padding_start = 2131165313;
    public static final int asusres_action_button_min_width = 2131165314;
    public static final int asusres_action_button_min_width_overflow = 2131165315;
    public static final int asusres_action_button_padding = 2131165316;
    public static final int asusres_actionbar_content_inset_with_nav = 2131165317;
    /**
     * Declared without an initializer, so the compiler demands exactly one assignment in the
     * static initializer. The value given there, 2131165318, falls between 2131165317 on the line
     * above and 2131165319 on the line below.
     */
    public static final int asusres_actionbar_height;
    public static final int asusres_actionbar_searchview_height = 2131165319;
    public static final int asusres_actionbar_subtitle_text_size = 2131165320;
    public static final int asusres_actionbar_title_text_size = 2131165321;
    public static final int asusres_actionbar_title_text_size_oneline = 2131165322;
    public static final int asusres_actionmode_subtitle_text_size = 2131165323;
    public static final int asusres_actionmode_title_text_size = 2131165324;
    public static final int asusres_actionmode_title_text_size_oneline = 2131165325;
    public static final int asusres_activity_layout_horizontal_padding = 2131165326;
    /**
     * Another blank final, assigned 2131165327 below, between its neighbours 2131165326 and
     * 2131165328. Because it is not a constant expression, it cannot serve as a switch case label,
     * unlike the fields initialized in place.
     */
    public static final int asusres_activity_layout_padding_top;
    public static final int asusres_autocomplete_textview_text_size = 2131165328;
    public static final int asusres_bottom_sheet_dialog_title_bar_height = 2131165329;
    public static final int asusres_button_borderless_radius = 2131165330;
    public static final int asusres_button_height = 2131165331;
    public static final int asusres_button_padding_horizontal = 2131165332;
    public static final int asusres_button_padding_vertical = 2131165333;
    public static final int asusres_button_radius = 2131165334;
    public static final int asusres_button_ripple_alpha_dark = 2131165335;
    public static final int asusres_button_ripple_alpha_light = 2131165336;
    public static final int asusres_button_text_size = 2131165337;
    public static final int asusres_category_text_size = 2131165338;
    public static final int asusres_checkbox_text_left_padding = 2131165339;
    /**
     * Assigned 2131165340 at class initialization. A read of it from another class happens at run
     * time and first forces this class to be initialized, whereas reads of the in-place constants
     * are copied into the reading class when that class is compiled.
     */
    public static final int asusres_cn_big_title_header_height;
    public static final int asusres_cn_big_title_margin_bottom = 2131165341;
    public static final int asusres_cn_big_title_text_size = 2131165342;
    /**
     * This blank final and the next take the consecutive values 2131165343 and 2131165344, filling
     * the gap between 2131165342 above and 2131165345 below.
     */
    public static final int asusres_cn_big_title_three_lines_header_height;
    public static final int asusres_cn_big_title_two_lines_header_height;
    public static final int asusres_cn_preference_category_padding_top = 2131165345;
    /**
     * Like every field initialized where it is declared, this value is a compile-time constant, so
     * a class that reads it keeps its own copy of 2131165346. Editing the number here changes
     * nothing for such a class until it is recompiled.
     */
    public static final int asusres_dialog_background_dim_amount = 2131165346;
    public static final int asusres_dialog_button_min_height = 2131165347;
    public static final int asusres_dialog_button_text_size = 2131165348;
    public static final int asusres_dialog_content_no_title_spacer = 2131165349;
    public static final int asusres_dialog_content_scrollview_vertical_padding = 2131165350;
    public static final int asusres_dialog_content_vertical_padding = 2131165351;
    public static final int asusres_dialog_contentpanel_min_height = 2131165352;
    public static final int asusres_dialog_horizontal_padding = 2131165353;
    public static final int asusres_dialog_min_width_major = 2131165354;
    public static final int asusres_dialog_min_width_minor = 2131165355;
    public static final int asusres_dialog_preferred_padding = 2131165356;
    public static final int asusres_dialog_title_padding_top = 2131165357;
    public static final int asusres_dialog_title_text_size = 2131165358;
    public static final int asusres_dialog_vertical_padding = 2131165359;
    /**
     * Dark and light variants sit next to each other in name order, so each pair holds adjacent
     * ids, here 2131165360 and 2131165361.
     */
    public static final int asusres_disabled_alpha_dark = 2131165360;
    public static final int asusres_disabled_alpha_light = 2131165361;
    public static final int asusres_drawer_category_height = 2131165362;
    public static final int asusres_drawer_category_padding_top = 2131165363;
    public static final int asusres_drawer_icon_size = 2131165364;
    public static final int asusres_drawer_item_height = 2131165365;
    public static final int asusres_drawer_width = 2131165366;
    public static final int asusres_dropdown_horizontal_offset = 2131165367;
    public static final int asusres_dropdown_vertical_offset = 2131165368;
    public static final int asusres_empty_page_horizontal_padding = 2131165369;
    public static final int asusres_empty_page_widget_vertical_padding = 2131165370;
    public static final int asusres_expandable_list_item_indicator_left = 2131165371;
    public static final int asusres_expandable_list_item_padding_left = 2131165372;
    public static final int asusres_floating_button_remove_layout_height = 2131165373;
    public static final int asusres_floating_button_remove_padding_bottom = 2131165374;
    public static final int asusres_floating_button_remove_size = 2131165375;
    public static final int asusres_floating_button_remove_trigger_padding_bottom = 2131165376;
    public static final int asusres_floating_button_remove_trigger_size = 2131165377;
    public static final int asusres_floating_button_remove_zone = 2131165378;
    public static final int asusres_list_big_icon_size = 2131165379;
    public static final int asusres_list_divider_thickness = 2131165380;
    public static final int asusres_list_item_min_height = 2131165381;
    public static final int asusres_list_item_one_title_padding_bottom = 2131165382;
    public static final int asusres_list_item_vertical_padding = 2131165383;
    public static final int asusres_list_medium_icon_size = 2131165384;
    public static final int asusres_list_preferred_item_padding = 2131165385;
    public static final int asusres_list_small_icon_size = 2131165386;
    public static final int asusres_list_title_padding_bottom = 2131165387;
    public static final int asusres_main_switch_title_margin = 2131165388;
    public static final int asusres_master_switch_text_size = 2131165389;
    public static final int asusres_min_switch_bar_height = 2131165390;
    public static final int asusres_permission_request_dialog_banner_height = 2131165391;
    public static final int asusres_permission_request_dialog_description_margin_bottom = 2131165392;
    public static final int asusres_permission_request_dialog_description_margin_top = 2131165393;
    public static final int asusres_permission_request_dialog_description_text_size = 2131165394;
    public static final int asusres_permission_request_dialog_horizontal_padding = 2131165395;
    public static final int asusres_permission_request_dialog_icon_bg_size = 2131165396;
    public static final int asusres_permission_request_dialog_icon_size = 2131165397;
    public static final int asusres_permission_request_dialog_title_text_size = 2131165398;
    public static final int asusres_permission_request_full_page_buttons_layout_padding_bottom = 2131165399;
    public static final int asusres_permission_request_full_page_buttons_layout_padding_top = 2131165400;
    public static final int asusres_permission_request_full_page_image_height = 2131165401;
    public static final int asusres_permission_request_full_page_image_margin_top = 2131165402;
    public static final int asusres_permission_request_full_page_layout_horizontal_padding = 2131165403;
    public static final int asusres_permission_request_full_page_padding_top = 2131165404;
    public static final int asusres_permission_request_full_page_title_margin_bottom = 2131165405;
    /**
     * Field names are sorted in ascending character order, with underscore before letters, and the
     * ids rise with them. For example, asusres_preference_category_height gets 2131165406 and
     * asusres_preference_widget_size, fifteen lines later, gets 2131165416. Position in the sorted
     * list and id therefore agree throughout.
     */
    public static final int asusres_preference_category_height = 2131165406;
    public static final int asusres_preference_category_line_margin_start = 2131165407;
    public static final int asusres_preference_category_padding_top = 2131165408;
    public static final int asusres_preference_category_title_margin_start = 2131165409;
    public static final int asusres_preference_category_title_margin_top = 2131165410;
    public static final int asusres_preference_icon_margin_end = 2131165411;
    public static final int asusres_preference_icon_size = 2131165412;
    public static final int asusres_preference_indent = 2131165413;
    public static final int asusres_preference_min_height = 2131165414;
    public static final int asusres_preference_vertical_padding = 2131165415;
    public static final int asusres_preference_widget_size = 2131165416;
    public static final int asusres_primary_text_size = 2131165417;
    public static final int asusres_progress_bar_height_material = 2131165418;
    public static final int asusres_progress_bar_radius = 2131165419;
    public static final int asusres_progress_bar_size_medium = 2131165420;
    public static final int asusres_radiobutton_text_left_padding = 2131165421;
    /**
     * The five ripple alpha entries follow the same alphabetical rule (default, focused, hovered,
     * pressed, selectable_pressed), giving 2131165422 through 2131165426.
     */
    public static final int asusres_ripple_default_alpha = 2131165422;
    public static final int asusres_ripple_focused_alpha = 2131165423;
    public static final int asusres_ripple_hovered_alpha = 2131165424;
    public static final int asusres_ripple_pressed_alpha = 2131165425;
    public static final int asusres_ripple_selectable_pressed_alpha = 2131165426;
    public static final int asusres_scrubber_progress_radius = 2131165427;
    public static final int asusres_scrubber_ripple_radius = 2131165428;
    public static final int asusres_scrubber_track_background_alpha_dark = 2131165429;
    public static final int asusres_scrubber_track_background_alpha_light = 2131165430;
    public static final int asusres_scrubber_track_background_disabled_alpha_dark = 2131165431;
    public static final int asusres_scrubber_track_background_disabled_alpha_light = 2131165432;
    public static final int asusres_secondary_text_size = 2131165433;
    public static final int asusres_seekbar_track_progress_height_material = 2131165434;
    public static final int asusres_select_dialog_item_vertical_padding = 2131165435;
    public static final int asusres_spinner_text_horizontal_padding = 2131165436;
    public static final int asusres_switch_bar_radius = 2131165437;
    public static final int asusres_switch_minimum_touch_target = 2131165438;
    public static final int asusres_switch_ripple_radius = 2131165439;
    public static final int asusres_switchbar_margin = 2131165440;
    public static final int asusres_switchbar_margin_end = 2131165441;
    public static final int asusres_switchbar_margin_start = 2131165442;
    public static final int asusres_switchbar_subsettings_margin_end = 2131165443;
    public static final int asusres_switchbar_subsettings_margin_start = 2131165444;
    /**
     * Entries whose names mention opacity or alpha are stored the same way as sizes and paddings.
     * The table records only an int key for each name, with no unit or value type attached.
     */
    public static final int asusres_sys_state_dragged_state_layer_opacity = 2131165445;
    public static final int asusres_sys_state_focus_state_layer_opacity = 2131165446;
    public static final int asusres_sys_state_hover_state_layer_opacity = 2131165447;
    public static final int asusres_sys_state_pressed_state_layer_opacity = 2131165448;
    public static final int asusres_tab_fading_edge_length = 2131165449;
    public static final int asusres_tab_indicator_bar_height = 2131165450;
    public static final int asusres_tab_indicator_height = 2131165451;
    public static final int asusres_tab_indicator_horizontal_padding = 2131165452;
    public static final int asusres_tab_indicator_min_width = 2131165453;
    public static final int asusres_tab_indicator_text_size = 2131165454;
    public static final int asusres_tab_underline_height = 2131165455;
    public static final int asusres_widget_horizontal_padding = 2131165456;
    public static final int asusres_widget_inset_bottom = 2131165457;
    public static final int asusres_widget_inset_left = 2131165458;
    public static final int asusres_widget_inset_right = 2131165459;
    /**
     * The run ends here at 2131165460, and all five values assigned in the static block lie inside
     * it, between 2131165310 and 2131165460.
     */
    public static final int asusres_widget_inset_top = 2131165460;

    // Assigned at class initialization so these ids are not inlined as compile-time constants.
    static {
        // Each statement here is the only assignment its field receives. Assigning one of these
        // fields twice, or leaving one out, is a compile error, so this block and the five blank
        // declarations must change together.
        asusres_actionbar_height = 2131165318;
        // 2131165327 is 2131165310 plus 17, matching this field's zero-based position among the
        // declarations, just as the in-place constants do.
        asusres_activity_layout_padding_top = 2131165327;
        // 2131165340 is 2131165310 plus 30, the slot between asusres_checkbox_text_left_padding at
        // 2131165339 and asusres_cn_big_title_margin_bottom at 2131165341.
        asusres_cn_big_title_header_height = 2131165340;
        // No statement in this block reads another field, so their relative order does not affect
        // the results. The JVM finishes the whole block before any other thread can observe the
        // class as initialized.
        asusres_cn_big_title_three_lines_header_height = 2131165343;
        // Final assignment of the block; 2131165344 sits just before
        // asusres_cn_preference_category_padding_top at 2131165345, which keeps the one-step
        // sequence unbroken.
        asusres_cn_big_title_two_lines_header_height = 2131165344;
    }
}
