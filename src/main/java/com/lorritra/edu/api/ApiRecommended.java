/*
 * Requests course recommendations for the stored user, optionally for one course, by adding
 * user_id and course_id to the parameters that ApiBase provides. A course id that was never set is
 * sent as an empty string.
 */
package com.lorritra.edu.api;

import com.lorritra.edu.App;
import com.lorritra.edu.api.abstracts.ApiBase;

import java.util.Map;

public class ApiRecommended extends ApiBase {

    public ApiRecommended() {
        ENDPOINT = BASE_URL + "recommendation_courses";
    }

    String courseId;
    public ApiRecommended setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    @Override
    public Map<String, String> getRequestParams() {
        final Map<String, String> params = super.getRequestParams();
        params.put("user_id", App.preference().getUserId());
        params.put("course_id", courseId==null? "":courseId);
        return params;
    }
}
