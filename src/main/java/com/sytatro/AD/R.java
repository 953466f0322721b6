package com.sytatro.AD;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772005;
        public static final int adSizes = 2130772006;
        public static final int adUnitId = 2130772007;
        public static final int buttonSize = 2130772254;
        public static final int circleCrop = 2130772199;
        public static final int colorScheme = 2130772255;
        public static final int imageAspectRatio = 2130772198;
        public static final int imageAspectRatioAdjust = 2130772197;
        public static final int scopeUris = 2130772256;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131427478;
        public static final int common_google_signin_btn_text_dark_default = 2131427358;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427359;
        public static final int common_google_signin_btn_text_dark_focused = 2131427360;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427361;
        public static final int common_google_signin_btn_text_light = 2131427479;
        public static final int common_google_signin_btn_text_light_default = 2131427362;
        public static final int common_google_signin_btn_text_light_disabled = 2131427363;
        public static final int common_google_signin_btn_text_light_focused = 2131427364;
        public static final int common_google_signin_btn_text_light_pressed = 2131427365;
        public static final int common_google_signin_btn_tint = 2131427480;
    }
    public static final class drawable {
        public static final int button_branding_close_states = 2130837594;
        public static final int button_branding_close_white_states = 2130837595;
        public static final int button_close = 2130837597;
        public static final int button_close_pressed = 2130837598;
        public static final int button_close_white = 2130837599;
        public static final int common_full_open_on_phone = 2130837639;
        public static final int common_google_signin_btn_icon_dark = 2130837640;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837641;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837642;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837643;
        public static final int common_google_signin_btn_icon_disabled = 2130837644;
        public static final int common_google_signin_btn_icon_light = 2130837645;
        public static final int common_google_signin_btn_icon_light_focused = 2130837646;
        public static final int common_google_signin_btn_icon_light_normal = 2130837647;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837648;
        public static final int common_google_signin_btn_text_dark = 2130837649;
        public static final int common_google_signin_btn_text_dark_focused = 2130837650;
        public static final int common_google_signin_btn_text_dark_normal = 2130837651;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837652;
        public static final int common_google_signin_btn_text_disabled = 2130837653;
        public static final int common_google_signin_btn_text_light = 2130837654;
        public static final int common_google_signin_btn_text_light_focused = 2130837655;
        public static final int common_google_signin_btn_text_light_normal = 2130837656;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837657;
        public static final int googleg_disabled_color_18 = 2130837681;
        public static final int googleg_standard_color_18 = 2130837682;
    }
    public static final class id {
        public static final int adjust_height = 2131492925;
        public static final int adjust_width = 2131492926;
        public static final int auto = 2131492904;
        public static final int dark = 2131492944;
        public static final int icon_only = 2131492941;
        public static final int light = 2131492945;
        public static final int none = 2131492887;
        public static final int standard = 2131492942;
        public static final int wide = 2131492943;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131361803;
    }
    public static final class string {
        public static final int accept = 2131099667;
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text = 2131099672;
        public static final int common_google_play_services_install_title = 2131099673;
        public static final int common_google_play_services_notification_ticker = 2131099674;
        public static final int common_google_play_services_unknown_issue = 2131099675;
        public static final int common_google_play_services_unsupported_text = 2131099676;
        public static final int common_google_play_services_update_button = 2131099677;
        public static final int common_google_play_services_update_text = 2131099678;
        public static final int common_google_play_services_update_title = 2131099679;
        public static final int common_google_play_services_updating_text = 2131099680;
        public static final int common_google_play_services_wear_update_text = 2131099681;
        public static final int common_open_on_phone = 2131099682;
        public static final int common_signin_button_text = 2131099683;
        public static final int common_signin_button_text_long = 2131099684;
        public static final int create_calendar_message = 2131099685;
        public static final int create_calendar_title = 2131099686;
        public static final int debug_menu_ad_information = 2131099687;
        public static final int debug_menu_creative_preview = 2131099688;
        public static final int debug_menu_title = 2131099689;
        public static final int debug_menu_troubleshooting = 2131099690;
        public static final int decline = 2131099691;
        public static final int store_picture_message = 2131099694;
        public static final int store_picture_title = 2131099695;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131231021;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130772005, 2130772006, 2130772007 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130772197, 2130772198, 2130772199 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 2130772254, 2130772255, 2130772256 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
