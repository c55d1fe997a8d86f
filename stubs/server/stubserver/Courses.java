// Part of the stand-in backend (see EduServer): course detail tabs, wishlist, enrolment and the course checkout page.
// The checkout page stands in for the billing provider: it always answers unpaid; only a test's own call to
// markPaid records a payment, and then the page leads to its success address, which makes the enrolment.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;

public class Courses {

    static void register(EduServer server) {
        server.api("course_detail", Courses::detail);
        server.api("course_curriculum", Courses::curriculum);
        server.api("course_review", Courses::reviews);
        server.api("about_author", Courses::aboutAuthor);
        server.api("add_to_wishlist", Courses::wishlist);
        server.api("buy_free_course", Courses::buyFree);
        server.prefix("/checkout/course/", Courses::checkout);
    }

    /** Billing's word that the user has paid for the course: a test calls this, the app can't reach it. */
    public static void markPaid(EduServer server, String userId, String courseId) throws Exception {
        synchronized (server) {
            JSONObject course = server.data.course(courseId);
            server.data.insert("payments", new JSONObject().put("user_id", userId).put("course_id", courseId)
                    .put("amount", course.getString("price")).put("date", LocalDate.now().toString()));
        }
    }

    static EduServer.Response detail(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        String userId = request.get("user_id");
        course.put("views", String.valueOf(course.optLong("views") + 1));
        String video = course.optString("video");
        boolean youtube = video.startsWith("youtube:");
        String image = request.base() + course.getString("image");
        JSONObject result = new JSONObject()
                .put("course_id", course.getString("id"))
                .put("course_name", course.getString("title"))
                .put("course_image", image)
                .put("video_image", image)
                .put("rating", rating(data, course.getString("id")))
                .put("price", course.getString("price"))
                .put("author", Data.name(data.user(course.getString("author_id"))))
                .put("all_reviews", String.valueOf(data.where("reviews", "course_id", course.getString("id")).size()))
                .put("total_student_enrolled", String.valueOf(data.where("enrolments", "course_id", course.getString("id")).size()))
                .put("is_add_to_wishlist", Catalog.wishlisted(data, userId, course.getString("id")) ? "1" : "0")
                .put("type", video.isEmpty() ? "" : youtube ? "youtube" : "video")
                .put("video_url", video.isEmpty() || youtube ? "" : request.base() + video)
                .put("youtube_id", youtube ? video.substring("youtube:".length()) : "")
                .put("course_overview", course.optString("overview"));
        return EduServer.Response.ok(new JSONArray().put(result));
    }

    static EduServer.Response curriculum(Request request) throws Exception {
        JSONObject course = request.data().course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        JSONArray result = new JSONArray();
        JSONArray sections = course.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            JSONArray lectures = new JSONArray();
            JSONArray list = section.getJSONArray("lectures");
            for (int j = 0; j < list.length(); j++) {
                JSONObject lecture = list.getJSONObject(j);
                lectures.put(new JSONObject()
                        .put("lecture_name", lecture.getString("title"))
                        .put("video_duration/no_of_pages", lecture.optString("duration"))
                        .put("type", fileType(lecture))
                        .put("lecture_des", lecture.optString("description")));
            }
            result.put(new JSONObject().put("section_name", section.getString("title")).put("lecture", lectures));
        }
        return EduServer.Response.ok(result);
    }

    static EduServer.Response reviews(Request request) throws Exception {
        Data data = request.data();
        if (data.course(request.get("course_id")) == null) return EduServer.Response.error(404, "No such course");
        JSONArray result = new JSONArray();
        for (JSONObject review : data.where("reviews", "course_id", request.get("course_id"))) {
            JSONObject user = data.user(review.getString("user_id"));
            result.put(new JSONObject()
                    .put("user_name", Data.name(user))
                    .put("user_image", user == null ? "" : request.base() + user.getString("user_image"))
                    .put("review_desc", review.optString("review_text"))
                    .put("rating", review.optString("rating"))
                    .put("review_date", review.optString("date")));
        }
        return EduServer.Response.ok(result);
    }

    static EduServer.Response aboutAuthor(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        JSONObject author = data.user(course.getString("author_id"));
        String headline = author.optString("headline");
        return EduServer.Response.ok(new JSONObject()
                .put("user_name", Data.name(author))
                .put("user_image", request.base() + author.getString("user_image"))
                .put("about", (headline.isEmpty() ? "" : "<b>" + headline + "</b><br>") + author.optString("about")));
    }

    /** status 1 adds the course to the user's wishlist, 0 takes it off. */
    static EduServer.Response wishlist(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        String courseId = request.get("course_id");
        EduServer.Response refused = refuse(request, userId, courseId);
        if (refused != null) return refused;
        List<JSONObject> rows = data.table("wishlist");
        if ("1".equals(request.get("status"))) {
            if (!Catalog.wishlisted(data, userId, courseId)) {
                data.insert("wishlist", new JSONObject().put("user_id", userId).put("course_id", courseId));
            }
            return EduServer.Response.ok("Added to the wishlist");
        } else if ("0".equals(request.get("status"))) {
            rows.removeIf(row -> row.optString("user_id").equals(userId) && row.optString("course_id").equals(courseId));
            return EduServer.Response.ok("Removed from the wishlist");
        }
        return EduServer.Response.error(400, "status must be 1 or 0");
    }

    /** Enrols the user in a free course; a paid one goes through the checkout. */
    static EduServer.Response buyFree(Request request) throws Exception {
        String userId = request.get("user_id");
        String courseId = request.get("course_id");
        EduServer.Response refused = refuse(request, userId, courseId);
        if (refused != null) return refused;
        if (!free(request.data().course(courseId))) return EduServer.Response.error(403, "This course is not free");
        enrol(request.data(), userId, courseId);
        return EduServer.Response.ok("Enrolled");
    }

    /**
     * /checkout/course/{course}/{user}: the course, its price and "payment pending" until billing reports the
     * payment; then a page that leads on to /checkout/course/{course}/{user}/successmob/paymentsucess, which enrols.
     */
    static EduServer.Response checkout(Request request) throws Exception {
        Data data = request.data();
        String[] parts = request.path.substring("/checkout/course/".length()).split("/");
        JSONObject course = parts.length >= 2 ? data.course(parts[0]) : null;
        JSONObject user = parts.length >= 2 ? data.user(parts[1]) : null;
        if (course == null || user == null) return page(404, "Checkout", "<p>No such course or user.</p>");
        String courseId = parts[0];
        String userId = parts[1];
        String here = "/checkout/course/" + courseId + "/" + userId;
        boolean paid = paid(data, userId, courseId);
        if (parts.length > 2) {
            if (!request.path.equals(here + "/successmob/paymentsucess")) return page(404, "Checkout", "<p>Not found.</p>");
            if (!paid) return redirect(request.base() + here);
            enrol(data, userId, courseId);
            return page(200, "Payment received", "<p>You are enrolled in " + course.getString("title") + ".</p>");
        }
        if (paid) return redirect(request.base() + here + "/successmob/paymentsucess");
        return EduServer.Response.html("<html><head><title>Checkout</title><meta http-equiv=\"refresh\" content=\"5\"></head><body>"
                + "<h1>" + course.getString("title") + "</h1>"
                + "<p>Price: " + data.settings.getString("currency_code") + " " + course.getString("price") + "</p>"
                + "<p>Payment pending</p></body></html>");
    }

    private static EduServer.Response refuse(Request request, String userId, String courseId) {
        JSONObject user = request.data().user(userId);
        if (user == null || request.data().course(courseId) == null) return EduServer.Response.error(404, "No such user or course");
        String auth = request.authorization;
        if (auth != null && auth.startsWith("Bearer ") && !auth.substring(7).equals(user.optString("access_token"))) {
            return EduServer.Response.error(401, "Not signed in as this user");
        }
        return null;
    }

    private static void enrol(Data data, String userId, String courseId) throws Exception {
        if (!data.enrolled(userId, courseId)) {
            data.insert("enrolments", new JSONObject().put("user_id", userId).put("course_id", courseId)
                    .put("date", LocalDate.now().toString()));
        }
    }

    private static boolean paid(Data data, String userId, String courseId) {
        for (JSONObject row : data.where("payments", "user_id", userId)) {
            if (row.optString("course_id").equals(courseId)) return true;
        }
        return false;
    }

    private static boolean free(JSONObject course) {
        return Float.parseFloat(course.optString("price", "0")) == 0;
    }

    /** The average of the course's review ratings as a number string, "0" when it has none. */
    static String rating(Data data, String courseId) {
        List<JSONObject> reviews = data.where("reviews", "course_id", courseId);
        if (reviews.isEmpty()) return "0";
        float sum = 0;
        for (JSONObject review : reviews) sum += Float.parseFloat(review.optString("rating", "0"));
        return String.valueOf(Math.round(sum / reviews.size() * 10) / 10f);
    }

    /** A video lecture's kind is its file's extension (mp4), as the curriculum shows it; others keep their type. */
    private static String fileType(JSONObject lecture) {
        String type = lecture.optString("type");
        String url = lecture.optString("url");
        if ("video".equals(type) && url.lastIndexOf('.') > url.lastIndexOf('/')) return url.substring(url.lastIndexOf('.') + 1);
        return type;
    }

    /** A page that sends the browser on at once (meta refresh), with a link for the reader. */
    private static EduServer.Response redirect(String location) {
        return EduServer.Response.html("<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + location + "\"></head>"
                + "<body><a href=\"" + location + "\">Continue</a></body></html>");
    }

    private static EduServer.Response page(int code, String title, String body) {
        return new EduServer.Response(code, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
