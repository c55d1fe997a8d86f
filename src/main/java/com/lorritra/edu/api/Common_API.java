/*
 * Builds the request URL and the POST parameters for calls to the app's backend, chosen by an
 * api_type string. Each constructor stores a subset of the string fields. Fields such as
 * course_id, user_id, discussion_txt and discussion_id are often reused for values unrelated to
 * their names. getFullUrl matches api_type, ignoring case, against a chain of names and joins a
 * base URL from Constants with a query string; free text goes through enc and ids are appended
 * raw. getParamsMap reads the same fields to supply the password values, so both methods depend on
 * the caller having used the constructor that fits that api_type.
 */
package com.lorritra.edu.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.lorritra.edu.App;
import com.lorritra.edu.Utils.AppLog;
import com.lorritra.edu.Utils.Constants;

/**
 * Common API URL request class 
 */
public class Common_API extends AbstractApi {
    /**
     * Shared request fields. Each constructor fills only the ones its api_type needs, and the rest
     * stay null. Names do not fix meaning: depending on api_type, course_id may hold a user id, an
     * email, search text or a page number, and user_id may hold a course id, an email or a current
     * password. discussion_txt and discussion_id may hold a status, a rating, a page number, a new
     * password or a question id.
     */
    String email, password, f_name, l_name, user_name, device_id, type,
            social_id, user_id, lecture_id, discussion_id, discussion_txt, course_id,
            discussion_title, discussion_content, announcements, spl_promotion, social_type, first_name, last_name;
    /**
     * Selects the branch in both getFullUrl and getParamsMap, compared ignoring case, so "login"
     * and "LOGIN" match alike. It must not be null, because both methods call equalsIgnoreCase on
     * it first.
     */
    String api_type;
    Context context;


    /**
     * Request with only an API type
     */
    public Common_API(String type) {

        // Fits types whose URL reads no stored field, such as CURRENCY, CATEGORIES_LIST or
        // recommended; the last of these takes the user id from App.preference() instead.
        this.api_type = type;

    }

    /**
     * Course and user request
     */
    public Common_API(String type, String course_id, String user_id) {

        // Fits the many types that send course_id and user_id as two query parameters, such as
        // COURSE_OVERVIEW or BUYFREE. With DELETE_NOTES or DEL_ANNOUNCEMENT the course_id slot
        // carries the note or announcement id. SOCIAL_LOGIN puts the email in course_id and the
        // social type in user_id, and COURSE_WISHLIST puts the page number in course_id.
        this.api_type = type;
        this.user_id = user_id;
        this.course_id = course_id;

    }

    /**
     * Profile update and course filter request
     */
    public Common_API(String type, String user_id, String f_name, String l_name,
                      String user_name, String announcements, String spl_promotion) {

        // UPDATE_PROFILE reads these slots as the names plus the two preference flags.
        // FILTER_COURSELIST reuses them by position as category_id, price, instruction_level,
        // sort_by and page_no, in that order after user_id.
        this.api_type = type;
        this.user_id = user_id;
        this.f_name = f_name;
        this.l_name = l_name;
        this.user_name = user_name;
        this.announcements = announcements;
        this.spl_promotion = spl_promotion;

    }

    /**
     * Common constructor with content
     */
    public Common_API(String type, String course_id, String user_id, String content) {

        // content lands in discussion_txt. Different types read it as announcement text, search
        // text, lecture id, status or page number; for CHANGE_EMAIL it is the password placed in
        // the POST parameters, while course_id holds the user id and user_id the new email.
        this.api_type = type;
        this.user_id = user_id;
        this.course_id = course_id;
        this.discussion_txt = content;

    }

    /**
     * Common constructor with content and id
     */
    public Common_API(String type, String course_id, String user_id, String content, String content_id) {

        // content and content_id fill discussion_txt and discussion_id. For CHANGE_PWD they become
        // the new password and its confirmation, while user_id holds the current password and
        // course_id the user id. For EDIT_RATING_REVIEW they are the review text and the rating.
        this.api_type = type;
        this.user_id = user_id;
        this.course_id = course_id;
        this.discussion_txt = content;
        this.discussion_id = content_id;

    }

    /**
     * Common constructor with two content
     */
    public Common_API(String type, String course_id, String user_id, String title, String desc, String lec_id) {

        // title, desc and lec_id fill discussion_title, discussion_content and lecture_id.
        // SAVE_NOTES reads them as the notes text, the lecture id and the section id.
        this.api_type = type;
        this.user_id = user_id;
        this.course_id = course_id;
        this.discussion_title = title;
        this.discussion_content = desc;
        this.lecture_id = lec_id;

    }

    /**
     * Account request method
     */
    public Common_API(String type, String f_name, String l_name, String user_name, String email,
                      String user_pswd, Context con) {

        // REGISTER builds its URL from the names and the email only; the password reaches the
        // server through getParamsMap.
        this.email = email;
        this.password = user_pswd;
        this.api_type = type;
        this.f_name = f_name;
        this.l_name = l_name;
        this.user_name = user_name;
        this.context = con;

    }

    public Common_API(String type, Context con) {

        this.api_type = type;
        this.context = con;

    }

    public Common_API(String type, String user_id) {

        // Whatever the second argument means, it is stored in user_id. GET_PROFILE, TRENDING and
        // DELETE_ACCOUNT treat it as a user id, FORGOT_PWD as an email, and several course
        // branches as a course id.
        this.api_type = type;
        this.user_id = user_id;

    }


    /**
     * Login request
     */
    public Common_API(String type, String email, String user_pswd, Context con) {

        // LOGIN puts only the email in the URL; the password is read back in getParamsMap.
        this.context = con;
        this.email = email;
        this.password = user_pswd;
        this.api_type = type;
    }

    /**
     * Social register
     */
    public Common_API(String type, String email, String f_name, String l_name, String user_name,
                      String user_pswd, String id, String social_type, String device_id) {

        this.api_type = type;
        this.f_name = f_name;
        this.l_name = l_name;
        this.user_name = user_name;
        this.password = user_pswd;
        this.social_id = id;
        // The social type goes into the field type, not social_type, and SOCIAL_REGISTER sends
        // that field as its social_type parameter.
        this.type = social_type;
        this.device_id = device_id;
        this.email = email;

    }

    /**
     * Social check API
     */
    public Common_API(String type, String id, String social_type, String f_name, String l_name,
                      String email, String user_name, String password) {

        this.api_type = type;
        this.social_id = id;
        this.social_type = social_type;
        // Fills first_name and last_name rather than f_name and l_name; only the SOCIAL_CHECK
        // branch reads these two fields.
        this.first_name = f_name;
        this.last_name = l_name;
        this.email = email;
        this.user_name = user_name;

    }


    /**
     * Walks the if-else chain in order and stops at the first name equal to api_type, ignoring
     * case. Each branch reads only the fields its constructor filled, so pairing a type with the
     * wrong constructor sends null or misplaced values.
     */
    @Override
    public String getFullUrl() {

        // Stays empty when no branch matches, so an unknown api_type returns "" rather than
        // throwing.
        String URL = "";

        if (api_type.equalsIgnoreCase("CURRENCY")) {

            URL = Constants.CURRENCY_TYPE;

        } else if (api_type.equalsIgnoreCase("LOGIN")) {

            // Only the encoded email varies here; device_id and device_type are fixed text.
            URL = Constants.SIGN_IN_API_URL + "?email=" + enc(email)
                    + "&device_id=Liw9EhnkgEMX6AASMy6rcVOfcMc6EjTcNeLXQuKG00p0uG_rsRhr5MXSZes2370D1yJ7xD_GtSHJrONzlam&device_type=android";

        } else if (api_type.equalsIgnoreCase("REGISTER")) {

            URL = Constants.SIGN_UP_API_URL + "?first_name=" + enc(f_name) + "&last_name=" + enc(l_name)
                    + "&username=" + enc(user_name)
                    + "&email=" + enc(email)
                    + "&device_id=Liw9EhnkgEMX6AASMy6rcVOfcMc6EjTcNeLXQuKG00p0uG_rsRhr5MXSZes2370D1yJ7xD_GtSHJrONzlam";

        } else if (api_type.equalsIgnoreCase("FEAT_MOST_LATEST")) {

            // An empty user_id yields the bare endpoint with no query string; any other value is
            // appended as user_id.
            if (!"".equals(user_id)) {
                URL = Constants.FEATURED_LATEST_MOSTVIEWED + "?user_id=" + user_id;
            } else {
                URL = Constants.FEATURED_LATEST_MOSTVIEWED;
            }

        } else if (api_type.equalsIgnoreCase("CATEGORIES_LIST")) {

            URL = Constants.CATEGORIES_LIST_API_URL;

        } else if (api_type.equalsIgnoreCase("BUYFREE")) {

            URL = Constants.BUY_FREE_COURSE + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("COURSE_OVERVIEW")) {

            URL = Constants.COURSE_DETAIL_API + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("CURRICULUM")) {

            // user_id is sent as the course id because the two-argument constructor stores its
            // second argument there. REVIEW, ABOUT_AUTHOR and STUDENTS_ENROLLED follow the same
            // pattern.
            URL = Constants.COURSE_CURRICULUM_API + "?course_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("REVIEW")) {

            URL = Constants.COURSE_REVIEW_API + "?course_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("ABOUT_AUTHOR")) {

            URL = Constants.ABOUT_AUTHOR_API + "?course_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("TRENDING")) {

            URL = Constants.TRENDING + "?user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("SUBSCRIBED_CURRICULUM")) {

            URL = Constants.SUBSCRIBED_COURSE_CURRICULUM_API + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("STUDENTS_ENROLLED")) {

            URL = Constants.STUDENTS_ENROLLED + "?course_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("ADD_ANNOUNCEMENT")) {

            URL = Constants.ADD_ANNOUNCEMENT + "?course_id=" + course_id + "&user_id=" + user_id + "&announcement=" + enc(discussion_txt);

        } else if (api_type.equalsIgnoreCase("ANNOUNCEMENTS")) {

            URL = Constants.ANNOUNCEMENTS_API + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("EDIT_ANNOUNCEMENT")) {

            URL = Constants.EDIT_ANNOUNCEMENT + "?course_id=" + course_id + "&user_id=" + user_id + "&announcement=" + enc(discussion_txt)
                    + "&announcement_id=" + discussion_id;

        } else if (api_type.equalsIgnoreCase("DEL_ANNOUNCEMENT")) {

            URL = Constants.DELETE_ANNOUNCEMENT + "?announcement_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("FORGOT_PWD")) {

            URL = Constants.FORGOT_PASSWORD + "?email_id=" + enc(user_id);

        } else if (api_type.equalsIgnoreCase("GET_RATING_REVIEW")) {

            URL = Constants.GET_RATING_REVIEW + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("EDIT_RATING_REVIEW")) {

            // Editing and adding a review, handled in the next branch, build the same URL against
            // SET_RATING_REVIEW. The rating comes from discussion_id and is appended unencoded.
            URL = Constants.SET_RATING_REVIEW + "?course_id=" + course_id + "&user_id=" + user_id + "&review_text=" + enc(discussion_txt) + "&rating=" + discussion_id;

        } else if (api_type.equalsIgnoreCase("DEL_RATING_REVIEW")) {

            URL = Constants.DEL_REIVIEW + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("ADD_RATING_REVIEW")) {

            URL = Constants.SET_RATING_REVIEW + "?course_id=" + course_id + "&user_id=" + user_id + "&review_text=" + enc(discussion_txt) + "&rating=" + discussion_id;

        } else if (api_type.equalsIgnoreCase("REPORT_ABUSE")) {

            URL = Constants.REPORT_ABUSE + "?course_id=" + course_id + "&user_id=" + user_id + "&details=" + enc(discussion_txt) + "&issue_type=" + enc(discussion_id);

        } else if (api_type.equalsIgnoreCase("VIEW_DISCUSSIONS")) {

            URL = Constants.VIEW_DISCUSSIONS_API + "?course_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("SEARCH_DISCUSSIONS")) {

            URL = Constants.SEARCH_DISCUSSIONS_API + "?course_id=" + course_id + "&user_id=" + user_id + "&dis_search=" + enc(discussion_txt);

        } else if (api_type.equalsIgnoreCase("ADD_DISCUSSION")) {

            URL = Constants.ADD_DISCUSSION + "?course_id=" + course_id + "&user_id=" + user_id + "&desc_title=" + enc(discussion_title) + "&desc_cnt=" + enc(discussion_content) + "&lecture_id=" + lecture_id;

        } else if (api_type.equalsIgnoreCase("EDIT_DISCUSSION")) {

            // Uses the ADD_DISCUSSION field layout, so the discussion id is taken from lecture_id.
            URL = Constants.EDIT_DISCUSSION + "?course_id=" + course_id + "&user_id=" + user_id + "&desc_title=" + enc(discussion_title) + "&desc_cnt=" + enc(discussion_content) + "&discussion_id=" + lecture_id;

        } else if (api_type.equalsIgnoreCase("ADD_REPLY")) {

            // Here discussion_txt holds the discussion id and discussion_id holds the reply text,
            // so only the latter is encoded. EDIT_REPLY uses the same swap with a reply id.
            URL = Constants.ADD_REPLY + "?course_id=" + course_id + "&user_id=" + user_id + "&discussion_id=" + discussion_txt + "&reply_cmt=" + enc(discussion_id);

        } else if (api_type.equalsIgnoreCase("EDIT_REPLY")) {

            URL = Constants.EDIT_REPLY + "?course_id=" + course_id + "&user_id=" + user_id + "&reply_id=" + discussion_txt + "&reply_cmt=" + enc(discussion_id);

        } else if (api_type.equalsIgnoreCase("DEL_DIS_REPLY")) {

            // course_id acts as a selector and must not be null. For example, "reply" or
            // "delete_reply" builds a DELETE_REPLY URL, while any other text deletes the
            // discussion; either way the id comes from discussion_txt.
            if (course_id.contains("reply")) {

                URL = Constants.DELETE_REPLY + "?user_id=" + user_id + "&reply_id=" + discussion_txt;

            } else {

                URL = Constants.DELETE_DISCUSSION + "?user_id=" + user_id + "&discussion_id=" + discussion_txt;

            }

        } else if (api_type.equalsIgnoreCase("VIEW_REPLY")) {

            // user_id carries the discussion id for this type.
            URL = Constants.VIEW_REPLIES + "?course_id=" + course_id + "&discussion_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("GET_PROFILE")) {

            URL = Constants.GET_PROFILE_INFO + "?user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("UPDATE_PROFILE")) {

            // announcements and spl_promotion are appended without encoding, so they must already
            // be URL-safe.
            URL = Constants.UPDATE_PROFILE_INFO + "?user_id=" + user_id + "&first_name=" + enc(f_name) + "&last_name=" + enc(l_name) + "&user_name=" + enc(user_name) + "&announcement=" + announcements + "&spl_promotion=" + spl_promotion;

        } else if (api_type.equalsIgnoreCase("CHANGE_PWD")) {

            // Only the user id, read from course_id, is in the URL; all three password values go
            // through getParamsMap.
            URL = Constants.CHANGE_PASSWORD + "?user_id=" + course_id;

        } else if (api_type.equalsIgnoreCase("DELETE_ACCOUNT")) {

            URL = Constants.DELETE_ACCOUNT + "?user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("CHANGE_EMAIL")) {

            // course_id holds the user id and user_id the new email, which is the only encoded
            // value here.
            URL = Constants.EDIT_EMAIL + "?user_id=" + course_id + "&email=" + enc(user_id);

        } else if (api_type.equalsIgnoreCase("STATUS_UPDATE")) {

            URL = Constants.LECTURE_DETAIL_STATUS + "?course_id=" + course_id + "&user_id=" + user_id + "&status=" + discussion_txt + "&lecture_id=" + discussion_id;

        } else if (api_type.equalsIgnoreCase("QUIZ_RESULT")) {

            URL = Constants.QUIZ_RESULTS + "?course_id=" + course_id + "&user_id=" + user_id + "&question_id=" + discussion_txt + "&answer_id=" + discussion_id;

        } else if (api_type.equalsIgnoreCase("QUIZ_QUES")) {

            URL = Constants.QUIZ_QUESTIONS + "?course_id=" + course_id + "&user_id=" + user_id + "&lecture_id=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("DELETE_NOTES")) {

            URL = Constants.DELETE_NOTES + "?note_id=" + course_id + "&user_id=" + user_id;

        } else if (api_type.equalsIgnoreCase("DLD_NOTES")) {

            URL = Constants.DOWNLOAD_NOTES + "?course_id=" + course_id + "&user_id=" + user_id + "&lecture_id=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("SAVE_NOTES")) {

            // Only the notes text is encoded; the lecture and section ids come from
            // discussion_content and lecture_id.
            URL = Constants.SAVE_NOTES + "?course_id=" + course_id + "&user_id=" + user_id + "&notes=" + enc(discussion_title) + "&lecture_id=" + discussion_content + "&section_id=" + lecture_id;

        } else if (api_type.equalsIgnoreCase("MYCOURSE")) {

            // MYCOURSE, SEARCH_COURSELIST and COURSE share one layout: course_id carries the list
            // type or search text and is encoded, and discussion_txt is the page number.
            URL = Constants.MYCOURSE_LIST + "?type=" + enc(course_id) + "&user_id=" + user_id + "&page_no=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("SEARCH_COURSELIST")) {

            URL = Constants.SEARCH_FOR_COURSES + "?course_search=" + enc(course_id) + "&user_id=" + user_id + "&page_no=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("COURSE")) {

            URL = Constants.VIEW_ALL + "?type=" + enc(course_id) + "&user_id=" + user_id + "&page_no=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("SET_FEAT_UNFEAT")) {

            URL = Constants.SET_FEATURED_UNFEATURED + "?course_id=" + course_id + "&user_id=" + user_id + "&status=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("FILTER_COURSELIST")) {

            // The page number comes from spl_promotion. Only instruction_level and sort_by are
            // encoded; category_id and price are appended raw.
            URL = Constants.COURSE_LIST_API_URL + "?user_id=" + user_id + "&category_id=" + f_name + "&price=" + l_name + "&instruction_level=" + enc(user_name) + "&sort_by=" + enc(announcements) + "&page_no=" + spl_promotion;

        } else if (api_type.equalsIgnoreCase("COURSE_WISHLIST")) {

            URL = Constants.COURSE_WISHLIST + "?user_id=" + user_id + "&page_no=" + course_id;

        } else if (api_type.equalsIgnoreCase("WISHLIST")) {

            URL = Constants.ADD_TO_WISHLIST + "?course_id=" + course_id + "&user_id=" + user_id + "&status=" + discussion_txt;

        } else if (api_type.equalsIgnoreCase("SOCIAL_CHECK")) {

            // Relies on first_name and last_name, which only the social check constructor sets;
            // every value here is encoded.
            URL = Constants.CHECK_USER + "?email=" + enc(email) + "&first_name=" + enc(first_name) + "&last_name=" + enc(last_name) + "&id=" + enc(social_id) + "&social_type=" + enc(social_type) + "&username=" + enc(user_name);

        } else if (api_type.equalsIgnoreCase("SOCIAL_LOGIN")) {

            URL = Constants.SOCIAL_LOGIN + "?email_id=" + enc(course_id) + "&social_type=" + enc(user_id);

        } else if (api_type.equalsIgnoreCase("SOCIAL_REGISTER")) {

            // Every value is encoded, including device_id, unlike the fixed device_id in the LOGIN
            // and REGISTER branches.
            URL = Constants.SOCIAL_REGISTER + "?email=" + enc(email) + "&firstname=" + enc(f_name) + "&lastname=" + enc(l_name) + "&username=" + enc(user_name) + "&social_id=" + enc(social_id) + "&social_type=" + enc(type) + "&device_id=" + enc(device_id);

        } else if (api_type.equalsIgnoreCase("recommended")) {
        // Ignores the stored fields and reads the user id from App.preference() each time the URL
        // is built; the path is joined directly onto API_URL.
        URL = Constants.API_URL+"recommendation_courses?user_id="+ App.preference().getUserId();
        }
        // Log only the endpoint; the query may carry account data
        AppLog.e("ApiCall", URL.contains("?") ? URL.substring(0, URL.indexOf('?')) : URL);

        return URL;

    }

    /**
     * The passwords of the sign-in, sign-up, password and email requests, sent in the POST body
     * and not in the URL.
     */
    @Override
    protected Map<String, String> getParamsMap() {
        // A new map is built on each call. Types not listed below return it empty, and a field
        // left null is stored as a null value, which HashMap allows.
        Map<String, String> params = new HashMap<>();
        if (api_type.equalsIgnoreCase("LOGIN") || api_type.equalsIgnoreCase("REGISTER") || api_type.equalsIgnoreCase("SOCIAL_REGISTER")) {
            // All three account types send just this one password field.
            params.put("password", password);
        } else if (api_type.equalsIgnoreCase("CHANGE_PWD")) {
            // user_id holds the current password here, because CHANGE_PWD uses the five-argument
            // constructor with course_id as the user id.
            params.put("current_password", user_id);
            params.put("password", discussion_txt);
            params.put("password_confirmation", discussion_id);
        } else if (api_type.equalsIgnoreCase("CHANGE_EMAIL")) {
            // The password arrives in discussion_txt through the four-argument constructor.
            params.put("password", discussion_txt);
        }
        return params;
    }

    /**
     * Percent-encodes a value for use in a query string.
     */
    private static String enc(String value) {
        if (value == null) {
            // A null value stays null, and string concatenation then writes it as the text "null".
            return null;
        }
        try {
            // URLEncoder turns spaces into '+' and a literal '+' into %2B, so the replace affects
            // only spaces. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }

}
