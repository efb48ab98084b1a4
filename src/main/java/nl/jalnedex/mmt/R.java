package nl.jalnedex.mmt;

public final class R {
    public static final class xml {
        public static final int analytics = 2131099648;
        public static final int preferences = 2131099649;
        public static final int preferencesnoactivity = 2131099650;
        public static final int searchable = 2131099651;
    }
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 1;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 2;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int ExpandablePanel_animationDuration = 3;
        public static final int ExpandablePanel_collapsedHeight = 2;
        public static final int ExpandablePanel_content = 1;
        public static final int ExpandablePanel_handle = 0;
        public static final int ForegroundLinearLayout_android_foreground = 0;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 1;
        public static final int ForegroundLinearLayout_android_foregroundInsidePadding = 2;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int LinePageIndicator_centered = 0;
        public static final int LinePageIndicator_gapWidth = 5;
        public static final int LinePageIndicator_lineWidth = 4;
        public static final int LinePageIndicator_selectedColor = 1;
        public static final int LinePageIndicator_strokeWidth = 2;
        public static final int LinePageIndicator_unselectedColor = 3;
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
        public static final int SlidingUpPanelLayout_dragView = 5;
        public static final int SlidingUpPanelLayout_fadeColor = 3;
        public static final int SlidingUpPanelLayout_flingVelocity = 4;
        public static final int SlidingUpPanelLayout_overlay = 6;
        public static final int SlidingUpPanelLayout_panelHeight = 0;
        public static final int SlidingUpPanelLayout_paralaxOffset = 2;
        public static final int SlidingUpPanelLayout_shadowHeight = 1;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 7;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
        public static final int TitlePageIndicator_footerLineHeight = 5;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_selectedBold = 10;
        public static final int TitlePageIndicator_selectedColor = 2;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_topPadding = 12;
        public static final int UnderlinePageIndicator_fadeDelay = 2;
        public static final int UnderlinePageIndicator_fadeLength = 3;
        public static final int UnderlinePageIndicator_fades = 1;
        public static final int UnderlinePageIndicator_selectedColor = 0;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_theme = 0;
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int[] AdsAttrs = {
            2130772057, 2130772058, 2130772059
        };
        public static final int[] CirclePageIndicator = {
            16842948, 2130771997, 2130772025, 2130772060,
            2130772061, 2130772062, 2130772063, 2130772064
        };
        public static final int[] DragSortListView = {
            2130772066, 2130772067, 2130772068, 2130772069,
            2130772070, 2130772071, 2130772072, 2130772073,
            2130772074, 2130772075, 2130772076, 2130772077,
            2130772078, 2130772079, 2130772080, 2130772081,
            2130772082, 2130772083
        };
        public static final int[] ExpandablePanel = {
            2130772084, 2130772085, 2130772086, 2130772087
        };
        public static final int[] ForegroundLinearLayout = {
            16843017, 16843264, 16843822
        };
        public static final int[] HorizontalListView = {
            16842976, 16843049, 16843685, 2130772088
        };
        public static final int[] LinePageIndicator = {
            2130771997, 2130772022, 2130772025, 2130772034,
            2130772089, 2130772090
        };
        public static final int[] MapAttrs = {
            2130772093, 2130772094, 2130772095, 2130772096,
            2130772097, 2130772098, 2130772099, 2130772100,
            2130772101, 2130772102, 2130772103, 2130772104,
            2130772105, 2130772106
        };
        public static final int[] SlidingUpPanelLayout = {
            2130772113, 2130772114, 2130772115, 2130772116,
            2130772117, 2130772118, 2130772119
        };
        public static final int[] TitlePageIndicator = {
            16842901, 16842904, 2130772022, 2130772130,
            2130772131, 2130772132, 2130772133, 2130772134,
            2130772135, 2130772136, 2130772137, 2130772138,
            2130772139
        };
        public static final int[] UnderlinePageIndicator = {
            2130772022, 2130772140, 2130772141, 2130772142
        };
        public static final int[] ViewPagerIndicator = {
            2130772145, 2130772146, 2130772147, 2130772148,
            2130772149
        };
        public static final int[] WalletFragmentOptions = {
            2130772150, 2130772151, 2130772152, 2130772153
        };
        public static final int[] WalletFragmentStyle = {
            2130772154, 2130772155, 2130772156, 2130772157,
            2130772158, 2130772159, 2130772160, 2130772161,
            2130772162, 2130772163, 2130772164
        };
        public static final int card_options_card_header_layout_resourceID = 2;
        public static final int card_options_card_layout_resourceID = 0;
        public static final int card_options_card_shadow_layout_resourceID = 1;
        public static final int card_options_card_thumbnail_layout_resourceID = 3;
        public static final int card_options_list_card_layout_resourceID = 4;
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int[] card_options = {
            2130772165, 2130772166, 2130772167, 2130772168,
            2130772169
        };
        public static final int[] com_facebook_friend_picker_fragment = {
            2130772170
        };
        public static final int[] com_facebook_login_view = {
            2130772171, 2130772172, 2130772173, 2130772174
        };
        public static final int[] com_facebook_picker_fragment = {
            2130772175, 2130772176, 2130772177, 2130772178,
            2130772179, 2130772180, 2130772181
        };
        public static final int[] com_facebook_place_picker_fragment = {
            2130772182, 2130772183, 2130772184, 2130772185
        };
        public static final int[] com_facebook_profile_picture_view = {
            2130772186, 2130772187
        };
    }

    public static final class style {
        public static final int ActionBar_Solid_Example = 2131689472;
        public static final int App_Style_Spinner = 2131689473;
        public static final int Bubble_TextAppearance_Dark = 2131689475;
        public static final int Bubble_TextAppearance_Light = 2131689476;
        public static final int ClusterIcon_TextAppearance = 2131689477;
        public static final int MyActionBarTabTextStyle = 2131689478;
        public static final int MyActionBarTitleText = 2131689479;
        public static final int MyActionBarWidgetTheme = 2131689480;
        public static final int SpinnerTextViewItem = 2131689482;
        public static final int Spinner_Dropdown_Light = 2131689481;
        public static final int TextAppearance_TabPageIndicator = 2131689522;
        public static final int Theme_IAPTheme = 2131689537;
        public static final int Theme_PageIndicatorDefaults = 2131689538;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131689539;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131689540;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131689541;
        public static final int WalletFragmentDefaultStyle = 2131689542;
        public static final int Widget = 2131689543;
        public static final int Widget_TabPageIndicator = 2131689622;
        public static final int card = 2131689623;
        public static final int card_content_outer_layout = 2131689625;
        public static final int card_header_button_base = 2131689627;
        public static final int card_header_button_frame = 2131689631;
        public static final int card_header_compound_view = 2131689632;
        public static final int card_shadow_image = 2131689640;
        public static final int card_thumbnail_compound_view = 2131689642;
        public static final int card_thumbnail_image = 2131689643;
        public static final int card_thumbnail_outer_layout = 2131689644;
        public static final int com_facebook_loginview_default_style = 2131689645;
        public static final int com_facebook_loginview_silver_style = 2131689646;
        public static final int elv_fade_animation = 2131689647;
        public static final int grid_card = 2131689648;
        public static final int list_card = 2131689650;
        public static final int list_card_UndoBar = 2131689653;
        public static final int list_card_UndoBarButton = 2131689654;
        public static final int list_card_UndoBarMessage = 2131689655;
        public static final int list_card_base = 2131689651;
        public static final int list_card_thumbnail = 2131689652;
        public static final int card_base_simple_title = 2131689624;
        public static final int card_header_button_base_expand = 2131689628;
        public static final int card_header_button_base_other = 2131689629;
        public static final int mmtTheme = 2131689656;
        public static final int card_expand_simple_title = 2131689626;
        public static final int card_header_outer_layout = 2131689633;
        public static final int card_header_simple_title = 2131689634;
        public static final int card_main_contentExpand = 2131689635;
        public static final int card_main_layout = 2131689636;
        public static final int card_main_layout_foreground = 2131689638;
        public static final int card_main_layout_foreground_kitkat = 2131689639;
        public static final int card_main_layout_kitkat = 2131689637;
        public static final int card_shadow_outer_layout = 2131689641;
        public static final int lightListView = 2131689649;
        public static final int tooltip_bubble_text = 2131689657;
        public static final int card_header_button_base_overflow = 2131689630;
        public static final int weatherTextView = 2131689658;
    }

    public static final class string {
        public static final int action_bar_title_course_map = 2131623949;
        public static final int action_bar_title_event_info = 2131623950;
        public static final int action_bar_title_live_tracking_add = 2131623957;
        public static final int action_bar_title_training_plans = 2131623959;
        public static final int action_bar_title_workout = 2131623960;
        public static final int action_refresh = 2131623962;
        public static final int action_settings = 2131623963;
        public static final int activity_display_target_difference = 2131623965;
        public static final int activity_display_target_expected_finish = 2131623966;
        public static final int activity_excersize_excersize = 2131623967;
        public static final int activity_excersize_touch_to_select = 2131623968;
        public static final int activity_info_calories_label = 2131623970;
        public static final int activity_info_duration = 2131623971;
        public static final int activity_plan_create_own_split_workout = 2131623974;
        public static final int activity_plan_move_workout = 2131623975;
        public static final int activity_save_add_comment = 2131623994;
        public static final int activity_save_add_comment_button = 2131623995;
        public static final int activity_save_comment_save = 2131623996;
        public static final int activity_save_distance = 2131623998;
        public static final int activity_save_edit_time_action = 2131624000;
        public static final int activity_save_edit_time_save = 2131624001;
        public static final int activity_save_returning_message = 2131624008;
        public static final int activity_save_show_interest = 2131624011;
        public static final int activity_save_time = 2131624012;
        public static final int activity_save_time_btn_done = 2131624013;
        public static final int activity_save_workout_not_saved = 2131624016;
        public static final int activity_select_target_title = 2131624018;
        public static final int activity_set_target_distance_label = 2131624019;
        public static final int activity_set_target_set_goal_audiocoaching = 2131624020;
        public static final int activity_set_target_speed_label = 2131624021;
        public static final int activity_set_target_time_label = 2131624022;
        public static final int activity_setup_audiocoaching_button = 2131624023;
        public static final int activity_setup_auto_pause_button = 2131624024;
        public static final int activity_setup_delayed_start_10sec = 2131624026;
        public static final int activity_setup_delayed_start_1min = 2131624027;
        public static final int activity_setup_delayed_start_30sec = 2131624028;
        public static final int activity_setup_delayed_start_5min = 2131624029;
        public static final int activity_setup_delayed_start_now = 2131624031;
        public static final int activity_setup_heartrate_zone_1 = 2131624032;
        public static final int activity_setup_heartrate_zone_2 = 2131624033;
        public static final int activity_setup_heartrate_zone_3 = 2131624034;
        public static final int activity_setup_heartrate_zone_4 = 2131624035;
        public static final int activity_setup_heartrate_zone_5 = 2131624036;
        public static final int activity_setup_livetracking_button = 2131624037;
        public static final int activity_setup_multisport_biking = 2131624038;
        public static final int activity_setup_multisport_fitness = 2131624039;
        public static final int activity_setup_multisport_ice_skating = 2131624040;
        public static final int activity_setup_multisport_inline_skating = 2131624041;
        public static final int activity_setup_multisport_other = 2131624042;
        public static final int activity_setup_multisport_rowing = 2131624043;
        public static final int activity_setup_multisport_running = 2131624044;
        public static final int activity_setup_multisport_walking = 2131624045;
        public static final int activity_setup_off_label = 2131624046;
        public static final int activity_setup_on_label = 2131624047;
        public static final int activity_setup_select_target_dialog_title = 2131624048;
        public static final int activity_setup_select_workout_title = 2131624049;
        public static final int activity_setup_set_route_button = 2131624050;
        public static final int activity_setup_set_target_button = 2131624051;
        public static final int activity_setup_setup_your_workout = 2131624052;
        public static final int activity_setup_target_calories = 2131624053;
        public static final int activity_setup_target_distance = 2131624054;
        public static final int activity_setup_target_distance_and_time = 2131624055;
        public static final int activity_setup_target_heartrate = 2131624056;
        public static final int activity_setup_target_speed = 2131624057;
        public static final int activity_setup_target_time = 2131624058;
        public static final int activity_setup_toggle_quick_settings = 2131624059;
        public static final int activity_setup_training_from_schedule_button = 2131624060;
        public static final int activity_setup_wait_label = 2131624061;
        public static final int activity_shared_gps_actionbar_indicator_label = 2131624069;
        public static final int activity_shared_gps_no_signal_actionbar_indicator_label = 2131624074;
        public static final int activity_shared_start_workout_bad_gps_button = 2131624086;
        public static final int activity_shared_start_workout_button = 2131624087;
        public static final int activity_shared_status_auto_pause_paused = 2131624090;
        public static final int activity_shared_status_looking_for_GPS = 2131624091;
        public static final int activity_shared_status_paused_long = 2131624094;
        public static final int activity_shared_status_resumed_long = 2131624097;
        public static final int activity_shared_status_stopped = 2131624100;
        public static final int action_bar_title_live_tracking;
        public static final int action_bar_title_live_tracking_detail;
        public static final int action_bar_title_latest_updates;
        public static final int action_bar_title_event_photos;
        public static final int action_bar_title_event_updates_facebook;
        public static final int action_bar_title_event_updates_twitter;
        public static final int action_bar_title_event_videos;
        public static final int action_gps;
        public static final int activity_action_bar_title;
        public static final int activity_info_avg_speed_unit;
        public static final int activity_plan_base_loading_message;
        public static final int activity_plan_base_loading_title;
        public static final int activity_plan_my_training_plan;
        public static final int activity_plan_my_workouts;
        public static final int activity_plan_plans;
        public static final int activity_plan_soon_group_workouts_section;
        public static final int activity_plan_soon_no_workouts_message;
        public static final int activity_plan_soon_no_workouts_title;
        public static final int activity_plan_soon_todays_spotlight_section;
        public static final int activity_plan_split_my_split_workouts_section;
        public static final int activity_plan_split_split_workout_section;
        public static final int activity_route_challenge_self_last_workouts;
        public static final int activity_route_created;
        public static final int activity_route_created_add_route_on_website;
        public static final int activity_route_created_my_routes;
        public static final int activity_route_created_no_routes_available;
        public static final int activity_route_friend_no_friends = 2131623990;
        public static final int activity_route_friends;
        public static final int activity_route_previous;
        public static final int activity_routes_routes;
        public static final int activity_save_comments;
        public static final int activity_save_edit_time;
        public static final int activity_save_error_saving;
        public static final int activity_save_error_saving_message;
        public static final int activity_save_gear;
        public static final int activity_save_manage_gear_dialog_message;
        public static final int activity_save_manage_gear_dialog_title;
        public static final int activity_save_no_connection;
        public static final int activity_save_saving_indicator;
        public static final int activity_save_saving_your_time;
        public static final int activity_save_time_saved;
        public static final int activity_save_well_done;
        public static final int activity_saved_url;
        public static final int activity_setup_current_sport;
        public static final int activity_setup_delayed_start_label;
        public static final int activity_shared_ask_for_register_dialog_message;
        public static final int activity_shared_ask_for_register_dialog_title;
        public static final int activity_shared_autopause_active_pause_button;
        public static final int activity_shared_continue_button;
        public static final int activity_shared_delayed_start_message_toast;
        public static final int activity_shared_delete_recorded_activity_dialog_message;
        public static final int activity_shared_distance_label;
        public static final int activity_shared_gps_bad_dialog_message;
        public static final int activity_shared_gps_bad_dialog_negative_button;
        public static final int activity_shared_gps_bad_dialog_positive_button;
        public static final int activity_shared_gps_bad_dialog_title;
        public static final int activity_shared_gps_not_starting_dialog_message;
        public static final int activity_shared_gps_not_starting_dialog_title;
        public static final int activity_shared_gps_off_dialog_message;
        public static final int activity_shared_gps_off_dialog_negative_button;
        public static final int activity_shared_gps_off_dialog_positive_button;
        public static final int activity_shared_gps_off_dialog_title;
        public static final int activity_shared_notification_content_text;
        public static final int activity_shared_pause_button;
        public static final int activity_shared_reset_dialog_title;
        public static final int activity_shared_speed_label;
        public static final int activity_shared_start_button;
        public static final int activity_shared_status_activity_resumed;
        public static final int activity_shared_status_activity_running;
        public static final int activity_shared_status_not_saved;
        public static final int activity_shared_status_paused;
        public static final int activity_shared_status_press_start;
        public static final int activity_shared_status_reset;
        public static final int activity_shared_status_running_with_live_tracking;
        public static final int activity_shared_status_saved;
    }
}
