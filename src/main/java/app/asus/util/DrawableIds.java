/*
 * Republishes the app's drawable resource identifiers under a second class: each int constant
 * copies the field of the same name from R.drawable in this package, so callers can reach a
 * drawable through DrawableIds as well as through R. The class has no methods and no state beyond
 * these constants. Each value is set when the class is initialized and cannot be reassigned
 * afterwards. Entries are kept in ascending name order, which puts related drawables such as
 * buttons, icons, dividers and switches next to each other.
 */
package app.asus.util;

/**
 * Declared abstract so it cannot be created with new; every member is a static constant, so no
 * instance is ever needed.
 */
public abstract class DrawableIds {

    /**
     * Each constant's name matches the R.drawable field it copies. Renaming or deleting a drawable
     * resource makes this file stop compiling until the matching line is changed. When adding an
     * entry, keep the two names identical and insert it at its sorted position.
     */
    public static final int asusres_btn_borderless_material = R.drawable.asusres_btn_borderless_material;
    public static final int asusres_btn_borderless_material_shape = R.drawable.asusres_btn_borderless_material_shape;
    /**
     * Check-box drawables start here: an indeterminate pair, a dark and a light anim entry, then
     * two numbered series.
     */
    public static final int asusres_btn_check_indeterminate_material = R.drawable.asusres_btn_check_indeterminate_material;
    public static final int asusres_btn_check_indeterminate_mtrl = R.drawable.asusres_btn_check_indeterminate_mtrl;
    public static final int asusres_btn_check_material_anim_dark = R.drawable.asusres_btn_check_material_anim_dark;
    public static final int asusres_btn_check_material_anim_light = R.drawable.asusres_btn_check_material_anim_light;
    /**
     * The to_off series has sixteen entries numbered 000 through 015. The three-digit zero padding
     * makes name order match numeric order, so 002 sorts before 010; unpadded, 10 would sort
     * before 2.
     */
    public static final int asusres_btn_check_to_off_mtrl_000 = R.drawable.asusres_btn_check_to_off_mtrl_000;
    public static final int asusres_btn_check_to_off_mtrl_001 = R.drawable.asusres_btn_check_to_off_mtrl_001;
    public static final int asusres_btn_check_to_off_mtrl_002 = R.drawable.asusres_btn_check_to_off_mtrl_002;
    public static final int asusres_btn_check_to_off_mtrl_003 = R.drawable.asusres_btn_check_to_off_mtrl_003;
    public static final int asusres_btn_check_to_off_mtrl_004 = R.drawable.asusres_btn_check_to_off_mtrl_004;
    public static final int asusres_btn_check_to_off_mtrl_005 = R.drawable.asusres_btn_check_to_off_mtrl_005;
    public static final int asusres_btn_check_to_off_mtrl_006 = R.drawable.asusres_btn_check_to_off_mtrl_006;
    public static final int asusres_btn_check_to_off_mtrl_007 = R.drawable.asusres_btn_check_to_off_mtrl_007;
    public static final int asusres_btn_check_to_off_mtrl_008 = R.drawable.asusres_btn_check_to_off_mtrl_008;
    public static final int asusres_btn_check_to_off_mtrl_009 = R.drawable.asusres_btn_check_to_off_mtrl_009;
    public static final int asusres_btn_check_to_off_mtrl_010 = R.drawable.asusres_btn_check_to_off_mtrl_010;
    public static final int asusres_btn_check_to_off_mtrl_011 = R.drawable.asusres_btn_check_to_off_mtrl_011;
    public static final int asusres_btn_check_to_off_mtrl_012 = R.drawable.asusres_btn_check_to_off_mtrl_012;
    public static final int asusres_btn_check_to_off_mtrl_013 = R.drawable.asusres_btn_check_to_off_mtrl_013;
    public static final int asusres_btn_check_to_off_mtrl_014 = R.drawable.asusres_btn_check_to_off_mtrl_014;
    public static final int asusres_btn_check_to_off_mtrl_015 = R.drawable.asusres_btn_check_to_off_mtrl_015;
    /**
     * The to_on series mirrors to_off entry for entry, 000 through 015, so each suffix here has a
     * partner with the same suffix in the series above.
     */
    public static final int asusres_btn_check_to_on_mtrl_000 = R.drawable.asusres_btn_check_to_on_mtrl_000;
    public static final int asusres_btn_check_to_on_mtrl_001 = R.drawable.asusres_btn_check_to_on_mtrl_001;
    public static final int asusres_btn_check_to_on_mtrl_002 = R.drawable.asusres_btn_check_to_on_mtrl_002;
    public static final int asusres_btn_check_to_on_mtrl_003 = R.drawable.asusres_btn_check_to_on_mtrl_003;
    public static final int asusres_btn_check_to_on_mtrl_004 = R.drawable.asusres_btn_check_to_on_mtrl_004;
    public static final int asusres_btn_check_to_on_mtrl_005 = R.drawable.asusres_btn_check_to_on_mtrl_005;
    public static final int asusres_btn_check_to_on_mtrl_006 = R.drawable.asusres_btn_check_to_on_mtrl_006;
    public static final int asusres_btn_check_to_on_mtrl_007 = R.drawable.asusres_btn_check_to_on_mtrl_007;
    public static final int asusres_btn_check_to_on_mtrl_008 = R.drawable.asusres_btn_check_to_on_mtrl_008;
    public static final int asusres_btn_check_to_on_mtrl_009 = R.drawable.asusres_btn_check_to_on_mtrl_009;
    public static final int asusres_btn_check_to_on_mtrl_010 = R.drawable.asusres_btn_check_to_on_mtrl_010;
    public static final int asusres_btn_check_to_on_mtrl_011 = R.drawable.asusres_btn_check_to_on_mtrl_011;
    public static final int asusres_btn_check_to_on_mtrl_012 = R.drawable.asusres_btn_check_to_on_mtrl_012;
    public static final int asusres_btn_check_to_on_mtrl_013 = R.drawable.asusres_btn_check_to_on_mtrl_013;
    public static final int asusres_btn_check_to_on_mtrl_014 = R.drawable.asusres_btn_check_to_on_mtrl_014;
    public static final int asusres_btn_check_to_on_mtrl_015 = R.drawable.asusres_btn_check_to_on_mtrl_015;
    /**
     * Default button drawables come in a plain form plus dark and light variants, followed by the
     * normal and shape entries that sort after them.
     */
    public static final int asusres_btn_default_material = R.drawable.asusres_btn_default_material;
    public static final int asusres_btn_default_material_dark = R.drawable.asusres_btn_default_material_dark;
    public static final int asusres_btn_default_material_light = R.drawable.asusres_btn_default_material_light;
    public static final int asusres_btn_default_normal_mtrl = R.drawable.asusres_btn_default_normal_mtrl;
    public static final int asusres_btn_default_shape_material = R.drawable.asusres_btn_default_shape_material;
    /**
     * The floating remove button and its background share a name stem with view IDs in ViewIds and
     * a layout in LayoutIds. Those are separate resource types, so a rename must be made in each
     * file on its own.
     */
    public static final int asusres_btn_floating_remove = R.drawable.asusres_btn_floating_remove;
    public static final int asusres_btn_floating_remove_bg = R.drawable.asusres_btn_floating_remove_bg;
    /**
     * Outlined buttons follow the same plain, dark, light and shape pattern as the default buttons
     * above.
     */
    public static final int asusres_btn_outlined_material = R.drawable.asusres_btn_outlined_material;
    public static final int asusres_btn_outlined_material_dark = R.drawable.asusres_btn_outlined_material_dark;
    public static final int asusres_btn_outlined_material_light = R.drawable.asusres_btn_outlined_material_light;
    public static final int asusres_btn_outlined_shape_material = R.drawable.asusres_btn_outlined_shape_material;
    /**
     * Radio-button drawables repeat the check-box structure: a dark and a light anim entry, then
     * to_off and to_on series.
     */
    public static final int asusres_btn_radio_material_anim_dark = R.drawable.asusres_btn_radio_material_anim_dark;
    public static final int asusres_btn_radio_material_anim_light = R.drawable.asusres_btn_radio_material_anim_light;
    /**
     * Sixteen to_off entries, 000 through 015, matching the check-box to_off series number for
     * number.
     */
    public static final int asusres_btn_radio_to_off_mtrl_000 = R.drawable.asusres_btn_radio_to_off_mtrl_000;
    public static final int asusres_btn_radio_to_off_mtrl_001 = R.drawable.asusres_btn_radio_to_off_mtrl_001;
    public static final int asusres_btn_radio_to_off_mtrl_002 = R.drawable.asusres_btn_radio_to_off_mtrl_002;
    public static final int asusres_btn_radio_to_off_mtrl_003 = R.drawable.asusres_btn_radio_to_off_mtrl_003;
    public static final int asusres_btn_radio_to_off_mtrl_004 = R.drawable.asusres_btn_radio_to_off_mtrl_004;
    public static final int asusres_btn_radio_to_off_mtrl_005 = R.drawable.asusres_btn_radio_to_off_mtrl_005;
    public static final int asusres_btn_radio_to_off_mtrl_006 = R.drawable.asusres_btn_radio_to_off_mtrl_006;
    public static final int asusres_btn_radio_to_off_mtrl_007 = R.drawable.asusres_btn_radio_to_off_mtrl_007;
    public static final int asusres_btn_radio_to_off_mtrl_008 = R.drawable.asusres_btn_radio_to_off_mtrl_008;
    public static final int asusres_btn_radio_to_off_mtrl_009 = R.drawable.asusres_btn_radio_to_off_mtrl_009;
    public static final int asusres_btn_radio_to_off_mtrl_010 = R.drawable.asusres_btn_radio_to_off_mtrl_010;
    public static final int asusres_btn_radio_to_off_mtrl_011 = R.drawable.asusres_btn_radio_to_off_mtrl_011;
    public static final int asusres_btn_radio_to_off_mtrl_012 = R.drawable.asusres_btn_radio_to_off_mtrl_012;
    public static final int asusres_btn_radio_to_off_mtrl_013 = R.drawable.asusres_btn_radio_to_off_mtrl_013;
    public static final int asusres_btn_radio_to_off_mtrl_014 = R.drawable.asusres_btn_radio_to_off_mtrl_014;
    public static final int asusres_btn_radio_to_off_mtrl_015 = R.drawable.asusres_btn_radio_to_off_mtrl_015;
    /**
     * This is the second radio series. Together with the three series above, the file holds
     * sixty-four numbered entries, four series of sixteen.
     */
    public static final int asusres_btn_radio_to_on_mtrl_000 = R.drawable.asusres_btn_radio_to_on_mtrl_000;
    public static final int asusres_btn_radio_to_on_mtrl_001 = R.drawable.asusres_btn_radio_to_on_mtrl_001;
    public static final int asusres_btn_radio_to_on_mtrl_002 = R.drawable.asusres_btn_radio_to_on_mtrl_002;
    public static final int asusres_btn_radio_to_on_mtrl_003 = R.drawable.asusres_btn_radio_to_on_mtrl_003;
    public static final int asusres_btn_radio_to_on_mtrl_004 = R.drawable.asusres_btn_radio_to_on_mtrl_004;
    public static final int asusres_btn_radio_to_on_mtrl_005 = R.drawable.asusres_btn_radio_to_on_mtrl_005;
    public static final int asusres_btn_radio_to_on_mtrl_006 = R.drawable.asusres_btn_radio_to_on_mtrl_006;
    public static final int asusres_btn_radio_to_on_mtrl_007 = R.drawable.asusres_btn_radio_to_on_mtrl_007;
    public static final int asusres_btn_radio_to_on_mtrl_008 = R.drawable.asusres_btn_radio_to_on_mtrl_008;
    public static final int asusres_btn_radio_to_on_mtrl_009 = R.drawable.asusres_btn_radio_to_on_mtrl_009;
    public static final int asusres_btn_radio_to_on_mtrl_010 = R.drawable.asusres_btn_radio_to_on_mtrl_010;
    public static final int asusres_btn_radio_to_on_mtrl_011 = R.drawable.asusres_btn_radio_to_on_mtrl_011;
    public static final int asusres_btn_radio_to_on_mtrl_012 = R.drawable.asusres_btn_radio_to_on_mtrl_012;
    public static final int asusres_btn_radio_to_on_mtrl_013 = R.drawable.asusres_btn_radio_to_on_mtrl_013;
    public static final int asusres_btn_radio_to_on_mtrl_014 = R.drawable.asusres_btn_radio_to_on_mtrl_014;
    public static final int asusres_btn_radio_to_on_mtrl_015 = R.drawable.asusres_btn_radio_to_on_mtrl_015;
    /**
     * Single dialog background entry, with no dark or light variant in this file.
     */
    public static final int asusres_dialog_background_material = R.drawable.asusres_dialog_background_material;
    /**
     * Drawer items come in dark and light. The drawer divider has dark and light plus a _rog_dark
     * and _rog_light pair, four divider entries in all.
     */
    public static final int asusres_drawer_item_dark = R.drawable.asusres_drawer_item_dark;
    public static final int asusres_drawer_item_light = R.drawable.asusres_drawer_item_light;
    public static final int asusres_drawer_list_divider_dark = R.drawable.asusres_drawer_list_divider_dark;
    public static final int asusres_drawer_list_divider_light = R.drawable.asusres_drawer_list_divider_light;
    public static final int asusres_drawer_list_divider_rog_dark = R.drawable.asusres_drawer_list_divider_rog_dark;
    public static final int asusres_drawer_list_divider_rog_light = R.drawable.asusres_drawer_list_divider_rog_light;
    /**
     * Edit-text drawables: a plain entry, dark and light variants, and a _rog_dark variant with no
     * matching _rog_light.
     */
    public static final int asusres_edit_text_material = R.drawable.asusres_edit_text_material;
    public static final int asusres_edit_text_material_dark = R.drawable.asusres_edit_text_material_dark;
    public static final int asusres_edit_text_material_light = R.drawable.asusres_edit_text_material_light;
    public static final int asusres_edit_text_material_rog_dark = R.drawable.asusres_edit_text_material_rog_dark;
    /**
     * Expander entries are open and close images plus dark and light group drawables. Sorting
     * places close before group before open.
     */
    public static final int asusres_expander_close_mtrl = R.drawable.asusres_expander_close_mtrl;
    public static final int asusres_expander_group_material_dark = R.drawable.asusres_expander_group_material_dark;
    public static final int asusres_expander_group_material_light = R.drawable.asusres_expander_group_material_light;
    public static final int asusres_expander_open_mtrl = R.drawable.asusres_expander_open_mtrl;
    /**
     * The ic_ab_ icons sort first among the ic_ entries. Several share a suffix with a later entry
     * that lacks the ab_ part, for example asusres_ic_ab_search_api_material and
     * asusres_ic_search_api_material, and each pair is two separate resources.
     */
    public static final int asusres_ic_ab_back_material = R.drawable.asusres_ic_ab_back_material;
    public static final int asusres_ic_ab_clear_search_api_material = R.drawable.asusres_ic_ab_clear_search_api_material;
    public static final int asusres_ic_ab_clear_search_material = R.drawable.asusres_ic_ab_clear_search_material;
    public static final int asusres_ic_ab_commit_search_api_material = R.drawable.asusres_ic_ab_commit_search_api_material;
    public static final int asusres_ic_ab_go_search_api_material = R.drawable.asusres_ic_ab_go_search_api_material;
    public static final int asusres_ic_ab_search_api_material = R.drawable.asusres_ic_ab_search_api_material;
    public static final int asusres_ic_ab_voice_search_api_material = R.drawable.asusres_ic_ab_voice_search_api_material;
    /**
     * Permission-request dialog icons follow the pattern
     * asusres_ic_<kind>_permission_request_dialog, with thirteen such entries. They are
     * interleaved with other icons because the list is sorted by full name, not grouped by
     * purpose.
     */
    public static final int asusres_ic_aser_ruler_permission_request_dialog = R.drawable.asusres_ic_aser_ruler_permission_request_dialog;
    public static final int asusres_ic_calendar_permission_request_dialog = R.drawable.asusres_ic_calendar_permission_request_dialog;
    public static final int asusres_ic_call_logs_permission_request_dialog = R.drawable.asusres_ic_call_logs_permission_request_dialog;
    public static final int asusres_ic_camera_permission_request_dialog = R.drawable.asusres_ic_camera_permission_request_dialog;
    public static final int asusres_ic_cancel_material = R.drawable.asusres_ic_cancel_material;
    /**
     * Three clear-search icons: an api form with a disabled variant, an api form, and a plain
     * form. The disabled one sorts first because d precedes m.
     */
    public static final int asusres_ic_clear_search_api_disabled_material = R.drawable.asusres_ic_clear_search_api_disabled_material;
    public static final int asusres_ic_clear_search_api_material = R.drawable.asusres_ic_clear_search_api_material;
    public static final int asusres_ic_clear_search_material = R.drawable.asusres_ic_clear_search_material;
    public static final int asusres_ic_collective_permission_request_dialog = R.drawable.asusres_ic_collective_permission_request_dialog;
    public static final int asusres_ic_commit_search_api_material = R.drawable.asusres_ic_commit_search_api_material;
    public static final int asusres_ic_contacts_permission_request_dialog = R.drawable.asusres_ic_contacts_permission_request_dialog;
    public static final int asusres_ic_done_material = R.drawable.asusres_ic_done_material;
    public static final int asusres_ic_go_search_api_material = R.drawable.asusres_ic_go_search_api_material;
    public static final int asusres_ic_info = R.drawable.asusres_ic_info;
    public static final int asusres_ic_location_permission_request_dialog = R.drawable.asusres_ic_location_permission_request_dialog;
    /**
     * Menu icons for copy, cut, moreoverflow, paste, search, selectall and share, seven entries in
     * alphabetical order of the action word.
     */
    public static final int asusres_ic_menu_copy_material = R.drawable.asusres_ic_menu_copy_material;
    public static final int asusres_ic_menu_cut_material = R.drawable.asusres_ic_menu_cut_material;
    public static final int asusres_ic_menu_moreoverflow_material = R.drawable.asusres_ic_menu_moreoverflow_material;
    public static final int asusres_ic_menu_paste_material = R.drawable.asusres_ic_menu_paste_material;
    public static final int asusres_ic_menu_search_material = R.drawable.asusres_ic_menu_search_material;
    public static final int asusres_ic_menu_selectall_material = R.drawable.asusres_ic_menu_selectall_material;
    public static final int asusres_ic_menu_share_material = R.drawable.asusres_ic_menu_share_material;
    public static final int asusres_ic_microphone_permission_request_dialog = R.drawable.asusres_ic_microphone_permission_request_dialog;
    public static final int asusres_ic_notifications_permission_request_dialog = R.drawable.asusres_ic_notifications_permission_request_dialog;
    public static final int asusres_ic_phone_permission_request_dialog = R.drawable.asusres_ic_phone_permission_request_dialog;
    public static final int asusres_ic_photos_videos_permission_request_dialog = R.drawable.asusres_ic_photos_videos_permission_request_dialog;
    public static final int asusres_ic_preference_go = R.drawable.asusres_ic_preference_go;
    public static final int asusres_ic_search_api_material = R.drawable.asusres_ic_search_api_material;
    public static final int asusres_ic_sms_permission_request_dialog = R.drawable.asusres_ic_sms_permission_request_dialog;
    public static final int asusres_ic_storage_permission_request_dialog = R.drawable.asusres_ic_storage_permission_request_dialog;
    public static final int asusres_ic_voice_search_api_material = R.drawable.asusres_ic_voice_search_api_material;
    /**
     * List dividers vary in two ways: an optional big, medium or small icon-with-padding size, and
     * a dark, light or _rog_dark theme. The plain divider and each sized group have all three
     * themes, giving twelve entries in four groups of three.
     */
    public static final int asusres_list_divider_big_icon_with_padding_dark = R.drawable.asusres_list_divider_big_icon_with_padding_dark;
    public static final int asusres_list_divider_big_icon_with_padding_light = R.drawable.asusres_list_divider_big_icon_with_padding_light;
    public static final int asusres_list_divider_big_icon_with_padding_rog_dark = R.drawable.asusres_list_divider_big_icon_with_padding_rog_dark;
    public static final int asusres_list_divider_dark = R.drawable.asusres_list_divider_dark;
    public static final int asusres_list_divider_light = R.drawable.asusres_list_divider_light;
    public static final int asusres_list_divider_medium_icon_with_padding_dark = R.drawable.asusres_list_divider_medium_icon_with_padding_dark;
    public static final int asusres_list_divider_medium_icon_with_padding_light = R.drawable.asusres_list_divider_medium_icon_with_padding_light;
    public static final int asusres_list_divider_medium_icon_with_padding_rog_dark = R.drawable.asusres_list_divider_medium_icon_with_padding_rog_dark;
    public static final int asusres_list_divider_rog_dark = R.drawable.asusres_list_divider_rog_dark;
    public static final int asusres_list_divider_small_icon_with_padding_dark = R.drawable.asusres_list_divider_small_icon_with_padding_dark;
    public static final int asusres_list_divider_small_icon_with_padding_light = R.drawable.asusres_list_divider_small_icon_with_padding_light;
    public static final int asusres_list_divider_small_icon_with_padding_rog_dark = R.drawable.asusres_list_divider_small_icon_with_padding_rog_dark;
    /**
     * Master switch background entries for off and on; off sorts first.
     */
    public static final int asusres_master_switch_background_off_material = R.drawable.asusres_master_switch_background_off_material;
    public static final int asusres_master_switch_background_on_material = R.drawable.asusres_master_switch_background_on_material;
    /**
     * The permission image and the background behind the permission-request dialog icons sit here
     * by name order, apart from the thirteen dialog icons they relate to by name.
     */
    public static final int asusres_permission_image = R.drawable.asusres_permission_image;
    public static final int asusres_permission_request_dialog_icon_bg = R.drawable.asusres_permission_request_dialog_icon_bg;
    public static final int asusres_popup_background_material = R.drawable.asusres_popup_background_material;
    /**
     * Progress drawables include a horizontal form, an indeterminate anim entry and an
     * indeterminate horizontal form. The vector_drawable indeterminate entry sorts to the end of
     * the file because its name starts with vector.
     */
    public static final int asusres_progress_horizontal_material = R.drawable.asusres_progress_horizontal_material;
    public static final int asusres_progress_indeterminate_anim_medium_rogphone = R.drawable.asusres_progress_indeterminate_anim_medium_rogphone;
    public static final int asusres_progress_indeterminate_horizontal_material = R.drawable.asusres_progress_indeterminate_horizontal_material;
    /**
     * Scrubber entries give a ripple background in plain, dark and light forms, and a horizontal
     * progress drawable in dark and light only.
     */
    public static final int asusres_scrubber_bg_ripple_material = R.drawable.asusres_scrubber_bg_ripple_material;
    public static final int asusres_scrubber_bg_ripple_material_dark = R.drawable.asusres_scrubber_bg_ripple_material_dark;
    public static final int asusres_scrubber_bg_ripple_material_light = R.drawable.asusres_scrubber_bg_ripple_material_light;
    public static final int asusres_scrubber_progress_horizontal_material_dark = R.drawable.asusres_scrubber_progress_horizontal_material_dark;
    public static final int asusres_scrubber_progress_horizontal_material_light = R.drawable.asusres_scrubber_progress_horizontal_material_light;
    /**
     * Search view dividers come as a dark and light pair.
     */
    public static final int asusres_searchview_divider_ab_dark = R.drawable.asusres_searchview_divider_ab_dark;
    public static final int asusres_searchview_divider_ab_light = R.drawable.asusres_searchview_divider_ab_light;
    /**
     * Seekbar thumb entries are a disabled state, an anim entry, and one transition in each
     * direction. Each transition has a plain entry and an _animation entry.
     */
    public static final int asusres_seekbar_thumb_disabled = R.drawable.asusres_seekbar_thumb_disabled;
    public static final int asusres_seekbar_thumb_material_anim = R.drawable.asusres_seekbar_thumb_material_anim;
    public static final int asusres_seekbar_thumb_pressed_to_unpressed = R.drawable.asusres_seekbar_thumb_pressed_to_unpressed;
    public static final int asusres_seekbar_thumb_pressed_to_unpressed_animation = R.drawable.asusres_seekbar_thumb_pressed_to_unpressed_animation;
    public static final int asusres_seekbar_thumb_unpressed_to_pressed = R.drawable.asusres_seekbar_thumb_unpressed_to_pressed;
    public static final int asusres_seekbar_thumb_unpressed_to_pressed_animation = R.drawable.asusres_seekbar_thumb_unpressed_to_pressed_animation;
    /**
     * Spinner entries split into action-bar ab_ arrow and backgrounds, a plain arrow, backgrounds
     * in dark, light and _rog_dark, and bg and strokes entries.
     */
    public static final int asusres_spinner_ab_arrow_mtrl = R.drawable.asusres_spinner_ab_arrow_mtrl;
    public static final int asusres_spinner_ab_background_material_dark = R.drawable.asusres_spinner_ab_background_material_dark;
    public static final int asusres_spinner_ab_background_material_light = R.drawable.asusres_spinner_ab_background_material_light;
    public static final int asusres_spinner_arrow_mtrl = R.drawable.asusres_spinner_arrow_mtrl;
    public static final int asusres_spinner_background_material_dark = R.drawable.asusres_spinner_background_material_dark;
    public static final int asusres_spinner_background_material_light = R.drawable.asusres_spinner_background_material_light;
    public static final int asusres_spinner_background_material_rog_dark = R.drawable.asusres_spinner_background_material_rog_dark;
    public static final int asusres_spinner_bg_mtrl = R.drawable.asusres_spinner_bg_mtrl;
    public static final int asusres_spinner_strokes_mtrl = R.drawable.asusres_spinner_strokes_mtrl;
    /**
     * Switch bar backgrounds for off and on come first. Then the control background, thumb and
     * track each come in dark and light, plus one mtrl_alpha track entry.
     */
    public static final int asusres_switch_bar_bg_off = R.drawable.asusres_switch_bar_bg_off;
    public static final int asusres_switch_bar_bg_on = R.drawable.asusres_switch_bar_bg_on;
    public static final int asusres_switch_control_background_material_dark = R.drawable.asusres_switch_control_background_material_dark;
    public static final int asusres_switch_control_background_material_light = R.drawable.asusres_switch_control_background_material_light;
    public static final int asusres_switch_thumb_material_dark = R.drawable.asusres_switch_thumb_material_dark;
    public static final int asusres_switch_thumb_material_light = R.drawable.asusres_switch_thumb_material_light;
    public static final int asusres_switch_track_material_dark = R.drawable.asusres_switch_track_material_dark;
    public static final int asusres_switch_track_material_light = R.drawable.asusres_switch_track_material_light;
    public static final int asusres_switch_track_mtrl_alpha = R.drawable.asusres_switch_track_mtrl_alpha;
    /**
     * Search text-field drawables cover dark, light, _rog_dark and _rog_light, four variants,
     * followed by the activated and default stroke entries.
     */
    public static final int asusres_textfield_search_material_dark = R.drawable.asusres_textfield_search_material_dark;
    public static final int asusres_textfield_search_material_light = R.drawable.asusres_textfield_search_material_light;
    public static final int asusres_textfield_search_material_rog_dark = R.drawable.asusres_textfield_search_material_rog_dark;
    public static final int asusres_textfield_search_material_rog_light = R.drawable.asusres_textfield_search_material_rog_light;
    public static final int asusres_textfield_strokes_activated_mtrl = R.drawable.asusres_textfield_strokes_activated_mtrl;
    public static final int asusres_textfield_strokes_default_mtrl = R.drawable.asusres_textfield_strokes_default_mtrl;
    /**
     * This is the last entry by sort order; a new constant whose name sorts after this one goes
     * below it.
     */
    public static final int asusres_vector_drawable_progress_indeterminate_horizontal = R.drawable.asusres_vector_drawable_progress_indeterminate_horizontal;
}
