/*
 * Holds a table of named int constants, each tying one name to one fixed value, with no methods
 * and no state beyond those values. Most fields are compile-time constants written inline. Two are
 * blank finals that the static block at the end fills in when the class initializes, so those two
 * are read from the field at run time instead of being copied into callers. Values rise strictly
 * in declaration order, so no two are equal, and gaps appear where a run of names breaks off.
 */
package app.resources;

/**
 * Every member is public static final. A reference from another class to one of the
 * inline-initialized ints does not trigger initialization of this class, because the compiler
 * copies the number into the caller. Changing such a value therefore needs every referencing class
 * recompiled, or it keeps the old number. A reference to mr_group_collapse or mr_group_expand does
 * initialize the class and runs the static block first.
 */
public final class DrawableIds {
  /**
   * Values follow declaration order upward from 2131230727. The compiler checks neither that order
   * nor uniqueness, so a duplicated or out-of-order value here would still compile without
   * complaint.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
  public static final int abc_action_bar_item_background_material = 2131230728;
  public static final int abc_btn_borderless_material = 2131230729;
  public static final int abc_btn_check_material = 2131230730;
  /**
   * The value 2131230731, between abc_btn_check_material at 2131230730 and this constant at
   * 2131230732, is held by no name in this table, so the run skips one value here.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
  public static final int abc_btn_colored_material = 2131230734;
  public static final int abc_btn_default_mtrl_shape = 2131230735;
  public static final int abc_btn_radio_material = 2131230736;
  /**
   * As at abc_btn_check_to_on_mtrl_000, one value is skipped: 2131230737 lies between
   * abc_btn_radio_material at 2131230736 and this constant at 2131230738 and belongs to no name
   * here.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
  /**
   * The suffixes 00001 and 00012 are only part of the names. Their values stay consecutive at
   * 2131230740 and 2131230741, so digits in a name say nothing about the spacing of values.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
  public static final int abc_cab_background_internal_bg = 2131230742;
  public static final int abc_cab_background_top_material = 2131230743;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
  public static final int abc_control_background_material = 2131230745;
  public static final int abc_dialog_material_background = 2131230746;
  public static final int abc_edit_text_material = 2131230747;
  public static final int abc_ic_ab_back_material = 2131230748;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
  public static final int abc_ic_clear_material = 2131230750;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
  public static final int abc_ic_go_search_api_material = 2131230752;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
  public static final int abc_ic_menu_overflow_material = 2131230755;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
  public static final int abc_ic_search_api_material = 2131230759;
  /**
   * The six star names take 2131230760 through 2131230765 without a gap: first the three plain
   * sizes, then the three half sizes, in the order the names sort.
   */
  public static final int abc_ic_star_black_16dp = 2131230760;
  public static final int abc_ic_star_black_36dp = 2131230761;
  public static final int abc_ic_star_black_48dp = 2131230762;
  public static final int abc_ic_star_half_black_16dp = 2131230763;
  public static final int abc_ic_star_half_black_36dp = 2131230764;
  public static final int abc_ic_star_half_black_48dp = 2131230765;
  public static final int abc_ic_voice_search_api_material = 2131230766;
  public static final int abc_item_background_holo_dark = 2131230767;
  public static final int abc_item_background_holo_light = 2131230768;
  public static final int abc_list_divider_material = 2131230769;
  public static final int abc_list_divider_mtrl_alpha = 2131230770;
  public static final int abc_list_focused_holo = 2131230771;
  public static final int abc_list_longpressed_holo = 2131230772;
  public static final int abc_list_pressed_holo_dark = 2131230773;
  public static final int abc_list_pressed_holo_light = 2131230774;
  /**
   * The dark and light variants of each abc_list_selector name sit on adjacent values, dark first.
   * For example, 2131230775 and 2131230776 belong to the transition pair.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
  public static final int abc_list_selector_background_transition_holo_light = 2131230776;
  public static final int abc_list_selector_disabled_holo_dark = 2131230777;
  public static final int abc_list_selector_disabled_holo_light = 2131230778;
  public static final int abc_list_selector_holo_dark = 2131230779;
  public static final int abc_list_selector_holo_light = 2131230780;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
  public static final int abc_popup_background_mtrl_mult = 2131230782;
  public static final int abc_ratingbar_indicator_material = 2131230783;
  public static final int abc_ratingbar_material = 2131230784;
  public static final int abc_ratingbar_small_material = 2131230785;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
  public static final int abc_seekbar_thumb_material = 2131230791;
  public static final int abc_seekbar_tick_mark_material = 2131230792;
  public static final int abc_seekbar_track_material = 2131230793;
  public static final int abc_spinner_mtrl_am_alpha = 2131230794;
  public static final int abc_spinner_textfield_background_material = 2131230795;
  public static final int abc_switch_thumb_material = 2131230796;
  public static final int abc_switch_track_mtrl_alpha = 2131230797;
  public static final int abc_tab_indicator_material = 2131230798;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
  public static final int abc_text_cursor_material = 2131230800;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
  public static final int abc_textfield_default_mtrl_alpha = 2131230808;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
  public static final int abc_textfield_search_material = 2131230811;
  /**
   * abc_vector_test closes the abc_ run at 2131230812. From 2131230739 up to here every value is
   * used exactly once, 74 names for 74 values.
   */
  public static final int abc_vector_test = 2131230812;
  /**
   * The next value is 2131230851, which is 39 above 2131230812, so the 38 values between them are
   * held by no name in this table.
   */
  public static final int ic_audiotrack_dark = 2131230851;
  public static final int ic_audiotrack_light = 2131230852;
  public static final int ic_dialog_close_dark = 2131230853;
  public static final int ic_dialog_close_light = 2131230854;
  /**
   * ic_group_collapse_00 to _15 take the sixteen values 2131230855 through 2131230870, so suffix n
   * has value 2131230855 plus n. For _07 that gives 2131230862, as declared. The relation holds
   * only while the run stays unbroken, since nothing here derives one value from another.
   */
  public static final int ic_group_collapse_00 = 2131230855;
  public static final int ic_group_collapse_01 = 2131230856;
  public static final int ic_group_collapse_02 = 2131230857;
  public static final int ic_group_collapse_03 = 2131230858;
  public static final int ic_group_collapse_04 = 2131230859;
  public static final int ic_group_collapse_05 = 2131230860;
  public static final int ic_group_collapse_06 = 2131230861;
  public static final int ic_group_collapse_07 = 2131230862;
  public static final int ic_group_collapse_08 = 2131230863;
  public static final int ic_group_collapse_09 = 2131230864;
  public static final int ic_group_collapse_10 = 2131230865;
  public static final int ic_group_collapse_11 = 2131230866;
  public static final int ic_group_collapse_12 = 2131230867;
  public static final int ic_group_collapse_13 = 2131230868;
  public static final int ic_group_collapse_14 = 2131230869;
  public static final int ic_group_collapse_15 = 2131230870;
  /**
   * The expand run starts right after collapse_15 and covers 2131230871 through 2131230886, so
   * suffix n has value 2131230871 plus n. For _15 that gives 2131230886.
   */
  public static final int ic_group_expand_00 = 2131230871;
  public static final int ic_group_expand_01 = 2131230872;
  public static final int ic_group_expand_02 = 2131230873;
  public static final int ic_group_expand_03 = 2131230874;
  public static final int ic_group_expand_04 = 2131230875;
  public static final int ic_group_expand_05 = 2131230876;
  public static final int ic_group_expand_06 = 2131230877;
  public static final int ic_group_expand_07 = 2131230878;
  public static final int ic_group_expand_08 = 2131230879;
  public static final int ic_group_expand_09 = 2131230880;
  public static final int ic_group_expand_10 = 2131230881;
  public static final int ic_group_expand_11 = 2131230882;
  public static final int ic_group_expand_12 = 2131230883;
  public static final int ic_group_expand_13 = 2131230884;
  public static final int ic_group_expand_14 = 2131230885;
  public static final int ic_group_expand_15 = 2131230886;
  /**
   * After ic_group_expand_15 at 2131230886, the values 2131230887 and 2131230888 are skipped. In
   * each media pair the dark name takes the odd value and the light name the even value right
   * after it.
   */
  public static final int ic_media_pause_dark = 2131230889;
  public static final int ic_media_pause_light = 2131230890;
  public static final int ic_media_play_dark = 2131230891;
  public static final int ic_media_play_light = 2131230892;
  public static final int ic_media_stop_dark = 2131230893;
  public static final int ic_media_stop_light = 2131230894;
  /**
   * Suffixes 00 to 30 with dark and light each give 31 times 2, or 62, values from 2131230895 to
   * 2131230956. Dark of suffix n is 2131230895 plus 2n and light is one more. For n = 30 that
   * gives 2131230955 and 2131230956, matching the last pair.
   */
  public static final int ic_mr_button_connected_00_dark = 2131230895;
  public static final int ic_mr_button_connected_00_light = 2131230896;
  public static final int ic_mr_button_connected_01_dark = 2131230897;
  public static final int ic_mr_button_connected_01_light = 2131230898;
  public static final int ic_mr_button_connected_02_dark = 2131230899;
  public static final int ic_mr_button_connected_02_light = 2131230900;
  public static final int ic_mr_button_connected_03_dark = 2131230901;
  public static final int ic_mr_button_connected_03_light = 2131230902;
  public static final int ic_mr_button_connected_04_dark = 2131230903;
  public static final int ic_mr_button_connected_04_light = 2131230904;
  public static final int ic_mr_button_connected_05_dark = 2131230905;
  public static final int ic_mr_button_connected_05_light = 2131230906;
  public static final int ic_mr_button_connected_06_dark = 2131230907;
  public static final int ic_mr_button_connected_06_light = 2131230908;
  public static final int ic_mr_button_connected_07_dark = 2131230909;
  public static final int ic_mr_button_connected_07_light = 2131230910;
  public static final int ic_mr_button_connected_08_dark = 2131230911;
  public static final int ic_mr_button_connected_08_light = 2131230912;
  public static final int ic_mr_button_connected_09_dark = 2131230913;
  public static final int ic_mr_button_connected_09_light = 2131230914;
  public static final int ic_mr_button_connected_10_dark = 2131230915;
  public static final int ic_mr_button_connected_10_light = 2131230916;
  public static final int ic_mr_button_connected_11_dark = 2131230917;
  public static final int ic_mr_button_connected_11_light = 2131230918;
  public static final int ic_mr_button_connected_12_dark = 2131230919;
  public static final int ic_mr_button_connected_12_light = 2131230920;
  public static final int ic_mr_button_connected_13_dark = 2131230921;
  public static final int ic_mr_button_connected_13_light = 2131230922;
  public static final int ic_mr_button_connected_14_dark = 2131230923;
  public static final int ic_mr_button_connected_14_light = 2131230924;
  public static final int ic_mr_button_connected_15_dark = 2131230925;
  public static final int ic_mr_button_connected_15_light = 2131230926;
  public static final int ic_mr_button_connected_16_dark = 2131230927;
  public static final int ic_mr_button_connected_16_light = 2131230928;
  public static final int ic_mr_button_connected_17_dark = 2131230929;
  public static final int ic_mr_button_connected_17_light = 2131230930;
  public static final int ic_mr_button_connected_18_dark = 2131230931;
  public static final int ic_mr_button_connected_18_light = 2131230932;
  public static final int ic_mr_button_connected_19_dark = 2131230933;
  public static final int ic_mr_button_connected_19_light = 2131230934;
  public static final int ic_mr_button_connected_20_dark = 2131230935;
  public static final int ic_mr_button_connected_20_light = 2131230936;
  public static final int ic_mr_button_connected_21_dark = 2131230937;
  public static final int ic_mr_button_connected_21_light = 2131230938;
  public static final int ic_mr_button_connected_22_dark = 2131230939;
  public static final int ic_mr_button_connected_22_light = 2131230940;
  public static final int ic_mr_button_connected_23_dark = 2131230941;
  public static final int ic_mr_button_connected_23_light = 2131230942;
  public static final int ic_mr_button_connected_24_dark = 2131230943;
  public static final int ic_mr_button_connected_24_light = 2131230944;
  public static final int ic_mr_button_connected_25_dark = 2131230945;
  public static final int ic_mr_button_connected_25_light = 2131230946;
  public static final int ic_mr_button_connected_26_dark = 2131230947;
  public static final int ic_mr_button_connected_26_light = 2131230948;
  public static final int ic_mr_button_connected_27_dark = 2131230949;
  public static final int ic_mr_button_connected_27_light = 2131230950;
  public static final int ic_mr_button_connected_28_dark = 2131230951;
  public static final int ic_mr_button_connected_28_light = 2131230952;
  public static final int ic_mr_button_connected_29_dark = 2131230953;
  public static final int ic_mr_button_connected_29_light = 2131230954;
  public static final int ic_mr_button_connected_30_dark = 2131230955;
  public static final int ic_mr_button_connected_30_light = 2131230956;
  /**
   * This run continues straight on from connected_30_light. Dark of suffix n is 2131230957 plus 2n
   * and light is one above it. For n = 21, light is 2131230957 + 42 + 1 = 2131231000, as declared,
   * and n = 30 ends the run at 2131231018.
   */
  public static final int ic_mr_button_connecting_00_dark = 2131230957;
  public static final int ic_mr_button_connecting_00_light = 2131230958;
  public static final int ic_mr_button_connecting_01_dark = 2131230959;
  public static final int ic_mr_button_connecting_01_light = 2131230960;
  public static final int ic_mr_button_connecting_02_dark = 2131230961;
  public static final int ic_mr_button_connecting_02_light = 2131230962;
  public static final int ic_mr_button_connecting_03_dark = 2131230963;
  public static final int ic_mr_button_connecting_03_light = 2131230964;
  public static final int ic_mr_button_connecting_04_dark = 2131230965;
  public static final int ic_mr_button_connecting_04_light = 2131230966;
  public static final int ic_mr_button_connecting_05_dark = 2131230967;
  public static final int ic_mr_button_connecting_05_light = 2131230968;
  public static final int ic_mr_button_connecting_06_dark = 2131230969;
  public static final int ic_mr_button_connecting_06_light = 2131230970;
  public static final int ic_mr_button_connecting_07_dark = 2131230971;
  public static final int ic_mr_button_connecting_07_light = 2131230972;
  public static final int ic_mr_button_connecting_08_dark = 2131230973;
  public static final int ic_mr_button_connecting_08_light = 2131230974;
  public static final int ic_mr_button_connecting_09_dark = 2131230975;
  public static final int ic_mr_button_connecting_09_light = 2131230976;
  public static final int ic_mr_button_connecting_10_dark = 2131230977;
  public static final int ic_mr_button_connecting_10_light = 2131230978;
  public static final int ic_mr_button_connecting_11_dark = 2131230979;
  public static final int ic_mr_button_connecting_11_light = 2131230980;
  public static final int ic_mr_button_connecting_12_dark = 2131230981;
  public static final int ic_mr_button_connecting_12_light = 2131230982;
  public static final int ic_mr_button_connecting_13_dark = 2131230983;
  public static final int ic_mr_button_connecting_13_light = 2131230984;
  public static final int ic_mr_button_connecting_14_dark = 2131230985;
  public static final int ic_mr_button_connecting_14_light = 2131230986;
  public static final int ic_mr_button_connecting_15_dark = 2131230987;
  public static final int ic_mr_button_connecting_15_light = 2131230988;
  public static final int ic_mr_button_connecting_16_dark = 2131230989;
  public static final int ic_mr_button_connecting_16_light = 2131230990;
  public static final int ic_mr_button_connecting_17_dark = 2131230991;
  public static final int ic_mr_button_connecting_17_light = 2131230992;
  public static final int ic_mr_button_connecting_18_dark = 2131230993;
  public static final int ic_mr_button_connecting_18_light = 2131230994;
  public static final int ic_mr_button_connecting_19_dark = 2131230995;
  public static final int ic_mr_button_connecting_19_light = 2131230996;
  public static final int ic_mr_button_connecting_20_dark = 2131230997;
  public static final int ic_mr_button_connecting_20_light = 2131230998;
  public static final int ic_mr_button_connecting_21_dark = 2131230999;
  public static final int ic_mr_button_connecting_21_light = 2131231000;
  public static final int ic_mr_button_connecting_22_dark = 2131231001;
  public static final int ic_mr_button_connecting_22_light = 2131231002;
  public static final int ic_mr_button_connecting_23_dark = 2131231003;
  public static final int ic_mr_button_connecting_23_light = 2131231004;
  public static final int ic_mr_button_connecting_24_dark = 2131231005;
  public static final int ic_mr_button_connecting_24_light = 2131231006;
  public static final int ic_mr_button_connecting_25_dark = 2131231007;
  public static final int ic_mr_button_connecting_25_light = 2131231008;
  public static final int ic_mr_button_connecting_26_dark = 2131231009;
  public static final int ic_mr_button_connecting_26_light = 2131231010;
  public static final int ic_mr_button_connecting_27_dark = 2131231011;
  public static final int ic_mr_button_connecting_27_light = 2131231012;
  public static final int ic_mr_button_connecting_28_dark = 2131231013;
  public static final int ic_mr_button_connecting_28_light = 2131231014;
  public static final int ic_mr_button_connecting_29_dark = 2131231015;
  public static final int ic_mr_button_connecting_29_light = 2131231016;
  public static final int ic_mr_button_connecting_30_dark = 2131231017;
  public static final int ic_mr_button_connecting_30_light = 2131231018;
  /**
   * The disabled and disconnected pairs keep the dark-odd, light-even pattern on 2131231019
   * through 2131231022.
   */
  public static final int ic_mr_button_disabled_dark = 2131231019;
  public static final int ic_mr_button_disabled_light = 2131231020;
  public static final int ic_mr_button_disconnected_dark = 2131231021;
  public static final int ic_mr_button_disconnected_light = 2131231022;
  /**
   * ic_mr_button_grey has no dark or light partner. It takes the single value 2131231023 and ends
   * the ic_mr_ run.
   */
  public static final int ic_mr_button_grey = 2131231023;
  /**
   * Nine values, 2131231024 through 2131231032, are skipped before this constant. Names here sort
   * with speaker_group between speaker_dark and speaker_light, so speaker_dark at 2131231033 and
   * speaker_light at 2131231036 are three apart rather than adjacent.
   */
  public static final int ic_vol_type_speaker_dark = 2131231033;
  public static final int ic_vol_type_speaker_group_dark = 2131231034;
  public static final int ic_vol_type_speaker_group_light = 2131231035;
  public static final int ic_vol_type_speaker_light = 2131231036;
  public static final int ic_vol_type_tv_dark = 2131231037;
  public static final int ic_vol_type_tv_light = 2131231038;
  /**
   * Two values, 2131231039 and 2131231040, are skipped after ic_vol_type_tv_light. From here, mr_
   * names count up by one through 2131231060, including the two blank finals below.
   */
  public static final int mr_button_connected_dark = 2131231041;
  public static final int mr_button_connected_light = 2131231042;
  public static final int mr_button_connecting_dark = 2131231043;
  public static final int mr_button_connecting_light = 2131231044;
  public static final int mr_button_dark = 2131231045;
  public static final int mr_button_light = 2131231046;
  public static final int mr_dialog_close_dark = 2131231047;
  public static final int mr_dialog_close_light = 2131231048;
  public static final int mr_dialog_material_background_dark = 2131231049;
  public static final int mr_dialog_material_background_light = 2131231050;
  /**
   * Declared without an initializer, this is a blank final that the static block must assign
   * exactly once; the compiler rejects the class if that assignment is dropped or repeated. It is
   * not a compile-time constant, so it cannot serve as a switch case label or an annotation value.
   */
  public static final int mr_group_collapse;
  /**
   * This is the same blank-final form as mr_group_collapse. The static block gives it 2131231052,
   * one above mr_group_collapse, which keeps the ascending run from 2131231050 to 2131231053
   * unbroken.
   */
  public static final int mr_group_expand;
  /**
   * Inline constants resume at 2131231053, directly after the two values set in the static block.
   * The media pairs again alternate dark then light.
   */
  public static final int mr_media_pause_dark = 2131231053;
  public static final int mr_media_pause_light = 2131231054;
  public static final int mr_media_play_dark = 2131231055;
  public static final int mr_media_play_light = 2131231056;
  public static final int mr_media_stop_dark = 2131231057;
  public static final int mr_media_stop_light = 2131231058;
  public static final int mr_vol_type_audiotrack_dark = 2131231059;
  public static final int mr_vol_type_audiotrack_light = 2131231060;
  /**
   * Seven values, 2131231061 through 2131231067, are skipped before this constant. The twelve
   * notification names then take 2131231068 through 2131231079 in order.
   */
  public static final int notification_action_background = 2131231068;
  public static final int notification_bg = 2131231069;
  public static final int notification_bg_low = 2131231070;
  public static final int notification_bg_low_normal = 2131231071;
  public static final int notification_bg_low_pressed = 2131231072;
  public static final int notification_bg_normal = 2131231073;
  public static final int notification_bg_normal_pressed = 2131231074;
  public static final int notification_icon_background = 2131231075;
  public static final int notification_template_icon_bg = 2131231076;
  public static final int notification_template_icon_low_bg = 2131231077;
  public static final int notification_tile_bg = 2131231078;
  public static final int notify_panel_notification_icon_bg = 2131231079;
  /**
   * The tooltip pair holds the two highest values, 2131231080 and 2131231081. The largest value is
   * still 16252566 below the int maximum of 2147483647, so none of these overflows.
   */
  public static final int tooltip_frame_dark = 2131231080;
  public static final int tooltip_frame_light = 2131231081;

  static {
    // Static initializers run once, in textual order, when the class initializes. Placing this
    // block after all the fields has no effect on the inline constants, because constant variables
    // are set before any initializer runs. 2131231051 fills the slot between
    // mr_dialog_material_background_light and mr_group_expand.
    mr_group_collapse = 2131231051;
    // Neither assignment reads the other field, so the order of these two lines does not change
    // either value.
    mr_group_expand = 2131231052;
  }
}
