/*
 * Maps each string name to a fixed int identifier, held as public static final int fields of a
 * final class whose only constructor is private. Every value shares the upper half 0x7f0f. The
 * lower half steps from 0x0000 at Circular_expansion to 0x03e8 at zoom_out as the names advance in
 * character-code order, so capitals sort before lowercase and digits before the underscore.
 * Callers read a field by name, and because each one is a constant expression its number is copied
 * into the calling class when that class is compiled. There are no methods, no mutable state and
 * no required call order.
 */
package cn.fenvinor.hdscapp;

/**
 * Declared final so no subclass can add entries or hide these names with its own static fields,
 * and paired with the private constructor at the bottom so the type serves only as a namespace for
 * constants. The dollar sign is an ordinary identifier character in Java, so callers write
 * R$string as the type and R$string.field for each entry.
 */
public final class R$string {
  /**
   * Lowest value in the table: 0x7f0f0000 is 127 × 16777216 + 15 × 65536 = 2131689472 in decimal.
   * The top byte 0x7f is below 0x80, so the sign bit is clear and every value here is a positive
   * int, with no sign surprises when values are compared, stored or shifted.
   */
  public static final int Circular_expansion = 0x7f0f0000;
  
  /**
   * Cover_down through Cover_up hold four consecutive values, 0x0001 to 0x0004, in the order down,
   * left, right, up. That order comes from the letters d < l < r < u, not from any geometric
   * sequence, so adding 1 to one direction's identifier does not lead to a neighbouring direction.
   */
  public static final int Cover_down = 0x7f0f0001;
  
  public static final int Cover_left = 0x7f0f0002;
  
  public static final int Cover_right = 0x7f0f0003;
  
  public static final int Cover_up = 0x7f0f0004;
  
  public static final int Cross_line = 0x7f0f0005;
  
  public static final int Curve_transformation = 0x7f0f0006;
  
  public static final int Diamond_expansion = 0x7f0f0007;
  
  /**
   * The same alphabetical direction order repeats here at 0x0008 to 0x000b, and again for
   * roll_down through roll_up at 0x02cf to 0x02d2. The three groups are separated by unrelated
   * names, so no fixed offset links them, and a mapping from one group to another has to be
   * written out name by name.
   */
  public static final int Move_down = 0x7f0f0008;
  
  public static final int Move_left = 0x7f0f0009;
  
  public static final int Move_right = 0x7f0f000a;
  
  public static final int Move_up = 0x7f0f000b;
  
  /**
   * A field may share its simple name with a library class such as java.util.Random. Qualified as
   * R$string.Random it is always this int, and the qualified form keeps the two apart where both
   * names are in scope.
   */
  public static final int Random = 0x7f0f000c;
  
  public static final int Solid_color = 0x7f0f000d;
  
  /**
   * Java keywords are all lowercase and identifiers are case-sensitive, so Static is a legal field
   * name distinct from the modifier static. It holds 0x000e, the last of the capitalised names,
   * and the next value, 0x000f, goes to the first name that begins with a lowercase letter.
   */
  public static final int Static = 0x7f0f000e;
  
  /**
   * This is the first lowercase entry. It follows Static instead of sitting among the S names
   * because ordering compares raw character codes: 'S' is 0x53 and 'a' is 0x61. As a result the
   * fifteen capitalised names at 0x0000 to 0x000e all come before any lowercase one.
   */
  public static final int a_is_bright_b_extinguished = 0x7f0f000f;
  
  /**
   * a_is_ precedes a_than_ because 'i' comes before 't'. The matching b_ pair further down, at
   * 0x004c and 0x004d, keeps the same inner order, but the two pairs sit 0x003d (61) apart, so
   * neither pair's values can be derived from the other's.
   */
  public static final int a_than_b_light = 0x7f0f0010;
  
  /**
   * The abc_ names begin directly after a_than_b_light because the underscore (0x5f) sorts before
   * the letter b (0x62). From here the block runs unbroken to abc_toolbar_collapse_description at
   * 0x002b, which makes 27 values in all.
   */
  public static final int abc_action_bar_home_description = 0x7f0f0011;
  
  public static final int abc_action_bar_up_description = 0x7f0f0012;
  
  public static final int abc_action_menu_overflow_description = 0x7f0f0013;
  
  public static final int abc_action_mode_done = 0x7f0f0014;
  
  public static final int abc_activity_chooser_view_see_all = 0x7f0f0015;
  
  public static final int abc_activitychooserview_choose_application = 0x7f0f0016;
  
  public static final int abc_capital_off = 0x7f0f0017;
  
  public static final int abc_capital_on = 0x7f0f0018;
  
  public static final int abc_menu_alt_shortcut_label = 0x7f0f0019;
  
  public static final int abc_menu_ctrl_shortcut_label = 0x7f0f001a;
  
  public static final int abc_menu_delete_shortcut_label = 0x7f0f001b;
  
  public static final int abc_menu_enter_shortcut_label = 0x7f0f001c;
  
  public static final int abc_menu_function_shortcut_label = 0x7f0f001d;
  
  public static final int abc_menu_meta_shortcut_label = 0x7f0f001e;
  
  public static final int abc_menu_shift_shortcut_label = 0x7f0f001f;
  
  public static final int abc_menu_space_shortcut_label = 0x7f0f0020;
  
  public static final int abc_menu_sym_shortcut_label = 0x7f0f0021;
  
  public static final int abc_prepend_shortcut_label = 0x7f0f0022;
  
  public static final int abc_search_hint = 0x7f0f0023;
  
  public static final int abc_searchview_description_clear = 0x7f0f0024;
  
  public static final int abc_searchview_description_query = 0x7f0f0025;
  
  public static final int abc_searchview_description_search = 0x7f0f0026;
  
  public static final int abc_searchview_description_submit = 0x7f0f0027;
  
  public static final int abc_searchview_description_voice = 0x7f0f0028;
  
  public static final int abc_shareactionprovider_share_with = 0x7f0f0029;
  
  public static final int abc_shareactionprovider_share_with_application = 0x7f0f002a;
  
  public static final int abc_toolbar_collapse_description = 0x7f0f002b;
  
  /**
   * 'o' sorts after 'c', so about_us lands immediately after the abc_ block at 0x002c. Under this
   * one-step numbering, any name added between them in sort order would push about_us and every
   * later identifier up by one.
   */
  public static final int about_us = 0x7f0f002c;
  
  public static final int account = 0x7f0f002d;
  
  public static final int add_or_modify_wifi_configuration_failed = 0x7f0f002e;
  
  public static final int add_program = 0x7f0f002f;
  
  public static final int add_typeface = 0x7f0f0030;
  
  public static final int advanced_settings = 0x7f0f0031;
  
  public static final int after_glow = 0x7f0f0032;
  
  public static final int agree = 0x7f0f0033;
  
  public static final int agree_and_continue = 0x7f0f0034;
  
  public static final int align_type = 0x7f0f0035;
  
  public static final int align_type_center = 0x7f0f0036;
  
  public static final int align_type_left = 0x7f0f0037;
  
  public static final int align_type_right = 0x7f0f0038;
  
  public static final int all_resource_download = 0x7f0f0039;
  
  public static final int animation_effects = 0x7f0f003a;
  
  public static final int animation_effects_unite_switch = 0x7f0f003b;
  
  public static final int animation_text = 0x7f0f003c;
  
  public static final int animation_text_add = 0x7f0f003d;
  
  public static final int anticlockwise_cover = 0x7f0f003e;
  
  /**
   * app_name has index 0x003f, which is 63, so its full value is 2131689472 + 63 = 2131689535.
   * Because the field is a compile-time constant, a class that read it is compiled with 2131689535
   * written directly into its own code. If this number changes, such a class keeps using the old
   * one until it is recompiled as well.
   */
  public static final int app_name = 0x7f0f003f;
  
  public static final int app_version = 0x7f0f0040;
  
  public static final int appbar_scrolling_view_behavior = 0x7f0f0041;
  
  public static final int appoint_date_play = 0x7f0f0042;
  
  public static final int appoint_duration_play = 0x7f0f0043;
  
  public static final int appoint_time_play = 0x7f0f0044;
  
  public static final int appoint_week_play = 0x7f0f0045;
  
  public static final int areas_manager = 0x7f0f0046;
  
  public static final int at_least_has_a_program = 0x7f0f0047;
  
  public static final int auto = 0x7f0f0048;
  
  public static final int auto_recognition = 0x7f0f0049;
  
  public static final int auto_scan_stop_msg = 0x7f0f004a;
  
  public static final int auto_scan_success = 0x7f0f004b;
  
  public static final int b_is_bright_a_extinguished = 0x7f0f004c;
  
  public static final int b_than_a_light = 0x7f0f004d;
  
  public static final int back = 0x7f0f004e;
  
  public static final int background_image_download = 0x7f0f004f;
  
  public static final int background_setting = 0x7f0f0050;
  
  public static final int background_setting_title = 0x7f0f0051;
  
  public static final int backing_up_data = 0x7f0f0052;
  
  public static final int balanced = 0x7f0f0053;
  
  /**
   * The suffixes height, pixel and width sort as h < p < w, which gives 0x0054, 0x0055 and 0x0056.
   * The order follows spelling, not any ranking of the three limits.
   */
  public static final int beyond_device_max_height = 0x7f0f0054;
  
  public static final int beyond_device_max_pixel = 0x7f0f0055;
  
  public static final int beyond_device_max_width = 0x7f0f0056;
  
  public static final int blanking_setting = 0x7f0f0057;
  
  public static final int blanking_time = 0x7f0f0058;
  
  public static final int border = 0x7f0f0059;
  
  public static final int border_setting_title = 0x7f0f005a;
  
  public static final int bottom_sheet_behavior = 0x7f0f005b;
  
  public static final int breath = 0x7f0f005c;
  
  public static final int bright_lines_by_load_judgment = 0x7f0f005d;
  
  public static final int bright_lines_by_scan_judgment = 0x7f0f005e;
  
  public static final int brightness_priority = 0x7f0f005f;
  
  public static final int brightness_value = 0x7f0f0060;
  
  public static final int button_cancel_ok = 0x7f0f0061;
  
  public static final int button_count_down = 0x7f0f0062;
  
  public static final int button_count_up = 0x7f0f0063;
  
  public static final int button_setting = 0x7f0f0064;
  
  public static final int calendar = 0x7f0f0065;
  
  public static final int can_not_found_video_file = 0x7f0f0066;
  
  public static final int cancel = 0x7f0f0067;
  
  public static final int canvas_rotation = 0x7f0f0068;
  
  public static final int card_data_parsing_fail = 0x7f0f0069;
  
  public static final int cell_plate_width = 0x7f0f006a;
  
  public static final int center_correction = 0x7f0f006b;
  
  public static final int change_position = 0x7f0f006c;
  
  public static final int change_state_by_actual_situation = 0x7f0f006d;
  
  /**
   * channel_a through channel_d fill 0x006e to 0x0071 in letter order. The run is contiguous only
   * because no other name sorts between channel_a and channel_d, so each channel is best reached
   * by its own field rather than by arithmetic such as channel_a + 2.
   */
  public static final int channel_a = 0x7f0f006e;
  
  public static final int channel_b = 0x7f0f006f;
  
  public static final int channel_c = 0x7f0f0070;
  
  public static final int channel_d = 0x7f0f0071;
  
  public static final int character_counter_content_description = 0x7f0f0072;
  
  public static final int character_counter_overflowed_content_description = 0x7f0f0073;
  
  public static final int character_counter_pattern = 0x7f0f0074;
  
  public static final int check_network_exception = 0x7f0f0075;
  
  public static final int check_network_settings = 0x7f0f0076;
  
  public static final int check_not_install_wx = 0x7f0f0077;
  
  /**
   * These two names differ only by a trailing s, yet they are separate fields with separate
   * numbers, 0x0078 and 0x0079. A name that is a prefix of another sorts first, which is why
   * check_update comes before check_updates.
   */
  public static final int check_update = 0x7f0f0078;
  
  public static final int check_updates = 0x7f0f0079;
  
  public static final int chip_text = 0x7f0f007a;
  
  public static final int circular_num = 0x7f0f007b;
  
  public static final int circular_roman = 0x7f0f007c;
  
  public static final int classic_clock_style = 0x7f0f007d;
  
  public static final int clear_screen = 0x7f0f007e;
  
  public static final int clear_text_end_icon_content_description = 0x7f0f007f;
  
  public static final int click_to_find_device = 0x7f0f0080;
  
  public static final int click_to_update_from_server = 0x7f0f0081;
  
  public static final int clock = 0x7f0f0082;
  
  public static final int clock_area_add = 0x7f0f0083;
  
  public static final int clock_frequency = 0x7f0f0084;
  
  public static final int clock_frequency_mhz = 0x7f0f0085;
  
  public static final int clock_interval = 0x7f0f0086;
  
  public static final int clock_setting_use24 = 0x7f0f0087;
  
  public static final int clock_show_number = 0x7f0f0088;
  
  public static final int clock_style = 0x7f0f0089;
  
  public static final int clockwise_cover = 0x7f0f008a;
  
  public static final int close_middle = 0x7f0f008b;
  
  public static final int close_screen_success = 0x7f0f008c;
  
  public static final int close_up_down = 0x7f0f008d;
  
  public static final int cloud = 0x7f0f008e;
  
  public static final int color_channel_judgment = 0x7f0f008f;
  
  public static final int color_level = 0x7f0f0090;
  
  public static final int color_level_not_support = 0x7f0f0091;
  
  public static final int color_string = 0x7f0f0092;
  
  public static final int colorful = 0x7f0f0093;
  
  public static final int colorful_style = 0x7f0f0094;
  
  public static final int colorful_word = 0x7f0f0095;
  
  public static final int commit_fail = 0x7f0f0096;
  
  public static final int commit_success = 0x7f0f0097;
  
  /**
   * Names with embedded numbers sort by character, not by numeric value. P10 (0x0098) precedes P16
   * (0x0099) because '0' < '6', and both precede P5 (0x009a) because '1' < '5'. Listing these
   * three in numeric order therefore does not put their identifiers in ascending order.
   */
  public static final int common_extra_P10 = 0x7f0f0098;
  
  public static final int common_extra_P16 = 0x7f0f0099;
  
  public static final int common_extra_P5 = 0x7f0f009a;
  
  public static final int common_modules = 0x7f0f009b;
  
  public static final int common_scan = 0x7f0f009c;
  
  public static final int common_speed = 0x7f0f009d;
  
  public static final int common_version = 0x7f0f009e;
  
  public static final int completed = 0x7f0f009f;
  
  public static final int confirm = 0x7f0f00a0;
  
  public static final int confirm_delete = 0x7f0f00a1;
  
  public static final int confirm_modify = 0x7f0f00a2;
  
  public static final int confirm_password = 0x7f0f00a3;
  
  public static final int connect_internet_to_update_firmware_list = 0x7f0f00a4;
  
  public static final int connect_success_scan_device = 0x7f0f00a5;
  
  public static final int connect_wifi_timeout = 0x7f0f00a6;
  
  public static final int connect_wlan = 0x7f0f00a7;
  
  public static final int consumer_hotline = 0x7f0f00a8;
  
  public static final int continuous_left = 0x7f0f00a9;
  
  public static final int continuous_right = 0x7f0f00aa;
  
  public static final int continuous_up = 0x7f0f00ab;
  
  public static final int copy = 0x7f0f00ac;
  
  public static final int correct_time_success = 0x7f0f00ad;
  
  public static final int correcting_time = 0x7f0f00ae;
  
  public static final int could_not_add_border = 0x7f0f00af;
  
  public static final int count_area_add = 0x7f0f00b0;
  
  /**
   * count_down, count_range and count_up follow count_area_add at 0x00b1 to 0x00b3. d < r < u
   * decides the order, so range sits between the two directions purely by spelling.
   */
  public static final int count_down = 0x7f0f00b1;
  
  public static final int count_range = 0x7f0f00b2;
  
  public static final int count_up = 0x7f0f00b3;
  
  public static final int cross = 0x7f0f00b4;
  
  public static final int current_device_not_have_program = 0x7f0f00b5;
  
  public static final int current_firmware_not_support_program_read_back = 0x7f0f00b6;
  
  public static final int current_humidity = 0x7f0f00b7;
  
  public static final int current_not_have_wifi_pwd_record = 0x7f0f00b8;
  
  public static final int current_screen_not_support_add_more_area = 0x7f0f00b9;
  
  public static final int current_temprature = 0x7f0f00ba;
  
  public static final int current_version = 0x7f0f00bb;
  
  public static final int custom_area_add = 0x7f0f00bc;
  
  public static final int customize = 0x7f0f00bd;
  
  public static final int data_mirroring = 0x7f0f00be;
  
  public static final int data_polarity_judgment = 0x7f0f00bf;
  
  public static final int date = 0x7f0f00c0;
  
  public static final int date_week_change_position = 0x7f0f00c1;
  
  public static final int days = 0x7f0f00c2;
  
  public static final int decimal_places = 0x7f0f00c3;
  
  /**
   * The bare decode name takes 0x00c4 and its suffixed forms follow at 0x00c5 and 0x00c6. 138
   * precedes 5266 because the first characters compare as '1' before '5', whatever the length of
   * the numbers.
   */
  public static final int decode = 0x7f0f00c4;
  
  public static final int decode_138 = 0x7f0f00c5;
  
  public static final int decode_5266 = 0x7f0f00c6;
  
  public static final int default_default = 0x7f0f00c7;
  
  public static final int default_program_name = 0x7f0f00c8;
  
  public static final int delete_program = 0x7f0f00c9;
  
  public static final int delete_program_dialog_delete = 0x7f0f00ca;
  
  public static final int des_date = 0x7f0f00cb;
  
  public static final int des_time = 0x7f0f00cc;
  
  public static final int detail_operate_datetime = 0x7f0f00cd;
  
  public static final int detail_operate_luminance_setting = 0x7f0f00ce;
  
  public static final int detail_operate_switch_setting = 0x7f0f00cf;
  
  /**
   * A capital letter after the prefix pulls these two ahead of device_isNotOnline, because 'C'
   * (0x43) sorts before 'i' (0x69). Within the pair, Height precedes Width since 'H' < 'W', which
   * gives 0x00d0 and 0x00d1.
   */
  public static final int device_Create_Height = 0x7f0f00d0;
  
  public static final int device_Create_Width = 0x7f0f00d1;
  
  public static final int device_isNotOnline = 0x7f0f00d2;
  
  public static final int device_lock_contains_letter_number = 0x7f0f00d3;
  
  public static final int device_locked = 0x7f0f00d4;
  
  public static final int device_locked_unsupported_operate = 0x7f0f00d5;
  
  public static final int device_login_fail = 0x7f0f00d6;
  
  public static final int device_need_restore_flash_data = 0x7f0f00d7;
  
  public static final int device_not_support_animation_text = 0x7f0f00d8;
  
  public static final int device_not_support_read_back = 0x7f0f00d9;
  
  public static final int device_not_support_three_color = 0x7f0f00da;
  
  public static final int device_not_support_video = 0x7f0f00db;
  
  public static final int device_reboot_success = 0x7f0f00dc;
  
  public static final int device_wifi_pwd_too_simple_please_reset = 0x7f0f00dd;
  
  public static final int dialog_select_image = 0x7f0f00de;
  
  public static final int disagree = 0x7f0f00df;
  
  public static final int disagree_and_exit = 0x7f0f00e0;
  
  public static final int double_color = 0x7f0f00e1;
  
  public static final int double_line_show = 0x7f0f00e2;
  
  public static final int double_screen = 0x7f0f00e3;
  
  public static final int down = 0x7f0f00e4;
  
  /**
   * download (0x00e5) is followed by download_fail (0x00e6), download_image (0x00e7) and then
   * downloading (0x00e8). Both underscore names come before downloading because '_' (0x5f) sorts
   * below 'i' (0x69).
   */
  public static final int download = 0x7f0f00e5;
  
  public static final int download_fail = 0x7f0f00e6;
  
  public static final int download_image = 0x7f0f00e7;
  
  public static final int downloading = 0x7f0f00e8;
  
  public static final int dual_color = 0x7f0f00e9;
  
  public static final int effect_border_rotate = 0x7f0f00ea;
  
  public static final int effect_border_static = 0x7f0f00eb;
  
  public static final int effect_border_twinkle = 0x7f0f00ec;
  
  public static final int effect_clean_now = 0x7f0f00ed;
  
  public static final int effect_display = 0x7f0f00ee;
  
  public static final int effect_fade = 0x7f0f00ef;
  
  public static final int effect_fly_left = 0x7f0f00f0;
  
  public static final int effect_fly_right = 0x7f0f00f1;
  
  public static final int effect_not_clean = 0x7f0f00f2;
  
  public static final int effect_overlap_left_down = 0x7f0f00f3;
  
  public static final int effect_overlap_left_up = 0x7f0f00f4;
  
  public static final int effect_overlap_right_down = 0x7f0f00f5;
  
  public static final int effect_overlap_right_up = 0x7f0f00f6;
  
  public static final int effect_sine_wave = 0x7f0f00f7;
  
  /**
   * fast (0x00f8) precedes slow (0x00f9) by letter order. The identifiers therefore carry no speed
   * ranking, and comparing them with < says nothing about which effect is quicker.
   */
  public static final int effect_speed_fast = 0x7f0f00f8;
  
  public static final int effect_speed_slow = 0x7f0f00f9;
  
  public static final int effect_swing = 0x7f0f00fa;
  
  public static final int effect_translation_down_text_head_tail = 0x7f0f00fb;
  
  public static final int effect_verbatim_output = 0x7f0f00fc;
  
  public static final int effect_word_rotation = 0x7f0f00fd;
  
  public static final int effects = 0x7f0f00fe;
  
  public static final int effects_title = 0x7f0f00ff;
  
  public static final int emoticon_image_download = 0x7f0f0100;
  
  public static final int enable = 0x7f0f0101;
  
  public static final int enable_network_location = 0x7f0f0102;
  
  public static final int enter_app_direct = 0x7f0f0103;
  
  public static final int enter_system_wifi_setting = 0x7f0f0104;
  
  public static final int equalizer = 0x7f0f0105;
  
  /**
   * From here through error_UNSUPPORTED_COMMAND at 0x0114, the error_ names continue with an
   * uppercase letter after the prefix. They all sort ahead of error_cardNotMatch at 0x0115 because
   * every capital letter's code is lower than 'c'.
   */
  public static final int error_FileLenghtExceedMax = 0x7f0f0106;
  
  public static final int error_FileLengthNotEqual = 0x7f0f0107;
  
  public static final int error_FileNotFound = 0x7f0f0108;
  
  public static final int error_HEADER_LENGTH_ERROR = 0x7f0f0109;
  
  public static final int error_IDENTIFIER_ERROR = 0x7f0f010a;
  
  public static final int error_INVALID_MESSAGE = 0x7f0f010b;
  
  public static final int error_INVALID_REPLY = 0x7f0f010c;
  
  public static final int error_MISSING_HARDWARE_PARAMETER = 0x7f0f010d;
  
  public static final int error_MISSING_SCREEN_PARAMETER = 0x7f0f010e;
  
  public static final int error_SERIAL_NUMBER_ERROR = 0x7f0f010f;
  
  public static final int error_SOCKET_TIME_OUT = 0x7f0f0110;
  
  /**
   * This identifier is a string entry like its neighbours; its value, 0x7f0f0111, is fixed by
   * where the name sorts. Every field in this class carries the 0x7f top byte, so none of them
   * equals 0, and a variable still holding 0 cannot match any entry here.
   */
  public static final int error_SUCCESS = 0x7f0f0111;
  
  public static final int error_SYSTEM_BUSY = 0x7f0f0112;
  
  public static final int error_UNKNOWN = 0x7f0f0113;
  
  public static final int error_UNSUPPORTED_COMMAND = 0x7f0f0114;
  
  public static final int error_cardNotMatch = 0x7f0f0115;
  
  public static final int error_icon_content_description = 0x7f0f0116;
  
  public static final int error_incorrect_params = 0x7f0f0117;
  
  public static final int error_not_exist_image = 0x7f0f0118;
  
  public static final int error_picture_too_large = 0x7f0f0119;
  
  public static final int error_send_empty_program = 0x7f0f011a;
  
  public static final int error_text_too_large = 0x7f0f011b;
  
  public static final int exist = 0x7f0f011c;
  
  public static final int exposed_dropdown_menu_content_description = 0x7f0f011d;
  
  public static final int fab_transformation_scrim_behavior = 0x7f0f011e;
  
  public static final int fab_transformation_sheet_behavior = 0x7f0f011f;
  
  public static final int failed_word = 0x7f0f0120;
  
  public static final int fan_merge = 0x7f0f0121;
  
  public static final int fan_out = 0x7f0f0122;
  
  public static final int feedback_center_commit = 0x7f0f0123;
  
  public static final int feedback_center_problem_title = 0x7f0f0124;
  
  public static final int feedback_hint_content = 0x7f0f0125;
  
  public static final int feedback_phone = 0x7f0f0126;
  
  public static final int feedback_submit_failed_content = 0x7f0f0127;
  
  public static final int feedback_submit_failed_phone = 0x7f0f0128;
  
  public static final int feedback_submit_failed_title = 0x7f0f0129;
  
  public static final int file_name_can_not_be_empty = 0x7f0f012a;
  
  public static final int firmware_list_is_up_to_data = 0x7f0f012b;
  
  public static final int firmware_list_update_failed = 0x7f0f012c;
  
  public static final int firmware_list_update_success = 0x7f0f012d;
  
  public static final int firmware_manage = 0x7f0f012e;
  
  public static final int firmware_not_support = 0x7f0f012f;
  
  public static final int firmware_upgrade_success_please_reboot_device = 0x7f0f0130;
  
  public static final int flicker = 0x7f0f0131;
  
  /**
   * follow_system (0x0132) and following_system (0x0133) are distinct entries with distinct
   * values. The underscore form comes first because '_' (0x5f) sorts below 'i' (0x69).
   */
  public static final int follow_system = 0x7f0f0132;
  
  public static final int following_system = 0x7f0f0133;
  
  /**
   * font_size (0x0134) and fontsize (0x0135) are separate fields and cannot stand in for each
   * other. The underscore again sorts below the letter s, which fixes their order.
   */
  public static final int font_size = 0x7f0f0134;
  
  public static final int fontsize = 0x7f0f0135;
  
  public static final int forget_device_wifi_password = 0x7f0f0136;
  
  public static final int gamma_value = 0x7f0f0137;
  
  public static final int get = 0x7f0f0138;
  
  public static final int get_fail = 0x7f0f0139;
  
  public static final int get_local_ip_failed = 0x7f0f013a;
  
  public static final int get_message_code_fail = 0x7f0f013b;
  
  public static final int get_screen_params_fail = 0x7f0f013c;
  
  public static final int gif_background = 0x7f0f013d;
  
  public static final int go_back = 0x7f0f013e;
  
  public static final int good_warning = 0x7f0f013f;
  
  public static final int goto_reconnect_wifi_to_finish_upgrade = 0x7f0f0140;
  
  public static final int gray_level = 0x7f0f0141;
  
  public static final int gray_level_not_support = 0x7f0f0142;
  
  public static final int guide_info_four = 0x7f0f0143;
  
  public static final int guide_info_one = 0x7f0f0144;
  
  public static final int guide_info_three = 0x7f0f0145;
  
  public static final int guide_info_two = 0x7f0f0146;
  
  public static final int guide_skip = 0x7f0f0147;
  
  public static final int guide_title = 0x7f0f0148;
  
  /**
   * HighPolarity (0x0149) and LowPolarity (0x014a) come before hardware_balance (0x014b) because
   * the capitals H and L sort below every lowercase letter. Between them, H precedes L.
   */
  public static final int hardware_HighPolarity = 0x7f0f0149;
  
  public static final int hardware_LowPolarity = 0x7f0f014a;
  
  public static final int hardware_balance = 0x7f0f014b;
  
  public static final int hardware_clkPolarity = 0x7f0f014c;
  
  public static final int hardware_dataPolarity = 0x7f0f014d;
  
  public static final int hardware_highPERF = 0x7f0f014e;
  
  public static final int hardware_hihgFresh = 0x7f0f014f;
  
  public static final int hardware_isUsing138Decode = 0x7f0f0150;
  
  public static final int hardware_latchPolarity = 0x7f0f0151;
  
  public static final int hardware_layout_Fluency = 0x7f0f0152;
  
  /**
   * Grad0 through Grad4 take 0x0153 to 0x0157, with digit order matching value order because each
   * suffix is a single digit. Fluency sits before them at 0x0152 ('F' < 'G'), and HD and SD follow
   * at 0x0158 and 0x0159.
   */
  public static final int hardware_layout_Grad0 = 0x7f0f0153;
  
  public static final int hardware_layout_Grad1 = 0x7f0f0154;
  
  public static final int hardware_layout_Grad2 = 0x7f0f0155;
  
  public static final int hardware_layout_Grad3 = 0x7f0f0156;
  
  public static final int hardware_layout_Grad4 = 0x7f0f0157;
  
  public static final int hardware_layout_HD = 0x7f0f0158;
  
  public static final int hardware_layout_SD = 0x7f0f0159;
  
  public static final int hardware_oePolarity = 0x7f0f015a;
  
  public static final int hardware_params_management = 0x7f0f015b;
  
  /**
   * height (0x015c) heads its group, followed by the empty, less and more variants at 0x015d,
   * 0x015e and 0x015f, ordered by e < l < m. The same four-part pattern recurs under width at
   * 0x03bf to 0x03c2, 0x263 (611) higher.
   */
  public static final int height = 0x7f0f015c;
  
  public static final int height_cannot_be_empty = 0x7f0f015d;
  
  public static final int height_cannot_be_less_than = 0x7f0f015e;
  
  public static final int height_cannot_be_more_than = 0x7f0f015f;
  
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f0f0160;
  
  public static final int high = 0x7f0f0161;
  
  public static final int high_light = 0x7f0f0162;
  
  public static final int hint_dialog_continue = 0x7f0f0163;
  
  public static final int hint_dialog_move_net_tips = 0x7f0f0164;
  
  public static final int home_program = 0x7f0f0165;
  
  public static final int home_settings = 0x7f0f0166;
  
  public static final int horizontal_checkerboard = 0x7f0f0167;
  
  public static final int horizontal_elongate = 0x7f0f0168;
  
  public static final int horizontal_interweave = 0x7f0f0169;
  
  public static final int horizontal_shutters = 0x7f0f016a;
  
  public static final int hours = 0x7f0f016b;
  
  public static final int huawei_reconnect_wifi_step1 = 0x7f0f016c;
  
  public static final int huawei_reconnect_wifi_step2 = 0x7f0f016d;
  
  public static final int humidity = 0x7f0f016e;
  
  public static final int humidity_correction = 0x7f0f016f;
  
  public static final int humidity_show = 0x7f0f0170;
  
  public static final int i_create_it = 0x7f0f0171;
  
  public static final int ic_conventional = 0x7f0f0172;
  
  public static final int ic_type = 0x7f0f0173;
  
  public static final int icon_content_description = 0x7f0f0174;
  
  public static final int ignore = 0x7f0f0175;
  
  public static final int illegal_wifi_password_length = 0x7f0f0176;
  
  public static final int image = 0x7f0f0177;
  
  public static final int image_area_add = 0x7f0f0178;
  
  public static final int image_background_deleted_elsewhere = 0x7f0f0179;
  
  public static final int image_shape = 0x7f0f017a;
  
  public static final int img_high_light = 0x7f0f017b;
  
  public static final int inputTitle = 0x7f0f017c;
  
  public static final int input_device_lock = 0x7f0f017d;
  
  public static final int input_fragment_download_font = 0x7f0f017e;
  
  public static final int input_password = 0x7f0f017f;
  
  public static final int insert_an_empty_spot = 0x7f0f0180;
  
  public static final int instructions = 0x7f0f0181;
  
  public static final int inverse_flicker = 0x7f0f0182;
  
  /**
   * item1 is 0x0183 (387), but the next value, 0x0184, goes to item10, not item2. Character order
   * compares "item1" and "item10" by the prefix rule and places all of item10 to item19 (up to
   * 0x018d) before item2.
   */
  public static final int item1 = 0x7f0f0183;
  
  public static final int item10 = 0x7f0f0184;
  
  public static final int item11 = 0x7f0f0185;
  
  public static final int item12 = 0x7f0f0186;
  
  public static final int item13 = 0x7f0f0187;
  
  public static final int item14 = 0x7f0f0188;
  
  public static final int item15 = 0x7f0f0189;
  
  public static final int item16 = 0x7f0f018a;
  
  public static final int item17 = 0x7f0f018b;
  
  public static final int item18 = 0x7f0f018c;
  
  public static final int item19 = 0x7f0f018d;
  
  /**
   * item2 lands at 0x018e (398), right after item19 at 0x018d. So the value of itemN is not 0x0183
   * + N - 1 except for item1. Mapping a number n to its field needs an explicit table or a name
   * lookup, not arithmetic.
   */
  public static final int item2 = 0x7f0f018e;
  
  public static final int item20 = 0x7f0f018f;
  
  public static final int item21 = 0x7f0f0190;
  
  public static final int item22 = 0x7f0f0191;
  
  public static final int item23 = 0x7f0f0192;
  
  public static final int item24 = 0x7f0f0193;
  
  public static final int item25 = 0x7f0f0194;
  
  public static final int item26 = 0x7f0f0195;
  
  public static final int item27 = 0x7f0f0196;
  
  public static final int item28 = 0x7f0f0197;
  
  public static final int item29 = 0x7f0f0198;
  
  public static final int item3 = 0x7f0f0199;
  
  public static final int item30 = 0x7f0f019a;
  
  public static final int item31 = 0x7f0f019b;
  
  public static final int item32 = 0x7f0f019c;
  
  public static final int item33 = 0x7f0f019d;
  
  public static final int item34 = 0x7f0f019e;
  
  public static final int item35 = 0x7f0f019f;
  
  public static final int item36 = 0x7f0f01a0;
  
  public static final int item37 = 0x7f0f01a1;
  
  public static final int item38 = 0x7f0f01a2;
  
  public static final int item39 = 0x7f0f01a3;
  
  public static final int item4 = 0x7f0f01a4;
  
  public static final int item40 = 0x7f0f01a5;
  
  public static final int item41 = 0x7f0f01a6;
  
  public static final int item42 = 0x7f0f01a7;
  
  public static final int item43 = 0x7f0f01a8;
  
  public static final int item44 = 0x7f0f01a9;
  
  public static final int item45 = 0x7f0f01aa;
  
  public static final int item46 = 0x7f0f01ab;
  
  public static final int item47 = 0x7f0f01ac;
  
  public static final int item48 = 0x7f0f01ad;
  
  public static final int item49 = 0x7f0f01ae;
  
  public static final int item5 = 0x7f0f01af;
  
  public static final int item50 = 0x7f0f01b0;
  
  public static final int item51 = 0x7f0f01b1;
  
  public static final int item52 = 0x7f0f01b2;
  
  public static final int item53 = 0x7f0f01b3;
  
  public static final int item54 = 0x7f0f01b4;
  
  public static final int item55 = 0x7f0f01b5;
  
  public static final int item56 = 0x7f0f01b6;
  
  public static final int item57 = 0x7f0f01b7;
  
  public static final int item58 = 0x7f0f01b8;
  
  public static final int item59 = 0x7f0f01b9;
  
  public static final int item6 = 0x7f0f01ba;
  
  public static final int item60 = 0x7f0f01bb;
  
  public static final int item61 = 0x7f0f01bc;
  
  public static final int item62 = 0x7f0f01bd;
  
  public static final int item63 = 0x7f0f01be;
  
  public static final int item64 = 0x7f0f01bf;
  
  public static final int item65 = 0x7f0f01c0;
  
  public static final int item66 = 0x7f0f01c1;
  
  public static final int item67 = 0x7f0f01c2;
  
  public static final int item68 = 0x7f0f01c3;
  
  public static final int item69 = 0x7f0f01c4;
  
  public static final int item7 = 0x7f0f01c5;
  
  public static final int item70 = 0x7f0f01c6;
  
  public static final int item71 = 0x7f0f01c7;
  
  public static final int item72 = 0x7f0f01c8;
  
  public static final int item73 = 0x7f0f01c9;
  
  public static final int item74 = 0x7f0f01ca;
  
  public static final int item75 = 0x7f0f01cb;
  
  public static final int item76 = 0x7f0f01cc;
  
  public static final int item77 = 0x7f0f01cd;
  
  public static final int item78 = 0x7f0f01ce;
  
  public static final int item79 = 0x7f0f01cf;
  
  public static final int item8 = 0x7f0f01d0;
  
  public static final int item80 = 0x7f0f01d1;
  
  public static final int item81 = 0x7f0f01d2;
  
  public static final int item82 = 0x7f0f01d3;
  
  public static final int item83 = 0x7f0f01d4;
  
  public static final int item84 = 0x7f0f01d5;
  
  public static final int item85 = 0x7f0f01d6;
  
  public static final int item86 = 0x7f0f01d7;
  
  public static final int item87 = 0x7f0f01d8;
  
  public static final int item88 = 0x7f0f01d9;
  
  public static final int item89 = 0x7f0f01da;
  
  /**
   * item9 at 0x01db precedes item90 to item96, which end at 0x01e2. The whole item run spans
   * 0x0183 to 0x01e2, that is 0x5f + 1 = 96 values, one for each name from item1 to item96.
   */
  public static final int item9 = 0x7f0f01db;
  
  public static final int item90 = 0x7f0f01dc;
  
  public static final int item91 = 0x7f0f01dd;
  
  public static final int item92 = 0x7f0f01de;
  
  public static final int item93 = 0x7f0f01df;
  
  public static final int item94 = 0x7f0f01e0;
  
  public static final int item95 = 0x7f0f01e1;
  
  public static final int item96 = 0x7f0f01e2;
  
  /**
   * item_view_role_description follows item96 because '_' (0x5f) sorts above every digit (0x30 to
   * 0x39). It therefore sits outside the numbered run instead of interleaving with it.
   */
  public static final int item_view_role_description = 0x7f0f01e3;
  
  public static final int keep_aspect_ratio = 0x7f0f01e4;
  
  public static final int language = 0x7f0f01e5;
  
  public static final int large_to_small = 0x7f0f01e6;
  
  public static final int laser_left = 0x7f0f01e7;
  
  public static final int laser_right = 0x7f0f01e8;
  
  public static final int last_count = 0x7f0f01e9;
  
  public static final int left = 0x7f0f01ea;
  
  public static final int left_right = 0x7f0f01eb;
  
  public static final int letter_space = 0x7f0f01ec;
  
  public static final int line_blanking = 0x7f0f01ed;
  
  public static final int line_space = 0x7f0f01ee;
  
  public static final int load_fail_check_network_msg = 0x7f0f01ef;
  
  public static final int loading = 0x7f0f01f0;
  
  public static final int loading_default_messsage = 0x7f0f01f1;
  
  public static final int local = 0x7f0f01f2;
  
  public static final int local_image = 0x7f0f01f3;
  
  /**
   * login takes 0x01f4, and the thirteen login_ names follow from 0x01f5 to 0x0201. logout then
   * starts at 0x0202, since 'i' in "login" sorts before 'o' in "logout".
   */
  public static final int login = 0x7f0f01f4;
  
  public static final int login_code_count = 0x7f0f01f5;
  
  public static final int login_code_much_repeat = 0x7f0f01f6;
  
  public static final int login_error = 0x7f0f01f7;
  
  public static final int login_error_code = 0x7f0f01f8;
  
  public static final int login_error_network = 0x7f0f01f9;
  
  public static final int login_error_not_support = 0x7f0f01fa;
  
  public static final int login_error_service = 0x7f0f01fb;
  
  public static final int login_error_token = 0x7f0f01fc;
  
  public static final int login_get_loading = 0x7f0f01fd;
  
  public static final int login_loading_wait = 0x7f0f01fe;
  
  public static final int login_need_register_info = 0x7f0f01ff;
  
  public static final int login_phone_error = 0x7f0f0200;
  
  public static final int login_send_code_error = 0x7f0f0201;
  
  public static final int logout = 0x7f0f0202;
  
  public static final int logout_fail = 0x7f0f0203;
  
  public static final int logout_msg = 0x7f0f0204;
  
  public static final int logout_success = 0x7f0f0205;
  
  public static final int long_click_can_drag_sort = 0x7f0f0206;
  
  public static final int low = 0x7f0f0207;
  
  public static final int lunar = 0x7f0f0208;
  
  public static final int machine_code_error = 0x7f0f0209;
  
  public static final int machine_code_too_short = 0x7f0f020a;
  
  public static final int manual_confirm = 0x7f0f020b;
  
  public static final int material_slider_range_end = 0x7f0f020c;
  
  public static final int material_slider_range_start = 0x7f0f020d;
  
  public static final int max_support_pwd_length_msg = 0x7f0f020e;
  
  public static final int message_code = 0x7f0f020f;
  
  public static final int message_code_not_empty = 0x7f0f0210;
  
  public static final int minutes = 0x7f0f0211;
  
  public static final int mirror = 0x7f0f0212;
  
  public static final int mode = 0x7f0f0213;
  
  public static final int mode_of_priority = 0x7f0f0214;
  
  public static final int modify_password = 0x7f0f0215;
  
  public static final int modify_wifi_password_success = 0x7f0f0216;
  
  public static final int modify_wifi_password_success_do_next_steps = 0x7f0f0217;
  
  public static final int modify_wifi_password_success_please_reconnect_device = 0x7f0f0218;
  
  public static final int modifying_wifi_password_please_wait = 0x7f0f0219;
  
  public static final int more = 0x7f0f021a;
  
  public static final int more_settings = 0x7f0f021b;
  
  public static final int more_width_please_input = 0x7f0f021c;
  
  /**
   * The mtrl_ block runs from here, 0x021d, to mtrl_picker_toggle_to_year_selection at 0x023f,
   * which is 35 consecutive values. Those names stay together because they share the prefix; no
   * other name sorts between them.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f0f021d;
  
  public static final int mtrl_chip_close_icon_content_description = 0x7f0f021e;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f0f021f;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f0f0220;
  
  public static final int mtrl_picker_a11y_next_month = 0x7f0f0221;
  
  public static final int mtrl_picker_a11y_prev_month = 0x7f0f0222;
  
  public static final int mtrl_picker_announce_current_selection = 0x7f0f0223;
  
  public static final int mtrl_picker_cancel = 0x7f0f0224;
  
  public static final int mtrl_picker_confirm = 0x7f0f0225;
  
  public static final int mtrl_picker_date_header_selected = 0x7f0f0226;
  
  public static final int mtrl_picker_date_header_title = 0x7f0f0227;
  
  public static final int mtrl_picker_date_header_unselected = 0x7f0f0228;
  
  public static final int mtrl_picker_day_of_week_column_header = 0x7f0f0229;
  
  public static final int mtrl_picker_invalid_format = 0x7f0f022a;
  
  public static final int mtrl_picker_invalid_format_example = 0x7f0f022b;
  
  public static final int mtrl_picker_invalid_format_use = 0x7f0f022c;
  
  public static final int mtrl_picker_invalid_range = 0x7f0f022d;
  
  public static final int mtrl_picker_navigate_to_year_description = 0x7f0f022e;
  
  public static final int mtrl_picker_out_of_range = 0x7f0f022f;
  
  public static final int mtrl_picker_range_header_only_end_selected = 0x7f0f0230;
  
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f0f0231;
  
  public static final int mtrl_picker_range_header_selected = 0x7f0f0232;
  
  public static final int mtrl_picker_range_header_title = 0x7f0f0233;
  
  public static final int mtrl_picker_range_header_unselected = 0x7f0f0234;
  
  public static final int mtrl_picker_save = 0x7f0f0235;
  
  public static final int mtrl_picker_text_input_date_hint = 0x7f0f0236;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f0f0237;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f0f0238;
  
  public static final int mtrl_picker_text_input_day_abbr = 0x7f0f0239;
  
  public static final int mtrl_picker_text_input_month_abbr = 0x7f0f023a;
  
  public static final int mtrl_picker_text_input_year_abbr = 0x7f0f023b;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f0f023c;
  
  public static final int mtrl_picker_toggle_to_day_selection = 0x7f0f023d;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f0f023e;
  
  public static final int mtrl_picker_toggle_to_year_selection = 0x7f0f023f;
  
  public static final int multi_line_show = 0x7f0f0240;
  
  public static final int need_more_settings = 0x7f0f0241;
  
  public static final int neon_background_style = 0x7f0f0242;
  
  public static final int net_unavailable_check_now = 0x7f0f0243;
  
  public static final int network_exception = 0x7f0f0244;
  
  public static final int network_location_not_enabled = 0x7f0f0245;
  
  public static final int new_password = 0x7f0f0246;
  
  public static final int next = 0x7f0f0247;
  
  public static final int next_step = 0x7f0f0248;
  
  public static final int next_time = 0x7f0f0249;
  
  /**
   * no_Background (0x024a) and no_background (0x024d) differ only in one letter's case and are
   * separate fields three values apart. 'B' sorts before 'a', so the capitalised one comes first
   * and no_add_image and no_arguments_illegal fall between the two. A case-insensitive name lookup
   * would find both.
   */
  public static final int no_Background = 0x7f0f024a;
  
  public static final int no_add_image = 0x7f0f024b;
  
  public static final int no_arguments_illegal = 0x7f0f024c;
  
  public static final int no_background = 0x7f0f024d;
  
  public static final int no_border = 0x7f0f024e;
  
  public static final int no_change = 0x7f0f024f;
  
  public static final int no_connect_server = 0x7f0f0250;
  
  public static final int no_decode = 0x7f0f0251;
  
  /**
   * no_device (0x0252) precedes its longer forms, no_device_forget_password (0x0253) and
   * no_device_lock_msg (0x0254), because a name that is a prefix of another sorts first and f < l
   * decides the rest.
   */
  public static final int no_device = 0x7f0f0252;
  
  public static final int no_device_forget_password = 0x7f0f0253;
  
  public static final int no_device_lock_msg = 0x7f0f0254;
  
  public static final int no_effects = 0x7f0f0255;
  
  public static final int no_matched_device = 0x7f0f0256;
  
  public static final int no_matched_firmware = 0x7f0f0257;
  
  public static final int no_matched_wifi_found = 0x7f0f0258;
  
  public static final int no_permission_enter_wifi = 0x7f0f0259;
  
  public static final int no_update = 0x7f0f025a;
  
  public static final int not_again_reminder = 0x7f0f025b;
  
  public static final int not_camera_permission = 0x7f0f025c;
  
  public static final int not_connect_to_device = 0x7f0f025d;
  
  public static final int not_open_device_lock = 0x7f0f025e;
  
  public static final int not_select_valid_firmware = 0x7f0f025f;
  
  public static final int not_showing = 0x7f0f0260;
  
  public static final int numeric = 0x7f0f0261;
  
  public static final int oe_polarity_judgment = 0x7f0f0262;
  
  public static final int old_password = 0x7f0f0263;
  
  public static final int only_add_up_to_2_areas = 0x7f0f0264;
  
  public static final int only_add_up_to_99_images = 0x7f0f0265;
  
  public static final int open_device_lock = 0x7f0f0266;
  
  public static final int open_middle = 0x7f0f0267;
  
  public static final int open_network = 0x7f0f0268;
  
  public static final int open_network_msg = 0x7f0f0269;
  
  public static final int open_screen_success = 0x7f0f026a;
  
  public static final int open_up_down = 0x7f0f026b;
  
  public static final int open_wlan = 0x7f0f026c;
  
  public static final int operate_too_frequent = 0x7f0f026d;
  
  public static final int operational_guidelines = 0x7f0f026e;
  
  public static final int oppo_reconnect_wifi_step1 = 0x7f0f026f;
  
  public static final int oppo_reconnect_wifi_step2 = 0x7f0f0270;
  
  public static final int other = 0x7f0f0271;
  
  public static final int others = 0x7f0f0272;
  
  public static final int overturn = 0x7f0f0273;
  
  public static final int packet_program_files_fail = 0x7f0f0274;
  
  public static final int parti_color = 0x7f0f0275;
  
  public static final int password_not_same = 0x7f0f0276;
  
  public static final int password_toggle_content_description = 0x7f0f0277;
  
  public static final int path_password_eye = 0x7f0f0278;
  
  public static final int path_password_eye_mask_strike_through = 0x7f0f0279;
  
  public static final int path_password_eye_mask_visible = 0x7f0f027a;
  
  public static final int path_password_strike_through = 0x7f0f027b;
  
  public static final int phone_code_login = 0x7f0f027c;
  
  public static final int phone_number = 0x7f0f027d;
  
  /**
   * play_count (0x027e) and play_count_uppercase (0x027f) are adjacent only through the prefix
   * rule. The longer name holds its own value and is not derived from the shorter one.
   */
  public static final int play_count = 0x7f0f027e;
  
  public static final int play_count_uppercase = 0x7f0f027f;
  
  public static final int play_duration = 0x7f0f0280;
  
  public static final int please_choose_a_height = 0x7f0f0281;
  
  public static final int please_click_screen_re_download = 0x7f0f0282;
  
  public static final int please_enter_right_phone_number = 0x7f0f0283;
  
  public static final int please_enter_the_correct_cell_plate_width = 0x7f0f0284;
  
  public static final int please_input = 0x7f0f0285;
  
  public static final int please_input_name = 0x7f0f0286;
  
  public static final int please_input_phone_num = 0x7f0f0287;
  
  public static final int please_read_agreement = 0x7f0f0288;
  
  public static final int please_select_device = 0x7f0f0289;
  
  public static final int please_set_device_wifi_password = 0x7f0f028a;
  
  public static final int please_wait_while_connecting_wifi = 0x7f0f028b;
  
  public static final int plot_point_error = 0x7f0f028c;
  
  public static final int plot_point_is_not_completed = 0x7f0f028d;
  
  public static final int press_again_to_exit = 0x7f0f028e;
  
  public static final int previous = 0x7f0f028f;
  
  public static final int previous_step = 0x7f0f0290;
  
  public static final int privacy_agreement = 0x7f0f0291;
  
  public static final int privacy_agreement_hint = 0x7f0f0292;
  
  public static final int privacy_agreement_text = 0x7f0f0293;
  
  public static final int private_information_content = 0x7f0f0294;
  
  public static final int program_list = 0x7f0f0295;
  
  public static final int program_name = 0x7f0f0296;
  
  public static final int program_name_can_not_be_empty = 0x7f0f0297;
  
  public static final int program_name_prefix = 0x7f0f0298;
  
  public static final int program_not_support_read_back = 0x7f0f0299;
  
  public static final int program_send = 0x7f0f029a;
  
  public static final int program_send_button = 0x7f0f029b;
  
  public static final int program_send_generatexml = 0x7f0f029c;
  
  public static final int program_send_restart = 0x7f0f029d;
  
  public static final int prompt = 0x7f0f029e;
  
  public static final int prompt_a_pixel_height_as_a_unit = 0x7f0f029f;
  
  public static final int property_setting = 0x7f0f02a0;
  
  public static final int pulling_downward = 0x7f0f02a1;
  
  public static final int pulling_upward = 0x7f0f02a2;
  
  public static final int pulling_vertical = 0x7f0f02a3;
  
  public static final int query_exist_account = 0x7f0f02a4;
  
  public static final int query_input_password = 0x7f0f02a5;
  
  public static final int query_read_back_program_over_read = 0x7f0f02a6;
  
  public static final int read = 0x7f0f02a7;
  
  public static final int read_accept_notice = 0x7f0f02a8;
  
  public static final int read_back_program = 0x7f0f02a9;
  
  public static final int read_back_program_success = 0x7f0f02aa;
  
  public static final int read_back_program_success_over_read = 0x7f0f02ab;
  
  public static final int read_back_success = 0x7f0f02ac;
  
  public static final int read_file_failed = 0x7f0f02ad;
  
  public static final int read_the_full_version = 0x7f0f02ae;
  
  public static final int reading_back_program = 0x7f0f02af;
  
  public static final int rebooting_device = 0x7f0f02b0;
  
  /**
   * step1 to step3 fill 0x02b1 to 0x02b3. With single-digit suffixes, digit order and value order
   * agree, so step n sits at 0x02b0 + n, for example step2 at 0x02b2.
   */
  public static final int reconnect_wifi_step1 = 0x7f0f02b1;
  
  public static final int reconnect_wifi_step2 = 0x7f0f02b2;
  
  public static final int reconnect_wifi_step3 = 0x7f0f02b3;
  
  public static final int recovering_data = 0x7f0f02b4;
  
  public static final int recovery_data_failed_retry = 0x7f0f02b5;
  
  public static final int recycle_count = 0x7f0f02b6;
  
  public static final int recycler_swipe_click_load_more = 0x7f0f02b7;
  
  public static final int recycler_swipe_data_empty = 0x7f0f02b8;
  
  public static final int recycler_swipe_load_error = 0x7f0f02b9;
  
  public static final int recycler_swipe_load_more_message = 0x7f0f02ba;
  
  public static final int recycler_swipe_more_not = 0x7f0f02bb;
  
  public static final int reflex = 0x7f0f02bc;
  
  public static final int refresh_device_list_finish = 0x7f0f02bd;
  
  public static final int register_device_fail = 0x7f0f02be;
  
  public static final int remember_password = 0x7f0f02bf;
  
  public static final int remote_bright_info = 0x7f0f02c0;
  
  public static final int remote_count = 0x7f0f02c1;
  
  public static final int remote_device = 0x7f0f02c2;
  
  public static final int remote_reset = 0x7f0f02c3;
  
  public static final int remote_start = 0x7f0f02c4;
  
  public static final int remote_stop = 0x7f0f02c5;
  
  public static final int remote_time = 0x7f0f02c6;
  
  public static final int request_time_out = 0x7f0f02c7;
  
  public static final int reset = 0x7f0f02c8;
  
  public static final int reset_wifi_password = 0x7f0f02c9;
  
  public static final int resource_download = 0x7f0f02ca;
  
  public static final int retry = 0x7f0f02cb;
  
  public static final int reverse_order = 0x7f0f02cc;
  
  public static final int ribbon_open_closing = 0x7f0f02cd;
  
  public static final int right = 0x7f0f02ce;
  
  public static final int roll_down = 0x7f0f02cf;
  
  public static final int roll_left = 0x7f0f02d0;
  
  public static final int roll_right = 0x7f0f02d1;
  
  public static final int roll_up = 0x7f0f02d2;
  
  public static final int roman = 0x7f0f02d3;
  
  public static final int rotation_90_look = 0x7f0f02d4;
  
  public static final int rotation_anticlockwise = 0x7f0f02d5;
  
  public static final int rotation_clockwise = 0x7f0f02d6;
  
  public static final int rtsp_status_connected = 0x7f0f02d7;
  
  public static final int samsung_reconnect_wifi_step1 = 0x7f0f02d8;
  
  public static final int samsung_reconnect_wifi_step2 = 0x7f0f02d9;
  
  public static final int save_program_failed = 0x7f0f02da;
  
  public static final int save_the_configuration = 0x7f0f02db;
  
  /**
   * The prefix rule orders r, rg and rgb as 0x02dc, 0x02dd and 0x02de: each name extends the one
   * before it, so the shorter one sorts first.
   */
  public static final int sc_area_info_color_mode_r = 0x7f0f02dc;
  
  public static final int sc_area_info_color_mode_rg = 0x7f0f02dd;
  
  public static final int sc_area_info_color_mode_rgb = 0x7f0f02de;
  
  /**
   * Eight single-digit suffixes, 0 to 7, map to 0x02df through 0x02e6, so gray mode n sits at
   * 0x02df + n; mode 5, for example, is 0x02e4. That agreement holds only while every suffix has
   * one digit, as the item1/item10/item2 run shows.
   */
  public static final int sc_area_info_gray_mode_0 = 0x7f0f02df;
  
  public static final int sc_area_info_gray_mode_1 = 0x7f0f02e0;
  
  public static final int sc_area_info_gray_mode_2 = 0x7f0f02e1;
  
  public static final int sc_area_info_gray_mode_3 = 0x7f0f02e2;
  
  public static final int sc_area_info_gray_mode_4 = 0x7f0f02e3;
  
  public static final int sc_area_info_gray_mode_5 = 0x7f0f02e4;
  
  public static final int sc_area_info_gray_mode_6 = 0x7f0f02e5;
  
  public static final int sc_area_info_gray_mode_7 = 0x7f0f02e6;
  
  public static final int sc_create_program_data_failed = 0x7f0f02e7;
  
  public static final int sc_program_delete_area_content = 0x7f0f02e8;
  
  public static final int sc_program_delete_area_title = 0x7f0f02e9;
  
  /**
   * The sc_ts_ names with uppercase tails run from 0x02ea to sc_ts_SCREEN_SIZE_FILL at 0x02f4. The
   * lowercase sc_ts_card_not_online follows at 0x02f5, because capitals sort before lowercase
   * letters.
   */
  public static final int sc_ts_CHECKSUM_ERROR = 0x7f0f02ea;
  
  public static final int sc_ts_DELETE_PROGRAM_SIG_FILL = 0x7f0f02eb;
  
  public static final int sc_ts_FILE_SIZE_FILL = 0x7f0f02ec;
  
  public static final int sc_ts_GET_PROGRAM_ADDR_FILL = 0x7f0f02ed;
  
  public static final int sc_ts_MODULE_TYPE_FILL = 0x7f0f02ee;
  
  /**
   * This name sorts between sc_ts_MODULE_TYPE_FILL (0x02ee) and sc_ts_PASSWORD_EXPIRATION (0x02f0)
   * because 'M' < 'N' < 'P'. Its mixed case after the N makes no difference, since only the first
   * differing character decides.
   */
  public static final int sc_ts_No_RETRN = 0x7f0f02ef;
  
  public static final int sc_ts_PASSWORD_EXPIRATION = 0x7f0f02f0;
  
  public static final int sc_ts_PROGRAM_COUNT_FILL = 0x7f0f02f1;
  
  public static final int sc_ts_PROGRAM_NONE_FILL = 0x7f0f02f2;
  
  public static final int sc_ts_PROGRAM_TYPE_FILL = 0x7f0f02f3;
  
  public static final int sc_ts_SCREEN_SIZE_FILL = 0x7f0f02f4;
  
  public static final int sc_ts_card_not_online = 0x7f0f02f5;
  
  public static final int sc_ts_fileNotFound = 0x7f0f02f6;
  
  public static final int sc_ts_noCommitWithVirtualDevice = 0x7f0f02f7;
  
  public static final int sc_ts_overTryTimes = 0x7f0f02f8;
  
  public static final int sc_ts_protocol_error = 0x7f0f02f9;
  
  public static final int sc_ts_reply_error = 0x7f0f02fa;
  
  public static final int sc_ts_socket_error = 0x7f0f02fb;
  
  /**
   * sc_ts_success (0x02fc) is one of several success-style entries, each with its own value:
   * error_SUCCESS 0x0111, status_success 0x0350, success 0x035b and success_word 0x035c. They are
   * not interchangeable by number.
   */
  public static final int sc_ts_success = 0x7f0f02fc;
  
  public static final int sc_ts_switch_success = 0x7f0f02fd;
  
  public static final int sc_ts_timeout = 0x7f0f02fe;
  
  public static final int sc_ts_usbDevice = 0x7f0f02ff;
  
  public static final int sc_ts_wifi_close = 0x7f0f0300;
  
  public static final int sc_ts_wifi_offline = 0x7f0f0301;
  
  public static final int scale_number = 0x7f0f0302;
  
  public static final int scale_roman = 0x7f0f0303;
  
  public static final int scan_file_not_exist_please_select_one = 0x7f0f0304;
  
  public static final int scan_frequency_hz = 0x7f0f0305;
  
  public static final int scan_group = 0x7f0f0306;
  
  public static final int scan_group_file_success = 0x7f0f0307;
  
  public static final int scan_settings = 0x7f0f0308;
  
  public static final int scan_type = 0x7f0f0309;
  
  public static final int screen_Param = 0x7f0f030a;
  
  public static final int screen_size = 0x7f0f030b;
  
  public static final int search_machine = 0x7f0f030c;
  
  public static final int search_menu_title = 0x7f0f030d;
  
  public static final int searching_machine = 0x7f0f030e;
  
  /**
   * second (0x030f) and seconds (0x0310) are separate fields one apart, placed by the prefix rule.
   * One cannot be reached from the other except by naming it.
   */
  public static final int second = 0x7f0f030f;
  
  public static final int seconds = 0x7f0f0310;
  
  public static final int send_program = 0x7f0f0311;
  
  public static final int send_screen_params_failed = 0x7f0f0312;
  
  public static final int send_success = 0x7f0f0313;
  
  public static final int sending = 0x7f0f0314;
  
  public static final int sending_progress = 0x7f0f0315;
  
  public static final int service_agreement = 0x7f0f0316;
  
  public static final int service_agreement_text = 0x7f0f0317;
  
  /**
   * set_GrayMode (0x0318) and set_HardwareSetting (0x0319) precede set_brightness (0x031a) because
   * 'G' and 'H' sort below every lowercase letter.
   */
  public static final int set_GrayMode = 0x7f0f0318;
  
  public static final int set_HardwareSetting = 0x7f0f0319;
  
  public static final int set_brightness = 0x7f0f031a;
  
  public static final int set_password = 0x7f0f031b;
  
  public static final int set_program_name = 0x7f0f031c;
  
  public static final int set_wifi_password = 0x7f0f031d;
  
  public static final int setting_success_please_reconnect_device = 0x7f0f031e;
  
  public static final int shared_software = 0x7f0f031f;
  
  public static final int show = 0x7f0f0320;
  
  public static final int show_mode = 0x7f0f0321;
  
  public static final int simple_color = 0x7f0f0322;
  
  public static final int simple_color_screen_param = 0x7f0f0323;
  
  public static final int simple_wifi_pwd = 0x7f0f0324;
  
  public static final int simple_wifi_pwd_msg = 0x7f0f0325;
  
  public static final int single_color = 0x7f0f0326;
  
  public static final int single_line = 0x7f0f0327;
  
  public static final int size_control = 0x7f0f0328;
  
  public static final int small_to_large = 0x7f0f0329;
  
  public static final int smart_settings = 0x7f0f032a;
  
  public static final int smart_settings_completed = 0x7f0f032b;
  
  public static final int snow_down = 0x7f0f032c;
  
  public static final int snow_reverse = 0x7f0f032d;
  
  public static final int special_version = 0x7f0f032e;
  
  public static final int speed_priority = 0x7f0f032f;
  
  public static final int ssl_authentication_failed = 0x7f0f0330;
  
  public static final int start_date = 0x7f0f0331;
  
  public static final int start_http_server_failed = 0x7f0f0332;
  
  public static final int start_time = 0x7f0f0333;
  
  /**
   * The status_ block starts here at 0x0334 and ends with status_writefileFail at 0x0353, which is
   * 32 values. status_bar_notification_info_overflow falls inside it at 0x0336, because
   * "appExtern" sorts before "bar".
   */
  public static final int status_appExternInSuccess = 0x7f0f0334;
  
  public static final int status_appExternSendSuccess = 0x7f0f0335;
  
  public static final int status_bar_notification_info_overflow = 0x7f0f0336;
  
  public static final int status_be_ignored = 0x7f0f0337;
  
  public static final int status_closeFileFail = 0x7f0f0338;
  
  public static final int status_configFileError = 0x7f0f0339;
  
  public static final int status_configFileIsNull = 0x7f0f033a;
  
  public static final int status_configFileNotFound = 0x7f0f033b;
  
  public static final int status_connectError = 0x7f0f033c;
  
  public static final int status_connectTimeOut = 0x7f0f033d;
  
  public static final int status_devAddressError = 0x7f0f033e;
  
  public static final int status_deviceOccupa = 0x7f0f033f;
  
  public static final int status_disconnectError = 0x7f0f0340;
  
  public static final int status_fileNotFound = 0x7f0f0341;
  
  public static final int status_heartbeatTimeOut = 0x7f0f0342;
  
  public static final int status_lowVersionForControl = 0x7f0f0343;
  
  public static final int status_openFileFail = 0x7f0f0344;
  
  public static final int status_packetLenError = 0x7f0f0345;
  
  public static final int status_processExecp = 0x7f0f0346;
  
  public static final int status_readFileFail = 0x7f0f0347;
  
  public static final int status_recvInvalidCMD = 0x7f0f0348;
  
  public static final int status_removeFileFail = 0x7f0f0349;
  
  public static final int status_setDeviceTimeSuccess = 0x7f0f034a;
  
  public static final int status_setLuminanceSuccess = 0x7f0f034b;
  
  public static final int status_setSwitchScreenSuccess = 0x7f0f034c;
  
  public static final int status_socketExecp = 0x7f0f034d;
  
  public static final int status_socketInitFailed = 0x7f0f034e;
  
  public static final int status_spaceNotEnough = 0x7f0f034f;
  
  /**
   * status_success is 0x7f0f0350. As a constant expression it can appear as a case label in a
   * switch over an int, and a switch that lists two fields with the same value would fail to
   * compile. No two fields here share a value.
   */
  public static final int status_success = 0x7f0f0350;
  
  public static final int status_timerInitFailed = 0x7f0f0351;
  
  public static final int status_updateSuccess = 0x7f0f0352;
  
  public static final int status_writefileFail = 0x7f0f0353;
  
  public static final int stepping = 0x7f0f0354;
  
  public static final int still = 0x7f0f0355;
  
  public static final int stop_date = 0x7f0f0356;
  
  public static final int stop_setting = 0x7f0f0357;
  
  public static final int stop_time = 0x7f0f0358;
  
  public static final int stopped = 0x7f0f0359;
  
  public static final int style_setting = 0x7f0f035a;
  
  public static final int success = 0x7f0f035b;
  
  public static final int success_word = 0x7f0f035c;
  
  public static final int sufferance = 0x7f0f035d;
  
  public static final int sure = 0x7f0f035e;
  
  public static final int switch_off_time = 0x7f0f035f;
  
  public static final int switch_on_time = 0x7f0f0360;
  
  public static final int temp_correction = 0x7f0f0361;
  
  public static final int temp_fixed_text = 0x7f0f0362;
  
  public static final int temp_humidity = 0x7f0f0363;
  
  public static final int temp_humidity_area_add = 0x7f0f0364;
  
  public static final int temp_humidity_setting = 0x7f0f0365;
  
  public static final int temp_show = 0x7f0f0366;
  
  public static final int temprature = 0x7f0f0367;
  
  public static final int terms_information_content = 0x7f0f0368;
  
  public static final int text = 0x7f0f0369;
  
  /**
   * The rotation names sort as 180 (0x036a), 270 (0x036b), then 90 (0x036c), because the first
   * digits compare '1' < '2' < '9'. text_area_add follows at 0x036d, since 'a' sorts above every
   * digit. Only the text 0x0369 entry precedes them all.
   */
  public static final int text_180_degree = 0x7f0f036a;
  
  public static final int text_270_degree = 0x7f0f036b;
  
  public static final int text_90_degree = 0x7f0f036c;
  
  public static final int text_area_add = 0x7f0f036d;
  
  public static final int text_color_abnormal_suggest = 0x7f0f036e;
  
  public static final int text_head_tail = 0x7f0f036f;
  
  public static final int text_no_rotation = 0x7f0f0370;
  
  public static final int text_rotation = 0x7f0f0371;
  
  public static final int the_dev_not_support_wifi = 0x7f0f0372;
  
  public static final int the_file_name_already_exists = 0x7f0f0373;
  
  public static final int the_pwd_entered_twice_is_inconsistent = 0x7f0f0374;
  
  public static final int three_color = 0x7f0f0375;
  
  public static final int time = 0x7f0f0376;
  
  public static final int time_accumulate = 0x7f0f0377;
  
  public static final int time_color = 0x7f0f0378;
  
  public static final int time_setting = 0x7f0f0379;
  
  public static final int time_settings_conflict = 0x7f0f037a;
  
  public static final int time_style = 0x7f0f037b;
  
  public static final int time_unit_show = 0x7f0f037c;
  
  public static final int timer = 0x7f0f037d;
  
  public static final int timer_fixed_text = 0x7f0f037e;
  
  public static final int timezone = 0x7f0f037f;
  
  public static final int timing_switch_machine = 0x7f0f0380;
  
  public static final int title = 0x7f0f0381;
  
  public static final int to_the_left_page = 0x7f0f0382;
  
  public static final int to_the_right_page = 0x7f0f0383;
  
  public static final int total_number_of_frames = 0x7f0f0384;
  
  public static final int trace_point_completed = 0x7f0f0385;
  
  /**
   * tricolor (0x0386) and three_color (0x0375) are distinct entries 0x11 (17) apart. The same
   * holds for double_color (0x00e1) and dual_color (0x00e9), and for simple_color (0x0322) and
   * single_color (0x0326). Picking one name of such a pair never yields the other.
   */
  public static final int tricolor = 0x7f0f0386;
  
  public static final int try_again_latter = 0x7f0f0387;
  
  /**
   * turn_off (0x0388) comes before turn_on (0x0389) because 'f' < 'n'. The lower value carries no
   * meaning of "off" beyond that ordering.
   */
  public static final int turn_off = 0x7f0f0388;
  
  public static final int turn_on = 0x7f0f0389;
  
  public static final int txt_high_light = 0x7f0f038a;
  
  public static final int txt_program_exception_exit = 0x7f0f038c;
  
  public static final int type = 0x7f0f038d;
  
  public static final int unknown = 0x7f0f038e;
  
  public static final int up = 0x7f0f038f;
  
  public static final int update_failed = 0x7f0f0390;
  
  public static final int update_firmware_list = 0x7f0f0391;
  
  public static final int update_success = 0x7f0f0392;
  
  public static final int update_version_msg = 0x7f0f0393;
  
  public static final int upgrade = 0x7f0f0394;
  
  public static final int upgrade_fail = 0x7f0f0395;
  
  public static final int upgrade_firmware = 0x7f0f0396;
  
  public static final int upgrade_firmware_failed = 0x7f0f0397;
  
  public static final int upgrade_progress_text = 0x7f0f0398;
  
  public static final int upgrade_success = 0x7f0f0399;
  
  public static final int upgrading_now = 0x7f0f039a;
  
  public static final int use_20_rgb = 0x7f0f039b;
  
  public static final int use_expansion_board = 0x7f0f039c;
  
  public static final int use_hollow = 0x7f0f039d;
  
  public static final int user_center_feedback_center = 0x7f0f039e;
  
  public static final int user_center_font_management = 0x7f0f039f;
  
  public static final int using_help = 0x7f0f03a0;
  
  public static final int vertical_checkerboard = 0x7f0f03a1;
  
  public static final int vertical_elongate = 0x7f0f03a2;
  
  public static final int vertical_shutters = 0x7f0f03a3;
  
  public static final int video_guidelines = 0x7f0f03a4;
  
  public static final int video_size_out_of_limit = 0x7f0f03a5;
  
  public static final int view_help_doc = 0x7f0f03a6;
  
  public static final int view_historical_wifi_password = 0x7f0f03a7;
  
  public static final int vivo_reconnect_wifi_step1 = 0x7f0f03a8;
  
  public static final int vivo_reconnect_wifi_step2 = 0x7f0f03a9;
  
  public static final int waiting_for_device_reboot = 0x7f0f03aa;
  
  public static final int waterfall = 0x7f0f03ab;
  
  public static final int waterfall_reverse = 0x7f0f03ac;
  
  public static final int web_loading = 0x7f0f03ad;
  
  public static final int web_user_pwd_error = 0x7f0f03ae;
  
  /**
   * week (0x03af) precedes week1 to week7 at 0x03b0 to 0x03b6 by the prefix rule, so weekN is
   * 0x03af + N; week3, for example, is 0x03b2.
   */
  public static final int week = 0x7f0f03af;
  
  public static final int week1 = 0x7f0f03b0;
  
  public static final int week2 = 0x7f0f03b1;
  
  public static final int week3 = 0x7f0f03b2;
  
  public static final int week4 = 0x7f0f03b3;
  
  public static final int week5 = 0x7f0f03b4;
  
  public static final int week6 = 0x7f0f03b5;
  
  public static final int week7 = 0x7f0f03b6;
  
  /**
   * week_simple_1 to week_simple_7 follow the digit names because '_' sorts above '7'. They fill
   * 0x03b7 to 0x03bd, each exactly 7 above its week counterpart: week_simple_3 is 0x03b9 against
   * week3 at 0x03b2.
   */
  public static final int week_simple_1 = 0x7f0f03b7;
  
  public static final int week_simple_2 = 0x7f0f03b8;
  
  public static final int week_simple_3 = 0x7f0f03b9;
  
  public static final int week_simple_4 = 0x7f0f03ba;
  
  public static final int week_simple_5 = 0x7f0f03bb;
  
  public static final int week_simple_6 = 0x7f0f03bc;
  
  public static final int week_simple_7 = 0x7f0f03bd;
  
  public static final int welcome_to_lite = 0x7f0f03be;
  
  /**
   * width starts its group at 0x03bf, and the empty, less and more variants follow at 0x03c0 to
   * 0x03c2 in the same order as under height. Two further width_ names come after them before the
   * wifi_ block begins.
   */
  public static final int width = 0x7f0f03bf;
  
  public static final int width_cannot_be_empty = 0x7f0f03c0;
  
  public static final int width_cannot_be_less_than = 0x7f0f03c1;
  
  public static final int width_cannot_be_more_than = 0x7f0f03c2;
  
  public static final int width_height_unsupported = 0x7f0f03c3;
  
  /**
   * Character order puts the 128 name (0x03c4) before the 64 name (0x03c5), because '1' < '6',
   * even though 64 is the smaller number.
   */
  public static final int width_more_than_128_please_128 = 0x7f0f03c4;
  
  public static final int width_more_than_64_please_64 = 0x7f0f03c5;
  
  /**
   * The wifi_ names run from 0x03c6 to wifi_simple_password_reminder at 0x03e1, which is 28
   * consecutive values. This puts all the wifi_ entries in one contiguous stretch near the end of
   * the table.
   */
  public static final int wifi_connect_fail = 0x7f0f03c6;
  
  public static final int wifi_connecting = 0x7f0f03c7;
  
  public static final int wifi_connection_failure = 0x7f0f03c8;
  
  public static final int wifi_connection_succeeded = 0x7f0f03c9;
  
  public static final int wifi_failure_enabled = 0x7f0f03ca;
  
  public static final int wifi_input_password = 0x7f0f03cb;
  
  public static final int wifi_name_cannot_be_empty = 0x7f0f03cc;
  
  public static final int wifi_name_contains_illegal_char = 0x7f0f03cd;
  
  public static final int wifi_name_contract = 0x7f0f03ce;
  
  public static final int wifi_not_scanned = 0x7f0f03cf;
  
  public static final int wifi_password_and_name_are_empty = 0x7f0f03d0;
  
  public static final int wifi_password_contains_illegal_char = 0x7f0f03d1;
  
  public static final int wifi_password_contains_letter_number = 0x7f0f03d2;
  
  public static final int wifi_password_management = 0x7f0f03d3;
  
  public static final int wifi_password_rules = 0x7f0f03d4;
  
  public static final int wifi_service_not_enabled = 0x7f0f03d5;
  
  public static final int wifi_setting = 0x7f0f03d6;
  
  public static final int wifi_setting_connect_failed = 0x7f0f03d7;
  
  public static final int wifi_setting_error_password = 0x7f0f03d8;
  
  public static final int wifi_setting_failed = 0x7f0f03d9;
  
  public static final int wifi_setting_success = 0x7f0f03da;
  
  public static final int wifi_settings_confirm_new_pwd = 0x7f0f03db;
  
  public static final int wifi_settings_modify_name = 0x7f0f03dc;
  
  public static final int wifi_settings_modify_pwd = 0x7f0f03dd;
  
  public static final int wifi_settings_new_name = 0x7f0f03de;
  
  public static final int wifi_settings_new_pwd = 0x7f0f03df;
  
  public static final int wifi_simple_password_other_reminder = 0x7f0f03e0;
  
  public static final int wifi_simple_password_reminder = 0x7f0f03e1;
  
  /**
   * write_file_failed takes 0x03e2. The remaining lowercase names after it fill the last six
   * values up to 0x03e8.
   */
  public static final int write_file_failed = 0x7f0f03e2;
  
  public static final int wx_name = 0x7f0f03e3;
  
  public static final int xiaomi_reconnect_wifi_step1 = 0x7f0f03e4;
  
  public static final int xiaomi_reconnect_wifi_step2 = 0x7f0f03e5;
  
  public static final int you_can_view_help_here = 0x7f0f03e6;
  
  /**
   * zoom_in (0x03e7) precedes zoom_out (0x03e8) because 'i' < 'o'. These are the last two names in
   * character order.
   */
  public static final int zoom_in = 0x7f0f03e7;
  
  /**
   * Highest value in the table: 0x7f0f03e8, which is 2131689472 + 1000 = 2131690472. Any int above
   * this, or below 0x7f0f0000, matches no field in this class.
   */
  public static final int zoom_out = 0x7f0f03e8;
  
  /**
   * The only constructor is private, so code outside this class cannot write new R$string().
   * Combined with the final class and the all-static fields, the type exists solely to hold these
   * constants.
   */
  private R$string() {}
}
