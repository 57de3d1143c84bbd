/*
 * Maps names to fixed int values in the same form as DrawableIds: inline compile-time constants,
 * plus two blank finals, mr_controller_collapse_group and mr_controller_expand_group, that the
 * static block at the end assigns when the class initializes. Values rise strictly in declaration
 * order, so no two are equal.
 */
package app.resources;

public final class StringIds {
  /**
   * The abc_ names take 27 consecutive values, 2131623936 through 2131623962. After them the next
   * value jumps by 51 to 2131624013.
   */
  public static final int abc_action_bar_home_description = 2131623936;
  public static final int abc_action_bar_up_description = 2131623937;
  public static final int abc_action_menu_overflow_description = 2131623938;
  public static final int abc_action_mode_done = 2131623939;
  public static final int abc_activity_chooser_view_see_all = 2131623940;
  public static final int abc_activitychooserview_choose_application = 2131623941;
  public static final int abc_capital_off = 2131623942;
  public static final int abc_capital_on = 2131623943;
  public static final int abc_menu_alt_shortcut_label = 2131623944;
  public static final int abc_menu_ctrl_shortcut_label = 2131623945;
  public static final int abc_menu_delete_shortcut_label = 2131623946;
  public static final int abc_menu_enter_shortcut_label = 2131623947;
  public static final int abc_menu_function_shortcut_label = 2131623948;
  public static final int abc_menu_meta_shortcut_label = 2131623949;
  public static final int abc_menu_shift_shortcut_label = 2131623950;
  public static final int abc_menu_space_shortcut_label = 2131623951;
  public static final int abc_menu_sym_shortcut_label = 2131623952;
  public static final int abc_prepend_shortcut_label = 2131623953;
  public static final int abc_search_hint = 2131623954;
  public static final int abc_searchview_description_clear = 2131623955;
  public static final int abc_searchview_description_query = 2131623956;
  public static final int abc_searchview_description_search = 2131623957;
  public static final int abc_searchview_description_submit = 2131623958;
  public static final int abc_searchview_description_voice = 2131623959;
  public static final int abc_shareactionprovider_share_with = 2131623960;
  public static final int abc_shareactionprovider_share_with_application = 2131623961;
  public static final int abc_toolbar_collapse_description = 2131623962;
  /**
   * The 24 mr_ names take 2131624013 through 2131624036 without a gap, counting the two values
   * that are assigned in the static block.
   */
  public static final int mr_button_content_description = 2131624013;
  public static final int mr_cast_button_connected = 2131624014;
  public static final int mr_cast_button_connecting = 2131624015;
  public static final int mr_cast_button_disconnected = 2131624016;
  public static final int mr_cast_dialog_title_view_placeholder = 2131624017;
  public static final int mr_chooser_searching = 2131624018;
  public static final int mr_chooser_title = 2131624019;
  public static final int mr_controller_album_art = 2131624020;
  public static final int mr_controller_casting_screen = 2131624021;
  public static final int mr_controller_close_description = 2131624022;
  /**
   * This is a blank final, so it is not a constant expression and is fetched from this field at
   * run time. Its value, 2131624023, still sits between mr_controller_close_description at
   * 2131624022 and mr_controller_disconnect at 2131624024.
   */
  public static final int mr_controller_collapse_group;
  public static final int mr_controller_disconnect = 2131624024;
  public static final int mr_controller_expand_group;
  public static final int mr_controller_no_info_available = 2131624026;
  public static final int mr_controller_no_media_selected = 2131624027;
  public static final int mr_controller_pause = 2131624028;
  public static final int mr_controller_play = 2131624029;
  public static final int mr_controller_stop = 2131624030;
  public static final int mr_controller_stop_casting = 2131624031;
  public static final int mr_controller_volume_slider = 2131624032;
  public static final int mr_dialog_device_header = 2131624033;
  public static final int mr_dialog_route_header = 2131624034;
  public static final int mr_system_route_name = 2131624035;
  public static final int mr_user_route_category_name = 2131624036;
  /**
   * The last two names jump to 2131624093 and 2131624101, leaving 56 and then 7 values held by no
   * name here.
   */
  public static final int search_menu_title = 2131624093;
  public static final int status_bar_notification_info_overflow = 2131624101;

  static {
    // This block assigns each blank final exactly once, as the compiler requires. 2131624025
    // places mr_controller_expand_group one above mr_controller_disconnect.
    mr_controller_collapse_group = 2131624023;
    mr_controller_expand_group = 2131624025;
  }
}
