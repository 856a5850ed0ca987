/*
 * Holds the app's shared constants: server, certificate and storage locations, language codes,
 * preference names, input-checking patterns, page type numbers and request codes. One field,
 * IS_LOGIN, can be changed at run time, so it is state shared by the whole process.
 */
package hk.com.evvabex.ecwork;

/**
 * All members are static, so callers read them through the class name and never need an instance.
 */
public class Constance {
    public static final String TAG = "EC2";
    public static final String SUBSCRIBER_ID = "S001";

    public static final String API_HOST_TEST = "https://test.staffapp.example:8888";
    public static final String API_HOST_PRODUCTION = "https://www.staffapp.example:8888";
    /**
     * Each of API_HOST, CRT and S3_BUCKET_ROOT_PATH picks one member of a test/production pair on
     * its own, so moving to another environment means changing all three selectors.
     */
    public static final String API_HOST = API_HOST_PRODUCTION;

    public static final String CRT_TEST = "cert/test.staffapp.example.20200226.crt";
    public static final String CRT_PRODUCTION = "cert/staffapp.example.20200226.crt";
    public static final String CRT = CRT_PRODUCTION;
    public static final String S3_BUCKET_ROOT_PATH_PRODUCTION = "/staffapp";
    public static final String S3_BUCKET_ROOT_PATH_TEST = "/staffapp-testing";
    public static final String S3_BUCKET_ROOT_PATH = S3_BUCKET_ROOT_PATH_PRODUCTION;
    public static final int COMPRESS_RATIO = 80;
    public static final int MAX_BITMAP_SIZE = 1280;
    public static final String S3_BUCKET_ENDPOINT = "https://s3-us-west-2.amazonaws.com";
    public static final String S3_IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
    /**
     * The string ends with an empty query parameter, so callers append the document address to it
     * directly.
     */
    public static final String GVIEW_URL_ENDPOINT = "https://docs.google.com/gview?embedded=true&url=";

    /**
     * Three-letter codes for the three languages the app offers: traditional Chinese, simplified
     * Chinese and English.
     */
    public static final String TRADITIONAL_LANG = "chi";
    public static final String SIMPLIFIED_LANG = "prc";
    public static final String ENGLISH_LANG = "eng";

    /**
     * This is the only non-final field. It starts false each time the class loads in a new
     * process, and any code may change it.
     */
    public static boolean IS_LOGIN = false;

    /**
     * Fixed names for stored settings. Each string is different, so no two entries can overwrite
     * each other.
     */
    public static final String SHARED_PREFERENCES = "my_application";
    public static final String SHARED_PREFERENCES_USER_INFO = "my_application_user_info";
    public static final String SHARED_PREFERENCES_TOKEN = "my_application_token";
    public static final String SHARED_PREFERENCES_AUTH_TOKEN = "my_application_auth_token";
    public static final String SHARED_PREFERENCES_AUTH_TEMP = "my_application_auth_temp";
    public static final String SHARED_PREFERENCES_LEAVE_TAKEN_BY_HOUR_FLAG = "leave_taken_by_hour_true_false_flag";

    public static final String SHARED_PREFERENCES_NOTIFICATION = "my_application_notification";
    public static final String SHARED_PREFERENCES_FIRST_LAUNCH = "my_application_first_launch";
    public static final String SHARED_PREFERENCES_UPDATE_ALERT = "my_application_update_alert";
    public static final String SHARED_PREFERENCES_REGISTER = "my_application_register";
    public static final String SHARED_PREFERENCES_REMEMBER_ME = "my_application_remember_me";
    public static final String SHARED_PREFERENCES_USER_LOGIN = "my_application_user_login";
    public static final String SHARED_PREFERENCES_SUBSCRIBER_INFO = "my_application_subscriber_info";
    public static final String SHARED_PREFERENCES_FCM_KEY = "my_application_fcm_key";
    public static final String SHARED_PREFERENCES_SELECTED_LANGUAGE = "my_application_selected_language";
    public static final String SHARED_PREFERENCES_CALL_PHONE_NUMBER = "my_application_call_phone_number";
    public static final String SHARED_PREFERENCES_DOWNLOAD_SHARE = "my_application_download_share";
    public static final String SHARED_PREFERENCES_NO_OF_BADGE = "my_application_no_of_badge";
    public static final String SHARED_PREFERENCES_SELECTED_COMPANY = "my_application_selected_company";
    public static final String SHARED_PREFERENCES_TOKEN_HAS_UPDATE = "my_application_token_has_update";

    public static final String SHARED_PREFERENCES_BACKGROUND_COUNTER = "my_application_background_counter";
    /**
     * The factors give 300000. They are multiplied as ints and then widened to long, which is well
     * inside the int range.
     */
    public static final long SHARED_PREFERENCES_BACKGROUND_MAX = 1000 * 60 * 5;


    public static final String SELECT_COMPANY_TYPE_EMAIL = "select_company_type_email";
    public static final String SELECT_COMPANY_TYPE_JSON = "select_company_type_json";
    public static final String APPLY_LEAVE_SELECTED_TYPE = "apply_leave_selected_type";
    public static final String LIST_VIEW_SELECTED_ITEM = "list_view_selected_item";
    public static final String LIST_VIEW_SELECTED_ITEM_UNREAD = "list_view_selected_item_unread";
    /**
     * The pattern is anchored and uses "+", so an empty string never matches. Inside the class,
     * ",-." is a range from comma to period, which covers exactly ",", "-" and ".". For example,
     * "Room 3-B." matches but "café" does not.
     */
    public static final String ENG_AND_NUM_AND_PUN_REGEX= "^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$";


    /**
     * Same character set as the pattern above, plus any Han character through \p{Han}, so mixed
     * Chinese and English text passes.
     */
    public static final String CHI_AND_ENG_AND_NUM_AND_PUN_REGEX = "^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ \\p{Han}]+$";
    /**
     * Letters, digits and space only. Any punctuation mark, such as "-", makes the whole string
     * fail.
     */
    public static final String ENG_AND_NUM_REGEX = "^[a-zA-Z0-9 ]+$";
    /**
     * Like ENG_AND_NUM_AND_PUN_REGEX but without digits, so "Block A" matches and "Block 5" does
     * not.
     */
    public static final String ENG_AND_PUN_REGEX = "^[a-zA-Z!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$";

    /**
     * Page type numbers run from 0 to 9 with each value used once, but they are not declared in
     * numeric order.
     */
    public static final int HOME_PAGE_TYPE = 0;
    public static final int NEWS_PAGE_TYPE = 1;
    public static final int SPECIAL_OFFER_PAGE_TYPE = 3;
    public static final int LEAVE_PAGE_TYPE = 2;
    public static final int PAYROLL_PAGE_TYPE = 4;
    public static final int CHECK_IN_OUT_PAGE_TYPE = 7;
    public static final int USERFUL_CONTACT_PAGE_TYPE = 9;
    public static final int FORMS_PAGE_TYPE = 6;
    public static final int PHONEBOOK_PAGE_TYPE = 5;
    public static final int SETTING_PAGE_TYPE = 8;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_2 = 2;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 11;
    public static final int REQUEST_CAMERA = 1000;
    public static final int REQUEST_GALLERY = 2000;
    public static final int REQUEST_CALL_PHONE = 2;
    public static final int REQUEST_SETTING = 9000;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
