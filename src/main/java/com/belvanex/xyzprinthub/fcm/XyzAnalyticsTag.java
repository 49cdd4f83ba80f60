/*
 * Holds the fixed event and parameter strings sent to Firebase Analytics, so every caller uses the
 * same spelling. Only the values reach reports: constant names can be renamed freely, but changing
 * a value splits that event into two names.
 */
package com.belvanex.xyzprinthub.fcm;

public class XyzAnalyticsTag {
    /**
     * Values keep their exact case, because analytics names are case-sensitive; APmode_access and
     * apmode_access would count as two events.
     */
    public static final String APmode_setup_start = "APmode_setup_start";
    public static final String APmode_setup_complete = "APmode_setup_complete";
    public static final String APmode_access = "APmode_access";
    public static final String APmode_AP_connect_fail = "APmode_AP_connect_fail";
    /**
     * The longest value here, APmode_network_or_password_fail, has 31 characters, inside the
     * 32-character bound that logEvent declares for ids.
     */
    public static final String APmode_network_or_password_fail = "APmode_network_or_password_fail";
    public static final String APmode_printer_error = "APmode_printer_error";
    public static final String SLICING_START = "Slicing_start";
    public static final String SLICING_FINISH = "Slicing_finish";
    public static final String PRINT_START = "Print_start";
    public static final String PRINT_ERROR_CANCEL = "Print_error_cancel";
    /**
     * HELP_01 to HELP_06 are only numbered; the values carry no topic, so the callers decide what
     * each number stands for.
     */
    public static final String HELP_01 = "Help_01";
    public static final String HELP_02 = "Help_02";
    public static final String HELP_03 = "Help_03";
    public static final String HELP_04 = "Help_04";
    public static final String HELP_05 = "Help_05";
    public static final String HELP_06 = "Help_06";
    public static final String OPEN_GALLERY = "Open_gallery";
    public static final String OPEN_FILE_DRIVE = "Open_file_drive";
    public static final String OPEN_MY_DOWNLOAD = "Open_my_download";
    public static final String OPEN_FILE_DROPBOX = "Open_file_dropbox";

    public static final String SEND_STL_PRINT_PASS =  "Send_STL_print_pass";
    public static final String SEND_3W_PRINT_PASS =  "Send_3W_print_pass";
    public static final String SEND_3CP_PRINT_PASS =  "Send_3CP_print_pass";
    public static final String CONNECT_IP =  "Connect_IP";
    public static final String CONNECT_HELP_HOME =  "Connect_Help_home";
    public static final String CONNECT_HELP_PRINTER_LIST =  "Connect_Help_printer_list";
    public static final String CONNECT_HELP_IP =  "Connect_Help_IP";
    public static final String PRINTER_REG_QR =  "Printer_registeration_QR";
    public static final String PRINTER_REG_CONNECT =  "Printer_registeration_connect";

    public static final String GDPR_ALLOW =  "GDPR_allow";
    public static final String GDPR_DISABLE =  "GDPR_disable";
    /**
     * These two values are all lowercase, unlike their neighbours, and must be matched exactly,
     * case included.
     */
    public static final String SEND_CANCEL_PRINTING =  "send_printing_cancel";
    public static final String SEND_PRINTING_SUCCESS=  "send_printing_success";

    public static final String LOGOUT = "Log_out";
    public static final String LOGIN = "Login";
    public static final String SKIP_LOGIN = "Skip_login";
    public static final String SKIP_ONBOARDING = "Skip_onboarding";

    /**
     * Every select_ value from here on shares that prefix, so one prefix filter in reports catches
     * all the selection events.
     */
    public static final String CONTENT_POPULAR = "select_content_home_popular";
    public static final String CONTENT_NEW = "select_content_home_new";
    public static final String CONTENT_SEARCH = "select_content_search";

    /**
     * CATEGORY and SELECT_CATEGORY hold the same string, so events sent through either constant
     * cannot be told apart.
     */
    public static final String CATEGORY = "select_category";
    /**
     * Each category has a plain value and a matching _content value, such as select_cate_toy and
     * select_cate_toy_content; adding a category means adding both.
     */
    public static final String ART = "select_cate_art";
    public static final String DUO = "select_cate_duo";
    public static final String HOUSE = "select_cate_house";
    public static final String MIX = "select_cate_mix";
    public static final String TOY = "select_cate_toy";
    public static final String _3D_PEN= "select_cate_3d_pen";
    public static final String EDUCATION = "select_cate_edu";
    public static final String FASHION = "select_cate_fashion";
    public static final String GADGETS = "select_cate_gadgets";
    public static final String OFFICE = "select_cate_office";
    public static final String TOOL = "select_cate_tool";

    public static final String ART_CONTENT = "select_cate_art_content";
    public static final String DUO_CONTENT = "select_cate_duo_content";
    public static final String HOUSE_CONTENT = "select_cate_house_content";
    public static final String MIX_CONTENT = "select_cate_mix_content";
    public static final String TOY_CONTENT = "select_cate_toy_content";
    public static final String _3D_PEN_CONTENT = "select_cate_3d_pen_content";
    public static final String EDUCATION_CONTENT = "select_cate_edu_content";
    public static final String FASHION_CONTENT = "select_cate_fashion_content";
    public static final String GADGETS_CONTENT = "select_cate_gadgets_content";
    public static final String OFFICE_CONTENT = "select_cate_office_content";
    public static final String TOOL_CONTENT = "select_cate_tool_content";
    public static final String SELECT_CATEGORY = "select_category";

    public static final String PROFILE = "select_profile";
    public static final String MYHOME = "select_home";
    /**
     * SETTING and SETTINGS differ in value too, select_settings versus Settings, so they show up
     * as two separate names.
     */
    public static final String SETTING = "select_settings";
    public static final String SETTINGS = "Settings";
    public static final String MENU = "select_menu";
    public static final String DASHBOARD="select_dashboard";

    public static final String CONTENT_HISTORY = "select_content_hisotry";
    public static final String CONTENT_COLLECT = "select_content_collect";
    public static final String CONTENT_UPLOAD = "select_content_upload";
    public static final String CONTENT_SHARE = "select_content_share_btn";

    public static final String PRINTER_TYPE = "printer_type";
    public static final String PRINTER_NAME = "printer_name";
    public static final String PRINTER_SN = "printer_sn";
    public static final String CATEGORY_ID = "category_id";
    public static final String USER_ID = "user_id";
    public static final String MODEL_ID = "model_id";

    /**
     * MONITOR, GALLERY, FTP and ABOUT hold uppercase values, while FOLDER holds select_folder, so
     * this group follows no single naming style.
     */
    public static final String MONITOR = "MONITOR";
    public static final String GALLERY = "GALLERY";
    public static final String FOLDER = "select_folder";
    public static final String FTP = "FTP";
    public static final String ABOUT = "ABOUT";

    public static final String SUPPORT = "support";
    public static final String PRINT_CANCEL = "Print_cancel";
    /**
     * MY_MODEL, MY_MODELS and BASE_FOR_YOU hold values with spaces, unlike every other value here;
     * MY MODEL and My models also differ in case and plural, so they are distinct strings.
     */
    public static final String MY_MODEL = "MY MODEL";

    public static final String EMAIL = "email";

    public static final String MY_MODELS = "My models";

    public static final String BASE_FOR_YOU = "Best for you";

    public static final String NOZZLE_DIAMETER = "nozzle_diameter";
    public static final String RAFT = "raft";
    public static final String QUALITY = "quality";
    public static final String MATERIAL = "material";
}
