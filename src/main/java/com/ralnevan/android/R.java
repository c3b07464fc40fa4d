package com.ralnevan.android;

public final class R {
    public static final class string {
        public static final int ralnevan_ad_corresponding_app_has_not_been_installed_on_the_device = 2130968582;
        public static final int ralnevan_ad_could_not_display_advertisement = 2130968581;
        public static final int ralnevan_ad_could_not_get_advertising_information = 2130968580;
        public static final int ralnevan_ad_network_error = 2130968579;
        public static final int ralnevan_ad_ok = 2130968576;
        public static final int ralnevan_ad_please_check_your_internet_connection = 2130968583;
        public static final int ralnevan_ad_server_connection_error = 2130968578;
        public static final int ralnevan_ad_system_error = 2130968577;
    }

    public static final class layout {
        public static final int ralnevan_ad_dashboard = 2130903056;
    }

    public static final class id {
        public static final int ralnevan_ad_dashboard_footer = 2131165241;
        public static final int ralnevan_ad_dashboard_progress_view = 2131165247;
        public static final int ralnevan_ad_dashboard_webview_holder = 2131165246;
        public static final int ralnevan_ad_footer_back = 2131165242;
        public static final int ralnevan_ad_footer_back_to_game = 2131165245;
        public static final int ralnevan_ad_footer_back_to_game_icon = 2131165244;
        public static final int ralnevan_ad_footer_reload = 2131165243;
    }

    public static final class drawable {
        public static final int ralnevan_ad_back = 2130837580;
        public static final int ralnevan_ad_back_disable = 2130837581;
        public static final int ralnevan_ad_back_normal = 2130837582;
        public static final int ralnevan_ad_back_pressed = 2130837583;
        public static final int ralnevan_ad_back_to_game_icon = 2130837584;
        public static final int ralnevan_ad_back_to_game_icon_normal = 2130837585;
        public static final int ralnevan_ad_back_to_game_icon_pressed = 2130837586;
        public static final int ralnevan_ad_back_to_game_normal = 2130837587;
        public static final int ralnevan_ad_back_to_game_pressed = 2130837588;
        public static final int ralnevan_ad_close_circle = 2130837589;
        public static final int ralnevan_ad_markup_featured = 2130837590;
        public static final int ralnevan_ad_markup_new = 2130837591;
        public static final int ralnevan_ad_reload = 2130837592;
        public static final int ralnevan_ad_reload_normal = 2130837593;
        public static final int ralnevan_ad_reload_pressed = 2130837594;
        public static final int ralnevan_ad_spinner_background = 2130837595;
    }
}
