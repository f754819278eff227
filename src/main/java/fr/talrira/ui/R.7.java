package fr.talrira.ui;

public final class R {

    public static final class anim {
        public static final int slow_fade_in = 0x7f040000;
        public static final int slow_fade_out = 0x7f040001;
    }

    public static final class array {
        public static final int account_states;

        static {
            account_states = 0x7f070000;
        }
    }

    public static final class bool {
        public static final int display_filter_count;
        public static final int persist_user_map_position;
        public static final int auto_link_stage_first_sheet;
        public static final int sheet_text_description_is_html;
        public static final int testing;
        public static final int print_gms_id = 0x7f0c0003;

        static {
            auto_link_stage_first_sheet = 0x7f0c0000;
            display_filter_count = 0x7f0c0001;
            persist_user_map_position = 0x7f0c0002;
            sheet_text_description_is_html = 0x7f0c0004;
            testing = 0x7f0c0005;
        }
    }

    public static final class attr {
        public static final int row_height = 0x7f010000;
        public static final int cell_height = 0x7f010001;
        public static final int bar_height = 0x7f010002;
        public static final int cell_min_width = 0x7f010003;
        public static final int top_bar = 0x7f010004;
        public static final int bottom_bar = 0x7f010005;
        public static final int glow_top = 0x7f010006;
        public static final int glow_bottom = 0x7f010007;
        public static final int scrollbar_handle = 0x7f010008;
        public static final int imageAspectRatioAdjust = 0x7f010009;
        public static final int imageAspectRatio = 0x7f01000a;
        public static final int circleCrop = 0x7f01000b;
        public static final int mapType = 0x7f01000c;
        public static final int cameraBearing = 0x7f01000d;
        public static final int cameraTargetLat = 0x7f01000e;
        public static final int cameraTargetLng = 0x7f01000f;
        public static final int cameraTilt = 0x7f010010;
        public static final int cameraZoom = 0x7f010011;
        public static final int liteMode = 0x7f010012;
        public static final int uiCompass = 0x7f010013;
        public static final int uiRotateGestures = 0x7f010014;
        public static final int uiScrollGestures = 0x7f010015;
        public static final int uiTiltGestures = 0x7f010016;
        public static final int uiZoomControls = 0x7f010017;
        public static final int uiZoomGestures = 0x7f010018;
        public static final int useViewLifecycle = 0x7f010019;
        public static final int zOrderOnTop = 0x7f01001a;
        public static final int uiMapToolbar = 0x7f01001b;
        public static final int ambientEnabled = 0x7f01001c;
        public static final int buttonSize = 0x7f01001d;
        public static final int colorScheme = 0x7f01001e;
        public static final int scopeUris = 0x7f01001f;
    }

    public static final class drawable {
        public static final int activity_gray_badge;
        public static final int activity_green_badge;
        public static final int activity_orange_badge;
        /**
         * credits
         */
        public static final int audio_credits;
        public static final int display_all_medium;
        public static final int gray_dot;
        public static final int ic_accommodation;
        public static final int ic_account;
        public static final int ic_account_big;
        public static final int ic_activities;
        public static final int ic_agenda;
        public static final int ic_alert_maintenance;
        public static final int ic_alert_maintenance_large;
        public static final int ic_alert_positioning;
        public static final int ic_alert_positioning_large;
        public static final int ic_alert_safety;
        public static final int ic_alert_safety_large;
        public static final int ic_alert_signage;
        public static final int ic_alert_signage_large;
        public static final int ic_collapse;
        public static final int ic_expand;
        public static final int ic_facebook_small;
        public static final int ic_filter_off;
        public static final int ic_filter_on;
        public static final int ic_finish_stage;
        public static final int ic_finish_stage_small;
        public static final int ic_food;
        public static final int ic_fullscreen;
        public static final int ic_google_plus_small;
        public static final int ic_gps_center;
        public static final int ic_gps_centered;
        public static final int ic_loading_anim;
        public static final int ic_loading_large_anim;
        public static final int ic_more_info;
        public static final int ic_notification;
        public static final int ic_notification_deals;
        public static final int ic_pin;
        public static final int ic_pin_accommodation;
        public static final int ic_pin_activity;
        public static final int ic_pin_agenda;
        public static final int ic_pin_alert;
        public static final int ic_pin_alert_selected;
        public static final int ic_pin_default;
        public static final int ic_pin_empty;
        public static final int ic_pin_finish;
        public static final int ic_pin_food;
        public static final int ic_pin_poi;
        public static final int ic_pin_quiz;
        public static final int ic_pin_route;
        public static final int ic_pin_services;
        public static final int ic_pin_start;
        public static final int ic_pin_tick;
        public static final int ic_pin_tick_gray;
        public static final int ic_restore;
        public static final int ic_right_answer;
        public static final int ic_route;
        public static final int ic_services;
        public static final int ic_share;
        public static final int ic_stage_alt;
        public static final int ic_stage_alt_small;
        public static final int ic_stage_black;
        public static final int ic_stage_special;
        public static final int ic_stage_special_small;
        public static final int ic_start_stage;
        public static final int ic_start_stage_small;
        public static final int ic_take_picture;
        public static final int ic_twitter_small;
        public static final int ic_visiting;
        public static final int ic_website;
        public static final int ic_wrong_answer;
        public static final int left_drawer_shadow;
        public static final int mapv2_dot;
        public static final int rating_1;
        public static final int rating_1_medium;
        public static final int rating_1_small;
        public static final int rating_2;
        public static final int rating_2_medium;
        public static final int rating_2_small;
        public static final int rating_3;
        public static final int rating_3_medium;
        public static final int rating_3_small;
        public static final int rating_4;
        public static final int rating_4_disabled_24px = 0x7f02047c;
        public static final int rating_4_disabled_32px = 0x7f02047d;
        public static final int rating_4_disabled_48px = 0x7f02047e;
        public static final int rating_4_disabled_64px = 0x7f02047f;
        public static final int rating_4_disabled_72px = 0x7f020480;
        public static final int rating_4_disabled_96px = 0x7f020481;
        public static final int rating_4_medium;
        public static final int rating_4_sel = 0x7f020482;
        public static final int rating_4_small;
        public static final int rating_5;
        public static final int rating_5_128px = 0x7f020483;
        public static final int rating_5_144px = 0x7f020484;
        public static final int rating_5_16px = 0x7f020485;
        public static final int rating_5_192px = 0x7f020486;
        public static final int rating_5_24px = 0x7f020487;
        public static final int rating_5_32px = 0x7f020488;
        public static final int rating_5_36px = 0x7f020489;
        public static final int rating_5_48px = 0x7f02048a;
        public static final int rating_5_64px = 0x7f02048b;
        public static final int rating_5_72px = 0x7f02048c;
        public static final int rating_5_96px = 0x7f02048d;
        public static final int rating_5_disabled = 0x7f02056b;
        public static final int rating_5_disabled_128px = 0x7f02048e;
        public static final int rating_5_disabled_144px = 0x7f02048f;
        public static final int rating_5_disabled_16px = 0x7f020490;
        public static final int rating_5_disabled_192px = 0x7f020491;
        public static final int rating_5_disabled_24px = 0x7f020492;
        public static final int rating_5_disabled_32px = 0x7f020493;
        public static final int rating_5_disabled_48px = 0x7f020494;
        public static final int rating_5_disabled_64px = 0x7f020495;
        public static final int rating_5_disabled_72px = 0x7f020496;
        public static final int rating_5_disabled_96px = 0x7f020497;
        public static final int rating_5_medium;
        public static final int rating_5_sel = 0x7f020498;
        public static final int rating_5_small;
        public static final int record_audio = 0x7f020499;
        public static final int red_dot = 0x7f02049a;
        public static final int required_but_missing;
        public static final int right_drawer_shadow;
        public static final int rounded_button = 0x7f02049d;
        public static final int rounded_button_transparent = 0x7f02049e;
        public static final int rounded_button_white = 0x7f02049f;
        public static final int rounded_edittext = 0x7f0204a0;
        public static final int rounded_message = 0x7f0204a1;
        public static final int rounded_message_self = 0x7f0204a2;
        public static final int row_image_border = 0x7f0204a3;
        public static final int scrollbar_handle_holo = 0x7f0204a4;
        public static final int scrollview_thumb = 0x7f0204a5;
        public static final int seek_thumb_normal;
        public static final int seek_thumb_pressed;
        public static final int semi_transparent_disk = 0x7f0204a8;
        public static final int splash_gradient = 0x7f0204a9;
        public static final int splash_shadow = 0x7f0204aa;
        public static final int stateful;
        public static final int stateful_no_select = 0x7f0204ac;
        public static final int sticker_deals = 0x7f02056e;
        public static final int sticker_deals_108px = 0x7f0204ad;
        public static final int sticker_deals_128px = 0x7f0204ae;
        public static final int sticker_deals_144px = 0x7f0204af;
        public static final int sticker_deals_16px = 0x7f0204b0;
        public static final int sticker_deals_192px = 0x7f0204b1;
        public static final int sticker_deals_24px = 0x7f0204b2;
        public static final int sticker_deals_288px = 0x7f0204b3;
        public static final int sticker_deals_32px = 0x7f0204b4;
        public static final int sticker_deals_36px = 0x7f0204b5;
        public static final int sticker_deals_48px = 0x7f0204b6;
        public static final int sticker_deals_54px = 0x7f0204b7;
        public static final int sticker_deals_64px = 0x7f0204b8;
        public static final int sticker_deals_72px = 0x7f0204b9;
        public static final int sticker_deals_96px = 0x7f0204ba;
        public static final int sticker_deals_small = 0x7f02056f;
        public static final int sticker_deals_smaller = 0x7f020570;
        public static final int switch_background = 0x7f0204bb;
        public static final int switch_thumb = 0x7f0204bc;
        public static final int tablet_tick_land = 0x7f020571;
        public static final int tablet_tick_land_140px = 0x7f0204bd;
        public static final int tablet_tick_land_210px = 0x7f0204be;
        public static final int tablet_tick_land_280px = 0x7f0204bf;
        public static final int tablet_tick_land_420px = 0x7f0204c0;
        public static final int tablet_tick_port = 0x7f020572;
        public static final int tablet_tick_port_180px = 0x7f0204c1;
        public static final int tablet_tick_port_270px = 0x7f0204c2;
        public static final int tablet_tick_port_360px = 0x7f0204c3;
        public static final int tablet_tick_port_540px = 0x7f0204c4;
        public static final int transparent = 0x7f020576;
        public static final int transparent_disk = 0x7f0204c5;
        public static final int transparent_divider = 0x7f0204c6;
        public static final int white_divider = 0x7f0204c7;
        public static final int window_background_with_margins = 0x7f0204c8;

        static {
            activity_gray_badge = 0x7f020000;
            activity_green_badge = 0x7f020001;
            activity_orange_badge = 0x7f020002;
            audio_credits = 0x7f020575;
            display_all_medium = 0x7f0204c9;
            gray_dot = 0x7f020061;
            ic_accommodation = 0x7f0204cb;
            ic_account = 0x7f0204cc;
            ic_account_big = 0x7f0204cd;
            ic_activities = 0x7f0204ce;
            ic_agenda = 0x7f0204cf;
            ic_alert_maintenance = 0x7f0204d0;
            ic_alert_maintenance_large = 0x7f0204d1;
            ic_alert_positioning = 0x7f0204d2;
            ic_alert_positioning_large = 0x7f0204d3;
            ic_alert_safety = 0x7f0204d4;
            ic_alert_safety_large = 0x7f0204d5;
            ic_alert_signage = 0x7f0204d6;
            ic_alert_signage_large = 0x7f0204d7;
            ic_collapse = 0x7f0204e2;
            ic_expand = 0x7f0204e8;
            ic_facebook_small = 0x7f0204ea;
            ic_filter_off = 0x7f0204eb;
            ic_filter_on = 0x7f0204ec;
            ic_finish_stage = 0x7f0204ed;
            ic_finish_stage_small = 0x7f0204ee;
            ic_food = 0x7f0204ef;
            ic_fullscreen = 0x7f0204f0;
            ic_google_plus_small = 0x7f0204f3;
            ic_gps_center = 0x7f0204f4;
            ic_gps_centered = 0x7f0204f5;
            ic_loading_anim = 0x7f0201ab;
            ic_loading_large_anim = 0x7f0201ac;
            ic_more_info = 0x7f0204fe;
            ic_notification = 0x7f020503;
            ic_notification_deals = 0x7f020504;
            ic_pin = 0x7f02050d;
            ic_pin_accommodation = 0x7f02050e;
            ic_pin_activity = 0x7f02050f;
            ic_pin_agenda = 0x7f020510;
            ic_pin_alert = 0x7f020511;
            ic_pin_alert_selected = 0x7f020512;
            ic_pin_default = 0x7f020513;
            ic_pin_empty = 0x7f020514;
            ic_pin_finish = 0x7f020515;
            ic_pin_food = 0x7f020516;
            ic_pin_poi = 0x7f020517;
            ic_pin_quiz = 0x7f020518;
            ic_pin_route = 0x7f020519;
            ic_pin_services = 0x7f02051a;
            ic_pin_start = 0x7f02051b;
            ic_pin_tick = 0x7f02051c;
            ic_pin_tick_gray = 0x7f02051d;
            ic_restore = 0x7f02052c;
            ic_right_answer = 0x7f02052d;
            ic_route = 0x7f02052e;
            ic_services = 0x7f020534;
            ic_share = 0x7f020535;
            ic_stage_alt = 0x7f020538;
            ic_stage_alt_small = 0x7f020539;
            ic_stage_black = 0x7f02053a;
            ic_stage_special = 0x7f02053c;
            ic_stage_special_small = 0x7f02053d;
            ic_start_stage = 0x7f02053e;
            ic_start_stage_small = 0x7f02053f;
            ic_take_picture = 0x7f020543;
            ic_twitter_small = 0x7f020548;
            ic_visiting = 0x7f02054b;
            ic_website = 0x7f02054c;
            ic_wrong_answer = 0x7f020550;
            left_drawer_shadow = 0x7f020418;
            mapv2_dot = 0x7f02041a;
            rating_1 = 0x7f02055a;
            rating_1_medium = 0x7f02055c;
            rating_1_small = 0x7f02055d;
            rating_2 = 0x7f02055e;
            rating_2_medium = 0x7f020560;
            rating_2_small = 0x7f020561;
            rating_3 = 0x7f020562;
            rating_3_medium = 0x7f020564;
            rating_3_small = 0x7f020565;
            rating_4 = 0x7f020566;
            rating_4_medium = 0x7f020568;
            rating_4_small = 0x7f020569;
            rating_5 = 0x7f02056a;
            rating_5_medium = 0x7f02056c;
            rating_5_small = 0x7f02056d;
            required_but_missing = 0x7f02049b;
            right_drawer_shadow = 0x7f02049c;
            seek_thumb_normal = 0x7f0204a6;
            seek_thumb_pressed = 0x7f0204a7;
            stateful = 0x7f0204ab;
        }
    }

    public static final class dimen {
        public static final int dialog_height = 0x7f090000;
        public static final int extra_margin_horizontal = 0x7f090001;
        public static final int geolocation_dialog_height = 0x7f090002;
        public static final int geolocation_dialog_width = 0x7f090003;
        public static final int phone_pick_bottom_margin = 0x7f090006;
        public static final int phone_pick_top_margin = 0x7f090007;
        public static final int webview_dialog_height;
        public static final int webview_dialog_width;
        public static final int ampm_label_size = 0x7f09000d;
        public static final int ampm_left_padding = 0x7f09000e;
        public static final int date_picker_header_height = 0x7f09000f;
        public static final int footer_height = 0x7f090010;
        public static final int actionbar_height;
        public static final int separator_padding = 0x7f090012;
        public static final int time_label_right_padding = 0x7f090013;
        public static final int time_label_size = 0x7f090014;
        public static final int extra_margin_vertical = 0x7f090026;
        public static final int extra_time_label_margin = 0x7f090027;
        public static final int extra_time_label_margin_vertical = 0x7f090028;
        public static final int minimum_margin_sides = 0x7f090029;
        public static final int minimum_margin_top_bottom = 0x7f09002a;
        public static final int month_button_size = 0x7f09002b;
        public static final int month_day_label_text_size = 0x7f09002c;
        public static final int month_label_size = 0x7f09002d;
        public static final int month_list_item_header_height = 0x7f09002e;
        public static final int month_list_item_padding = 0x7f09002f;
        public static final int month_list_item_size = 0x7f090030;
        public static final int month_select_circle_radius = 0x7f090031;
        public static final int day_number_size = 0x7f090024;
        public static final int day_number_select_circle_radius = 0x7f090023;
        public static final int dialog_button_height = 0x7f090025;
        public static final int picker_dimen = 0x7f090032;
        public static final int selected_calendar_layout_height = 0x7f090034;
        public static final int sheet_map_height = 0x7f090035;
        public static final int submenu_item_height = 0x7f090040;
        public static final int year_button_size = 0x7f090041;
        public static final int year_label_height = 0x7f090042;
        public static final int year_label_text_size = 0x7f090043;
        public static final int date_picker_view_animator_height = 0x7f090022;
        public static final int date_picker_header_text_size = 0x7f090021;
        public static final int date_picker_component_width = 0x7f090020;
        public static final int adaptive_margin_8 = 0x7f09001f;
        public static final int adaptive_margin_4 = 0x7f09001e;
        public static final int adaptive_font_size_20 = 0x7f09001d;
        public static final int adaptive_font_size_18;
        public static final int adaptive_font_size_17 = 0x7f09001b;
        public static final int adaptive_font_size_16 = 0x7f09001a;
        public static final int adaptive_font_size_15 = 0x7f090019;
        public static final int adaptive_font_size_14 = 0x7f090018;
        public static final int adaptive_font_size_13 = 0x7f090017;
        public static final int adaptive_font_size_12 = 0x7f090016;
        public static final int left_side_width = 0x7f090004;
        public static final int header_height = 0x7f090011;
        public static final int default_bar_height = 0x7f090045;
        public static final int default_cell_height = 0x7f090046;
        public static final int default_row_height = 0x7f090047;
        public static final int done_button_height = 0x7f090048;
        public static final int done_label_size = 0x7f090049;
        public static final int facets_width = 0x7f09004a;
        public static final int indicator_radius;
        public static final int indicator_selected_radius;
        public static final int label_icon_reference_size = 0x7f09004d;
        public static final int label_spacing = 0x7f09004e;
        public static final int actionbar_indicator_travel;
        public static final int menu_item_height = 0x7f090051;
        public static final int menu_width = 0x7f090052;
        /**
         * Map
         */
        public static final int route_line_width;
        public static final int refresh_bar_height;
        public static final int webview_spinner_size;
        /**
         * Map pins
         */
        public static final int pin_default_size;
        public static final int pin_number_text_size;
        public static final int map_pager_width;
        public static final int map_pager_height;
        public static final int map_pager_planning_height;

        public static final int selected_date_day_size = 0x7f090008;
        public static final int selected_date_month_size = 0x7f090009;
        public static final int selected_date_year_size = 0x7f09000a;

        public static final int splash_logo_size = 0x7f09003a;
        public static final int splash_logo_margin_bottom = 0x7f090039;
        public static final int splash_gradient_height = 0x7f090036;
        public static final int splash_gradient_width = 0x7f090038;
        public static final int splash_gradient_margin_top = 0x7f090037;
        public static final int splash_text_size = 0x7f09003d;
        public static final int splash_text_size2 = 0x7f09003e;
        public static final int splash_text_size3 = 0x7f09003f;
        public static final int splash_text_margin_top = 0x7f09003c;
        // place autocomplete
        public static final int place_autocomplete_progress_size = 0x7f09005c;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f09005b;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f090058;
        public static final int place_autocomplete_prediction_primary_text = 0x7f090059;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f09005a;
        public static final int place_autocomplete_prediction_height = 0x7f090057;
        public static final int place_autocomplete_separator_start = 0x7f09005d;
        public static final int place_autocomplete_button_padding = 0x7f090054;
        public static final int place_autocomplete_powered_by_google_start = 0x7f090056;
        public static final int place_autocomplete_powered_by_google_height = 0x7f090055;

        public static final int splash_shadow_margin_top = 0x7f09003b;

        static {
            actionbar_height = 0x7f090015;
            actionbar_indicator_travel = 0x7f090044;
            adaptive_font_size_18 = 0x7f09001c;
            indicator_radius = 0x7f09004b;
            indicator_selected_radius = 0x7f09004c;
            map_pager_height = 0x7f09004f;
            map_pager_planning_height = 0x7f090050;
            map_pager_width = 0x7f090005;
            pin_default_size = 0x7f090033;
            pin_number_text_size = 0x7f090053;
            refresh_bar_height = 0x7f09005e;
            route_line_width = 0x7f09005f;
            webview_dialog_height = 0x7f09000b;
            webview_dialog_width = 0x7f09000c;
            webview_spinner_size = 0x7f090060;
        }
    }

    public static final class color {
        public static final int pressed = 0x7f0b0000;
        public static final int block_background = 0x7f0b0002;
        public static final int blue = 0x7f0b0003;
        public static final int darker_blue = 0x7f0b001a;
        public static final int line_dark = 0x7f0b0028;
        public static final int line_background = 0x7f0b0027;
        public static final int light_gray = 0x7f0b0026;
        public static final int dark_gray = 0x7f0b0019;
        public static final int darker_gray = 0x7f0b001b;
        public static final int neutral_pressed = 0x7f0b0029;
        public static final int transparent_black = 0x7f0b0033;
        public static final int red = 0x7f0b0031;
        public static final int white = 0x7f0b0035;
        public static final int circle_background = 0x7f0b0007;
        public static final int common_action_bar_splitter = 0x7f0b0008;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0b0017;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0b0018;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0b0015;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0b0016;
        public static final int common_plus_signin_btn_text_light = 0x7f0b0039;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0b0013;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0b0014;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0b0011;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0b0012;
        public static final int common_plus_signin_btn_text_dark = 0x7f0b0038;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0b0009;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0b000a;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0b000b;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0b000c;
        public static final int common_google_signin_btn_text_light_default = 0x7f0b000d;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0b000e;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0b000f;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0b0010;
        public static final int blue_focused = 0x7f0b0004;
        public static final int red_focused = 0x7f0b0032;
        public static final int focused = 0x7f0b0024;
        public static final int focused_stroke = 0x7f0b0025;
        public static final int download = 0x7f0b0023;
        public static final int upload = 0x7f0b0034;
        /**
         * Date picker & Time picker colors
         */
        public static final int ampm_text_color = 0x7f0b0001;
        public static final int numbers_text_color = 0x7f0b002a;
        public static final int done_disabled_dark = 0x7f0b001e;
        public static final int done_text_color = 0x7f0b003c;
        public static final int done_text_color_normal = 0x7f0b0022;
        public static final int done_text_color_disabled = 0x7f0b0021;
        public static final int done_text_color_dark = 0x7f0b003d;
        public static final int done_text_color_dark_normal = 0x7f0b0020;
        public static final int done_text_color_dark_disabled = 0x7f0b001f;
        public static final int calendar_header = 0x7f0b0005;
        public static final int date_picker_text_normal = 0x7f0b001c;
        public static final int date_picker_view_animator = 0x7f0b001d;
        public static final int calendar_selected_date_text = 0x7f0b0006;

        public static final int place_autocomplete_prediction_primary_text = 0x7f0b002b;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f0b002c;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0b002d;
        public static final int place_autocomplete_search_hint = 0x7f0b002e;
        public static final int place_autocomplete_search_text = 0x7f0b002f;
        public static final int place_autocomplete_separator = 0x7f0b0030;

        public static final int date_picker_selector = 0x7f0b003a;

        public static final int date_picker_year_selector = 0x7f0b003b;

        public static final int facet_entry = 0x7f0b003e;

        public static final int common_google_signin_btn_text_dark = 0x7f0b0036;
        public static final int common_google_signin_btn_text_light = 0x7f0b0037;
    }
}
