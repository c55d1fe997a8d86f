/*
 * Collects the app's server endpoints as string constants, and holds the mutable theme and
 * currency values. Every API endpoint is API_URL plus a path, and API_URL is built from
 * SERVER_URL. Changing the server base therefore moves all of them together. Static fields are set
 * in textual order when the class is first used, so each value is fixed from then on except the
 * non-final theme and currency fields.
 */
package com.lorritra.edu.Utils;

import android.graphics.Color;

/**
 * The server's addresses, the YouTube key and the theme colours and currency that the launcher sets.
 * The server's base address is a setting: the system property "lorritra.server".
 */
public class Constants {

    public static final String SERVER_URL = System.getProperty("lorritra.server", "http://localhost:8080");
    public static final String API_URL = SERVER_URL + "/api/";

    /**
     * The endpoints are kept in alphabetical order of their names, and each path is used exactly
     * as the server spells it. A path must be kept verbatim even when it looks misspelt, because
     * the request goes to that exact URL.
     */
    public static final String ABOUT_AUTHOR_API = API_URL + "about_author";
    public static final String ADD_ANNOUNCEMENT = API_URL + "add_announcement";
    public static final String ADD_BUSINESS_USERS = API_URL + "add_business_users";
    public static final String ADD_DISCUSSION = API_URL + "add_discussion";
    public static final String ADD_REPLY = API_URL + "add_reply";
    public static final String ADD_TO_WISHLIST = API_URL + "add_to_wishlist";
    public static final String ANNOUNCEMENTS_API = API_URL + "announcements";
    public static final String ANSWERLIST = API_URL + "answerlist";
    public static final String ASSIGNED_COURSE = API_URL + "assigned_course";
    public static final String ASSIGN_COURSE = API_URL + "assign_course";
    public static final String BUSINESS_PACKAGE = API_URL + "business_package";
    public static final String BUY_FREE_COURSE = API_URL + "buy_free_course";
    public static final String CANCEL_MEMBERSHIP = API_URL + "cancel_membership";
    public static final String CATEGORIES_LIST_API_URL = API_URL + "categories_list";
    public static final String CHANGE_PASSWORD = API_URL + "change_password";
    public static final String CHECK_USER = API_URL + "check_user";
    public static final String COURSE_CURRICULUM_API = API_URL + "course_curriculum";
    public static final String COURSE_DETAIL_API = API_URL + "course_detail";
    public static final String COURSE_LIST_API_URL = API_URL + "course_list";
    public static final String COURSE_REVIEW_API = API_URL + "course_review";
    public static final String COURSE_WISHLIST = API_URL + "course_wishlist";
    public static final String CURRENCY_TYPE = API_URL + "currency_type";
    public static final String DELETEANSWERS = API_URL + "deleteanswers";
    public static final String DELETEQUESTION = API_URL + "deletequestion";
    public static final String DELETE_ACCOUNT = API_URL + "delete_account";
    public static final String DELETE_ANNOUNCEMENT = API_URL + "delete_announcement";
    public static final String DELETE_DISCUSSION = API_URL + "delete_discussion";
    public static final String DELETE_NOTES = API_URL + "delete_notes";
    public static final String DELETE_REPLY = API_URL + "delete_reply";
    public static final String DEL_REIVIEW = API_URL + "del_reiview";
    public static final String DOWNLOAD_NOTES = API_URL + "download_notes";
    public static final String EDITQUESTION = API_URL + "editquestion";
    public static final String EDIT_ANNOUNCEMENT = API_URL + "edit_announcement";
    public static final String EDIT_BUSINESS_USERS = API_URL + "edit_business_users";
    public static final String EDIT_DISCUSSION = API_URL + "edit_discussion";
    public static final String EDIT_EMAIL = API_URL + "edit_email";
    public static final String EDIT_REPLY = API_URL + "edit_reply";
    public static final String FEATURED_LATEST_MOSTVIEWED = API_URL + "featured_latest_mostviewed";
    public static final String FORGOT_PASSWORD = API_URL + "forgot_password";
    public static final String GET_BUSINESS_COURSE_LIST = API_URL + "get_business_course_list";
    public static final String GET_PROFILE_INFO = API_URL + "get_profile_info";
    public static final String GET_RATING_REVIEW = API_URL + "get_rating_review";
    public static final String INSERTANSWER = API_URL + "insertanswer";
    public static final String INSERTQUESTION = API_URL + "insertquestion";
    public static final String LECTURE_DETAIL_STATUS = API_URL + "lecture_detail_status";
    public static final String LIST_BUSINESS_USERS = API_URL + "list_business_users";
    public static final String MEMBERSHIP_DETAILS = API_URL + "membership_details";
    public static final String MYCOURSE_LIST = API_URL + "mycourse_list";
    public static final String PLAN_STATUS = API_URL + "plan_status";
    public static final String QUESTIONS_LIST = API_URL + "questions_list";
    public static final String QUESTION_VIEW = API_URL + "question_view";
    public static final String QUIZ_QUESTIONS = API_URL + "quiz_questions";
    public static final String QUIZ_RESULTS = API_URL + "quiz_results";
    public static final String REMOVE_BUSINESS_USERS = API_URL + "remove_business_users";
    public static final String REPORT_ABUSE = API_URL + "report_abuse";
    public static final String SAVE_NOTES = API_URL + "save_notes";
    public static final String SEARCH_DISCUSSIONS_API = API_URL + "search_discussions";
    public static final String SEARCH_FOR_COURSES = API_URL + "search_for_courses";
    public static final String SET_FEATURED_UNFEATURED = API_URL + "set_featured_unfeatured";
    public static final String SET_RATING_REVIEW = API_URL + "set_rating_review";
    public static final String SIGN_IN_API_URL = API_URL + "sign_in";
    public static final String SIGN_UP_API_URL = API_URL + "sign_up";
    public static final String SOCIAL_LOGIN = API_URL + "social_login";
    public static final String SOCIAL_REGISTER = API_URL + "social_register";
    public static final String STUDENTS_ENROLLED = API_URL + "students_enrolled";
    public static final String SUBSCRIBED_COURSE_CURRICULUM_API = API_URL + "subscribed_course_curriculum";
    public static final String TRENDING = API_URL + "trending";
    public static final String UPDATE_PROFILE_INFO = API_URL + "update_profile_info";
    public static final String UPLOAD_PROFILE_IMAGE = API_URL + "upload_profile_image";
    public static final String VIEW_ALL = API_URL + "view_all";
    public static final String VIEW_DISCUSSIONS_API = API_URL + "view_discussions";
    public static final String VIEW_REPLIES = API_URL + "view_replies";

    // Checkout pages, loaded in a WebView with "{id}/{id}" appended
    public static final String SUBSCRIBE_TO_COURSE = SERVER_URL + "/checkout/course/";
    public static final String SUBSCRIBE_MEM_PACK = SERVER_URL + "/checkout/membership/";
    public static final String SUBSCRIBE_BUSI_PACK = SERVER_URL + "/checkout/business/";

    /**
     * Read once at class initialisation from the system property "lorritra.youtube_key", like
     * SERVER_URL.
     */
    public static final String DEVELOPER_KEY = System.getProperty("lorritra.youtube_key", "");

    /**
     * Unlike the fields above, this and the colours below are not final. Each holds its starting
     * value until code assigns a new one.
     */
    public static String CURRENCY_VALUE = "USD";
    /**
     * Color.parseColor reads "#RRGGBB" as a fully opaque colour.
     */
    public static int THEME_VALUE = Color.parseColor("#158d8e");
    /**
     * An eight-digit "#AARRGGBB" value puts alpha first. Here 0x99 is 153 of 255, about 60%
     * opaque, over the same base colour as THEME_VALUE. The B3 prefix on the next two fields is
     * 179 of 255, about 70%.
     */
    public static int THEME_VALUE_DARK = Color.parseColor("#99158d8e");
    public static int THEME_VALUE_ACCENT = Color.parseColor("#B3158d8e");
    public static int THEME_VALUE_LIGHT = Color.parseColor("#B3158d8e");
    /**
     * Fully opaque, in the same six-digit form as THEME_VALUE.
     */
    public static int ALTERNATE_COLOR = Color.parseColor("#e6985a");
}
