/*
 * Maps each drawable resource name of the app to the int ID that Android resource lookups such as
 * getDrawable or setImageResource accept. Every member is a public static final int, so the class
 * keeps no state and runs no logic, and callers read the values directly. The IDs form one
 * unbroken series ordered by the names' characters, not by any meaning, so a drawable is found by
 * its name here rather than by arithmetic across a family. The numbers must agree with the
 * compiled resource table packaged with the app, or lookups resolve to the wrong image or to none.
 */
package cn.fenvinor.hdscapp;

/**
 * Final, with only static constants and a private constructor, so it serves purely as a namespace:
 * nothing can subclass it or create an instance from outside. Since all 498 fields are
 * compile-time constants, javac copies their values into each class that reads them; editing a
 * value here without rebuilding those classes leaves them holding the old number.
 */
public final class R$drawable {
    /**
     * Each ID follows Android's package-type-entry layout. Tracing 0x7f080007: the top byte 0x7f
     * marks the app's own package, the next byte 0x08 is the resource type that every constant in
     * this class shares, and the low 16 bits, 0x0007, give entry 7. Because the top byte is below
     * 0x80, every value here is a positive int, so a sign check cannot mistake one for a failure
     * code.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material = 0x7f080009;
    public static final int abc_btn_check_material = 0x7f08000a;
    /**
     * The plain name and the _anim name are separate entries with adjacent IDs, 0x7f08000a and
     * 0x7f08000b. Passing one where the other is expected still loads a valid drawable, so the
     * mix-up shows up only on screen, never as an exception.
     */
    public static final int abc_btn_check_material_anim = 0x7f08000b;
    /**
     * The numbered suffixes _000 and _015 sort by their characters. That puts these two entries in
     * consecutive slots, 0x7f08000c then 0x7f08000d, and keeps them ahead of the _radio_ entries
     * that follow.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
    public static final int abc_btn_colored_material = 0x7f08000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
    public static final int abc_btn_radio_material = 0x7f080010;
    public static final int abc_btn_radio_material_anim = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
    /**
     * From one line to the next the value rises by exactly one. Because the entry part always
     * equals the line's position plus a fixed offset, no two constants share a value. That
     * uniqueness lets these fields serve as case labels in a single Java switch without a
     * duplicate-label compile error.
     */
    public static final int abc_cab_background_internal_bg = 0x7f080016;
    public static final int abc_cab_background_top_material = 0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
    public static final int abc_control_background_material = 0x7f080019;
    public static final int abc_dialog_material_background = 0x7f08001a;
    public static final int abc_edit_text_material = 0x7f08001b;
    public static final int abc_ic_ab_back_material = 0x7f08001c;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
    public static final int abc_ic_clear_material = 0x7f08001e;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_go_search_api_material = 0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_overflow_material = 0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
    public static final int abc_ic_search_api_material = 0x7f080027;
    /**
     * The sizes sort as text, so the three full-star entries (16dp, 36dp, 48dp at 0x28 to 0x2a)
     * all come before the three star_half entries (0x2b to 0x2d). Moving from a full star to its
     * half form of the same size therefore always adds 3 to the entry number, although nothing in
     * the code enforces that.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080028;
    public static final int abc_ic_star_black_36dp = 0x7f080029;
    public static final int abc_ic_star_black_48dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
    public static final int abc_ic_voice_search_api_material = 0x7f08002e;
    public static final int abc_item_background_holo_dark = 0x7f08002f;
    public static final int abc_item_background_holo_light = 0x7f080030;
    public static final int abc_list_divider_material = 0x7f080031;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
    public static final int abc_list_focused_holo = 0x7f080033;
    public static final int abc_list_longpressed_holo = 0x7f080034;
    public static final int abc_list_pressed_holo_dark = 0x7f080035;
    public static final int abc_list_pressed_holo_light = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
    public static final int abc_list_selector_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_holo_light = 0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
    public static final int abc_ratingbar_indicator_material = 0x7f08003f;
    public static final int abc_ratingbar_material = 0x7f080040;
    public static final int abc_ratingbar_small_material = 0x7f080041;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
    public static final int abc_seekbar_thumb_material = 0x7f080047;
    public static final int abc_seekbar_tick_mark_material = 0x7f080048;
    public static final int abc_seekbar_track_material = 0x7f080049;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
    public static final int abc_spinner_textfield_background_material = 0x7f08004b;
    public static final int abc_switch_thumb_material = 0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;
    public static final int abc_tab_indicator_material = 0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;
    public static final int abc_text_cursor_material = 0x7f080050;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
    public static final int abc_textfield_search_material = 0x7f08005b;
    /**
     * The last name beginning abc_ sits at entry 0x5c. The next name, angle_right, takes 0x5d, so
     * prefix groups share the series with no gap and the prefix is not encoded in the value.
     */
    public static final int abc_vector_test = 0x7f08005c;
    public static final int angle_right = 0x7f08005d;
    public static final int angle_right_black = 0x7f08005e;
    public static final int animation_disable = 0x7f08005f;
    public static final int animation_text_icon = 0x7f080060;
    public static final int app_cn_title = 0x7f080061;
    public static final int app_en_title = 0x7f080062;
    public static final int app_icon = 0x7f080063;
    public static final int arrow_right_black = 0x7f080064;
    /**
     * The hide and show entries are a pair kept one ID apart, 0x7f080065 and 0x7f080066. Code that
     * toggles between them has to reference both constants by name, because the ordering comes
     * from the words hide and show, not from any state value.
     */
    public static final int avd_hide_password = 0x7f080065;
    public static final int avd_show_password = 0x7f080066;
    public static final int base_setting_left_angle = 0x7f080067;
    public static final int bg_dashed_line_e4 = 0x7f080068;
    public static final int bg_dashed_line_f2 = 0x7f080069;
    public static final int bg_dashed_rectangle_cc = 0x7f08006a;
    public static final int bg_default_font = 0x7f08006b;
    public static final int bg_drop_down_left = 0x7f08006c;
    public static final int bg_drop_up_center = 0x7f08006d;
    public static final int bg_drop_up_left = 0x7f08006e;
    public static final int bg_drop_up_right = 0x7f08006f;
    /**
     * bg_leftc_btn_* and bg_rightf_btn_* share the same suffixes but land far apart, at 0x70 to
     * 0x71 and 0x8e to 0x8f. Every bg_rectangle_* and bg_rect* name sorts between them, so no
     * fixed offset links a left entry to its right twin.
     */
    public static final int bg_leftc_btn_3399ff = 0x7f080070;
    public static final int bg_leftc_btn_f2f2f2 = 0x7f080071;
    public static final int bg_line_e4 = 0x7f080072;
    public static final int bg_rect_corner_stroke_ff9900 = 0x7f080073;
    public static final int bg_rect_corner_stroke_light = 0x7f080074;
    public static final int bg_rect_corner_white = 0x7f080075;
    public static final int bg_rectangle_000000 = 0x7f080076;
    public static final int bg_rectangle_0000ff = 0x7f080077;
    public static final int bg_rectangle_00ff00 = 0x7f080078;
    public static final int bg_rectangle_corner_stroke_666666 = 0x7f080079;
    public static final int bg_rectangle_corner_stroke_ff9900 = 0x7f08007a;
    public static final int bg_rectangle_e4_transparent = 0x7f08007b;
    public static final int bg_rectangle_f2f2f2_stroke_d7d7d7 = 0x7f08007c;
    public static final int bg_rectangle_ff0000 = 0x7f08007d;
    public static final int bg_rectangle_ff0000_transparent = 0x7f08007e;
    public static final int bg_rectangle_left_right_stroke_e4 = 0x7f08007f;
    public static final int bg_rectangle_left_top_f8_stroke_d0 = 0x7f080080;
    public static final int bg_rectangle_no_right_f2_stroke_d7 = 0x7f080081;
    public static final int bg_rectangle_only_bottom_ff_stroke_d7 = 0x7f080082;
    public static final int bg_rectangle_only_bottom_ff_stroke_e4 = 0x7f080083;
    public static final int bg_rectangle_only_left_ff_stroke_e4 = 0x7f080084;
    public static final int bg_rectangle_only_top_f8_stroke_d0 = 0x7f080085;
    public static final int bg_rectangle_only_top_ff_stroke_e4 = 0x7f080086;
    public static final int bg_rectangle_right_bottom_ff_stroke_e4 = 0x7f080087;
    public static final int bg_rectangle_stroke_3399ff = 0x7f080088;
    public static final int bg_rectangle_stroke_d7d7d7 = 0x7f080089;
    public static final int bg_rectangle_stroke_e4e4e4 = 0x7f08008a;
    public static final int bg_rectangle_top_bottom_f2_stroke_d7 = 0x7f08008b;
    public static final int bg_rectangle_top_bottom_ff_stroke_d7 = 0x7f08008c;
    public static final int bg_rectangle_top_bottom_ff_stroke_e4 = 0x7f08008d;
    public static final int bg_rightf_btn_3399ff = 0x7f08008e;
    public static final int bg_rightf_btn_f2f2f2 = 0x7f08008f;
    public static final int bg_ring_3399ff = 0x7f080090;
    public static final int bg_ring_d7 = 0x7f080091;
    /**
     * The digit after bg_round_ is compared character by character, so bg_round_10_*,
     * bg_round_15_* and bg_round_20_* come before bg_round_3_*, and bg_round_5_* and bg_round_8_*
     * follow. For example, bg_round_20_rectangle_solid_transparent is 0x7f080099 while
     * bg_round_3_rectangle_c9_ff is 0x7f08009a.
     */
    public static final int bg_round_10_rectangle_f2_79 = 0x7f080092;
    public static final int bg_round_10_rectangle_ff_79 = 0x7f080093;
    public static final int bg_round_15_rectangle_left_f2_d7 = 0x7f080094;
    public static final int bg_round_15_rectangle_right_3399ff_d7 = 0x7f080095;
    public static final int bg_round_15_rectangle_right_f2_d7 = 0x7f080096;
    public static final int bg_round_20_rectangle_solid_3399ff = 0x7f080097;
    public static final int bg_round_20_rectangle_solid_ff = 0x7f080098;
    public static final int bg_round_20_rectangle_solid_transparent = 0x7f080099;
    public static final int bg_round_3_rectangle_c9_ff = 0x7f08009a;
    public static final int bg_round_3_rectangle_solid = 0x7f08009b;
    public static final int bg_round_3_rectangle_solid_3399ff = 0x7f08009c;
    public static final int bg_round_3_rectangle_stroke_3399ff_transparent = 0x7f08009d;
    public static final int bg_round_3_rectangle_stroke_d7_ffffff = 0x7f08009e;
    public static final int bg_round_3_rectangle_stroke_d7_transparent = 0x7f08009f;
    public static final int bg_round_3_rectangle_stroke_ff6600 = 0x7f0800a0;
    public static final int bg_round_5_rectangle_3399ff = 0x7f0800a1;
    public static final int bg_round_5_rectangle_ff_d7 = 0x7f0800a2;
    public static final int bg_round_8_rectangle_3399ff_transparent = 0x7f0800a3;
    public static final int bg_round_rect_stroke_3366ff = 0x7f0800a4;
    public static final int bg_round_rectangle_3399ff = 0x7f0800a5;
    public static final int bg_round_rectangle_no_bottom_ff_stroke_e4 = 0x7f0800a6;
    public static final int bg_round_rectangle_no_top_ff_stroke_e4 = 0x7f0800a7;
    public static final int bg_round_rectangle_stroke_3399ff = 0x7f0800a8;
    public static final int bg_round_rectangle_stroke_e4e4e4 = 0x7f0800a9;
    public static final int bg_sc_edit_text_preview = 0x7f0800aa;
    public static final int bg_vertical_line_ff = 0x7f0800ab;
    public static final int bg_wx_login = 0x7f0800ac;
    /**
     * The checked, unchecked and transition entries for checkbox and radio occupy eight
     * consecutive IDs, 0xad to 0xb4. Each transition entry sits right after the static state its
     * name begins with, so the neighbors of an entry depend on its name alone.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800ad;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ae;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800af;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b0;
    public static final int btn_radio_off_mtrl = 0x7f0800b1;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b2;
    public static final int btn_radio_on_mtrl = 0x7f0800b3;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b4;
    /**
     * The spelling backgroud is part of the field name. Code has to use it exactly as written,
     * because any other spelling fails to compile rather than falling back to a default.
     */
    public static final int button_group_tab_left_backgroud_current = 0x7f0800b5;
    public static final int button_group_tab_parent_background = 0x7f0800b6;
    public static final int button_group_tab_parent_background_current = 0x7f0800b7;
    public static final int button_group_tab_right_background_current = 0x7f0800b8;
    public static final int calendar_picker_dialog_container_bg = 0x7f0800b9;
    public static final int checkbox_checked = 0x7f0800ba;
    public static final int checkbox_unchecked = 0x7f0800bb;
    public static final int circle_radio_checked = 0x7f0800bc;
    public static final int circle_radio_unchecked = 0x7f0800bd;
    public static final int clock_area = 0x7f0800be;
    /**
     * Each clock style has a focused and an unfocused entry, ordered focused first because of the
     * letters. So style1 maps to 0x7f0800bf and 0x7f0800c0, and style2 to 0x7f0800c1 and
     * 0x7f0800c2. A focus flag can be mapped with a two-way choice per style, but not with one
     * shared offset.
     */
    public static final int clock_style1_focused = 0x7f0800bf;
    public static final int clock_style1_unfocused = 0x7f0800c0;
    public static final int clock_style2_focused = 0x7f0800c1;
    public static final int clock_style2_unfocused = 0x7f0800c2;
    public static final int colorful_doc = 0x7f0800c3;
    public static final int common_loading_white = 0x7f0800c4;
    public static final int custom_area = 0x7f0800c5;
    public static final int delete_program_title_bg = 0x7f0800c6;
    public static final int delete_program_title_bg1 = 0x7f0800c7;
    public static final int design_bottom_navigation_item_background = 0x7f0800c8;
    public static final int design_fab_background = 0x7f0800c9;
    public static final int design_ic_visibility = 0x7f0800ca;
    public static final int design_ic_visibility_off = 0x7f0800cb;
    public static final int design_password_eye = 0x7f0800cc;
    public static final int design_snackbar_background = 0x7f0800cd;
    public static final int device_deactive = 0x7f0800ce;
    public static final int dialog_loading = 0x7f0800cf;
    public static final int dialog_loading_img = 0x7f0800d0;
    public static final int drag_down_arrow = 0x7f0800d1;
    public static final int drag_left_arrow = 0x7f0800d2;
    public static final int drag_right_arrow = 0x7f0800d3;
    public static final int drag_up_arrow = 0x7f0800d4;
    public static final int editor_cancel = 0x7f0800d5;
    public static final int editor_ok = 0x7f0800d6;
    public static final int editor_select_all = 0x7f0800d7;
    public static final int empty_photo = 0x7f0800d8;
    /**
     * These suffixes are single digits, so character order matches numeric order, and type n sits
     * at fc_dazzling_type0 + n. Checking with n = 7: 0x7f0800d9 + 7 = 0x7f0800e0, which is the
     * value of fc_dazzling_type7. Adding an eighth numbered entry would put type10 right after
     * type1 and break this arithmetic.
     */
    public static final int fc_dazzling_type0 = 0x7f0800d9;
    public static final int fc_dazzling_type1 = 0x7f0800da;
    public static final int fc_dazzling_type2 = 0x7f0800db;
    public static final int fc_dazzling_type3 = 0x7f0800dc;
    public static final int fc_dazzling_type4 = 0x7f0800dd;
    public static final int fc_dazzling_type5 = 0x7f0800de;
    public static final int fc_dazzling_type6 = 0x7f0800df;
    public static final int fc_dazzling_type7 = 0x7f0800e0;
    public static final int feedback_center_bg_btn_normal = 0x7f0800e1;
    public static final int feedback_center_bg_et_normal = 0x7f0800e2;
    public static final int feedback_center_bg_fl_normal = 0x7f0800e3;
    public static final int font_align_bottom = 0x7f0800e4;
    public static final int font_align_center = 0x7f0800e5;
    public static final int font_align_left = 0x7f0800e6;
    public static final int font_align_middle = 0x7f0800e7;
    public static final int font_align_right = 0x7f0800e8;
    public static final int font_align_top = 0x7f0800e9;
    public static final int font_arrow = 0x7f0800ea;
    public static final int font_auto_selected = 0x7f0800eb;
    public static final int font_auto_unselected = 0x7f0800ec;
    public static final int font_bg_repeat = 0x7f0800ed;
    public static final int font_bold = 0x7f0800ee;
    public static final int font_download_dialog_container_bg = 0x7f0800ef;
    public static final int font_download_iv_normal = 0x7f0800f0;
    public static final int font_download_iv_normal_2 = 0x7f0800f1;
    public static final int font_italic = 0x7f0800f2;
    public static final int font_justify_center = 0x7f0800f3;
    public static final int font_justify_right = 0x7f0800f4;
    public static final int font_size_selected = 0x7f0800f5;
    public static final int font_size_unselected = 0x7f0800f6;
    public static final int font_under_line = 0x7f0800f7;
    /**
     * The ordinal words sort alphabetically (eigth, fifth, first, forth, ninth, second, seventh,
     * sixth, third), so the IDs do not follow the ordinals. first is 0x7f0800fa and second is
     * 0x7f0800fd. Position n in a layout must therefore be matched to its field by name, for
     * example through an array written out in order.
     */
    public static final int four_area_eigth = 0x7f0800f8;
    public static final int four_area_fifth = 0x7f0800f9;
    public static final int four_area_first = 0x7f0800fa;
    public static final int four_area_forth = 0x7f0800fb;
    public static final int four_area_ninth = 0x7f0800fc;
    public static final int four_area_second = 0x7f0800fd;
    public static final int four_area_seventh = 0x7f0800fe;
    public static final int four_area_sixth = 0x7f0800ff;
    public static final int four_area_third = 0x7f080100;
    /**
     * With two-digit suffixes present, style1 is followed by style10 through style19, and only
     * then by style2. So style1 is 0x7f080102, style10 is 0x7f080103 and style2 is 0x7f08010d.
     * Computing gif_bg_style0 + n gives the right entry only for n = 0 and n = 1, and n = 2 would
     * land on style10.
     */
    public static final int gif_bg_style0 = 0x7f080101;
    public static final int gif_bg_style1 = 0x7f080102;
    public static final int gif_bg_style10 = 0x7f080103;
    public static final int gif_bg_style11 = 0x7f080104;
    public static final int gif_bg_style12 = 0x7f080105;
    public static final int gif_bg_style13 = 0x7f080106;
    public static final int gif_bg_style14 = 0x7f080107;
    public static final int gif_bg_style15 = 0x7f080108;
    public static final int gif_bg_style16 = 0x7f080109;
    public static final int gif_bg_style17 = 0x7f08010a;
    public static final int gif_bg_style18 = 0x7f08010b;
    public static final int gif_bg_style19 = 0x7f08010c;
    public static final int gif_bg_style2 = 0x7f08010d;
    public static final int gif_bg_style20 = 0x7f08010e;
    public static final int gif_bg_style21 = 0x7f08010f;
    public static final int gif_bg_style22 = 0x7f080110;
    public static final int gif_bg_style23 = 0x7f080111;
    public static final int gif_bg_style24 = 0x7f080112;
    public static final int gif_bg_style25 = 0x7f080113;
    public static final int gif_bg_style26 = 0x7f080114;
    public static final int gif_bg_style27 = 0x7f080115;
    public static final int gif_bg_style28 = 0x7f080116;
    public static final int gif_bg_style29 = 0x7f080117;
    public static final int gif_bg_style3 = 0x7f080118;
    public static final int gif_bg_style30 = 0x7f080119;
    public static final int gif_bg_style31 = 0x7f08011a;
    public static final int gif_bg_style32 = 0x7f08011b;
    public static final int gif_bg_style33 = 0x7f08011c;
    public static final int gif_bg_style34 = 0x7f08011d;
    public static final int gif_bg_style35 = 0x7f08011e;
    public static final int gif_bg_style4 = 0x7f08011f;
    public static final int gif_bg_style5 = 0x7f080120;
    public static final int gif_bg_style6 = 0x7f080121;
    public static final int gif_bg_style7 = 0x7f080122;
    public static final int gif_bg_style8 = 0x7f080123;
    public static final int gif_bg_style9 = 0x7f080124;
    /**
     * The seven color entries fill 0x125 to 0x12b in alphabetical order of the color word. An
     * index chosen elsewhere therefore cannot be added to gif_color_blue unless that index uses
     * this same alphabetical order.
     */
    public static final int gif_color_blue = 0x7f080125;
    public static final int gif_color_cyan = 0x7f080126;
    public static final int gif_color_green = 0x7f080127;
    public static final int gif_color_purple = 0x7f080128;
    public static final int gif_color_red = 0x7f080129;
    public static final int gif_color_white = 0x7f08012a;
    public static final int gif_color_yellow = 0x7f08012b;
    public static final int green_selected = 0x7f08012c;
    public static final int hardware_settings_btn_normal = 0x7f08012d;
    public static final int hd_switch_polarity_tv_selected = 0x7f08012e;
    public static final int header_bg = 0x7f08012f;
    public static final int home_area_exchange_position_img_bg = 0x7f080130;
    public static final int home_area_exchange_position_img_normal = 0x7f080131;
    public static final int home_bottom_device_container_bg = 0x7f080132;
    public static final int home_bottom_search_device_btn_normal = 0x7f080133;
    public static final int home_bottom_send_program_btn_normal = 0x7f080134;
    public static final int home_program_menu_iv_normal = 0x7f080135;
    public static final int huawei_modify_wifi = 0x7f080136;
    public static final int huawei_modify_wifi_en = 0x7f080137;
    /**
     * These two entries sit in the middle of the series, at 0x138 and 0x139, between the other
     * names. Their values carry no special position or range; only their names set them apart.
     */
    public static final int ic_launcher_background = 0x7f080138;
    public static final int ic_launcher_foreground = 0x7f080139;
    public static final int ic_mtrl_checked_circle = 0x7f08013a;
    public static final int ic_mtrl_chip_checked_black = 0x7f08013b;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08013c;
    public static final int ic_mtrl_chip_close_circle = 0x7f08013d;
    public static final int image_area = 0x7f08013e;
    public static final int image_fragment_add_image_img_normal = 0x7f08013f;
    public static final int image_type_circle = 0x7f080140;
    public static final int image_type_line = 0x7f080141;
    public static final int image_type_prismatic = 0x7f080142;
    public static final int image_type_random = 0x7f080143;
    public static final int image_type_rectangle = 0x7f080144;
    public static final int image_type_slash = 0x7f080145;
    public static final int image_type_triangle = 0x7f080146;
    public static final int language_settings_item_img_selected = 0x7f080147;
    public static final int language_settings_item_img_unselected = 0x7f080148;
    public static final int left_to_right = 0x7f080149;
    public static final int material_ic_calendar_black_24dp = 0x7f08014a;
    public static final int material_ic_clear_black_24dp = 0x7f08014b;
    public static final int material_ic_edit_black_24dp = 0x7f08014c;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08014d;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08014e;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08014f;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080150;
    public static final int mcv_action_next = 0x7f080151;
    public static final int mcv_action_previous = 0x7f080152;
    public static final int menu_background_selected = 0x7f080153;
    public static final int menu_background_unselected = 0x7f080154;
    public static final int menu_border_selected = 0x7f080155;
    public static final int menu_border_unselected = 0x7f080156;
    public static final int menu_font_selected = 0x7f080157;
    public static final int menu_font_unselected = 0x7f080158;
    public static final int menu_more_selected = 0x7f080159;
    public static final int menu_more_unselected = 0x7f08015a;
    public static final int menu_setting_attribute_selected = 0x7f08015b;
    public static final int menu_setting_attribute_unselected = 0x7f08015c;
    public static final int model_selection_left = 0x7f08015d;
    public static final int mtrl_dialog_background = 0x7f08015e;
    public static final int mtrl_dropdown_arrow = 0x7f08015f;
    public static final int mtrl_ic_arrow_drop_down = 0x7f080160;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080161;
    public static final int mtrl_ic_cancel = 0x7f080162;
    public static final int mtrl_ic_error = 0x7f080163;
    public static final int mtrl_popupmenu_background = 0x7f080164;
    public static final int mtrl_popupmenu_background_dark = 0x7f080165;
    public static final int mtrl_tabs_default_indicator = 0x7f080166;
    public static final int navigation_empty_icon = 0x7f080167;
    /**
     * The same text ordering as gif_bg_style applies here. neon_background1 is 0x7f080169,
     * neon_background10 through neon_background19 follow it, and neon_background2 is 0x7f080174.
     * To turn an index 0 to 19 into an ID, map each number to its field explicitly rather than
     * adding it to neon_background0.
     */
    public static final int neon_background0 = 0x7f080168;
    public static final int neon_background1 = 0x7f080169;
    public static final int neon_background10 = 0x7f08016a;
    public static final int neon_background11 = 0x7f08016b;
    public static final int neon_background12 = 0x7f08016c;
    public static final int neon_background13 = 0x7f08016d;
    public static final int neon_background14 = 0x7f08016e;
    public static final int neon_background15 = 0x7f08016f;
    public static final int neon_background16 = 0x7f080170;
    public static final int neon_background17 = 0x7f080171;
    public static final int neon_background18 = 0x7f080172;
    public static final int neon_background19 = 0x7f080173;
    public static final int neon_background2 = 0x7f080174;
    public static final int neon_background3 = 0x7f080175;
    public static final int neon_background4 = 0x7f080176;
    public static final int neon_background5 = 0x7f080177;
    public static final int neon_background6 = 0x7f080178;
    public static final int neon_background7 = 0x7f080179;
    public static final int neon_background8 = 0x7f08017a;
    public static final int neon_background9 = 0x7f08017b;
    public static final int notice_dot = 0x7f08017c;
    /**
     * Twelve notification and notify entries fill 0x17d to 0x188 in a row. Despite their shared
     * prefixes, their positions hold only by name order, so inserting a new name here would shift
     * the values of every later field as well.
     */
    public static final int notification_action_background = 0x7f08017d;
    public static final int notification_bg = 0x7f08017e;
    public static final int notification_bg_low = 0x7f08017f;
    public static final int notification_bg_low_normal = 0x7f080180;
    public static final int notification_bg_low_pressed = 0x7f080181;
    public static final int notification_bg_normal = 0x7f080182;
    public static final int notification_bg_normal_pressed = 0x7f080183;
    public static final int notification_icon_background = 0x7f080184;
    public static final int notification_template_icon_bg = 0x7f080185;
    public static final int notification_template_icon_low_bg = 0x7f080186;
    public static final int notification_tile_bg = 0x7f080187;
    public static final int notify_panel_notification_icon_bg = 0x7f080188;
    /**
     * Despite the null_ prefix, null_font and null_program are ordinary nonzero IDs, 0x7f080189
     * and 0x7f08018a. No field in this class equals 0, so a 0 that a caller receives never names
     * any entry here.
     */
    public static final int null_font = 0x7f080189;
    public static final int null_program = 0x7f08018a;
    public static final int oppo_modify_wifi = 0x7f08018b;
    public static final int oppo_modify_wifi_en = 0x7f08018c;
    public static final int oval_bg_0099ff = 0x7f08018d;
    public static final int oval_bg_cccccc = 0x7f08018e;
    public static final int oval_bg_cccccc_stroke_cccccc = 0x7f08018f;
    public static final int oval_bg_f4f4c4 = 0x7f080190;
    public static final int oval_bg_ffffff_stroke_cccccc = 0x7f080191;
    public static final int partition_area = 0x7f080192;
    public static final int program_list_bottom_container_ll_bg_normal = 0x7f080193;
    public static final int program_list_delete = 0x7f080194;
    public static final int program_list_item_dashed = 0x7f080195;
    public static final int program_list_item_icon = 0x7f080196;
    public static final int progressbar = 0x7f080197;
    public static final int prohibit = 0x7f080198;
    public static final int prohibit_large = 0x7f080199;
    public static final int radio_checked = 0x7f08019a;
    public static final int radio_checked_blue = 0x7f08019b;
    public static final int refresh_white = 0x7f08019c;
    public static final int remote_back = 0x7f08019d;
    public static final int remote_count_add = 0x7f08019e;
    public static final int remote_count_subtract = 0x7f08019f;
    public static final int samsung_modify_wifi = 0x7f0801a0;
    public static final int samsung_modify_wifi_en = 0x7f0801a1;
    /**
     * The suffixes 0 to 15 follow text order. type1 is 0x7f0801a3, type10 to type15 take 0x1a4 to
     * 0x1a9, type2 is 0x7f0801aa, and type9 ends the family at 0x7f0801b1. A numeric type
     * therefore has to be mapped to its field one by one.
     */
    public static final int sc_colorful_type0 = 0x7f0801a2;
    public static final int sc_colorful_type1 = 0x7f0801a3;
    public static final int sc_colorful_type10 = 0x7f0801a4;
    public static final int sc_colorful_type11 = 0x7f0801a5;
    public static final int sc_colorful_type12 = 0x7f0801a6;
    public static final int sc_colorful_type13 = 0x7f0801a7;
    public static final int sc_colorful_type14 = 0x7f0801a8;
    public static final int sc_colorful_type15 = 0x7f0801a9;
    public static final int sc_colorful_type2 = 0x7f0801aa;
    public static final int sc_colorful_type3 = 0x7f0801ab;
    public static final int sc_colorful_type4 = 0x7f0801ac;
    public static final int sc_colorful_type5 = 0x7f0801ad;
    public static final int sc_colorful_type6 = 0x7f0801ae;
    public static final int sc_colorful_type7 = 0x7f0801af;
    public static final int sc_colorful_type8 = 0x7f0801b0;
    public static final int sc_colorful_type9 = 0x7f0801b1;
    public static final int sc_text_font_auto_selected = 0x7f0801b2;
    public static final int sc_text_font_type_selected = 0x7f0801b3;
    public static final int sc_widget_delete = 0x7f0801b4;
    public static final int screen_outside_border = 0x7f0801b5;
    public static final int screen_pwd_item_selector = 0x7f0801b6;
    public static final int select_circle_radio_btn = 0x7f0801b7;
    public static final int setting = 0x7f0801b8;
    public static final int settings_bottom_ll_bg = 0x7f0801b9;
    public static final int settings_edit_bg = 0x7f0801ba;
    public static final int settings_solid_arrow = 0x7f0801bb;
    public static final int settings_top_bottom_ll_bg = 0x7f0801bc;
    public static final int shape_bg = 0x7f0801bd;
    public static final int shape_circle_black_alpha20 = 0x7f0801be;
    public static final int shape_circle_e17a38 = 0x7f0801bf;
    public static final int shape_device_list_item_bg = 0x7f0801c0;
    public static final int shape_rect_stroke_666_solid_fff = 0x7f0801c1;
    public static final int shape_rect_white_border_with_corner = 0x7f0801c2;
    public static final int shape_rect_with_corner_solid_339900 = 0x7f0801c3;
    public static final int shape_rect_with_corner_solid_3399ff = 0x7f0801c4;
    public static final int shape_rect_with_corner_stroke_d7 = 0x7f0801c5;
    public static final int shape_round_border_3399ff = 0x7f0801c6;
    public static final int shape_round_rect_corner_25_solid_3399ff = 0x7f0801c7;
    public static final int shape_round_rect_corner_25_solid_d7d7d7 = 0x7f0801c8;
    public static final int shared_qr_code = 0x7f0801c9;
    public static final int single_context_menu_bg = 0x7f0801ca;
    public static final int single_context_menu_bg_white = 0x7f0801cb;
    public static final int single_context_menu_left_bg_for_image = 0x7f0801cc;
    public static final int single_context_menu_right_bg = 0x7f0801cd;
    public static final int single_p_bg = 0x7f0801ce;
    public static final int single_screen_bg_repeat = 0x7f0801cf;
    public static final int switch_off_bg = 0x7f0801d0;
    public static final int switch_on_bg = 0x7f0801d1;
    public static final int switch_trigger = 0x7f0801d2;
    public static final int sync = 0x7f0801d3;
    public static final int temp_humidity_area = 0x7f0801d4;
    public static final int temp_humidity_type_img = 0x7f0801d5;
    public static final int temperature_type_img = 0x7f0801d6;
    public static final int test_custom_background = 0x7f0801d7;
    public static final int text_area = 0x7f0801d8;
    public static final int text_edit_cancel = 0x7f0801d9;
    public static final int text_edit_confirm = 0x7f0801da;
    /**
     * As with four_area_*, the ordinal words sort alphabetically: fifth 0x1db, first 0x1dc, forth
     * 0x1dd, second 0x1de, sixth 0x1df, third 0x1e0. first and second differ by 2 while second and
     * third differ by 2 as well, so an ordinal cannot be derived from an offset.
     */
    public static final int three_area_fifth = 0x7f0801db;
    public static final int three_area_first = 0x7f0801dc;
    public static final int three_area_forth = 0x7f0801dd;
    public static final int three_area_second = 0x7f0801de;
    public static final int three_area_sixth = 0x7f0801df;
    public static final int three_area_third = 0x7f0801e0;
    /**
     * timer_area and timing_area are separate entries one ID apart, 0x1e1 and 0x1e2. A slip
     * between the two still compiles and loads a real drawable, so only the displayed image
     * reveals it.
     */
    public static final int timer_area = 0x7f0801e1;
    public static final int timing_area = 0x7f0801e2;
    public static final int title_bg = 0x7f0801e3;
    public static final int title_left_arrow = 0x7f0801e4;
    public static final int title_right_round_rect = 0x7f0801e5;
    public static final int tooltip_frame_dark = 0x7f0801e6;
    public static final int tooltip_frame_light = 0x7f0801e7;
    public static final int top_to_bottom = 0x7f0801e8;
    public static final int vivo_modify_wifi = 0x7f0801e9;
    public static final int vivo_modify_wifi_en = 0x7f0801ea;
    public static final int welcome = 0x7f0801eb;
    public static final int wifi_blue = 0x7f0801ec;
    /**
     * The levels are single digits and sort in numeric order, so level n is wifi_level0 + n for n
     * from 0 to 4. Checking n = 3: 0x7f0801ed + 3 = 0x7f0801f0, which is the value of wifi_level3.
     * An n outside 0 to 4 yields a neighboring entry such as wifi_blue or wifi_loading, not an
     * error.
     */
    public static final int wifi_level0 = 0x7f0801ed;
    public static final int wifi_level1 = 0x7f0801ee;
    public static final int wifi_level2 = 0x7f0801ef;
    public static final int wifi_level3 = 0x7f0801f0;
    public static final int wifi_level4 = 0x7f0801f1;
    public static final int wifi_loading = 0x7f0801f2;
    /**
     * The active, bg and normal entries are ordered by those words, giving 0x1f3, 0x1f4 and 0x1f5.
     * The two button states are not adjacent, so state handling needs both names.
     */
    public static final int wifi_settings_confirm_btn_active = 0x7f0801f3;
    public static final int wifi_settings_confirm_btn_bg = 0x7f0801f4;
    public static final int wifi_settings_confirm_btn_normal = 0x7f0801f5;
    public static final int wifi_white_big = 0x7f0801f6;
    public static final int xiaomi_modify_wifi = 0x7f0801f7;
    /**
     * This is the highest value in the class, 0x7f0801f8, entry 0x1f8 = 504. Counting from entry 7
     * on the first field gives 504 - 7 + 1 = 498 constants, which equals the number of fields,
     * confirming the series has no gaps or repeats.
     */
    public static final int xiaomi_modify_wifi_en = 0x7f0801f8;

    /**
     * Being private and empty, it stops code outside this class from calling new and creates no
     * state. Every member is static anyway, so the fields stay reachable through the class name
     * without an instance.
     */
    private R$drawable() {
    }
}
