/*
 * Holds named integer identifiers for drawables and nothing else: 484 public static final int
 * fields with no methods or state that changes. Callers read a field by name and pass the number
 * on. The fields fall into four contiguous runs of values, one each for the abc_, ha__,
 * notification and tooltip names, separated by unassigned gaps. Within each run, values rise one
 * step per field in the same order as the names sorted by character code.
 */
package com.caldelix.holoaccent;

/**
 * Final, so it cannot be subclassed, and it holds only static members, so callers never need an
 * instance. Every field is a compile-time constant, so javac copies its value into any class that
 * uses it. Changing a value here without recompiling those classes leaves them holding the old
 * number. All 484 values are distinct and strictly increasing in declaration order. Keep new
 * values unique as well: two constants with the same value used as case labels in one switch fail
 * to compile.
 */
public final class HoloAccentDrawables {

    /**
     * The abc_ run starts here at 0x7f070000 and ends at 0x7f070052 with no holes, 83 fields in
     * all. The low byte counts up by one per field, so a field's value minus 0x7f070000 gives its
     * position in this run.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;

    public static final int abc_action_bar_item_background_material = 0x7f070001;

    public static final int abc_btn_borderless_material = 0x7f070002;

    public static final int abc_btn_check_material = 0x7f070003;

    /**
     * The _000 and _015 pair get adjacent values, 0x7f070004 and 0x7f070005. Equal-length
     * zero-padded suffixes make character order and numeric order agree.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070004;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070005;

    public static final int abc_btn_colored_material = 0x7f070006;

    public static final int abc_btn_default_mtrl_shape = 0x7f070007;

    public static final int abc_btn_radio_material = 0x7f070008;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070009;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000a;

    /**
     * Padding to five digits keeps _00001 (0x7f07000b) ahead of _00012 (0x7f07000c). With unpadded
     * suffixes, character sorting could have swapped them.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000b;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000c;

    public static final int abc_cab_background_internal_bg = 0x7f07000d;

    public static final int abc_cab_background_top_material = 0x7f07000e;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f07000f;

    public static final int abc_control_background_material = 0x7f070010;

    public static final int abc_dialog_material_background = 0x7f070011;

    public static final int abc_edit_text_material = 0x7f070012;

    public static final int abc_ic_ab_back_material = 0x7f070013;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070014;

    public static final int abc_ic_clear_material = 0x7f070015;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070016;

    public static final int abc_ic_go_search_api_material = 0x7f070017;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070018;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070019;

    public static final int abc_ic_menu_overflow_material = 0x7f07001a;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001b;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001c;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001d;

    public static final int abc_ic_search_api_material = 0x7f07001e;

    /**
     * The three star sizes run 16dp, 36dp, 48dp, at 0x7f07001f, 0x20 and 0x21. All star_black
     * entries come before any star_half entry because "b" sorts before "h".
     */
    public static final int abc_ic_star_black_16dp = 0x7f07001f;

    public static final int abc_ic_star_black_36dp = 0x7f070020;

    public static final int abc_ic_star_black_48dp = 0x7f070021;

    public static final int abc_ic_star_half_black_16dp = 0x7f070022;

    public static final int abc_ic_star_half_black_36dp = 0x7f070023;

    public static final int abc_ic_star_half_black_48dp = 0x7f070024;

    public static final int abc_ic_voice_search_api_material = 0x7f070025;

    /**
     * In each holo pair the _dark name precedes the _light name ('d' sorts before 'l'), so dark is
     * always the lower value. Here that is 0x7f070026 against 0x7f070027.
     */
    public static final int abc_item_background_holo_dark = 0x7f070026;

    public static final int abc_item_background_holo_light = 0x7f070027;

    public static final int abc_list_divider_mtrl_alpha = 0x7f070028;

    public static final int abc_list_focused_holo = 0x7f070029;

    public static final int abc_list_longpressed_holo = 0x7f07002a;

    public static final int abc_list_pressed_holo_dark = 0x7f07002b;

    public static final int abc_list_pressed_holo_light = 0x7f07002c;

    /**
     * The transition and disabled selectors keep the same dark-then-light order. Each pair stays
     * adjacent, 0x2d/0x2e and 0x2f/0x30.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002d;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f07002e;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f07002f;

    public static final int abc_list_selector_disabled_holo_light = 0x7f070030;

    public static final int abc_list_selector_holo_dark = 0x7f070031;

    public static final int abc_list_selector_holo_light = 0x7f070032;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070033;

    public static final int abc_popup_background_mtrl_mult = 0x7f070034;

    public static final int abc_ratingbar_indicator_material = 0x7f070035;

    public static final int abc_ratingbar_material = 0x7f070036;

    public static final int abc_ratingbar_small_material = 0x7f070037;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070038;

    /**
     * The _000 and _005 scrubber frames sit at 0x7f070039 and 0x7f07003a. They are bracketed by
     * control_off (0x38) and primary (0x3b) purely by name order.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070039;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003a;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003b;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003c;

    public static final int abc_seekbar_thumb_material = 0x7f07003d;

    public static final int abc_seekbar_tick_mark_material = 0x7f07003e;

    public static final int abc_seekbar_track_material = 0x7f07003f;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f070040;

    public static final int abc_spinner_textfield_background_material = 0x7f070041;

    public static final int abc_switch_thumb_material = 0x7f070042;

    public static final int abc_switch_track_mtrl_alpha = 0x7f070043;

    public static final int abc_tab_indicator_material = 0x7f070044;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070045;

    public static final int abc_text_cursor_material = 0x7f070046;

    /**
     * The six select-handle fields run left, middle, right, each as dark then light, from
     * 0x7f070047 to 0x7f07004c. Side names sort alphabetically, and that happens to match
     * left-to-right here.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070047;

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070048;

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070049;

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004a;

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004b;

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004c;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004d;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f07004e;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004f;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070050;

    public static final int abc_textfield_search_material = 0x7f070051;

    /**
     * This is the last abc_ value, 0x7f070052. The next field jumps to 0x7f0700f0, so the 157
     * values 0x7f070053 through 0x7f0700ef match no field in this class.
     */
    public static final int abc_vector_test = 0x7f070052;

    /**
     * The ha__ run starts here and covers 0x7f0700f0 through 0x7f070272 without a hole, 387
     * fields. A base name and its _reference form are not always neighbours. Other suffixes that
     * sort between them push them apart.
     */
    public static final int ha__ab_background = 0x7f0700f0;

    public static final int ha__ab_background_bottom = 0x7f0700f1;

    public static final int ha__ab_background_bottom_inverse = 0x7f0700f2;

    public static final int ha__ab_background_bottom_inverse_light = 0x7f0700f3;

    public static final int ha__ab_background_bottom_reference = 0x7f0700f4;

    public static final int ha__ab_background_inverse = 0x7f0700f5;

    public static final int ha__ab_background_inverse_light = 0x7f0700f6;

    /**
     * ha__ab_background_reference is 0x7f0700f7, seven past ha__ab_background at 0x7f0700f0. The
     * _bottom and _inverse variants sort between the two. So never derive a _reference value by
     * adding one to its base.
     */
    public static final int ha__ab_background_reference = 0x7f0700f7;

    public static final int ha__ab_background_stacked = 0x7f0700f8;

    public static final int ha__ab_background_stacked_inverse = 0x7f0700f9;

    public static final int ha__ab_background_stacked_inverse_light = 0x7f0700fa;

    public static final int ha__ab_background_stacked_reference = 0x7f0700fb;

    /**
     * The divider pair follows the dark-then-light rule seen elsewhere. The plain name
     * (0x7f0700fc) precedes _light (0x7f0700fd) because the shorter prefix sorts first.
     */
    public static final int ha__ab_divider = 0x7f0700fc;

    public static final int ha__ab_divider_light = 0x7f0700fd;

    public static final int ha__ab_home_as_up = 0x7f0700fe;

    public static final int ha__ab_home_as_up_light = 0x7f0700ff;

    public static final int ha__ab_list_selector_transition = 0x7f070100;

    public static final int ha__ab_rect_focused_background_reference = 0x7f070101;

    /**
     * Keep the spelling "focussed" exactly as written. Callers refer to this identifier, and
     * renaming it breaks every use. Here base and _reference are adjacent (0x102, 0x103) only
     * because no other suffix sorts between them.
     */
    public static final int ha__ab_roundrect_spinner_focussed = 0x7f070102;

    public static final int ha__ab_roundrect_spinner_focussed_reference = 0x7f070103;

    public static final int ha__ab_roundrect_spinner_pressed = 0x7f070104;

    public static final int ha__ab_roundrect_spinner_pressed_reference = 0x7f070105;

    public static final int ha__ab_searchview_textfield_default_light_reference = 0x7f070106;

    public static final int ha__ab_searchview_textfield_default_reference = 0x7f070107;

    public static final int ha__ab_searchview_textfield_focused_reference = 0x7f070108;

    public static final int ha__ab_solid_focused = 0x7f070109;

    public static final int ha__ab_solid_focused_reference = 0x7f07010a;

    public static final int ha__ab_solid_pressed = 0x7f07010b;

    public static final int ha__ab_solid_pressed_reference = 0x7f07010c;

    /**
     * Fields from ha__ab_spinner_background (0x7f07010d) to ha__ab_spinner_pressed_light
     * (0x7f070128) form a 28-field block. The same block is mirrored later under the ha__spinner_
     * names.
     */
    public static final int ha__ab_spinner_background = 0x7f07010d;

    public static final int ha__ab_spinner_background_light = 0x7f07010e;

    public static final int ha__ab_spinner_default = 0x7f07010f;

    public static final int ha__ab_spinner_default_light = 0x7f070110;

    public static final int ha__ab_spinner_disabled = 0x7f070111;

    public static final int ha__ab_spinner_disabled_light = 0x7f070112;

    public static final int ha__ab_spinner_focused = 0x7f070113;

    public static final int ha__ab_spinner_focused_light = 0x7f070114;

    public static final int ha__ab_spinner_frame = 0x7f070115;

    public static final int ha__ab_spinner_frame_inverse = 0x7f070116;

    /**
     * ha__ab_spinner_indicator is 0x7f070117. Its _reference form lands at 0x7f07011e, seven
     * higher. The _disabled, _disabled_light, _disabled_light_reference, _disabled_reference,
     * _light and _light_reference names sort between them, in that order.
     */
    public static final int ha__ab_spinner_indicator = 0x7f070117;

    public static final int ha__ab_spinner_indicator_disabled = 0x7f070118;

    public static final int ha__ab_spinner_indicator_disabled_light = 0x7f070119;

    public static final int ha__ab_spinner_indicator_disabled_light_reference = 0x7f07011a;

    public static final int ha__ab_spinner_indicator_disabled_reference = 0x7f07011b;

    public static final int ha__ab_spinner_indicator_light = 0x7f07011c;

    public static final int ha__ab_spinner_indicator_light_reference = 0x7f07011d;

    public static final int ha__ab_spinner_indicator_reference = 0x7f07011e;

    /**
     * The _rtl indicators repeat the same eight-name pattern from 0x7f07011f to 0x7f070126. Adding
     * 8 to a non-rtl indicator value gives its rtl twin only while both sets keep identical
     * suffixes.
     */
    public static final int ha__ab_spinner_indicator_rtl = 0x7f07011f;

    public static final int ha__ab_spinner_indicator_rtl_disabled = 0x7f070120;

    public static final int ha__ab_spinner_indicator_rtl_disabled_light = 0x7f070121;

    public static final int ha__ab_spinner_indicator_rtl_disabled_light_reference = 0x7f070122;

    public static final int ha__ab_spinner_indicator_rtl_disabled_reference = 0x7f070123;

    public static final int ha__ab_spinner_indicator_rtl_light = 0x7f070124;

    public static final int ha__ab_spinner_indicator_rtl_light_reference = 0x7f070125;

    public static final int ha__ab_spinner_indicator_rtl_reference = 0x7f070126;

    public static final int ha__ab_spinner_pressed = 0x7f070127;

    public static final int ha__ab_spinner_pressed_light = 0x7f070128;

    /**
     * The tab entries order _mixed after each plain name: background, then background_mixed,
     * selected, selected_focused, and so on. This is because a longer name with the same prefix
     * sorts later.
     */
    public static final int ha__ab_tab_background = 0x7f070129;

    public static final int ha__ab_tab_background_mixed = 0x7f07012a;

    public static final int ha__ab_tab_selected = 0x7f07012b;

    public static final int ha__ab_tab_selected_focused = 0x7f07012c;

    public static final int ha__ab_tab_selected_focused_mixed = 0x7f07012d;

    public static final int ha__ab_tab_selected_pressed = 0x7f07012e;

    public static final int ha__ab_tab_selected_pressed_mixed = 0x7f07012f;

    /**
     * This underline entry sits between the ab_tab names and the actionbar names. "ab_u" sorts
     * after "ab_t", and "ab_" sorts before "act" since 'b' is below 'c'.
     */
    public static final int ha__ab_underline_6_reference = 0x7f070130;

    public static final int ha__actionbar_background = 0x7f070131;

    public static final int ha__actionbar_background_colored = 0x7f070132;

    public static final int ha__actionbar_item_background = 0x7f070133;

    public static final int ha__actionmode_background_bottom = 0x7f070134;

    public static final int ha__actionmode_background_bottom_colored = 0x7f070135;

    public static final int ha__actionmode_background_bottom_light = 0x7f070136;

    public static final int ha__actionmode_background_top = 0x7f070137;

    public static final int ha__actionmode_background_top_colored = 0x7f070138;

    public static final int ha__actionmode_background_top_light = 0x7f070139;

    public static final int ha__activated_background = 0x7f07013a;

    public static final int ha__background_accent = 0x7f07013b;

    public static final int ha__background_accent_dark = 0x7f07013c;

    /**
     * The btn_check block runs from 0x7f07013d to 0x7f07015a. The comp_ names come before _light,
     * and _light before _off, as character order dictates. It is not grouped by on and off state
     * first.
     */
    public static final int ha__btn_check = 0x7f07013d;

    public static final int ha__btn_check_comp_off_focus = 0x7f07013e;

    public static final int ha__btn_check_comp_off_pressed = 0x7f07013f;

    public static final int ha__btn_check_comp_off_pressed_light = 0x7f070140;

    public static final int ha__btn_check_comp_on_focus = 0x7f070141;

    public static final int ha__btn_check_comp_on_pressed = 0x7f070142;

    public static final int ha__btn_check_comp_on_pressed_light = 0x7f070143;

    public static final int ha__btn_check_light = 0x7f070144;

    public static final int ha__btn_check_off = 0x7f070145;

    public static final int ha__btn_check_off_disabled = 0x7f070146;

    public static final int ha__btn_check_off_disabled_focused = 0x7f070147;

    public static final int ha__btn_check_off_disabled_focused_light = 0x7f070148;

    public static final int ha__btn_check_off_disabled_light = 0x7f070149;

    public static final int ha__btn_check_off_focused = 0x7f07014a;

    public static final int ha__btn_check_off_focused_light = 0x7f07014b;

    public static final int ha__btn_check_off_light = 0x7f07014c;

    public static final int ha__btn_check_off_pressed = 0x7f07014d;

    public static final int ha__btn_check_off_pressed_light = 0x7f07014e;

    /**
     * Every _on variant follows every _off variant, because "of" sorts before "on".
     * ha__btn_check_off starts at 0x7f070145 and ha__btn_check_on at 0x7f07014f, ten apart,
     * matching the ten _off names.
     */
    public static final int ha__btn_check_on = 0x7f07014f;

    public static final int ha__btn_check_on_disabled = 0x7f070150;

    public static final int ha__btn_check_on_disabled_focused = 0x7f070151;

    public static final int ha__btn_check_on_disabled_focused_light = 0x7f070152;

    public static final int ha__btn_check_on_disabled_light = 0x7f070153;

    public static final int ha__btn_check_on_focused = 0x7f070154;

    public static final int ha__btn_check_on_focused_light = 0x7f070155;

    public static final int ha__btn_check_on_light = 0x7f070156;

    public static final int ha__btn_check_on_pressed = 0x7f070157;

    public static final int ha__btn_check_on_pressed_light = 0x7f070158;

    /**
     * The two _transformation entries end the check block at 0x7f070159 and 0x7f07015a.
     * ha__btn_default then follows at 0x7f07015b.
     */
    public static final int ha__btn_check_on_transformation = 0x7f070159;

    public static final int ha__btn_check_on_transformation_light = 0x7f07015a;

    /**
     * The btn_default variants run 0x7f07015b to 0x7f070168. Colored, disabled, focused, frame,
     * normal and pressed interleave by name, not by any grouping of state.
     */
    public static final int ha__btn_default = 0x7f07015b;

    public static final int ha__btn_default_colored = 0x7f07015c;

    public static final int ha__btn_default_colored_bright = 0x7f07015d;

    public static final int ha__btn_default_disabled = 0x7f07015e;

    public static final int ha__btn_default_disabled_colored = 0x7f07015f;

    public static final int ha__btn_default_disabled_focused = 0x7f070160;

    public static final int ha__btn_default_disabled_focused_colored = 0x7f070161;

    public static final int ha__btn_default_focused = 0x7f070162;

    public static final int ha__btn_default_frame = 0x7f070163;

    public static final int ha__btn_default_normal = 0x7f070164;

    public static final int ha__btn_default_normal_colored = 0x7f070165;

    public static final int ha__btn_default_normal_colored_bright = 0x7f070166;

    public static final int ha__btn_default_pressed = 0x7f070167;

    public static final int ha__btn_default_pressed_colored_bright = 0x7f070168;

    /**
     * The radio block mirrors the check block's suffix layout. ha__btn_radio_off at 0x7f07016d and
     * ha__btn_radio_on at 0x7f070177 are again ten apart.
     */
    public static final int ha__btn_radio = 0x7f070169;

    public static final int ha__btn_radio_comp_dot_disabled = 0x7f07016a;

    public static final int ha__btn_radio_comp_dot_transformation = 0x7f07016b;

    public static final int ha__btn_radio_light = 0x7f07016c;

    public static final int ha__btn_radio_off = 0x7f07016d;

    public static final int ha__btn_radio_off_disabled = 0x7f07016e;

    public static final int ha__btn_radio_off_disabled_focused = 0x7f07016f;

    public static final int ha__btn_radio_off_disabled_focused_light = 0x7f070170;

    public static final int ha__btn_radio_off_disabled_light = 0x7f070171;

    public static final int ha__btn_radio_off_focused = 0x7f070172;

    public static final int ha__btn_radio_off_focused_light = 0x7f070173;

    public static final int ha__btn_radio_off_light = 0x7f070174;

    public static final int ha__btn_radio_off_pressed = 0x7f070175;

    public static final int ha__btn_radio_off_pressed_light = 0x7f070176;

    public static final int ha__btn_radio_on = 0x7f070177;

    public static final int ha__btn_radio_on_disabled = 0x7f070178;

    public static final int ha__btn_radio_on_disabled_focused = 0x7f070179;

    public static final int ha__btn_radio_on_disabled_focused_light = 0x7f07017a;

    public static final int ha__btn_radio_on_disabled_light = 0x7f07017b;

    public static final int ha__btn_radio_on_focused = 0x7f07017c;

    public static final int ha__btn_radio_on_focused_light = 0x7f07017d;

    public static final int ha__btn_radio_on_light = 0x7f07017e;

    public static final int ha__btn_radio_on_pressed = 0x7f07017f;

    public static final int ha__btn_radio_on_pressed_light = 0x7f070180;

    /**
     * The toggle block runs 0x7f070181 to 0x7f070195. Each comp_ foreground name comes before its
     * _reference form, and the off_/on_ state names follow after all comp_ names.
     */
    public static final int ha__btn_toggle = 0x7f070181;

    public static final int ha__btn_toggle_comp_off_foreground = 0x7f070182;

    public static final int ha__btn_toggle_comp_off_foreground_disabled = 0x7f070183;

    public static final int ha__btn_toggle_comp_off_foreground_disabled_reference = 0x7f070184;

    public static final int ha__btn_toggle_comp_off_foreground_reference = 0x7f070185;

    public static final int ha__btn_toggle_comp_on_foreground = 0x7f070186;

    public static final int ha__btn_toggle_comp_on_foreground_disabled = 0x7f070187;

    public static final int ha__btn_toggle_comp_on_foreground_disabled_reference = 0x7f070188;

    public static final int ha__btn_toggle_comp_on_foreground_pressed = 0x7f070189;

    public static final int ha__btn_toggle_comp_on_foreground_pressed_reference = 0x7f07018a;

    public static final int ha__btn_toggle_comp_on_foreground_reference = 0x7f07018b;

    public static final int ha__btn_toggle_off_disabled = 0x7f07018c;

    public static final int ha__btn_toggle_off_disabled_focused = 0x7f07018d;

    public static final int ha__btn_toggle_off_focused = 0x7f07018e;

    public static final int ha__btn_toggle_off_normal = 0x7f07018f;

    public static final int ha__btn_toggle_off_pressed = 0x7f070190;

    public static final int ha__btn_toggle_on_disabled = 0x7f070191;

    public static final int ha__btn_toggle_on_disabled_focused = 0x7f070192;

    public static final int ha__btn_toggle_on_focused = 0x7f070193;

    public static final int ha__btn_toggle_on_normal = 0x7f070194;

    public static final int ha__btn_toggle_on_pressed = 0x7f070195;

    /**
     * Single calendar, circle and contact-badge entries follow by name. Each circle state pairs
     * with a _reference at the next value, for example 0x7f070197 and 0x7f070198.
     */
    public static final int ha__calendar_day_line = 0x7f070196;

    public static final int ha__circle_disabled_focused = 0x7f070197;

    public static final int ha__circle_disabled_focused_reference = 0x7f070198;

    public static final int ha__circle_focused = 0x7f070199;

    public static final int ha__circle_focused_reference = 0x7f07019a;

    public static final int ha__circle_pressed = 0x7f07019b;

    public static final int ha__circle_pressed_reference = 0x7f07019c;

    public static final int ha__contact_badge_focused_light_reference = 0x7f07019d;

    public static final int ha__contact_badge_focused_reference = 0x7f07019e;

    public static final int ha__contact_badge_normal_light_reference = 0x7f07019f;

    public static final int ha__contact_badge_normal_reference = 0x7f0701a0;

    public static final int ha__contact_badge_pressed_light_reference = 0x7f0701a1;

    public static final int ha__contact_badge_pressed_reference = 0x7f0701a2;

    public static final int ha__dummy = 0x7f0701a3;

    /**
     * The fastscroll thumb names keep base-then-_reference adjacency, 0x1a5/0x1a6 and 0x1a7/0x1a8.
     * That holds because no other suffix starts between them.
     */
    public static final int ha__fastscroll_thumb = 0x7f0701a4;

    public static final int ha__fastscroll_thumb_default = 0x7f0701a5;

    public static final int ha__fastscroll_thumb_default_reference = 0x7f0701a6;

    public static final int ha__fastscroll_thumb_pressed = 0x7f0701a7;

    public static final int ha__fastscroll_thumb_pressed_reference = 0x7f0701a8;

    public static final int ha__fill_shape = 0x7f0701a9;

    public static final int ha__fill_shape_dark = 0x7f0701aa;

    public static final int ha__ic_cab_done = 0x7f0701ab;

    public static final int ha__ic_cab_done_light = 0x7f0701ac;

    /**
     * The icon menu pairs alternate plain and _light: copy, copy_light, cut, cut_light, paste,
     * paste_light, selectall, selectall_light. They run from 0x7f0701ad to 0x7f0701b4.
     */
    public static final int ha__ic_menu_copy = 0x7f0701ad;

    public static final int ha__ic_menu_copy_light = 0x7f0701ae;

    public static final int ha__ic_menu_cut = 0x7f0701af;

    public static final int ha__ic_menu_cut_light = 0x7f0701b0;

    public static final int ha__ic_menu_paste = 0x7f0701b1;

    public static final int ha__ic_menu_paste_light = 0x7f0701b2;

    public static final int ha__ic_menu_selectall = 0x7f0701b3;

    public static final int ha__ic_menu_selectall_light = 0x7f0701b4;

    public static final int ha__list_selector = 0x7f0701b5;

    public static final int ha__list_selector_light = 0x7f0701b6;

    public static final int ha__list_selector_transition = 0x7f0701b7;

    public static final int ha__list_separator = 0x7f0701b8;

    public static final int ha__list_separator_dark = 0x7f0701b9;

    /**
     * The native_ names place _light_reference before _reference in each pair ('l' sorts before
     * 'r'). For example, ha__native_ab_back_light_reference is 0x7f0701ba and
     * ha__native_ab_back_reference is 0x7f0701bb.
     */
    public static final int ha__native_ab_back_light_reference = 0x7f0701ba;

    public static final int ha__native_ab_back_reference = 0x7f0701bb;

    public static final int ha__native_ic_cab_done_light_reference = 0x7f0701bc;

    public static final int ha__native_ic_cab_done_reference = 0x7f0701bd;

    public static final int ha__native_ic_menu_copy_light_reference = 0x7f0701be;

    public static final int ha__native_ic_menu_copy_reference = 0x7f0701bf;

    public static final int ha__native_ic_menu_cut_light_reference = 0x7f0701c0;

    public static final int ha__native_ic_menu_cut_reference = 0x7f0701c1;

    public static final int ha__native_ic_menu_paste_light_reference = 0x7f0701c2;

    public static final int ha__native_ic_menu_paste_reference = 0x7f0701c3;

    public static final int ha__native_ic_menu_selectall_light_reference = 0x7f0701c4;

    public static final int ha__native_ic_menu_selectall_reference = 0x7f0701c5;

    public static final int ha__overline_3 = 0x7f0701c6;

    public static final int ha__overline_3_reference = 0x7f0701c7;

    public static final int ha__overscroll_edge = 0x7f0701c8;

    public static final int ha__overscroll_glow = 0x7f0701c9;

    public static final int ha__pager_tab_strip_background = 0x7f0701ca;

    public static final int ha__pager_tab_strip_background_light = 0x7f0701cb;

    public static final int ha__pager_tab_strip_background_light_reference = 0x7f0701cc;

    public static final int ha__pager_tab_strip_background_reference = 0x7f0701cd;

    /**
     * The progress entries from 0x7f0701ce to 0x7f0701d8 sort background, comp_, horizontal,
     * indeterminate, mtrl, primary, secondary, with each _light variant right after its plain
     * name.
     */
    public static final int ha__progress_background = 0x7f0701ce;

    public static final int ha__progress_background_light = 0x7f0701cf;

    public static final int ha__progress_comp_primary = 0x7f0701d0;

    public static final int ha__progress_comp_secondary = 0x7f0701d1;

    public static final int ha__progress_horizontal = 0x7f0701d2;

    public static final int ha__progress_horizontal_light = 0x7f0701d3;

    public static final int ha__progress_indeterminate_horizontal = 0x7f0701d4;

    public static final int ha__progress_indeterminate_horizontal_legacy = 0x7f0701d5;

    public static final int ha__progress_mtrl_alpha = 0x7f0701d6;

    public static final int ha__progress_primary = 0x7f0701d7;

    public static final int ha__progress_secondary = 0x7f0701d8;

    /**
     * The numbered indeterminate frames are ordered by character, not by number, so 10 through 19
     * come before 1. "10_" sorts ahead of "1_" because '0' is below '_'.
     * ha__progressbar_indeterminate_10_reference is therefore 0x7f0701d9, the lowest value of the
     * twenty.
     */
    public static final int ha__progressbar_indeterminate_10_reference = 0x7f0701d9;

    public static final int ha__progressbar_indeterminate_11_reference = 0x7f0701da;

    public static final int ha__progressbar_indeterminate_12_reference = 0x7f0701db;

    public static final int ha__progressbar_indeterminate_13_reference = 0x7f0701dc;

    public static final int ha__progressbar_indeterminate_14_reference = 0x7f0701dd;

    public static final int ha__progressbar_indeterminate_15_reference = 0x7f0701de;

    public static final int ha__progressbar_indeterminate_16_reference = 0x7f0701df;

    public static final int ha__progressbar_indeterminate_17_reference = 0x7f0701e0;

    public static final int ha__progressbar_indeterminate_18_reference = 0x7f0701e1;

    public static final int ha__progressbar_indeterminate_19_reference = 0x7f0701e2;

    /**
     * Frame 1 lands at 0x7f0701e3, right after frame 19 at 0x7f0701e2, since '9' sorts below '_'.
     * Frame 20 follows at 0x7f0701e4, then 2 through 9. Code that steps through frames by adding
     * to a value would visit them out of numeric order.
     */
    public static final int ha__progressbar_indeterminate_1_reference = 0x7f0701e3;

    public static final int ha__progressbar_indeterminate_20_reference = 0x7f0701e4;

    public static final int ha__progressbar_indeterminate_2_reference = 0x7f0701e5;

    public static final int ha__progressbar_indeterminate_3_reference = 0x7f0701e6;

    public static final int ha__progressbar_indeterminate_4_reference = 0x7f0701e7;

    public static final int ha__progressbar_indeterminate_5_reference = 0x7f0701e8;

    public static final int ha__progressbar_indeterminate_6_reference = 0x7f0701e9;

    public static final int ha__progressbar_indeterminate_7_reference = 0x7f0701ea;

    public static final int ha__progressbar_indeterminate_8_reference = 0x7f0701eb;

    public static final int ha__progressbar_indeterminate_9_reference = 0x7f0701ec;

    /**
     * The legacy frames use single digits only, so name order and numeric order agree. legacy_1 is
     * 0x7f0701ed and legacy_8 is 0x7f0701f4, seven steps higher.
     */
    public static final int ha__progressbar_indeterminate_legacy_1_reference = 0x7f0701ed;

    public static final int ha__progressbar_indeterminate_legacy_2_reference = 0x7f0701ee;

    public static final int ha__progressbar_indeterminate_legacy_3_reference = 0x7f0701ef;

    public static final int ha__progressbar_indeterminate_legacy_4_reference = 0x7f0701f0;

    public static final int ha__progressbar_indeterminate_legacy_5_reference = 0x7f0701f1;

    public static final int ha__progressbar_indeterminate_legacy_6_reference = 0x7f0701f2;

    public static final int ha__progressbar_indeterminate_legacy_7_reference = 0x7f0701f3;

    public static final int ha__progressbar_indeterminate_legacy_8_reference = 0x7f0701f4;

    public static final int ha__quickcontact_badge_overlay = 0x7f0701f5;

    public static final int ha__quickcontact_badge_overlay_light = 0x7f0701f6;

    public static final int ha__rect_focused_background_reference = 0x7f0701f7;

    public static final int ha__rect_focused_border = 0x7f0701f8;

    public static final int ha__rect_focused_border_reference = 0x7f0701f9;

    /**
     * The roundrect_button entries run 0x7f0701fa to 0x7f070207. Those built with the colored
     * variants interleave with the plain ones purely by name.
     */
    public static final int ha__roundrect_button_disabled_colored_reference = 0x7f0701fa;

    public static final int ha__roundrect_button_disabled_focused_colored_reference = 0x7f0701fb;

    public static final int ha__roundrect_button_disabled_focused_reference = 0x7f0701fc;

    public static final int ha__roundrect_button_focused_reference = 0x7f0701fd;

    public static final int ha__roundrect_button_normal_colored = 0x7f0701fe;

    public static final int ha__roundrect_button_normal_colored_bright = 0x7f0701ff;

    public static final int ha__roundrect_button_normal_colored_bright_reference = 0x7f070200;

    public static final int ha__roundrect_button_normal_colored_reference = 0x7f070201;

    public static final int ha__roundrect_button_pressed_fill = 0x7f070202;

    public static final int ha__roundrect_button_pressed_fill_colored = 0x7f070203;

    public static final int ha__roundrect_button_pressed_fill_colored_reference = 0x7f070204;

    public static final int ha__roundrect_button_pressed_fill_reference = 0x7f070205;

    public static final int ha__roundrect_button_pressed_glow = 0x7f070206;

    public static final int ha__roundrect_button_pressed_glow_reference = 0x7f070207;

    public static final int ha__roundrect_check_pressed = 0x7f070208;

    public static final int ha__roundrect_check_pressed_reference = 0x7f070209;

    public static final int ha__roundrect_spinner_focussed = 0x7f07020a;

    public static final int ha__roundrect_spinner_focussed_reference = 0x7f07020b;

    public static final int ha__roundrect_spinner_pressed = 0x7f07020c;

    public static final int ha__roundrect_spinner_pressed_reference = 0x7f07020d;

    /**
     * Each scrubber comp and control state is followed by its _reference at the next value. For
     * example, ha__scrubber_control_normal is 0x7f070216 and its reference is 0x7f070217. The lone
     * selector at 0x7f07021a has no reference partner.
     */
    public static final int ha__scrubber_comp_primary = 0x7f07020e;

    public static final int ha__scrubber_comp_primary_reference = 0x7f07020f;

    public static final int ha__scrubber_comp_secondary = 0x7f070210;

    public static final int ha__scrubber_comp_secondary_reference = 0x7f070211;

    public static final int ha__scrubber_control_disabled = 0x7f070212;

    public static final int ha__scrubber_control_disabled_reference = 0x7f070213;

    public static final int ha__scrubber_control_focused = 0x7f070214;

    public static final int ha__scrubber_control_focused_reference = 0x7f070215;

    public static final int ha__scrubber_control_normal = 0x7f070216;

    public static final int ha__scrubber_control_normal_reference = 0x7f070217;

    public static final int ha__scrubber_control_pressed = 0x7f070218;

    public static final int ha__scrubber_control_pressed_reference = 0x7f070219;

    public static final int ha__scrubber_control_selector = 0x7f07021a;

    public static final int ha__scrubber_progress_horizontal = 0x7f07021b;

    public static final int ha__scrubber_progress_horizontal_light = 0x7f07021c;

    public static final int ha__scrubber_track = 0x7f07021d;

    public static final int ha__scrubber_track_light = 0x7f07021e;

    public static final int ha__searchview_textfield = 0x7f07021f;

    public static final int ha__searchview_textfield_light = 0x7f070220;

    /**
     * The solid_accent group shows how _reference can split: base 0x7f070221, _dark 0x7f070222,
     * _dark_reference 0x7f070223, then the base's _reference at 0x7f070224.
     */
    public static final int ha__solid_accent = 0x7f070221;

    public static final int ha__solid_accent_dark = 0x7f070222;

    public static final int ha__solid_accent_dark_reference = 0x7f070223;

    public static final int ha__solid_accent_reference = 0x7f070224;

    public static final int ha__solid_focused = 0x7f070225;

    public static final int ha__solid_focused_reference = 0x7f070226;

    public static final int ha__solid_pressed = 0x7f070227;

    public static final int ha__solid_pressed_reference = 0x7f070228;

    /**
     * This starts the mirror of the ha__ab_spinner block. Each ha__spinner_ value equals the
     * matching ha__ab_spinner_ value plus 0x11c. For example, background is 0x7f07010d + 0x11c =
     * 0x7f070229. Nothing in the class records that offset, so it breaks as soon as either block
     * gains or loses a name.
     */
    public static final int ha__spinner_background = 0x7f070229;

    public static final int ha__spinner_background_light = 0x7f07022a;

    public static final int ha__spinner_default = 0x7f07022b;

    public static final int ha__spinner_default_light = 0x7f07022c;

    public static final int ha__spinner_disabled = 0x7f07022d;

    public static final int ha__spinner_disabled_light = 0x7f07022e;

    public static final int ha__spinner_focused = 0x7f07022f;

    public static final int ha__spinner_focused_light = 0x7f070230;

    public static final int ha__spinner_frame = 0x7f070231;

    public static final int ha__spinner_frame_inverse = 0x7f070232;

    /**
     * ha__spinner_indicator is 0x7f070233 and its _reference is 0x7f07023a. That is the same
     * seven-step spread seen under ha__ab_spinner_indicator, since the suffixes between them are
     * identical.
     */
    public static final int ha__spinner_indicator = 0x7f070233;

    public static final int ha__spinner_indicator_disabled = 0x7f070234;

    public static final int ha__spinner_indicator_disabled_light = 0x7f070235;

    public static final int ha__spinner_indicator_disabled_light_reference = 0x7f070236;

    public static final int ha__spinner_indicator_disabled_reference = 0x7f070237;

    public static final int ha__spinner_indicator_light = 0x7f070238;

    public static final int ha__spinner_indicator_light_reference = 0x7f070239;

    public static final int ha__spinner_indicator_reference = 0x7f07023a;

    /**
     * The _rtl indicators here occupy 0x7f07023b to 0x7f070242. That is 0x11c above their ha__ab_
     * counterparts at 0x7f07011f to 0x7f070126.
     */
    public static final int ha__spinner_indicator_rtl = 0x7f07023b;

    public static final int ha__spinner_indicator_rtl_disabled = 0x7f07023c;

    public static final int ha__spinner_indicator_rtl_disabled_light = 0x7f07023d;

    public static final int ha__spinner_indicator_rtl_disabled_light_reference = 0x7f07023e;

    public static final int ha__spinner_indicator_rtl_disabled_reference = 0x7f07023f;

    public static final int ha__spinner_indicator_rtl_light = 0x7f070240;

    public static final int ha__spinner_indicator_rtl_light_reference = 0x7f070241;

    public static final int ha__spinner_indicator_rtl_reference = 0x7f070242;

    public static final int ha__spinner_pressed = 0x7f070243;

    public static final int ha__spinner_pressed_light = 0x7f070244;

    /**
     * The switch_thumb states and switch_track states follow by name from 0x7f070245 to
     * 0x7f07024f. Each _light track variant comes right after its plain one, except
     * ha__switch_track_light, which sorts last.
     */
    public static final int ha__switch_thumb = 0x7f070245;

    public static final int ha__switch_thumb_activated = 0x7f070246;

    public static final int ha__switch_thumb_deactivated = 0x7f070247;

    public static final int ha__switch_thumb_disabled = 0x7f070248;

    public static final int ha__switch_thumb_pressed = 0x7f070249;

    public static final int ha__switch_track = 0x7f07024a;

    public static final int ha__switch_track_default = 0x7f07024b;

    public static final int ha__switch_track_default_light = 0x7f07024c;

    public static final int ha__switch_track_focused = 0x7f07024d;

    public static final int ha__switch_track_focused_light = 0x7f07024e;

    public static final int ha__switch_track_light = 0x7f07024f;

    /**
     * The plain tab entries at 0x7f070250 to 0x7f070253 have no _mixed forms, unlike the
     * ha__ab_tab names earlier in the run.
     */
    public static final int ha__tab_background = 0x7f070250;

    public static final int ha__tab_selected = 0x7f070251;

    public static final int ha__tab_selected_focused = 0x7f070252;

    public static final int ha__tab_selected_pressed = 0x7f070253;

    /**
     * Each select handle is followed by its _transformation form at the next value. For example,
     * left is 0x7f070254 and left_transformation is 0x7f070255.
     */
    public static final int ha__text_select_handle_left = 0x7f070254;

    public static final int ha__text_select_handle_left_transformation = 0x7f070255;

    public static final int ha__text_select_handle_middle = 0x7f070256;

    public static final int ha__text_select_handle_middle_transformation = 0x7f070257;

    public static final int ha__text_select_handle_right = 0x7f070258;

    public static final int ha__text_select_handle_right_transformation = 0x7f070259;

    /**
     * The textfield block runs 0x7f07025a to 0x7f07026a. comp_ activated and focused parts sort
     * ahead of default, disabled and focused, and _light variants follow their plain names.
     */
    public static final int ha__textfield = 0x7f07025a;

    public static final int ha__textfield_activated = 0x7f07025b;

    public static final int ha__textfield_comp_activated_left = 0x7f07025c;

    public static final int ha__textfield_comp_activated_main = 0x7f07025d;

    public static final int ha__textfield_comp_activated_right = 0x7f07025e;

    public static final int ha__textfield_comp_background = 0x7f07025f;

    public static final int ha__textfield_comp_focused_left = 0x7f070260;

    public static final int ha__textfield_comp_focused_main = 0x7f070261;

    public static final int ha__textfield_comp_focused_right = 0x7f070262;

    public static final int ha__textfield_default = 0x7f070263;

    public static final int ha__textfield_default_light = 0x7f070264;

    public static final int ha__textfield_disabled = 0x7f070265;

    public static final int ha__textfield_disabled_focused = 0x7f070266;

    public static final int ha__textfield_disabled_focused_light = 0x7f070267;

    public static final int ha__textfield_disabled_light = 0x7f070268;

    public static final int ha__textfield_focused = 0x7f070269;

    public static final int ha__textfield_light = 0x7f07026a;

    /**
     * The underline suffixes sort 1_5, 3, 6 by first character, at 0x7f07026b, 0x7f07026d and
     * 0x7f07026f. Each is followed by its _reference.
     */
    public static final int ha__underline_1_5 = 0x7f07026b;

    public static final int ha__underline_1_5_reference = 0x7f07026c;

    public static final int ha__underline_3 = 0x7f07026d;

    public static final int ha__underline_3_reference = 0x7f07026e;

    public static final int ha__underline_6 = 0x7f07026f;

    public static final int ha__underline_6_reference = 0x7f070270;

    public static final int ha__underline_list_separator_dark_reference = 0x7f070271;

    /**
     * This is the last ha__ value, 0x7f070272. The next field is at 0x7f07037a, so the 263 values
     * 0x7f070273 through 0x7f070379 match no field in this class.
     */
    public static final int ha__underline_list_separator_reference = 0x7f070272;

    /**
     * The notification names form a contiguous run of 12, from 0x7f07037a to 0x7f070385, again
     * ascending in name order, for example bg, then bg_low, then bg_normal.
     */
    public static final int notification_action_background = 0x7f07037a;

    public static final int notification_bg = 0x7f07037b;

    public static final int notification_bg_low = 0x7f07037c;

    public static final int notification_bg_low_normal = 0x7f07037d;

    public static final int notification_bg_low_pressed = 0x7f07037e;

    public static final int notification_bg_normal = 0x7f07037f;

    public static final int notification_bg_normal_pressed = 0x7f070380;

    public static final int notification_icon_background = 0x7f070381;

    public static final int notification_template_icon_bg = 0x7f070382;

    public static final int notification_template_icon_low_bg = 0x7f070383;

    public static final int notification_tile_bg = 0x7f070384;

    /**
     * This name starts with "notify" rather than "notification", yet it still ends the run at
     * 0x7f070385 because "notify" sorts after "notification" ('y' is above 'i').
     */
    public static final int notify_panel_notification_icon_bg = 0x7f070385;

    /**
     * The tooltip pair begins after a gap of ten unassigned values, 0x7f070386 through 0x7f07038f.
     * As with the holo pairs, _dark precedes _light.
     */
    public static final int tooltip_frame_dark = 0x7f070390;

    /**
     * This is the highest value in the class, 0x7f070391. A lookup that scans fields for a number
     * above it finds nothing.
     */
    public static final int tooltip_frame_light = 0x7f070391;
}
