package com.draratro.smallwearables.common;

public final class R {
    public static final class string {
        public static final int
            app_name = 2131558434,
            app_title_android_settings = 2131558435,
            app_title_phone_pager = 2131558436,
            app_title_photos = 2131558437,
            app_title_small_wearables = 2131558438,
            app_title_tasker = 2131558439,
            app_title_tip_calculator = 2131558440,
            app_title_twitter = 2131558441,
            common_android_wear_notification_needs_update_text = 2131558444,
            common_android_wear_update_text = 2131558445,
            common_android_wear_update_title = 2131558446,
            common_google_play_services_enable_button = 2131558447,
            common_google_play_services_enable_text = 2131558448,
            common_google_play_services_enable_title = 2131558449,
            common_google_play_services_error_notification_requested_by_msg = 2131558450,
            common_google_play_services_install_button = 2131558451,
            common_google_play_services_install_text_phone = 2131558452,
            common_google_play_services_install_text_tablet = 2131558453,
            common_google_play_services_install_title = 2131558454,
            common_google_play_services_invalid_account_text = 2131558455,
            common_google_play_services_invalid_account_title = 2131558456,
            common_google_play_services_needs_enabling_title = 2131558457,
            common_google_play_services_network_error_text = 2131558458,
            common_google_play_services_network_error_title = 2131558459,
            common_google_play_services_notification_needs_installation_title = 2131558460,
            common_google_play_services_notification_needs_update_title = 2131558461,
            common_google_play_services_notification_ticker = 2131558462,
            common_google_play_services_unknown_issue = 2131558463,
            common_google_play_services_unsupported_text = 2131558464,
            common_google_play_services_unsupported_title = 2131558465,
            common_google_play_services_update_button = 2131558466,
            common_google_play_services_update_text = 2131558467,
            common_google_play_services_update_title = 2131558468,
            common_open_on_phone = 2131558469,
            common_signin_button_text = 2131558470,
            common_signin_button_text_long = 2131558471,
            tip_calculator_help = 2131558534;

        public static final int
            error_no_android_connection,
            error_no_internet_connection,
            error_not_authorized,
            error_send_failed,
            error_unknown;

        static {
            int val = 2131558479;
            error_no_android_connection = val++;
            error_no_internet_connection = val++;
            error_not_authorized = val++;
            error_send_failed = val++;
            error_unknown = val++;
        }
   }

    public static final class styleable {
        public static final int[] MapAttrs = {
                2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017, 2130772018,
                2130772019, 2130772020, 2130772021, 2130772022,
                2130772023, 2130772024
            };
            public static final int MapAttrs_cameraBearing = 1;
            public static final int MapAttrs_cameraTargetLat = 2;
            public static final int MapAttrs_cameraTargetLng = 3;
            public static final int MapAttrs_cameraTilt = 4;
            public static final int MapAttrs_cameraZoom = 5;
            public static final int MapAttrs_mapType = 0;
            public static final int MapAttrs_uiCompass = 6;
            public static final int MapAttrs_uiRotateGestures = 7;
            public static final int MapAttrs_uiScrollGestures = 8;
            public static final int MapAttrs_uiTiltGestures = 9;
            public static final int MapAttrs_uiZoomControls = 10;
            public static final int MapAttrs_uiZoomGestures = 11;
            public static final int MapAttrs_useViewLifecycle = 12;
            public static final int MapAttrs_zOrderOnTop = 13;
    }

    public static final class integer {
    public static final int google_play_services_version=2131492865;
    }

    public static final class id {
        public static final int hybrid=2131427351;
        public static final int none=2131427343;
        public static final int normal=2131427339;
        public static final int satellite=2131427352;
        public static final int terrain=2131427353;
        public static final int watch_view_stub=2131427337;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837556;
        public static final int common_ic_googleplayservices = 2130837557;
        public static final int common_signin_btn_icon_dark = 2130837558;
        public static final int common_signin_btn_icon_disabled_dark = 2130837559;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837560;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837561;
        public static final int common_signin_btn_icon_disabled_light = 2130837562;
        public static final int common_signin_btn_icon_focus_dark = 2130837563;
        public static final int common_signin_btn_icon_focus_light = 2130837564;
        public static final int common_signin_btn_icon_light = 2130837565;
        public static final int common_signin_btn_icon_normal_dark = 2130837566;
        public static final int common_signin_btn_icon_normal_light = 2130837567;
        public static final int common_signin_btn_icon_pressed_dark = 2130837568;
        public static final int common_signin_btn_icon_pressed_light = 2130837569;
        public static final int common_signin_btn_text_dark = 2130837570;
        public static final int common_signin_btn_text_disabled_dark = 2130837571;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837572;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837573;
        public static final int common_signin_btn_text_disabled_light = 2130837574;
        public static final int common_signin_btn_text_focus_dark = 2130837575;
        public static final int common_signin_btn_text_focus_light = 2130837576;
        public static final int common_signin_btn_text_light = 2130837577;
        public static final int common_signin_btn_text_normal_dark = 2130837578;
        public static final int common_signin_btn_text_normal_light = 2130837579;
        public static final int common_signin_btn_text_pressed_dark = 2130837580;
        public static final int common_signin_btn_text_pressed_light = 2130837581;

        public static final int
            ic_android_settings = 2130837585,
            ic_app_manager = 2130837586,
            ic_launcher = 2130837587,
            ic_phone_pager = 2130837589,
            ic_photos = 2130837590,
            ic_plusone_medium_off_client = 2130837591,
            ic_plusone_small_off_client = 2130837592,
            ic_plusone_standard_off_client = 2130837593,
            ic_plusone_tall_off_client = 2130837594,
            ic_tasker = 2130837595,
            ic_tip_calculator = 2130837596,
            ic_twitter = 2130837597,
            powered_by_google_dark = 2130837600,
            powered_by_google_light = 2130837601;
    }

    public static final class color {
        public static final int
            common_action_bar_splitter = 2131296277,
            common_signin_btn_default_background = 2131296282,
            common_signin_btn_dark_text_default = 2131296278,
            common_signin_btn_dark_text_focused = 2131296280,
            common_signin_btn_dark_text_pressed = 2131296281,
            common_signin_btn_light_text_default = 2131296283,
            common_signin_btn_light_text_focused = 2131296285,
            common_signin_btn_light_text_pressed = 2131296286,
            common_signin_btn_text_dark = 2131296329,
            common_signin_btn_text_light = 2131296330;

            public static final int common_signin_btn_dark_text_disabled = 2131296279;
            public static final int common_signin_btn_light_text_disabled = 2131296284;
    }

    public static final class attr {
            public static final int cameraBearing = 2130772012;
            public static final int cameraTargetLat = 2130772013;
            public static final int cameraTargetLng = 2130772014;
            public static final int cameraTilt = 2130772015;
            public static final int cameraZoom = 2130772016;
            public static final int mapType = 2130772011;
            public static final int uiCompass = 2130772017;
            public static final int uiRotateGestures = 2130772018;
            public static final int uiScrollGestures = 2130772019;
            public static final int uiTiltGestures = 2130772020;
            public static final int uiZoomControls = 2130772021;
            public static final int uiZoomGestures = 2130772022;
            public static final int useViewLifecycle = 2130772023;
            public static final int zOrderOnTop = 2130772024;
    }
}
