/*
 * Holds a flat table of named int identifiers, one public static final field per name, with no
 * methods and no instances; other code reads them as DrawableIds.name. Every value starts with
 * 0x7f08 in hex, and the values rise strictly from the first field to the last, so no two names
 * share a number. Most fields are compile-time constants that javac copies into every class that
 * reads them. asusresx_switch_bar_bg_off and asusresx_switch_bar_bg_on are instead blank finals
 * set by the static block at the end, so they are only read at run time, after this class has been
 * initialized.
 */
package app.resources;

/**
 * The class is abstract and declares only static members, so callers never construct it and just
 * name the class to reach a field. Every field with an initializer here is a constant variable:
 * the compiler inlines its number into the classes that read it. Changing a value therefore has no
 * effect on those classes until they are recompiled.
 */
public abstract class DrawableIds {
    /**
     * First consecutive run: from this field down to abc_vector_test, each value is one more than
     * the one before, from 0x7f080034 to 0x7f080082. For example, 0x7f080034 here is followed by
     * 0x7f080035 on the next field. Because these are constant expressions, callers can use them
     * as switch case labels.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080034;
    public static final int abc_action_bar_item_background_material = 0x7f080035;
    public static final int abc_btn_borderless_material = 0x7f080036;
    public static final int abc_btn_check_material = 0x7f080037;
    public static final int abc_btn_check_material_anim = 0x7f080038;
    /**
     * The _000 and _015 suffixes on this pair do not follow the values: 0x7f080039 and 0x7f08003a
     * are adjacent even though the name digits differ by fifteen. Go by the number, not the
     * suffix.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080039;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08003a;
    public static final int abc_btn_colored_material = 0x7f08003b;
    public static final int abc_btn_default_mtrl_shape = 0x7f08003c;
    public static final int abc_btn_radio_material = 0x7f08003d;
    public static final int abc_btn_radio_material_anim = 0x7f08003e;
    /**
     * Same naming pattern as the check pair above: _000 and _015 map to the adjacent values
     * 0x7f08003f and 0x7f080040.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080040;
    /**
     * The suffixes _00001 and _00012 also skip in the name, while the values 0x7f080041 and
     * 0x7f080042 stay adjacent.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080041;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080042;
    public static final int abc_cab_background_internal_bg = 0x7f080043;
    public static final int abc_cab_background_top_material = 0x7f080044;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080045;
    public static final int abc_control_background_material = 0x7f080046;
    public static final int abc_dialog_material_background = 0x7f080047;
    public static final int abc_edit_text_material = 0x7f080048;
    public static final int abc_ic_ab_back_material = 0x7f080049;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08004a;
    public static final int abc_ic_clear_material = 0x7f08004b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004c;
    public static final int abc_ic_go_search_api_material = 0x7f08004d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004f;
    public static final int abc_ic_menu_overflow_material = 0x7f080050;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080051;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080052;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080053;
    public static final int abc_ic_search_api_material = 0x7f080054;
    public static final int abc_ic_voice_search_api_material = 0x7f080055;
    public static final int abc_item_background_holo_dark = 0x7f080056;
    public static final int abc_item_background_holo_light = 0x7f080057;
    public static final int abc_list_divider_material = 0x7f080058;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080059;
    public static final int abc_list_focused_holo = 0x7f08005a;
    public static final int abc_list_longpressed_holo = 0x7f08005b;
    public static final int abc_list_pressed_holo_dark = 0x7f08005c;
    public static final int abc_list_pressed_holo_light = 0x7f08005d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08005e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08005f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080060;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080061;
    public static final int abc_list_selector_holo_dark = 0x7f080062;
    public static final int abc_list_selector_holo_light = 0x7f080063;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080064;
    public static final int abc_popup_background_mtrl_mult = 0x7f080065;
    public static final int abc_ratingbar_indicator_material = 0x7f080066;
    public static final int abc_ratingbar_material = 0x7f080067;
    public static final int abc_ratingbar_small_material = 0x7f080068;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080069;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08006a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08006c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08006d;
    public static final int abc_seekbar_thumb_material = 0x7f08006e;
    public static final int abc_seekbar_tick_mark_material = 0x7f08006f;
    public static final int abc_seekbar_track_material = 0x7f080070;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080071;
    public static final int abc_spinner_textfield_background_material = 0x7f080072;
    public static final int abc_star_black_48dp = 0x7f080073;
    public static final int abc_star_half_black_48dp = 0x7f080074;
    public static final int abc_switch_thumb_material = 0x7f080075;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080076;
    public static final int abc_tab_indicator_material = 0x7f080077;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080078;
    public static final int abc_text_cursor_material = 0x7f080079;
    public static final int abc_text_select_handle_left_mtrl = 0x7f08007a;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f08007b;
    public static final int abc_text_select_handle_right_mtrl = 0x7f08007c;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08007d;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08007e;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007f;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080080;
    public static final int abc_textfield_search_material = 0x7f080081;
    /**
     * Last and highest value of the first run, 0x7f080082. The next field jumps to 0x7f08014a, a
     * difference of 200, so the 199 numbers in between are not used by any field of this class.
     */
    public static final int abc_vector_test = 0x7f080082;
    /**
     * Second run: it starts at 0x7f08014a and goes up by one per field, with no gaps, through
     * asusres_vector_drawable_progress_indeterminate_horizontal at 0x7f08020b.
     */
    public static final int asusres_btn_borderless_material = 0x7f08014a;
    public static final int asusres_btn_borderless_material_shape = 0x7f08014b;
    public static final int asusres_btn_check_indeterminate_material = 0x7f08014c;
    public static final int asusres_btn_check_indeterminate_mtrl = 0x7f08014d;
    public static final int asusres_btn_check_material_anim_dark = 0x7f08014e;
    public static final int asusres_btn_check_material_anim_light = 0x7f08014f;
    /**
     * Sixteen fields, _000 through _015, take 0x7f080150 through 0x7f08015f. Here the three-digit
     * suffix equals the value minus 0x7f080150; for example, _010 is 0x7f08015a, which is the base
     * plus 10.
     */
    public static final int asusres_btn_check_to_off_mtrl_000 = 0x7f080150;
    public static final int asusres_btn_check_to_off_mtrl_001 = 0x7f080151;
    public static final int asusres_btn_check_to_off_mtrl_002 = 0x7f080152;
    public static final int asusres_btn_check_to_off_mtrl_003 = 0x7f080153;
    public static final int asusres_btn_check_to_off_mtrl_004 = 0x7f080154;
    public static final int asusres_btn_check_to_off_mtrl_005 = 0x7f080155;
    public static final int asusres_btn_check_to_off_mtrl_006 = 0x7f080156;
    public static final int asusres_btn_check_to_off_mtrl_007 = 0x7f080157;
    public static final int asusres_btn_check_to_off_mtrl_008 = 0x7f080158;
    public static final int asusres_btn_check_to_off_mtrl_009 = 0x7f080159;
    public static final int asusres_btn_check_to_off_mtrl_010 = 0x7f08015a;
    public static final int asusres_btn_check_to_off_mtrl_011 = 0x7f08015b;
    public static final int asusres_btn_check_to_off_mtrl_012 = 0x7f08015c;
    public static final int asusres_btn_check_to_off_mtrl_013 = 0x7f08015d;
    public static final int asusres_btn_check_to_off_mtrl_014 = 0x7f08015e;
    public static final int asusres_btn_check_to_off_mtrl_015 = 0x7f08015f;
    /**
     * The next sixteen, _000 through _015, take 0x7f080160 through 0x7f08016f. The suffix again
     * equals the offset from the first one: _015 is 0x7f080160 plus 15, which is 0x7f08016f.
     */
    public static final int asusres_btn_check_to_on_mtrl_000 = 0x7f080160;
    public static final int asusres_btn_check_to_on_mtrl_001 = 0x7f080161;
    public static final int asusres_btn_check_to_on_mtrl_002 = 0x7f080162;
    public static final int asusres_btn_check_to_on_mtrl_003 = 0x7f080163;
    public static final int asusres_btn_check_to_on_mtrl_004 = 0x7f080164;
    public static final int asusres_btn_check_to_on_mtrl_005 = 0x7f080165;
    public static final int asusres_btn_check_to_on_mtrl_006 = 0x7f080166;
    public static final int asusres_btn_check_to_on_mtrl_007 = 0x7f080167;
    public static final int asusres_btn_check_to_on_mtrl_008 = 0x7f080168;
    public static final int asusres_btn_check_to_on_mtrl_009 = 0x7f080169;
    public static final int asusres_btn_check_to_on_mtrl_010 = 0x7f08016a;
    public static final int asusres_btn_check_to_on_mtrl_011 = 0x7f08016b;
    public static final int asusres_btn_check_to_on_mtrl_012 = 0x7f08016c;
    public static final int asusres_btn_check_to_on_mtrl_013 = 0x7f08016d;
    public static final int asusres_btn_check_to_on_mtrl_014 = 0x7f08016e;
    public static final int asusres_btn_check_to_on_mtrl_015 = 0x7f08016f;
    public static final int asusres_btn_default_material = 0x7f080170;
    public static final int asusres_btn_default_material_dark = 0x7f080171;
    public static final int asusres_btn_default_material_light = 0x7f080172;
    public static final int asusres_btn_default_normal_mtrl = 0x7f080173;
    public static final int asusres_btn_default_shape_material = 0x7f080174;
    public static final int asusres_btn_floating_remove = 0x7f080175;
    public static final int asusres_btn_floating_remove_bg = 0x7f080176;
    public static final int asusres_btn_outlined_material = 0x7f080177;
    public static final int asusres_btn_outlined_material_dark = 0x7f080178;
    public static final int asusres_btn_outlined_material_light = 0x7f080179;
    public static final int asusres_btn_outlined_shape_material = 0x7f08017a;
    public static final int asusres_btn_radio_material_anim_dark = 0x7f08017b;
    public static final int asusres_btn_radio_material_anim_light = 0x7f08017c;
    /**
     * Radio _to_off frames _000 through _015 run from 0x7f08017d to 0x7f08018c. The suffix is the
     * offset from 0x7f08017d; for example, _012 is 0x7f080189.
     */
    public static final int asusres_btn_radio_to_off_mtrl_000 = 0x7f08017d;
    public static final int asusres_btn_radio_to_off_mtrl_001 = 0x7f08017e;
    public static final int asusres_btn_radio_to_off_mtrl_002 = 0x7f08017f;
    public static final int asusres_btn_radio_to_off_mtrl_003 = 0x7f080180;
    public static final int asusres_btn_radio_to_off_mtrl_004 = 0x7f080181;
    public static final int asusres_btn_radio_to_off_mtrl_005 = 0x7f080182;
    public static final int asusres_btn_radio_to_off_mtrl_006 = 0x7f080183;
    public static final int asusres_btn_radio_to_off_mtrl_007 = 0x7f080184;
    public static final int asusres_btn_radio_to_off_mtrl_008 = 0x7f080185;
    public static final int asusres_btn_radio_to_off_mtrl_009 = 0x7f080186;
    public static final int asusres_btn_radio_to_off_mtrl_010 = 0x7f080187;
    public static final int asusres_btn_radio_to_off_mtrl_011 = 0x7f080188;
    public static final int asusres_btn_radio_to_off_mtrl_012 = 0x7f080189;
    public static final int asusres_btn_radio_to_off_mtrl_013 = 0x7f08018a;
    public static final int asusres_btn_radio_to_off_mtrl_014 = 0x7f08018b;
    public static final int asusres_btn_radio_to_off_mtrl_015 = 0x7f08018c;
    /**
     * Radio _to_on frames continue directly after the _to_off set, with _000 at 0x7f08018d through
     * _015 at 0x7f08019c. The suffix is the offset from 0x7f08018d.
     */
    public static final int asusres_btn_radio_to_on_mtrl_000 = 0x7f08018d;
    public static final int asusres_btn_radio_to_on_mtrl_001 = 0x7f08018e;
    public static final int asusres_btn_radio_to_on_mtrl_002 = 0x7f08018f;
    public static final int asusres_btn_radio_to_on_mtrl_003 = 0x7f080190;
    public static final int asusres_btn_radio_to_on_mtrl_004 = 0x7f080191;
    public static final int asusres_btn_radio_to_on_mtrl_005 = 0x7f080192;
    public static final int asusres_btn_radio_to_on_mtrl_006 = 0x7f080193;
    public static final int asusres_btn_radio_to_on_mtrl_007 = 0x7f080194;
    public static final int asusres_btn_radio_to_on_mtrl_008 = 0x7f080195;
    public static final int asusres_btn_radio_to_on_mtrl_009 = 0x7f080196;
    public static final int asusres_btn_radio_to_on_mtrl_010 = 0x7f080197;
    public static final int asusres_btn_radio_to_on_mtrl_011 = 0x7f080198;
    public static final int asusres_btn_radio_to_on_mtrl_012 = 0x7f080199;
    public static final int asusres_btn_radio_to_on_mtrl_013 = 0x7f08019a;
    public static final int asusres_btn_radio_to_on_mtrl_014 = 0x7f08019b;
    public static final int asusres_btn_radio_to_on_mtrl_015 = 0x7f08019c;
    /**
     * The run keeps going without a gap, 0x7f08019d directly after 0x7f08019c, even though the
     * name prefix changes from the button frames.
     */
    public static final int asusres_dialog_background_material = 0x7f08019d;
    public static final int asusres_drawer_item_dark = 0x7f08019e;
    public static final int asusres_drawer_item_light = 0x7f08019f;
    public static final int asusres_drawer_list_divider_dark = 0x7f0801a0;
    public static final int asusres_drawer_list_divider_light = 0x7f0801a1;
    public static final int asusres_drawer_list_divider_rog_dark = 0x7f0801a2;
    public static final int asusres_drawer_list_divider_rog_light = 0x7f0801a3;
    public static final int asusres_edit_text_material = 0x7f0801a4;
    public static final int asusres_edit_text_material_dark = 0x7f0801a5;
    public static final int asusres_edit_text_material_light = 0x7f0801a6;
    public static final int asusres_edit_text_material_rog_dark = 0x7f0801a7;
    public static final int asusres_expander_close_mtrl = 0x7f0801a8;
    public static final int asusres_expander_group_material_dark = 0x7f0801a9;
    public static final int asusres_expander_group_material_light = 0x7f0801aa;
    public static final int asusres_expander_open_mtrl = 0x7f0801ab;
    public static final int asusres_ic_ab_back_material = 0x7f0801ac;
    public static final int asusres_ic_ab_clear_search_api_material = 0x7f0801ad;
    public static final int asusres_ic_ab_clear_search_material = 0x7f0801ae;
    public static final int asusres_ic_ab_commit_search_api_material = 0x7f0801af;
    public static final int asusres_ic_ab_go_search_api_material = 0x7f0801b0;
    public static final int asusres_ic_ab_search_api_material = 0x7f0801b1;
    public static final int asusres_ic_ab_voice_search_api_material = 0x7f0801b2;
    public static final int asusres_ic_aser_ruler_permission_request_dialog = 0x7f0801b3;
    public static final int asusres_ic_calendar_permission_request_dialog = 0x7f0801b4;
    public static final int asusres_ic_call_logs_permission_request_dialog = 0x7f0801b5;
    public static final int asusres_ic_camera_permission_request_dialog = 0x7f0801b6;
    public static final int asusres_ic_cancel_material = 0x7f0801b7;
    public static final int asusres_ic_clear_search_api_disabled_material = 0x7f0801b8;
    public static final int asusres_ic_clear_search_api_material = 0x7f0801b9;
    public static final int asusres_ic_clear_search_material = 0x7f0801ba;
    public static final int asusres_ic_collective_permission_request_dialog = 0x7f0801bb;
    public static final int asusres_ic_commit_search_api_material = 0x7f0801bc;
    public static final int asusres_ic_contacts_permission_request_dialog = 0x7f0801bd;
    public static final int asusres_ic_done_material = 0x7f0801be;
    public static final int asusres_ic_go_search_api_material = 0x7f0801bf;
    public static final int asusres_ic_info = 0x7f0801c0;
    public static final int asusres_ic_location_permission_request_dialog = 0x7f0801c1;
    public static final int asusres_ic_menu_copy_material = 0x7f0801c2;
    public static final int asusres_ic_menu_cut_material = 0x7f0801c3;
    public static final int asusres_ic_menu_moreoverflow_material = 0x7f0801c4;
    public static final int asusres_ic_menu_paste_material = 0x7f0801c5;
    public static final int asusres_ic_menu_search_material = 0x7f0801c6;
    public static final int asusres_ic_menu_selectall_material = 0x7f0801c7;
    public static final int asusres_ic_menu_share_material = 0x7f0801c8;
    public static final int asusres_ic_microphone_permission_request_dialog = 0x7f0801c9;
    public static final int asusres_ic_notifications_permission_request_dialog = 0x7f0801ca;
    public static final int asusres_ic_phone_permission_request_dialog = 0x7f0801cb;
    public static final int asusres_ic_photos_videos_permission_request_dialog = 0x7f0801cc;
    public static final int asusres_ic_preference_go = 0x7f0801cd;
    public static final int asusres_ic_search_api_material = 0x7f0801ce;
    public static final int asusres_ic_sms_permission_request_dialog = 0x7f0801cf;
    public static final int asusres_ic_storage_permission_request_dialog = 0x7f0801d0;
    public static final int asusres_ic_voice_search_api_material = 0x7f0801d1;
    public static final int asusres_list_divider_big_icon_with_padding_dark = 0x7f0801d2;
    public static final int asusres_list_divider_big_icon_with_padding_light = 0x7f0801d3;
    public static final int asusres_list_divider_big_icon_with_padding_rog_dark = 0x7f0801d4;
    public static final int asusres_list_divider_dark = 0x7f0801d5;
    public static final int asusres_list_divider_light = 0x7f0801d6;
    public static final int asusres_list_divider_medium_icon_with_padding_dark = 0x7f0801d7;
    public static final int asusres_list_divider_medium_icon_with_padding_light = 0x7f0801d8;
    public static final int asusres_list_divider_medium_icon_with_padding_rog_dark = 0x7f0801d9;
    public static final int asusres_list_divider_rog_dark = 0x7f0801da;
    public static final int asusres_list_divider_small_icon_with_padding_dark = 0x7f0801db;
    public static final int asusres_list_divider_small_icon_with_padding_light = 0x7f0801dc;
    public static final int asusres_list_divider_small_icon_with_padding_rog_dark = 0x7f0801dd;
    public static final int asusres_master_switch_background_off_material = 0x7f0801de;
    public static final int asusres_master_switch_background_on_material = 0x7f0801df;
    public static final int asusres_permission_image = 0x7f0801e0;
    public static final int asusres_permission_request_dialog_icon_bg = 0x7f0801e1;
    public static final int asusres_popup_background_material = 0x7f0801e2;
    public static final int asusres_progress_horizontal_material = 0x7f0801e3;
    public static final int asusres_progress_indeterminate_anim_medium_rogphone = 0x7f0801e4;
    public static final int asusres_progress_indeterminate_horizontal_material = 0x7f0801e5;
    public static final int asusres_scrubber_bg_ripple_material = 0x7f0801e6;
    public static final int asusres_scrubber_bg_ripple_material_dark = 0x7f0801e7;
    public static final int asusres_scrubber_bg_ripple_material_light = 0x7f0801e8;
    public static final int asusres_scrubber_progress_horizontal_material_dark = 0x7f0801e9;
    public static final int asusres_scrubber_progress_horizontal_material_light = 0x7f0801ea;
    public static final int asusres_searchview_divider_ab_dark = 0x7f0801eb;
    public static final int asusres_searchview_divider_ab_light = 0x7f0801ec;
    public static final int asusres_seekbar_thumb_disabled = 0x7f0801ed;
    public static final int asusres_seekbar_thumb_material_anim = 0x7f0801ee;
    public static final int asusres_seekbar_thumb_pressed_to_unpressed = 0x7f0801ef;
    public static final int asusres_seekbar_thumb_pressed_to_unpressed_animation = 0x7f0801f0;
    public static final int asusres_seekbar_thumb_unpressed_to_pressed = 0x7f0801f1;
    public static final int asusres_seekbar_thumb_unpressed_to_pressed_animation = 0x7f0801f2;
    public static final int asusres_spinner_ab_arrow_mtrl = 0x7f0801f3;
    public static final int asusres_spinner_ab_background_material_dark = 0x7f0801f4;
    public static final int asusres_spinner_ab_background_material_light = 0x7f0801f5;
    public static final int asusres_spinner_arrow_mtrl = 0x7f0801f6;
    public static final int asusres_spinner_background_material_dark = 0x7f0801f7;
    public static final int asusres_spinner_background_material_light = 0x7f0801f8;
    public static final int asusres_spinner_background_material_rog_dark = 0x7f0801f9;
    public static final int asusres_spinner_bg_mtrl = 0x7f0801fa;
    public static final int asusres_spinner_strokes_mtrl = 0x7f0801fb;
    public static final int asusres_switch_bar_bg_off = 0x7f0801fc;
    public static final int asusres_switch_bar_bg_on = 0x7f0801fd;
    public static final int asusres_switch_control_background_material_dark = 0x7f0801fe;
    public static final int asusres_switch_control_background_material_light = 0x7f0801ff;
    public static final int asusres_switch_thumb_material_dark = 0x7f080200;
    public static final int asusres_switch_thumb_material_light = 0x7f080201;
    public static final int asusres_switch_track_material_dark = 0x7f080202;
    public static final int asusres_switch_track_material_light = 0x7f080203;
    public static final int asusres_switch_track_mtrl_alpha = 0x7f080204;
    public static final int asusres_textfield_search_material_dark = 0x7f080205;
    public static final int asusres_textfield_search_material_light = 0x7f080206;
    public static final int asusres_textfield_search_material_rog_dark = 0x7f080207;
    public static final int asusres_textfield_search_material_rog_light = 0x7f080208;
    public static final int asusres_textfield_strokes_activated_mtrl = 0x7f080209;
    public static final int asusres_textfield_strokes_default_mtrl = 0x7f08020a;
    /**
     * Last field of the asusres_ run, at 0x7f08020b. The asusresx_ run that follows begins at the
     * very next number.
     */
    public static final int asusres_vector_drawable_progress_indeterminate_horizontal = 0x7f08020b;
    /**
     * Third run: asusresx_ fields take 0x7f08020c through 0x7f080262 with no gaps, counting the
     * two fields that are set in the static block.
     */
    public static final int asusresx_bottom_navigation_background_dark = 0x7f08020c;
    public static final int asusresx_bottom_navigation_background_light = 0x7f08020d;
    public static final int asusresx_bottom_navigation_background_rog_dark = 0x7f08020e;
    public static final int asusresx_bottom_navigation_background_rog_light = 0x7f08020f;
    public static final int asusresx_bottom_navigation_divider_dark = 0x7f080210;
    public static final int asusresx_bottom_navigation_divider_light = 0x7f080211;
    public static final int asusresx_bottom_navigation_divider_rog_dark = 0x7f080212;
    public static final int asusresx_btn_check_indeterminate_material = 0x7f080213;
    public static final int asusresx_btn_check_material_anim_dark = 0x7f080214;
    public static final int asusresx_btn_check_material_anim_light = 0x7f080215;
    public static final int asusresx_btn_default_material = 0x7f080216;
    public static final int asusresx_btn_default_material_dark = 0x7f080217;
    public static final int asusresx_btn_default_material_light = 0x7f080218;
    public static final int asusresx_btn_floating_remove = 0x7f080219;
    public static final int asusresx_btn_floating_remove_bg = 0x7f08021a;
    public static final int asusresx_btn_radio_material_anim_dark = 0x7f08021b;
    public static final int asusresx_btn_radio_material_anim_light = 0x7f08021c;
    public static final int asusresx_dialog_background_material = 0x7f08021d;
    public static final int asusresx_edit_text_material = 0x7f08021e;
    public static final int asusresx_edit_text_material_dark = 0x7f08021f;
    public static final int asusresx_edit_text_material_light = 0x7f080220;
    public static final int asusresx_ic_ab_back_material = 0x7f080221;
    public static final int asusresx_ic_ab_clear_search_api_material = 0x7f080222;
    public static final int asusresx_ic_ab_clear_search_material = 0x7f080223;
    public static final int asusresx_ic_ab_commit_search_api_material = 0x7f080224;
    public static final int asusresx_ic_ab_go_search_api_material = 0x7f080225;
    public static final int asusresx_ic_ab_search_api_material = 0x7f080226;
    public static final int asusresx_ic_ab_voice_search_api_material = 0x7f080227;
    public static final int asusresx_ic_aser_ruler_permission_request_dialog = 0x7f080228;
    public static final int asusresx_ic_calendar_permission_request_dialog = 0x7f080229;
    public static final int asusresx_ic_call_logs_permission_request_dialog = 0x7f08022a;
    public static final int asusresx_ic_camera_permission_request_dialog = 0x7f08022b;
    public static final int asusresx_ic_cancel_material = 0x7f08022c;
    public static final int asusresx_ic_clear_search_api_disabled_material = 0x7f08022d;
    public static final int asusresx_ic_clear_search_material = 0x7f08022e;
    public static final int asusresx_ic_collective_permission_request_dialog = 0x7f08022f;
    public static final int asusresx_ic_commit_search_api_material = 0x7f080230;
    public static final int asusresx_ic_contacts_permission_request_dialog = 0x7f080231;
    public static final int asusresx_ic_done_material = 0x7f080232;
    public static final int asusresx_ic_fab_add = 0x7f080233;
    public static final int asusresx_ic_go_search_api_material = 0x7f080234;
    public static final int asusresx_ic_info = 0x7f080235;
    public static final int asusresx_ic_location_permission_request_dialog = 0x7f080236;
    public static final int asusresx_ic_menu_copy_material = 0x7f080237;
    public static final int asusresx_ic_menu_cut_material = 0x7f080238;
    public static final int asusresx_ic_menu_moreoverflow_material = 0x7f080239;
    public static final int asusresx_ic_menu_paste_material = 0x7f08023a;
    public static final int asusresx_ic_menu_search_material = 0x7f08023b;
    public static final int asusresx_ic_menu_selectall_material = 0x7f08023c;
    public static final int asusresx_ic_menu_share_material = 0x7f08023d;
    public static final int asusresx_ic_microphone_permission_request_dialog = 0x7f08023e;
    public static final int asusresx_ic_notifications_permission_request_dialog = 0x7f08023f;
    public static final int asusresx_ic_phone_permission_request_dialog = 0x7f080240;
    public static final int asusresx_ic_photos_videos_permission_request_dialog = 0x7f080241;
    public static final int asusresx_ic_preference_go = 0x7f080242;
    public static final int asusresx_ic_search_api_material = 0x7f080243;
    public static final int asusresx_ic_sms_permission_request_dialog = 0x7f080244;
    public static final int asusresx_ic_storage_permission_request_dialog = 0x7f080245;
    public static final int asusresx_ic_voice_search_api_material = 0x7f080246;
    public static final int asusresx_list_divider_dark = 0x7f080247;
    public static final int asusresx_list_divider_light = 0x7f080248;
    public static final int asusresx_list_divider_material_dark = 0x7f080249;
    public static final int asusresx_list_divider_material_light = 0x7f08024a;
    public static final int asusresx_master_switch_background_off_material = 0x7f08024b;
    public static final int asusresx_master_switch_background_on_material = 0x7f08024c;
    public static final int asusresx_permission_image = 0x7f08024d;
    public static final int asusresx_permission_request_dialog_icon_bg = 0x7f08024e;
    public static final int asusresx_popup_background_material = 0x7f08024f;
    public static final int asusresx_scrubber_bg_ripple_material_dark = 0x7f080250;
    public static final int asusresx_scrubber_bg_ripple_material_light = 0x7f080251;
    public static final int asusresx_scrubber_progress_horizontal_material_dark = 0x7f080252;
    public static final int asusresx_scrubber_progress_horizontal_material_light = 0x7f080253;
    public static final int asusresx_seekbar_thumb_material_anim = 0x7f080254;
    public static final int asusresx_spinner_ab_background_material_dark = 0x7f080255;
    public static final int asusresx_spinner_ab_background_material_light = 0x7f080256;
    public static final int asusresx_spinner_background_material_dark = 0x7f080257;
    public static final int asusresx_spinner_background_material_light = 0x7f080258;
    /**
     * Declared without an initializer, so this is a blank final rather than a constant variable.
     * Its value, 0x7f080259, is assigned once in the static block. It is not inlined into other
     * classes, cannot serve as a switch case label, and reading it first triggers initialization
     * of this class. The value still fits the ascending order, between 0x7f080258 above and
     * 0x7f08025b below.
     */
    public static final int asusresx_switch_bar_bg_off;
    /**
     * Same treatment as the _off field: a blank final given 0x7f08025a in the static block. That
     * value fills the slot between 0x7f080259 and 0x7f08025b, so the asusresx_ run stays gap-free.
     */
    public static final int asusresx_switch_bar_bg_on;
    public static final int asusresx_switch_control_background_material_dark = 0x7f08025b;
    public static final int asusresx_switch_control_background_material_light = 0x7f08025c;
    public static final int asusresx_switch_thumb_material_dark = 0x7f08025d;
    public static final int asusresx_switch_thumb_material_light = 0x7f08025e;
    public static final int asusresx_switch_track_material_dark = 0x7f08025f;
    public static final int asusresx_switch_track_material_light = 0x7f080260;
    public static final int asusresx_textfield_search_material_dark = 0x7f080261;
    public static final int asusresx_textfield_search_material_light = 0x7f080262;
    /**
     * This group continues straight on from the asusresx_ run, at 0x7f080263 right after
     * 0x7f080262. It ends at btn_radio_on_to_off_mtrl_animation with 0x7f08026c.
     */
    public static final int avd_hide_password = 0x7f080263;
    public static final int avd_show_password = 0x7f080264;
    public static final int btn_checkbox_checked_mtrl = 0x7f080265;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080266;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080267;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080268;
    public static final int btn_radio_off_mtrl = 0x7f080269;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08026a;
    public static final int btn_radio_on_mtrl = 0x7f08026b;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08026c;
    /**
     * The values jump here from 0x7f08026c to 0x7f08028e, a difference of 34, so 33 numbers are
     * left unused. The design_ fields that follow are consecutive up to 0x7f080292.
     */
    public static final int design_fab_background = 0x7f08028e;
    public static final int design_ic_visibility = 0x7f08028f;
    public static final int design_ic_visibility_off = 0x7f080290;
    public static final int design_password_eye = 0x7f080291;
    public static final int design_snackbar_background = 0x7f080292;
    /**
     * From here the ic_ fields are not consecutive. The values are 0x7f08029a and 0x7f08029b, then
     * 0x7f08029f, 0x7f0802a1, a run from 0x7f0802a3 to 0x7f0802aa, and finally 0x7f0802ae. Each
     * step still rises, so ordering and uniqueness hold.
     */
    public static final int ic_arrow_back_black_24 = 0x7f08029a;
    public static final int ic_arrow_down_24dp = 0x7f08029b;
    /**
     * This value is 0x7f08029f, four above the previous one, so 0x7f08029c through 0x7f08029e are
     * not used here.
     */
    public static final int ic_clear_black_24 = 0x7f08029f;
    public static final int ic_clock_black_24dp = 0x7f0802a1;
    public static final int ic_keyboard_black_24dp = 0x7f0802a3;
    /**
     * Seven consecutive ic_m3_ and ic_mtrl_ fields, from 0x7f0802a4 to 0x7f0802aa, follow directly
     * after ic_keyboard_black_24dp at 0x7f0802a3.
     */
    public static final int ic_m3_chip_check = 0x7f0802a4;
    public static final int ic_m3_chip_checked_circle = 0x7f0802a5;
    public static final int ic_m3_chip_close = 0x7f0802a6;
    public static final int ic_mtrl_checked_circle = 0x7f0802a7;
    public static final int ic_mtrl_chip_checked_black = 0x7f0802a8;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0802a9;
    public static final int ic_mtrl_chip_close_circle = 0x7f0802aa;
    public static final int ic_search_black_24 = 0x7f0802ae;
    /**
     * After a gap of 17 from 0x7f0802ae, the m3_ and material_ fields run consecutively from
     * 0x7f0802bf to 0x7f0802d4.
     */
    public static final int m3_appbar_background = 0x7f0802bf;
    public static final int m3_avd_hide_password = 0x7f0802c0;
    public static final int m3_avd_show_password = 0x7f0802c1;
    public static final int m3_bottom_sheet_drag_handle = 0x7f0802c2;
    public static final int m3_password_eye = 0x7f0802c3;
    public static final int m3_popupmenu_background_overlay = 0x7f0802c4;
    public static final int m3_radiobutton_ripple = 0x7f0802c5;
    public static final int m3_selection_control_ripple = 0x7f0802c6;
    public static final int m3_tabs_background = 0x7f0802c7;
    public static final int m3_tabs_line_indicator = 0x7f0802c8;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0802c9;
    public static final int m3_tabs_transparent_background = 0x7f0802ca;
    public static final int material_cursor_drawable = 0x7f0802cb;
    public static final int material_ic_calendar_black_24dp = 0x7f0802cc;
    public static final int material_ic_clear_black_24dp = 0x7f0802cd;
    public static final int material_ic_edit_black_24dp = 0x7f0802ce;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802cf;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802d0;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802d1;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802d2;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802d3;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802d4;
    /**
     * 0x7f0802d5 and 0x7f0802d6 are skipped. The mtrl_ fields and navigation_empty_icon then run
     * without gaps from 0x7f0802d7 to 0x7f0802fc.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f0802d7;
    /**
     * The mtrl_checkbox_button_ fields, down to mtrl_checkbox_button_unchecked_checked, take ten
     * adjacent values, 0x7f0802d8 to 0x7f0802e1. The transition word order in each name, such as
     * checked_unchecked versus unchecked_checked, tells apart fields that would otherwise look
     * alike.
     */
    public static final int mtrl_checkbox_button = 0x7f0802d8;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f0802d9;
    public static final int mtrl_checkbox_button_icon = 0x7f0802da;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0802db;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0802dc;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0802dd;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0802de;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0802df;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0802e0;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0802e1;
    public static final int mtrl_dialog_background = 0x7f0802e2;
    public static final int mtrl_dropdown_arrow = 0x7f0802e3;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0802e4;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0802e5;
    public static final int mtrl_ic_cancel = 0x7f0802e6;
    public static final int mtrl_ic_check_mark = 0x7f0802e7;
    public static final int mtrl_ic_checkbox_checked = 0x7f0802e8;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f0802e9;
    public static final int mtrl_ic_error = 0x7f0802ea;
    public static final int mtrl_ic_indeterminate = 0x7f0802eb;
    public static final int mtrl_navigation_bar_item_background = 0x7f0802ec;
    public static final int mtrl_popupmenu_background = 0x7f0802ed;
    public static final int mtrl_popupmenu_background_overlay = 0x7f0802ee;
    /**
     * The mtrl_switch_thumb_ fields take 0x7f0802ef through 0x7f0802f8, one per state-combination
     * name. These are followed directly by mtrl_switch_track at 0x7f0802f9.
     */
    public static final int mtrl_switch_thumb = 0x7f0802ef;
    public static final int mtrl_switch_thumb_checked = 0x7f0802f0;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f0802f1;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0802f2;
    public static final int mtrl_switch_thumb_pressed = 0x7f0802f3;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f0802f4;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0802f5;
    public static final int mtrl_switch_thumb_unchecked = 0x7f0802f6;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0802f7;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0802f8;
    public static final int mtrl_switch_track = 0x7f0802f9;
    public static final int mtrl_switch_track_decoration = 0x7f0802fa;
    public static final int mtrl_tabs_default_indicator = 0x7f0802fb;
    public static final int navigation_empty_icon = 0x7f0802fc;
    /**
     * 0x7f0802fd is skipped. The notification_ and notify_ fields run from 0x7f0802fe to
     * 0x7f080309 without a gap.
     */
    public static final int notification_action_background = 0x7f0802fe;
    public static final int notification_bg = 0x7f0802ff;
    public static final int notification_bg_low = 0x7f080300;
    public static final int notification_bg_low_normal = 0x7f080301;
    public static final int notification_bg_low_pressed = 0x7f080302;
    public static final int notification_bg_normal = 0x7f080303;
    public static final int notification_bg_normal_pressed = 0x7f080304;
    public static final int notification_icon_background = 0x7f080305;
    public static final int notification_template_icon_bg = 0x7f080306;
    public static final int notification_template_icon_low_bg = 0x7f080307;
    public static final int notification_tile_bg = 0x7f080308;
    public static final int notify_panel_notification_icon_bg = 0x7f080309;
    /**
     * 0x7f08030a and 0x7f08030b are skipped. The last four fields take 0x7f08030c through
     * 0x7f08030f, and tooltip_frame_light ends the table with the largest value in the class.
     */
    public static final int preference_list_divider_material = 0x7f08030c;
    public static final int test_level_drawable = 0x7f08030d;
    public static final int tooltip_frame_dark = 0x7f08030e;
    public static final int tooltip_frame_light = 0x7f08030f;

    static {
        // The static block is the only place the two blank finals get their values. Java requires
        // each to be assigned exactly once here: deleting either assignment, or also giving the
        // field an initializer at its declaration, fails to compile. Until this block has run, the
        // fields hold no assigned value, which is why code that reads them forces the class to
        // initialize.
        asusresx_switch_bar_bg_off = 0x7f080259;
        // The two assignments are independent and neither reads the other, so their order inside
        // the block does not change either result. 0x7f08025a keeps this field one above
        // asusresx_switch_bar_bg_off.
        asusresx_switch_bar_bg_on = 0x7f08025a;
    }
}
