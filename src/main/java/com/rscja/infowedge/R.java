package com.rscja.infowedge;

public final class R {
    private R() {}
    public static final class array {
        private array() {}

        public static final int _1d_quiet_zone_level = 2130903040;

        public static final int _1d_quiet_zone_level_index = 2130903041;

        public static final int adf_rule_action = 2130903042;

        public static final int adf_rule_action_index = 2130903043;

        public static final int adf_rule_action_param_remove_chars = 2130903044;

        public static final int adf_rule_action_param_remove_chars_index = 2130903045;

        public static final int barcode_charset_name = 2130903046;

        public static final int barcode_charset_name_index = 2130903047;

        public static final int barcode_key_trigger_type = 2130903048;

        public static final int barcode_key_trigger_type_index = 2130903049;

        public static final int code128_isbt_concatenation = 2130903050;

        public static final int code128_isbt_concatenation_index = 2130903051;

        public static final int decode_mirror_images = 2130903052;

        public static final int decode_mirror_images_index = 2130903053;

        public static final int gs1_databar_limited_security_level = 2130903054;

        public static final int gs1_databar_limited_security_level_index = 2130903055;

        public static final int gs_char_formatting_type = 2130903056;

        public static final int gs_char_formatting_type_index = 2130903057;

        public static final int inverse = 2130903058;

        public static final int inverse_index = 2130903059;

        public static final int keystroke_output_type = 2130903060;

        public static final int keystroke_output_type_index = 2130903061;

        public static final int picklist_mode = 2130903062;

        public static final int picklist_mode_index = 2130903063;

        public static final int reply_entries = 2130903064;

        public static final int reply_values = 2130903065;

        public static final int security_level = 2130903066;

        public static final int security_level_index = 2130903067;

        public static final int transmit_code_id_character = 2130903068;

        public static final int transmit_code_id_character_index = 2130903069;

        public static final int upc_composite_mode = 2130903070;

        public static final int upc_composite_mode_index = 2130903071;

        public static final int upc_ean_jan_supplementals = 2130903072;

        public static final int upc_ean_jan_supplementals_index = 2130903073;

        public static final int upc_preamble = 2130903074;

        public static final int upc_preamble_index = 2130903075;
    }
    public static final class color {
        private color() {}

        public static final int black = 2131099681;

        public static final int purple_200 = 2131099839;

        public static final int purple_500 = 2131099840;

        public static final int purple_700 = 2131099841;

        public static final int teal_200 = 2131099855;

        public static final int teal_700 = 2131099856;

        public static final int white = 2131099861;
    }
    public static final class drawable {
        private drawable() {}

        public static final int barcode_48px = 2131230808;

        public static final int barcode_scanner_48px = 2131230809;

        public static final int baseline_assessment_24 = 2131230810;

        public static final int baseline_pause_circle_filled_32 = 2131230811;

        public static final int baseline_play_circle_filled_32 = 2131230812;

        public static final int baseline_remove_24 = 2131230813;

        public static final int button_background = 2131230822;

        public static final int button_nopressed = 2131230823;

        public static final int button_pressed = 2131230824;

        public static final int edit_background = 2131230830;

        public static final int ic_baseline_add_24 = 2131230832;

        public static final int ic_baseline_check_circle_24 = 2131230833;

        public static final int ic_baseline_drag_indicator_24 = 2131230834;

        public static final int ic_baseline_edit_24 = 2131230835;

        public static final int ic_baseline_remove_circle_outline_24 = 2131230836;

        public static final int ic_launcher_background = 2131230839;

        public static final int ic_launcher_foreground = 2131230840;

        public static final int icon_profile_disable = 2131230845;

        public static final int icon_profile_enable = 2131230846;

        public static final int label_background = 2131230847;

        public static final int label_noselected = 2131230848;

        public static final int label_selected = 2131230849;
    }
    public static final class id {
        private id() {}

        public static final int button = 2131296345;

        public static final int button_clear = 2131296347;

        public static final int button_quantity_scale_down = 2131296348;

        public static final int button_quantity_scale_up = 2131296349;

        public static final int button_reset_test = 2131296350;

        public static final int button_start_continuous_test = 2131296351;

        public static final int button_start_scan = 2131296352;

        public static final int button_switching_control = 2131296353;

        public static final int button_switching_speed_down = 2131296354;

        public static final int button_switching_speed_up = 2131296355;

        public static final int check_compare_code = 2131296363;

        public static final int check_show_system_apps = 2131296364;

        public static final int divider = 2131296409;

        public static final int divider2 = 2131296410;

        public static final int divider3 = 2131296411;

        public static final int divider_intent_output = 2131296412;

        public static final int edit_compare_code = 2131296423;

        public static final int edit_input = 2131296424;

        public static final int edit_scan_log = 2131296426;

        public static final int edit_text1 = 2131296427;

        public static final int edit_text2 = 2131296428;

        public static final int edit_text3 = 2131296429;

        public static final int edit_text4 = 2131296430;

        public static final int fragmentContainerListView = 2131296449;

        public static final int fragmentContainerPreferenceView = 2131296450;

        public static final int frameLayout = 2131296452;

        public static final int imageButton = 2131296474;

        public static final int imageButtonAdd = 2131296475;

        public static final int imageButtonDelete = 2131296476;

        public static final int imageButtonDrag = 2131296477;

        public static final int imageButtonEdit = 2131296478;

        public static final int imageView = 2131296479;

        public static final int image_associate_app_icon = 2131296480;

        public static final int image_icon = 2131296481;

        public static final int image_share_barcode = 2131296482;

        public static final int layout_compare_code_stat = 2131296492;

        public static final int layout_scan_result = 2131296493;

        public static final int linearLayout = 2131296499;

        public static final int linearLayout2 = 2131296500;

        public static final int linearLayout3 = 2131296501;

        public static final int linearLayout6 = 2131296502;

        public static final int linearLayout8 = 2131296503;

        public static final int list_view = 2131296506;

        public static final int list_view_application = 2131296507;

        public static final int recycler_view = 2131296597;

        public static final int recycler_view_rules = 2131296598;

        public static final int scrollView = 2131296614;

        public static final int seekbar_quantity_scale = 2131296627;

        public static final int seekbar_switching_speed = 2131296628;

        public static final int settings = 2131296633;

        public static final int switch1 = 2131296667;

        public static final int text1 = 2131296688;

        public static final int textView = 2131296695;

        public static final int textView2 = 2131296696;

        public static final int textView3 = 2131296697;

        public static final int textView4 = 2131296698;

        public static final int textView5 = 2131296699;

        public static final int textView6 = 2131296700;

        public static final int textView7 = 2131296701;

        public static final int textViewTitle = 2131296702;

        public static final int text_average_decode_time = 2131296703;

        public static final int text_current_item = 2131296704;

        public static final int text_decode_time = 2131296705;

        public static final int text_error_count = 2131296706;

        public static final int text_error_percent = 2131296707;

        public static final int text_fail_count = 2131296708;

        public static final int text_fail_percent = 2131296709;

        public static final int text_intent_output_title = 2131296713;

        public static final int text_prompt_click_barcode = 2131296714;

        public static final int text_success_count = 2131296715;

        public static final int text_success_percent = 2131296716;

        public static final int text_symbology_code = 2131296717;

        public static final int text_title = 2131296718;

        public static final int text_total_count = 2131296719;

        public static final int text_view_associated_app_activity = 2131296720;

        public static final int text_view_associated_app_package = 2131296721;

        public static final int text_view_broadcast = 2131296722;

        public static final int timer_test_time = 2131296730;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_continuous_test = 2131492892;

        public static final int activity_import_configuration = 2131492893;

        public static final int activity_preference_list = 2131492894;

        public static final int activity_process_adf = 2131492895;

        public static final int activity_profile_demo = 2131492896;

        public static final int activity_share_configuration = 2131492897;

        public static final int associated_app_item_layout = 2131492898;

        public static final int fragment_list = 2131492916;

        public static final int input_layout = 2131492918;

        public static final int list_item_layout = 2131492919;

        public static final int select_application_layout = 2131492985;

        public static final int settings_activity = 2131492989;

        public static final int simple_list_item_icon_layout = 2131492990;

        public static final int simple_list_layout = 2131492991;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131558400;

        public static final int ic_launcher_round = 2131558401;
    }
    public static final class raw {
        private raw() {}

        public static final int failure = 2131689472;

        public static final int success = 2131689473;

        public static final int test_config = 2131689474;
    }
    public static final class string {
        private string() {}

        public static final int Clone_profile = 2131755008;

        public static final int Delete_profile = 2131755009;

        public static final int _1d_quiet_zone_level = 2131755010;

        public static final int add_dialog_title = 2131755038;

        public static final int adf_criteria_enable_all_decoders_summary = 2131755039;

        public static final int adf_criteria_enable_all_decoders_title = 2131755040;

        public static final int adf_criteria_symbology_aztec_title = 2131755041;

        public static final int adf_criteria_symbology_category_title = 2131755042;

        public static final int adf_criteria_symbology_chinese25_title = 2131755043;

        public static final int adf_criteria_symbology_codabar_title = 2131755044;

        public static final int adf_criteria_symbology_code11_title = 2131755045;

        public static final int adf_criteria_symbology_code32_title = 2131755046;

        public static final int adf_criteria_symbology_code39_title = 2131755047;

        public static final int adf_rule_action_param_character_code_title = 2131755048;

        public static final int adf_rule_action_param_find_string_title = 2131755049;

        public static final int adf_rule_action_param_how_many_characters_title = 2131755050;

        public static final int adf_rule_action_param_remove_chars_title = 2131755051;

        public static final int adf_rule_action_param_replace_string_title = 2131755052;

        public static final int adf_rule_action_param_start_position_title = 2131755053;

        public static final int adf_rule_action_param_string_title = 2131755054;

        public static final int adf_rule_action_param_time_title = 2131755055;

        public static final int adf_rule_action_settings_title = 2131755056;

        public static final int adf_rule_actions_title = 2131755057;

        public static final int adf_rule_criteria_category_title = 2131755058;

        public static final int adf_rule_criteria_check_string_summary = 2131755059;

        public static final int adf_rule_criteria_check_string_title = 2131755060;

        public static final int adf_rule_criteria_string_length_title = 2131755061;

        public static final int adf_rule_criteria_string_position_title = 2131755062;

        public static final int adf_rule_criteria_symbology_type_summary = 2131755063;

        public static final int adf_rule_criteria_symbology_type_title = 2131755064;

        public static final int adf_rule_list_title_head = 2131755065;

        public static final int adf_rule_new_action_title = 2131755066;

        public static final int adf_rule_title_head = 2131755067;

        public static final int already_exists = 2131755068;

        public static final int app_about = 2131755069;

        public static final int app_copyright = 2131755070;

        public static final int app_name = 2131755071;

        public static final int app_settings = 2131755072;

        public static final int app_version = 2131755073;

        public static final int applications_category_title = 2131755075;

        public static final int associated_apps_already_associated_msg = 2131755076;

        public static final int associated_apps_already_associated_title = 2131755077;

        public static final int associated_apps_delete = 2131755078;

        public static final int associated_apps_new = 2131755079;

        public static final int associated_apps_no_activities_found_msg = 2131755080;

        public static final int associated_apps_no_activities_found_title = 2131755081;

        public static final int associated_apps_select_activity_title = 2131755082;

        public static final int associated_apps_select_application_title = 2131755083;

        public static final int associated_apps_summary = 2131755084;

        public static final int associated_apps_title = 2131755085;

        public static final int barcode_charset_name_title = 2131755086;

        public static final int barcode_failure_audio_prompt_title = 2131755087;

        public static final int barcode_input_category_title = 2131755088;

        public static final int barcode_key_aim_trigger_type = 2131755089;

        public static final int barcode_key_trigger_type_title = 2131755090;

        public static final int barcode_process_advanced_data_formatting_summary = 2131755091;

        public static final int barcode_process_advanced_data_formatting_title = 2131755092;

        public static final int barcode_process_basic_data_formatting_summary = 2131755093;

        public static final int barcode_process_basic_data_formatting_title = 2131755094;

        public static final int barcode_process_category_title = 2131755095;

        public static final int barcode_process_gs1_formatting_title = 2131755096;

        public static final int barcode_success_audio_prompt_title = 2131755097;

        public static final int barcode_vibrate_prompt_title = 2131755098;

        public static final int base_settings_category_title = 2131755099;

        public static final int basic_data_formatting_filter_data_title = 2131755100;

        public static final int basic_data_formatting_prefix_title = 2131755101;

        public static final int basic_data_formatting_remove_end_characters_count_title = 2131755102;

        public static final int basic_data_formatting_remove_start_characters_count_title = 2131755103;

        public static final int basic_data_formatting_send_enter_title = 2131755104;

        public static final int basic_data_formatting_send_tab_title = 2131755105;

        public static final int basic_data_formatting_suffix_title = 2131755106;

        public static final int button_cancel = 2131755109;

        public static final int button_clear = 2131755110;

        public static final int button_no = 2131755111;

        public static final int button_ok = 2131755112;

        public static final int button_reset_compare_code = 2131755113;

        public static final int button_start_continuous_test = 2131755114;

        public static final int button_stop_continuous_test = 2131755115;

        public static final int button_update = 2131755116;

        public static final int button_yes = 2131755117;

        public static final int check_compare_code = 2131755121;

        public static final int check_for_update = 2131755122;

        public static final int check_for_update_fail = 2131755123;

        public static final int clipboard_output_category_title = 2131755126;

        public static final int clone_profile_msg = 2131755127;

        public static final int configure_scanner_decoders_summary = 2131755128;

        public static final int configure_scanner_decoders_title = 2131755129;

        public static final int configure_scanner_settings_summary = 2131755130;

        public static final int configure_scanner_settings_title = 2131755131;

        public static final int decode_aiming_pattern = 2131755133;

        public static final int decode_session_timeout = 2131755134;

        public static final int decode_session_timeout_dlg_msg = 2131755135;

        public static final int decoders = 2131755136;

        public static final int decoders_australia_post_title = 2131755137;

        public static final int decoders_aztec_inverse_title = 2131755138;

        public static final int decoders_aztec_title = 2131755139;

        public static final int decoders_bookland_ean_title = 2131755140;

        public static final int decoders_chinese_2_of_5_title = 2131755141;

        public static final int decoders_codabar_clsi_editing_title = 2131755142;

        public static final int decoders_codabar_length1_dlg_msg = 2131755143;

        public static final int decoders_codabar_length1_title = 2131755144;

        public static final int decoders_codabar_length2_dlg_msg = 2131755145;

        public static final int decoders_codabar_length2_title = 2131755146;

        public static final int decoders_codabar_notis_editing_title = 2131755147;

        public static final int decoders_codabar_title = 2131755148;

        public static final int decoders_code11_check_digit_verification_title = 2131755149;

        public static final int decoders_code11_length1_dlg_msg = 2131755150;

        public static final int decoders_code11_length1_title = 2131755151;

        public static final int decoders_code11_length2_dlg_msg = 2131755152;

        public static final int decoders_code11_length2_title = 2131755153;

        public static final int decoders_code11_title = 2131755154;

        public static final int decoders_code11_transmit_code11_check_digit_title = 2131755155;

        public static final int decoders_code128_Length1_dlg_msg = 2131755156;

        public static final int decoders_code128_Length1_title = 2131755157;

        public static final int decoders_code128_Length2_dlg_msg = 2131755158;

        public static final int decoders_code128_Length2_title = 2131755159;

        public static final int decoders_code128_check_isbt_table_title = 2131755160;

        public static final int decoders_code128_gs1_128_title = 2131755161;

        public static final int decoders_code128_isbt_128_title = 2131755162;

        public static final int decoders_code128_isbt_concatenation_title = 2131755163;

        public static final int decoders_code128_title = 2131755164;

        public static final int decoders_code39_Length1_dlg_msg = 2131755165;

        public static final int decoders_code39_Length2_dlg_msg = 2131755166;

        public static final int decoders_code39_check_digit_verification_title = 2131755167;

        public static final int decoders_code39_code32_prefix_title = 2131755168;

        public static final int decoders_code39_convert_code39_to_code32_title = 2131755169;

        public static final int decoders_code39_full_ascii_conversion_title = 2131755170;

        public static final int decoders_code39_length1_title = 2131755171;

        public static final int decoders_code39_length2_title = 2131755172;

        public static final int decoders_code39_reduced_quiet_zone_title = 2131755173;

        public static final int decoders_code39_title = 2131755174;

        public static final int decoders_code39_transmit_code39_check_digit_title = 2131755175;

        public static final int decoders_code39_trioptic_code_39_title = 2131755176;

        public static final int decoders_code93_Length1_dlg_msg = 2131755177;

        public static final int decoders_code93_Length2_dlg_msg = 2131755178;

        public static final int decoders_code93_length1_title = 2131755179;

        public static final int decoders_code93_length2_title = 2131755180;

        public static final int decoders_code93_title = 2131755181;

        public static final int decoders_composite_cc_a_b_title = 2131755182;

        public static final int decoders_composite_cc_c_title = 2131755183;

        public static final int decoders_composite_title = 2131755184;

        public static final int decoders_composite_tlc_39_title = 2131755185;

        public static final int decoders_convert_gs1_databar_to_upc_ean_title = 2131755186;

        public static final int decoders_convert_upc_e1_to_a_title = 2131755187;

        public static final int decoders_convert_upc_e_to_a_title = 2131755188;

        public static final int decoders_data_matrix_inverse_title = 2131755189;

        public static final int decoders_data_matrix_title = 2131755190;

        public static final int decoders_decode_mirror_images_title = 2131755191;

        public static final int decoders_decode_upc_ean_jan_supplementals_title = 2131755192;

        public static final int decoders_discrete_2_of_5_length1_dlg_msg = 2131755193;

        public static final int decoders_discrete_2_of_5_length1_title = 2131755194;

        public static final int decoders_discrete_2_of_5_length2_dlg_msg = 2131755195;

        public static final int decoders_discrete_2_of_5_length2_title = 2131755196;

        public static final int decoders_discrete_2_of_5_title = 2131755197;

        public static final int decoders_ean_13_jan_13_title = 2131755198;

        public static final int decoders_ean_8_JAN_8_extend_title = 2131755199;

        public static final int decoders_ean_8_jan_8_title = 2131755200;

        public static final int decoders_ean_upc_a_title = 2131755201;

        public static final int decoders_ean_upc_e1_title = 2131755202;

        public static final int decoders_ean_upc_e_title = 2131755203;

        public static final int decoders_enable_aztec_title = 2131755204;

        public static final int decoders_enable_codabar_title = 2131755205;

        public static final int decoders_enable_code11_title = 2131755206;

        public static final int decoders_enable_code128_title = 2131755207;

        public static final int decoders_enable_code39_title = 2131755208;

        public static final int decoders_enable_code93_title = 2131755209;

        public static final int decoders_enable_data_matrix_title = 2131755210;

        public static final int decoders_enable_discrete_2_of_5_title = 2131755211;

        public static final int decoders_enable_han_xin_title = 2131755212;

        public static final int decoders_enable_interleaved_2_of_5_title = 2131755213;

        public static final int decoders_enable_msi_title = 2131755214;

        public static final int decoders_gs1_databar_14_title = 2131755215;

        public static final int decoders_gs1_databar_expanded_title = 2131755216;

        public static final int decoders_gs1_databar_limited_security_level_title = 2131755217;

        public static final int decoders_gs1_databar_limited_title = 2131755218;

        public static final int decoders_gs1_databar_title = 2131755219;

        public static final int decoders_han_xin_inverse_title = 2131755220;

        public static final int decoders_han_xin_title = 2131755221;

        public static final int decoders_interleaved_2_of_5_check_digit_verification_title = 2131755222;

        public static final int decoders_interleaved_2_of_5_length1_dlg_msg = 2131755223;

        public static final int decoders_interleaved_2_of_5_length1_title = 2131755224;

        public static final int decoders_interleaved_2_of_5_length2_dlg_msg = 2131755225;

        public static final int decoders_interleaved_2_of_5_length2_title = 2131755226;

        public static final int decoders_interleaved_2_of_5_title = 2131755227;

        public static final int decoders_interleaved_2_of_5_transmit_check_digit_title = 2131755228;

        public static final int decoders_issn_ean_title = 2131755229;

        public static final int decoders_japan_postal_title = 2131755230;

        public static final int decoders_korean_3_of_5_title = 2131755231;

        public static final int decoders_maxicode_title = 2131755232;

        public static final int decoders_micro_pdf417_title = 2131755233;

        public static final int decoders_microqr_title = 2131755234;

        public static final int decoders_msi_check_digit_algorithm_title = 2131755235;

        public static final int decoders_msi_check_digits_title = 2131755236;

        public static final int decoders_msi_length1_dlg_msg = 2131755237;

        public static final int decoders_msi_length1_title = 2131755238;

        public static final int decoders_msi_length2_dlg_msg = 2131755239;

        public static final int decoders_msi_length2_title = 2131755240;

        public static final int decoders_msi_title = 2131755241;

        public static final int decoders_pdf417_title = 2131755242;

        public static final int decoders_postal_codes_title = 2131755243;

        public static final int decoders_qr_code_title = 2131755244;

        public static final int decoders_transmit_msi_check_digit_title = 2131755245;

        public static final int decoders_transmit_upc_a_check_digit_title = 2131755246;

        public static final int decoders_transmit_upc_e1_check_digit_title = 2131755247;

        public static final int decoders_transmit_upc_e_check_digit_title = 2131755248;

        public static final int decoders_uk_postal_title = 2131755249;

        public static final int decoders_upc_a_preamble_title = 2131755250;

        public static final int decoders_upc_composite_mode_title = 2131755251;

        public static final int decoders_upc_e1_preamble_title = 2131755252;

        public static final int decoders_upc_e_preamble_title = 2131755253;

        public static final int decoders_upc_ean_summary = 2131755254;

        public static final int decoders_upc_ean_title = 2131755255;

        public static final int decoders_us_planet_title = 2131755256;

        public static final int decoders_us_postnet_title = 2131755257;

        public static final int decoding_illumination = 2131755258;

        public static final int delete_confirm = 2131755259;

        public static final int delete_message = 2131755260;

        public static final int disabled = 2131755261;

        public static final int disabled_app_list_summary = 2131755262;

        public static final int disabled_app_list_title = 2131755263;

        public static final int do_not_update_this_version = 2131755264;

        public static final int edit_dialog_title = 2131755265;

        public static final int enable_adf_rule_summary = 2131755266;

        public static final int enable_adf_rule_title = 2131755267;

        public static final int enable_advanced_data_formatting_summary = 2131755268;

        public static final int enable_advanced_data_formatting_title = 2131755269;

        public static final int enable_basic_data_formatting_summary = 2131755270;

        public static final int enable_basic_data_formatting_title = 2131755271;

        public static final int enable_clipboard_output_summary = 2131755272;

        public static final int enable_clipboard_output_title = 2131755273;

        public static final int enable_gs1_code_formatting_summary = 2131755274;

        public static final int enable_gs1_code_formatting_title = 2131755275;

        public static final int enable_infoWedge_prompt = 2131755276;

        public static final int enable_info_wedge_summary = 2131755277;

        public static final int enable_info_wedge_title = 2131755278;

        public static final int enable_intent_output_summary = 2131755279;

        public static final int enable_intent_output_title = 2131755280;

        public static final int enable_keystroke_output_summary = 2131755281;

        public static final int enable_keystroke_output_title = 2131755282;

        public static final int enable_logging_summary = 2131755283;

        public static final int enable_logging_title = 2131755284;

        public static final int enable_profile_summary = 2131755285;

        public static final int enable_profile_title = 2131755286;

        public static final int enable_scanner_input_summary = 2131755287;

        public static final int enable_scanner_input_title = 2131755288;

        public static final int enabled = 2131755289;

        public static final int fast_mode = 2131755295;

        public static final int get_a_new_version = 2131755296;

        public static final int gs1_code_formatting_gs_char_formatting_title = 2131755297;

        public static final int gs1_code_formatting_replace_gs_character_setting_title = 2131755298;

        public static final int gs1_code_formatting_separate_decode_format_summary = 2131755299;

        public static final int gs1_code_formatting_separate_decode_format_title = 2131755300;

        public static final int gs1_code_formatting_separate_new_line_summary = 2131755301;

        public static final int gs1_code_formatting_separate_new_line_title = 2131755302;

        public static final int illumination_power_level = 2131755305;

        public static final int illumination_power_level_dlg_msg = 2131755306;

        public static final int import_configuration_barcode_mode_summary = 2131755307;

        public static final int import_configuration_barcode_mode_title = 2131755308;

        public static final int import_configuration_data_format_error_msg = 2131755309;

        public static final int import_configuration_success_msg = 2131755310;

        public static final int import_configuration_summary = 2131755311;

        public static final int import_configuration_title = 2131755312;

        public static final int install_apk_confirm = 2131755313;

        public static final int intent_output_action_title = 2131755314;

        public static final int intent_output_category_title = 2131755315;

        public static final int intent_output_code_string = 2131755316;

        public static final int intent_output_data_title = 2131755317;

        public static final int intent_output_decode_data = 2131755318;

        public static final int intent_output_decode_time = 2131755319;

        public static final int intent_output_result = 2131755320;

        public static final int intent_output_source = 2131755321;

        public static final int intent_output_symbology = 2131755322;

        public static final int inverse_1d_title = 2131755323;

        public static final int keystroke_output_category_title = 2131755325;

        public static final int keystroke_output_type_title = 2131755326;

        public static final int lcd_mode = 2131755327;

        public static final int new_profile = 2131755383;

        public static final int new_profile_msg = 2131755384;

        public static final int new_profile_title = 2131755385;

        public static final int new_version_download_failed = 2131755386;

        public static final int no_decoders_warning = 2131755387;

        public static final int no_update_is_needed = 2131755388;

        public static final int operation_confirm_msg = 2131755390;

        public static final int param_value_out_of_range = 2131755391;

        public static final int picklist_mode = 2131755397;

        public static final int profile_continuous_test = 2131755399;

        public static final int profile_default_label = 2131755400;

        public static final int profile_detail_title_head = 2131755401;

        public static final int profile_scan_test = 2131755402;

        public static final int rename_profile = 2131755403;

        public static final int rename_profile_msg = 2131755404;

        public static final int restore_default_config_summary = 2131755405;

        public static final int restore_default_config_title = 2131755406;

        public static final int scan_error_msg = 2131755407;

        public static final int scan_fail_msg = 2131755408;

        public static final int security_level = 2131755410;

        public static final int share_configuration_click_barcode_prompt = 2131755411;

        public static final int share_configuration_quantity_scale_summary = 2131755412;

        public static final int share_configuration_quantity_scale_title = 2131755413;

        public static final int share_configuration_speed_summary = 2131755414;

        public static final int share_configuration_speed_title = 2131755415;

        public static final int share_configuration_summary = 2131755416;

        public static final int share_configuration_title = 2131755417;

        public static final int show_system_applications = 2131755418;

        public static final int text_average_decode_time_ms = 2131755421;

        public static final int text_average_decode_time_title = 2131755422;

        public static final int text_decode_time_ms = 2131755423;

        public static final int text_decode_time_title = 2131755424;

        public static final int text_error_title = 2131755425;

        public static final int text_fail_title = 2131755426;

        public static final int text_success_title = 2131755427;

        public static final int text_symbology_title = 2131755428;

        public static final int title_activity_chainway_decoders = 2131755429;

        public static final int title_activity_chainway_main = 2131755430;

        public static final int title_activity_newland_decoders = 2131755431;

        public static final int title_activity_newland_main = 2131755432;

        public static final int title_activity_profile_detail = 2131755433;

        public static final int title_activity_settings = 2131755434;

        public static final int title_activity_zebra_decoders = 2131755435;

        public static final int title_activity_zebra_main = 2131755436;

        public static final int title_newland_1d_decoders = 2131755437;

        public static final int title_newland_2d_decoders = 2131755438;

        public static final int title_newland_center_decoding_setting = 2131755439;

        public static final int title_newland_firmware_update = 2131755440;

        public static final int title_newland_firmware_version = 2131755441;

        public static final int title_newland_other_decoders = 2131755442;

        public static final int transmit_code_id_character = 2131755443;

        public static final int update_a_new_version_for = 2131755444;

        public static final int update_later = 2131755445;

        public static final int update_now = 2131755446;

        public static final int update_waiting = 2131755447;

        public static final int zebra_disabled = 2131755450;

        public static final int zebra_enabled = 2131755451;
    }
    public static final class style {
        private style() {}

        public static final int Theme_InfoWedge = 2131820992;
    }
    public static final class xml {
        private xml() {}

        public static final int adf_rule_action_settings = 2131951616;

        public static final int adf_rule_criteria_decoders = 2131951617;

        public static final int adf_rule_settings = 2131951618;

        public static final int app_settings = 2131951619;

        public static final int backup_rules = 2131951620;

        public static final int data_extraction_rules = 2131951621;

        public static final int network_security_config = 2131951623;

        public static final int newland_decoder_param_settings = 2131951624;

        public static final int newland_decoder_settings = 2131951625;

        public static final int newland_main_settings = 2131951626;

        public static final int process_advanced_data_formatting = 2131951627;

        public static final int process_basic_data_formatting = 2131951628;

        public static final int process_gs1_code_formatting = 2131951629;

        public static final int profile_detail_settings = 2131951630;

        public static final int profile_list_settings = 2131951631;

        public static final int zebra_decoder_aztec = 2131951637;

        public static final int zebra_decoder_codabar = 2131951638;

        public static final int zebra_decoder_code11 = 2131951639;

        public static final int zebra_decoder_code128 = 2131951640;

        public static final int zebra_decoder_code39 = 2131951641;

        public static final int zebra_decoder_code93 = 2131951642;

        public static final int zebra_decoder_composite = 2131951643;

        public static final int zebra_decoder_data_matrix = 2131951644;

        public static final int zebra_decoder_discrete_2_of_5 = 2131951645;

        public static final int zebra_decoder_gs1_databar = 2131951646;

        public static final int zebra_decoder_han_xin = 2131951647;

        public static final int zebra_decoder_interleaved_2_of_5 = 2131951648;

        public static final int zebra_decoder_msi = 2131951649;

        public static final int zebra_decoder_postal_codes = 2131951650;

        public static final int zebra_decoder_settings = 2131951651;

        public static final int zebra_decoder_upc_ean = 2131951652;

        public static final int zebra_main_settings = 2131951653;
    }
}
