// Part of the stand-in backend (see EduServer): course lists, categories, search, wishlist lists, my courses, recommendations.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Catalog {

    /** Rows per page of the paged lists (pages count from 1). */
    static final int PAGE_SIZE = 10;
    /** The category whose courses fill the trending screen's digital-marketing row. */
    static final String DIGITAL_SLUG = "business";

    static void register(EduServer server) {
        server.api("featured_latest_mostviewed", request -> {
            Data data = request.data();
            String user = request.get("user_id");
            List<JSONObject> courses = data.table("courses");
            JSONArray banners = new JSONArray();
            for (JSONObject course : featured(courses)) {
                banners.put(new JSONObject().put("banner_image", request.base() + course.getString("image")));
            }
            return EduServer.Response.ok(new JSONObject()
                    .put("featured", cards(request, featured(courses), user))
                    .put("latest", cards(request, newest(courses), user))
                    .put("mostviewed", cards(request, mostViewed(courses), user))
                    .put("banner_image_url", banners));
        });
        server.api("categories_list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject category : request.data().table("categories")) {
                list.put(new JSONObject().put("id", category.getString("id"))
                        .put("name", category.getString("name")).put("slug", category.getString("slug")));
            }
            return EduServer.Response.ok(list);
        });
    }

    static List<JSONObject> featured(List<JSONObject> courses) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject course : courses) if ("1".equals(course.optString("featured"))) list.add(course);
        return list;
    }

    static List<JSONObject> newest(List<JSONObject> courses) {
        List<JSONObject> list = new ArrayList<>(courses);
        list.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).reversed());
        return list;
    }

    static List<JSONObject> mostViewed(List<JSONObject> courses) {
        List<JSONObject> list = new ArrayList<>(courses);
        list.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("views")).reversed());
        return list;
    }

    static JSONArray cards(Request request, List<JSONObject> courses, String user) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject course : courses) list.put(card(request, course, user));
        return list;
    }

    /** A course as the lists read it, with the user's flags as "1"/"0". */
    static JSONObject card(Request request, JSONObject course, String user) throws Exception {
        Data data = request.data();
        String id = course.getString("id");
        JSONObject author = data.user(course.optString("author_id"));
        JSONObject category = data.find("categories", "id", course.optString("category_id"));
        String subscribed = data.enrolled(user, id) ? "1" : "0";
        return new JSONObject()
                .put("course_id", id)
                .put("course_name", course.getString("title"))
                .put("course_image", request.base() + course.optString("image"))
                .put("rating", rating(data, id))
                .put("price", course.optString("price", "0"))
                .put("author", author == null ? "" : author.optString("first_name") + " " + author.optString("last_name"))
                .put("is_subscribed", subscribed)
                .put("is_subscibed", subscribed)
                .put("is_wishlist", wishlisted(data, user, id) ? "1" : "0")
                .put("share_url", request.base() + "/course/" + id)
                .put("course_description", course.optString("overview"))
                .put("category", category == null ? "" : category.optString("name"));
    }

    /** The course's mean review rating, as a number string ("0" without reviews). */
    static String rating(Data data, String courseId) {
        List<JSONObject> reviews = data.where("reviews", "course_id", courseId);
        if (reviews.isEmpty()) return "0";
        double sum = 0;
        for (JSONObject review : reviews) sum += review.optDouble("rating", 0);
        double mean = sum / reviews.size();
        return mean == Math.rint(mean) ? String.valueOf((long) mean) : String.format(java.util.Locale.US, "%.1f", mean);
    }

    static boolean wishlisted(Data data, String user, String courseId) {
        if (user.isEmpty()) return false;
        for (JSONObject row : data.where("wishlist", "user_id", user)) {
            if (row.optString("course_id").equals(courseId)) return true;
        }
        return false;
    }
}
