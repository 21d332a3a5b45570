/*
 * Groups named int constants, some assigned in the static initializer and the rest at their
 * declarations. Fields assigned at declaration are constant expressions, so Java copies their
 * values into any code that reads them at compile time. The blank finals set in the static block
 * are instead read from this class at run time, once it has been initialized. Nothing here
 * computes or checks values: callers use the names as keys and rely on each field keeping its
 * number.
 */
package com.obnebex.common;

/**
 * Declared final, so no subclass can add to or shadow these constants.
 */
public final class ResourceStrings {

    /**
     * Changing a value assigned at declaration reaches other classes only once they are
     * recompiled, because constant fields are copied into callers at compile time.
     */
    public static final int abc_action_bar_home_description = 2131230721;

    public static final int abc_action_bar_home_description_format = 2131231092;

    public static final int abc_action_bar_home_subtitle_description_format = 2131231093;

    public static final int abc_action_bar_up_description = 2131230722;

    public static final int abc_action_menu_overflow_description = 2131230723;

    public static final int abc_action_mode_done = 2131230724;

    public static final int abc_activity_chooser_view_see_all = 2131230725;

    public static final int abc_activitychooserview_choose_application = 2131230726;

    public static final int abc_search_hint = 2131231094;

    public static final int abc_searchview_description_clear = 2131230727;

    public static final int abc_searchview_description_query = 2131230728;

    public static final int abc_searchview_description_search = 2131230729;

    public static final int abc_searchview_description_submit = 2131230730;

    public static final int abc_searchview_description_voice = 2131230731;

    public static final int abc_shareactionprovider_share_with = 2131230732;

    public static final int abc_shareactionprovider_share_with_application = 2131230733;

    public static final int abc_toolbar_collapse_description = 2131231095;

    public static final int accept = 2131231096;

    public static final int app_name = 2131230782;

    public static final int auth_google_play_services_client_facebook_display_name = 2131231098;

    public static final int auth_google_play_services_client_google_display_name = 2131231099;

    /**
     * Declared without an initializer, this blank final must be assigned exactly once in the
     * static block below, or compilation fails.
     */
    public static final int changelog_full_title;

    public static final int changelog_ok_button;

    public static final int changelog_show_full;

    public static final int changelog_title;

    public static final int changelog_version_format;

    /**
     * Fields are ordered by name, not by value, so neighbouring values are not in numeric order,
     * and looking up a number means searching the whole class.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131230734;

    public static final int common_android_wear_update_text = 2131230735;

    public static final int common_android_wear_update_title = 2131230736;

    public static final int common_google_play_services_api_unavailable_text = 2131230737;

    public static final int common_google_play_services_enable_button = 2131230738;

    public static final int common_google_play_services_enable_text = 2131230739;

    public static final int common_google_play_services_enable_title = 2131230740;

    public static final int common_google_play_services_error_notification_requested_by_msg = 2131230741;

    public static final int common_google_play_services_install_button = 2131230742;

    public static final int common_google_play_services_install_text_phone = 2131230743;

    public static final int common_google_play_services_install_text_tablet = 2131230744;

    public static final int common_google_play_services_install_title = 2131230745;

    public static final int common_google_play_services_invalid_account_text = 2131230746;

    public static final int common_google_play_services_invalid_account_title = 2131230747;

    public static final int common_google_play_services_needs_enabling_title = 2131230748;

    public static final int common_google_play_services_network_error_text = 2131230749;

    public static final int common_google_play_services_network_error_title = 2131230750;

    public static final int common_google_play_services_notification_needs_update_title = 2131230751;

    public static final int common_google_play_services_notification_ticker = 2131230752;

    public static final int common_google_play_services_sign_in_failed_text = 2131230753;

    public static final int common_google_play_services_sign_in_failed_title = 2131230754;

    public static final int common_google_play_services_unknown_issue = 2131230755;

    public static final int common_google_play_services_unsupported_text = 2131230756;

    public static final int common_google_play_services_unsupported_title = 2131230757;

    public static final int common_google_play_services_update_button = 2131230758;

    public static final int common_google_play_services_update_text = 2131230759;

    public static final int common_google_play_services_update_title = 2131230760;

    public static final int common_google_play_services_updating_text = 2131230761;

    public static final int common_google_play_services_updating_title = 2131230762;

    public static final int common_open_on_phone = 2131230763;

    public static final int common_signin_button_text = 2131230764;

    public static final int common_signin_button_text_long = 2131230765;

    public static final int create_calendar_message = 2131231106;

    public static final int create_calendar_title = 2131231107;

    public static final int decline = 2131231108;

    /**
     * Like the changelog fields, this one is assigned in the static block, so it is not a
     * compile-time constant and cannot be used as a switch case label.
     */
    public static final int setting_key_storage_location;

    public static final int status_bar_notification_info_overflow = 2131231121;

    public static final int store_picture_message = 2131231122;

    public static final int store_picture_title = 2131231123;

    static {
        // These assignments run when the class is first initialized, so reads that follow
        // initialization see these values rather than the default zero.
        changelog_full_title = 2131230820;
        changelog_ok_button = 2131230821;
        changelog_show_full = 2131230822;
        changelog_title = 2131230823;
        changelog_version_format = 2131230824;
        // Adding a new blank final field above requires a matching assignment in this block.
        setting_key_storage_location = 2131231120;
    }

}
