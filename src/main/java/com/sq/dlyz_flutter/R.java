package com.sq.dlyz_flutter;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}
        public static int pns_action_bar_height = 2131100443;
    }

    public static final class anim {
        private anim() {}
        public static int authsdk_anim_loading = 2130771980;
    }

    public static final class color {
        private color() {}
        public static int pns_action_bar_background = 2131034867;
    }

    public static final class drawable {
        private drawable() {}
        public static int authsdk_bg_loading_dialog = 2131165303;
        public static int authsdk_checkbox_checked_bg = 2131165304;
        public static int authsdk_checkbox_uncheck_bg = 2131165305;
        public static int authsdk_dialog_login_btn_bg = 2131165306;
        public static int authsdk_dialog_shape_corner = 2131165307;
        public static int authsdk_load_dot_white = 2131165308;
        public static int authsdk_privacy_btn = 2131165309;
        public static int authsdk_privacy_btn_normal = 2131165310;
        public static int authsdk_privacy_btn_press = 2131165311;
        public static int authsdk_privacyclose_bg = 2131165312;
        public static int authsdk_return_bg = 2131165313;
        public static int authsdk_waiting_icon = 2131165314;
        public static int circle_game_icon_bg = 2131165325;
        public static int game_icon_bg = 2131165332;
        public static int game_icon_placeholder = 2131165333;
        public static int ic_back_arrow = 2131165336;
        public static int ic_close_x = 2131165345;
        public static int launch_background = 2131165355;
        public static int login_top_banner = 2131165356;
        public static int sy37___splash_screen_black_icon = 2131165430;
        public static int sysq_dialog_login_bg = 2131165431;
        public static int sysq_dialog_login_btn_bg = 2131165432;
        public static int sysq_dialog_login_privacy_check_box = 2131165433;
        public static int sysq_ic_check_normal = 2131165434;
        public static int sysq_ic_check_selected = 2131165435;
        public static int sysq_ic_logo = 2131165436;
        public static int top_indicator_bg = 2131165441;
        public static int wechat_mini_game_sheet_bg = 2131165448;
    }

    public static final class id {
        private id() {}
        public static int authsdk_back_btn = 2131230804;
        public static int authsdk_checkbox_view = 2131230805;
        public static int authsdk_iv_loading = 2131230806;
        public static int authsdk_lly_loading = 2131230807;
        public static int authsdk_login_view = 2131230808;
        public static int authsdk_logorl_view = 2131230809;
        public static int authsdk_nologobg_view = 2131230810;
        public static int authsdk_number_view = 2131230811;
        public static int authsdk_privacy_body_view = 2131230812;
        public static int authsdk_privacy_protocol_view = 2131230813;
        public static int authsdk_privacy_title_view = 2131230814;
        public static int authsdk_progressBar = 2131230815;
        public static int authsdk_protocol_view = 2131230816;
        public static int authsdk_switch_view = 2131230817;
        public static int authsdk_title_rl = 2131230818;
        public static int authsdk_title_tv = 2131230819;
        public static int authsdk_title_view = 2131230820;
        public static int authsdk_webview = 2131230821;
        public static int iv_game_icon = 2131230964;
        public static int pns_nav_return = 2131231084;
        public static int pns_nav_title = 2131231085;
        public static int pns_optional_layer_container = 2131231086;
        public static int pns_protocol_checkbox = 2131231087;
        public static int pns_protocol_textview = 2131231088;
        public static int rv_mini_games = 2131231112;
        public static int tv_game_name = 2131231231;
        public static int view_root = 2131231240;
        public static int webview = 2131231248;
    }

    public static final class layout {
        private layout() {}
        public static int activity_protocol_web = 2131427357;
        public static int authsdk_dialog_layout = 2131427358;
        public static int authsdk_loading_dialog_layout = 2131427359;
        public static int dialog_wechat_mini_game_sheet = 2131427378;
        public static int item_mini_game = 2131427386;
        public static int layout_auth_top = 2131427387;
        public static int widget_pns_action_bar = 2131427468;
        public static int widget_pns_optional_viewgroup = 2131427469;
        public static int widget_pns_protocol = 2131427470;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689518;
        public static int authsdk_app_name = 2131689521;
    }

    public static final class style {
        private style() {}
        public static int FastLoginCompatTheme = 2131755301;
        public static int LaunchTheme = 2131755302;
        public static int NormalTheme = 2131755323;
        public static int ProtocolWebTransparentTheme = 2131755369;
        public static int authsdk_activity_dialog = 2131756162;
        public static int authsdk_app_theme_day = 2131756163;
        public static int authsdk_app_theme_light = 2131756164;
        public static int authsdk_dialog = 2131756165;
        public static int authsdk_loading_dialog = 2131756166;
        public static int sy37___splash_screen_theme = 2131756167;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
        public static int provider_paths = 2131886084;
    }
}
