// Part of the stand-in backend (see EduServer): discussions, replies, announcements, ratings and reviews, abuse reports.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;

/**
 * Tables: "discussions" {id, course_id, lecture_id, user_id, title, content, date},
 * "replies" {id, discussion_id, user_id, text, date}, "announcements" {id, course_id, user_id,
 * description, date}, "reviews" {id, course_id, user_id, rating, review_text, date} (also read by the
 * course's rating and review list), "abuse_reports" {id, course_id, user_id, issue_type, details, date}.
 * Only the author edits or deletes a discussion or reply; only the course's author (author_id) posts,
 * edits or deletes its announcements; only a student of the course or its author takes part.
 */
class Community {

    static void register(EduServer server) {
        server.api("view_discussions", Community::viewDiscussions);
        server.api("search_discussions", Community::searchDiscussions);
        server.api("add_discussion", Community::addDiscussion);
        server.api("edit_discussion", Community::editDiscussion);
        server.api("delete_discussion", Community::deleteDiscussion);
        server.api("view_replies", Community::viewReplies);
        server.api("add_reply", Community::addReply);
        server.api("edit_reply", Community::editReply);
        server.api("delete_reply", Community::deleteReply);
        server.api("announcements", Community::announcements);
        server.api("add_announcement", Community::addAnnouncement);
        server.api("edit_announcement", Community::editAnnouncement);
        server.api("delete_announcement", Community::deleteAnnouncement);
        server.api("get_rating_review", Community::getReview);
        server.api("set_rating_review", Community::setReview);
        server.api("del_reiview", Community::deleteReview);
        server.api("report_abuse", Community::reportAbuse);
    }

    // ---- discussions

    static EduServer.Response viewDiscussions(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        JSONArray result = new JSONArray();
        for (JSONObject discussion : data.where("discussions", "course_id", course.getString("id"))) {
            result.put(discussionRow(request, course, discussion));
        }
        JSONArray lectures = new JSONArray();
        List<JSONObject> list = data.lectures(course);
        for (int i = 0; i < list.size(); i++) {
            lectures.put(new JSONObject()
                    .put("lecture_id", list.get(i).getString("id"))
                    .put("lecture_name", list.get(i).getString("title"))
                    .put("lecture_order", lectureOrder(i)));
        }
        return EduServer.Response.json(200, new JSONObject().put("status", true).put("lecture", lectures).put("result", result));
    }

    static EduServer.Response searchDiscussions(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        String query = request.get("dis_search").trim().toLowerCase();
        JSONArray result = new JSONArray();
        for (JSONObject discussion : data.where("discussions", "course_id", course.getString("id"))) {
            if (discussion.getString("title").toLowerCase().contains(query)
                    || discussion.getString("content").toLowerCase().contains(query)) {
                result.put(discussionRow(request, course, discussion));
            }
        }
        return EduServer.Response.ok(result);
    }

    static EduServer.Response addDiscussion(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        EduServer.Response refused = member(request, course);
        if (refused != null) return refused;
        String title = request.get("desc_title").trim(), content = request.get("desc_cnt").trim();
        if (title.isEmpty() || content.isEmpty()) return EduServer.Response.error(400, "Title and content are needed");
        if (data.lecture(course, request.get("lecture_id")) == null) return EduServer.Response.error(400, "No such lecture in this course");
        JSONObject row = data.insert("discussions", new JSONObject()
                .put("course_id", course.getString("id"))
                .put("lecture_id", request.get("lecture_id"))
                .put("user_id", request.get("user_id"))
                .put("title", title)
                .put("content", content)
                .put("date", LocalDate.now().toString()));
        return EduServer.Response.ok(new JSONArray().put(new JSONObject().put("discussion_id", row.getString("id"))));
    }

    static EduServer.Response editDiscussion(Request request) throws Exception {
        JSONObject discussion = request.data().find("discussions", "id", request.get("discussion_id"));
        if (discussion == null) return EduServer.Response.error(404, "No such discussion");
        if (!discussion.getString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Only its author may edit this discussion");
        String title = request.get("desc_title").trim(), content = request.get("desc_cnt").trim();
        if (title.isEmpty() || content.isEmpty()) return EduServer.Response.error(400, "Title and content are needed");
        discussion.put("title", title).put("content", content);
        return EduServer.Response.ok("Discussion edited");
    }

    static EduServer.Response deleteDiscussion(Request request) throws Exception {
        Data data = request.data();
        JSONObject discussion = data.find("discussions", "id", request.get("discussion_id"));
        if (discussion == null) return EduServer.Response.error(404, "No such discussion");
        if (!discussion.getString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Only its author may delete this discussion");
        data.delete("replies", "discussion_id", discussion.getString("id"));
        data.table("discussions").remove(discussion);
        return EduServer.Response.ok("Discussion deleted");
    }

    // ---- replies

    static EduServer.Response viewReplies(Request request) throws Exception {
        Data data = request.data();
        JSONObject discussion = data.find("discussions", "id", request.get("discussion_id"));
        if (discussion == null) return EduServer.Response.error(404, "No such discussion");
        JSONArray result = new JSONArray();
        for (JSONObject reply : data.where("replies", "discussion_id", discussion.getString("id"))) {
            JSONObject user = data.user(reply.getString("user_id"));
            result.put(new JSONObject()
                    .put("user_id", reply.getString("user_id"))
                    .put("user_name", userName(user))
                    .put("user_image", user == null ? "" : request.link(user.optString("user_image")))
                    .put("reply_txt", reply.getString("text"))
                    .put("reply_id", reply.getString("id"))
                    .put("reply_time", reply.getString("date")));
        }
        return EduServer.Response.ok(result);
    }

    static EduServer.Response addReply(Request request) throws Exception {
        Data data = request.data();
        JSONObject discussion = data.find("discussions", "id", request.get("discussion_id"));
        if (discussion == null) return EduServer.Response.error(404, "No such discussion");
        EduServer.Response refused = member(request, data.course(discussion.getString("course_id")));
        if (refused != null) return refused;
        String text = request.get("reply_cmt").trim();
        if (text.isEmpty()) return EduServer.Response.error(400, "The reply is empty");
        JSONObject row = data.insert("replies", new JSONObject()
                .put("discussion_id", discussion.getString("id"))
                .put("user_id", request.get("user_id"))
                .put("text", text)
                .put("date", LocalDate.now().toString()));
        return EduServer.Response.ok(new JSONArray().put(new JSONObject().put("reply_id", row.getString("id"))));
    }

    static EduServer.Response editReply(Request request) throws Exception {
        JSONObject reply = request.data().find("replies", "id", request.get("reply_id"));
        if (reply == null) return EduServer.Response.error(404, "No such reply");
        if (!reply.getString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Only its author may edit this reply");
        String text = request.get("reply_cmt").trim();
        if (text.isEmpty()) return EduServer.Response.error(400, "The reply is empty");
        reply.put("text", text);
        return EduServer.Response.ok("Reply edited");
    }

    static EduServer.Response deleteReply(Request request) throws Exception {
        Data data = request.data();
        JSONObject reply = data.find("replies", "id", request.get("reply_id"));
        if (reply == null) return EduServer.Response.error(404, "No such reply");
        if (!reply.getString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Only its author may delete this reply");
        data.table("replies").remove(reply);
        return EduServer.Response.ok("Reply deleted");
    }

    // ---- announcements

    static EduServer.Response announcements(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        String isOwner = owner(request, course) ? "1" : "0";
        JSONArray result = new JSONArray();
        for (JSONObject announcement : data.where("announcements", "course_id", course.getString("id"))) {
            JSONObject user = data.user(announcement.getString("user_id"));
            result.put(new JSONObject()
                    .put("user_name", userName(user))
                    .put("user_image", user == null ? "" : request.link(user.optString("user_image")))
                    .put("description", announcement.getString("description"))
                    .put("is_owner", isOwner)
                    .put("data", announcement.getString("date"))
                    .put("announcement_id", announcement.getString("id")));
        }
        // is_owner also comes with the list itself, so the owner of a course without announcements may post the first.
        return EduServer.Response.json(200, new JSONObject().put("status", true).put("is_owner", isOwner).put("result", result));
    }

    static EduServer.Response addAnnouncement(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        if (!owner(request, course)) return EduServer.Response.error(403, "Only the course's author may post announcements");
        String text = request.get("announcement").trim();
        if (text.isEmpty()) return EduServer.Response.error(400, "The announcement is empty");
        JSONObject row = data.insert("announcements", new JSONObject()
                .put("course_id", course.getString("id"))
                .put("user_id", request.get("user_id"))
                .put("description", text)
                .put("date", LocalDate.now().toString()));
        return EduServer.Response.ok(new JSONObject().put("announcement_id", row.getString("id")));
    }

    static EduServer.Response editAnnouncement(Request request) throws Exception {
        Data data = request.data();
        JSONObject announcement = data.find("announcements", "id", request.get("announcement_id"));
        if (announcement == null) return EduServer.Response.error(404, "No such announcement");
        if (!owner(request, data.course(announcement.getString("course_id")))) return EduServer.Response.error(403, "Only the course's author may edit announcements");
        String text = request.get("announcement").trim();
        if (text.isEmpty()) return EduServer.Response.error(400, "The announcement is empty");
        announcement.put("description", text);
        return EduServer.Response.ok("Announcement edited");
    }

    static EduServer.Response deleteAnnouncement(Request request) throws Exception {
        Data data = request.data();
        JSONObject announcement = data.find("announcements", "id", request.get("announcement_id"));
        if (announcement == null) return EduServer.Response.error(404, "No such announcement");
        if (!owner(request, data.course(announcement.getString("course_id")))) return EduServer.Response.error(403, "Only the course's author may delete announcements");
        data.table("announcements").remove(announcement);
        return EduServer.Response.ok("Announcement deleted");
    }

    // ---- rating and review

    static EduServer.Response getReview(Request request) throws Exception {
        JSONObject review = review(request.data(), request.get("course_id"), request.get("user_id"));
        if (review == null) return EduServer.Response.ok(JSONObject.NULL);
        return EduServer.Response.ok(new JSONObject()
                .put("review_description", review.getString("review_text"))
                .put("rating", review.getString("rating")));
    }

    static EduServer.Response setReview(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        if (data.user(request.get("user_id")) == null || !data.enrolled(request.get("user_id"), course.getString("id"))) {
            return EduServer.Response.error(403, "Only the course's students may rate it");
        }
        int rating;
        try {
            rating = Integer.parseInt(request.get("rating").trim());
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return EduServer.Response.error(400, "The rating must be 1 to 5");
        JSONObject review = review(data, course.getString("id"), request.get("user_id"));
        if (review == null) {
            review = data.insert("reviews", new JSONObject()
                    .put("course_id", course.getString("id"))
                    .put("user_id", request.get("user_id")));
        }
        review.put("rating", String.valueOf(rating))
                .put("review_text", request.get("review_text").trim())
                .put("date", LocalDate.now().toString());
        return EduServer.Response.ok("Review saved");
    }

    static EduServer.Response deleteReview(Request request) throws Exception {
        Data data = request.data();
        JSONObject review = review(data, request.get("course_id"), request.get("user_id"));
        if (review == null) return EduServer.Response.error(404, "No review to delete");
        data.table("reviews").remove(review);
        return EduServer.Response.ok("Review deleted");
    }

    // ---- abuse reports

    static EduServer.Response reportAbuse(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        if (data.user(request.get("user_id")) == null) return EduServer.Response.error(403, "Please sign in");
        String issue = request.get("issue_type").trim(), details = request.get("details").trim();
        if (issue.isEmpty() || details.isEmpty()) return EduServer.Response.error(400, "The issue type and details are needed");
        data.insert("abuse_reports", new JSONObject()
                .put("course_id", course.getString("id"))
                .put("user_id", request.get("user_id"))
                .put("issue_type", issue)
                .put("details", details)
                .put("date", LocalDate.now().toString()));
        return EduServer.Response.ok("Report received");
    }

    // ---- helpers

    private static JSONObject discussionRow(Request request, JSONObject course, JSONObject discussion) throws Exception {
        Data data = request.data();
        JSONObject user = data.user(discussion.getString("user_id"));
        String lectureName = "", lectureOrder = "";
        List<JSONObject> lectures = data.lectures(course);
        for (int i = 0; i < lectures.size(); i++) {
            if (lectures.get(i).getString("id").equals(discussion.getString("lecture_id"))) {
                lectureName = lectures.get(i).getString("title");
                lectureOrder = lectureOrder(i);
            }
        }
        return new JSONObject()
                .put("user_id", discussion.getString("user_id"))
                .put("user_name", userName(user))
                .put("user_image", user == null ? "" : request.link(user.optString("user_image")))
                .put("discussion_id", discussion.getString("id"))
                .put("discussion_title", discussion.getString("title"))
                .put("discussion_cmt", discussion.getString("content"))
                .put("added_date", discussion.getString("date"))
                .put("reply_count", String.valueOf(data.where("replies", "discussion_id", discussion.getString("id")).size()))
                .put("lecture_number", lectureName)
                .put("lecture_name", lectureName)
                .put("lecture_order", lectureOrder);
    }

    private static String lectureOrder(int index) {
        return "Lecture " + (index + 1);
    }

    private static JSONObject review(Data data, String courseId, String userId) {
        for (JSONObject review : data.where("reviews", "course_id", courseId)) {
            if (review.optString("user_id").equals(userId)) return review;
        }
        return null;
    }

    /** Whether the requesting user is the course's author. */
    private static boolean owner(Request request, JSONObject course) {
        return course != null && !request.get("user_id").isEmpty() && course.optString("author_id").equals(request.get("user_id"));
    }

    /** Null when the user may take part in the course's discussions (a student or its author), else the refusal. */
    private static EduServer.Response member(Request request, JSONObject course) {
        String userId = request.get("user_id");
        if (request.data().user(userId) == null) return EduServer.Response.error(403, "Please sign in");
        if (course == null || !(owner(request, course) || request.data().enrolled(userId, course.optString("id")))) {
            return EduServer.Response.error(403, "Only the course's students may take part");
        }
        return null;
    }

    private static String userName(JSONObject user) {
        return user == null ? "" : user.optString("username");
    }

}
