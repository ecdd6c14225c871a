package com.calrero.epractice;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int gold = 2131034167;
        public static int navy = 2131034182;
        public static int navy_dark = 2131034183;
        public static int white = 2131034208;
        public static int widget_divider = 2131034209;
        public static int widget_error = 2131034210;
        public static int widget_muted = 2131034211;
        public static int widget_surface = 2131034212;
        public static int widget_text = 2131034213;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2131165277;
        public static int mintah_ecase_logo = 2131165279;
        public static int splash_screen = 2131165293;
        public static int widget_background = 2131165297;
        public static int widget_button_background = 2131165298;
        public static int widget_header_background = 2131165299;
    }

    public static final class id {
        private id() {}
        public static int widget_config_status = 2131230903;
        public static int widget_connect_button = 2131230904;
        public static int widget_empty = 2131230905;
        public static int widget_header = 2131230906;
        public static int widget_include_calendar = 2131230907;
        public static int widget_list = 2131230908;
        public static int widget_open_epractice = 2131230909;
        public static int widget_pairing_code = 2131230910;
        public static int widget_refresh = 2131230911;
        public static int widget_root = 2131230912;
        public static int widget_row = 2131230913;
        public static int widget_row_date = 2131230914;
        public static int widget_row_detail = 2131230915;
        public static int widget_row_title = 2131230916;
        public static int widget_settings = 2131230917;
        public static int widget_show_details = 2131230918;
        public static int widget_status = 2131230919;
    }

    public static final class layout {
        private layout() {}
        public static int case_calendar_widget = 2131427358;
        public static int case_calendar_widget_row = 2131427359;
        public static int widget_configure = 2131427373;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131558428;
        public static int asset_statements = 2131558429;
        public static int launch_url = 2131558441;
        public static int widget_calendar_permission_denied = 2131558448;
        public static int widget_config_heading = 2131558449;
        public static int widget_config_intro = 2131558450;
        public static int widget_connect = 2131558451;
        public static int widget_connecting = 2131558452;
        public static int widget_current = 2131558453;
        public static int widget_disconnected = 2131558454;
        public static int widget_empty = 2131558455;
        public static int widget_get_code = 2131558456;
        public static int widget_heading = 2131558457;
        public static int widget_include_phone_calendar = 2131558458;
        public static int widget_invalid_code = 2131558459;
        public static int widget_name = 2131558460;
        public static int widget_network_error = 2131558461;
        public static int widget_offline = 2131558462;
        public static int widget_offline_empty = 2131558463;
        public static int widget_pairing_code_hint = 2131558464;
        public static int widget_privacy_note = 2131558465;
        public static int widget_reconnect = 2131558466;
        public static int widget_refresh = 2131558467;
        public static int widget_refresh_symbol = 2131558468;
        public static int widget_save = 2131558469;
        public static int widget_settings = 2131558470;
        public static int widget_settings_symbol = 2131558471;
        public static int widget_show_details = 2131558472;
        public static int widget_updating = 2131558473;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131623941;
        public static int WidgetConfigTheme = 2131624287;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131755008;
        public static int case_calendar_widget_info = 2131755009;
        public static int data_extraction_rules = 2131755010;
        public static int filepaths = 2131755011;
        public static int network_security_config = 2131755013;
    }
}
