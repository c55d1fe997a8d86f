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
        server.api("trending", request -> {
            String user = request.get("user_id");
            return EduServer.Response.ok(new JSONObject()
                    .put("trending", cards(request, row(request.data(), "trending"), user))
                    .put("news", cards(request, row(request.data(), "note_worthy"), user))
                    .put("staff_picks", cards(request, row(request.data(), "staff_picks"), user))
                    .put("digital", cards(request, row(request.data(), "digital_marketing"), user)));
        });
        server.api("view_all", request -> {
            List<JSONObject> rows = row(request.data(), request.get("type"));
            if (rows == null) return EduServer.Response.error(400, "Unknown list: " + request.get("type"));
            return EduServer.Response.ok(cards(request, page(rows, request.get("page_no")), request.get("user_id")));
        });
        server.api("course_list", request -> {
            List<JSONObject> rows = filter(request.data(), request.get("category_id"), request.get("price"),
                    request.get("instruction_level"), request.get("sort_by"));
            if (rows == null) return EduServer.Response.error(400, "Bad price range: " + request.get("price"));
            return EduServer.Response.ok(cards(request, page(rows, request.get("page_no")), request.get("user_id")));
        });
        server.api("search_for_courses", request -> {
            String words = request.get("course_search").trim().toLowerCase(java.util.Locale.ROOT);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject course : request.data().table("courses")) {
                String text = (course.optString("title") + " " + course.optString("overview")).toLowerCase(java.util.Locale.ROOT);
                if (!words.isEmpty() && text.contains(words)) rows.add(course);
            }
            return EduServer.Response.ok(cards(request, page(rows, request.get("page_no")), request.get("user_id")));
        });
        server.api("course_wishlist", request -> {
            Data data = request.data();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject wish : data.where("wishlist", "user_id", request.get("user_id"))) {
                JSONObject course = data.course(wish.optString("course_id"));
                if (course != null) rows.add(course);
            }
            return EduServer.Response.ok(cards(request, page(rows, request.get("page_no")), request.get("user_id")));
        });
        server.api("mycourse_list", request -> {
            Data data = request.data();
            String user = request.get("user_id");
            boolean completedOnly = "completed".equals(request.get("type"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject enrolment : data.where("enrolments", "user_id", user)) {
                JSONObject course = data.course(enrolment.optString("course_id"));
                if (course == null) continue;
                int percent = data.percentComplete(user, course);
                if (completedOnly && percent < 100) continue;
                rows.add(card(request, course, user)
                        .put("completed %", String.valueOf(percent))
                        .put("is_featured", "1".equals(enrolment.optString("featured")) ? "1" : "0"));
            }
            JSONArray list = new JSONArray();
            for (JSONObject row : page(rows, request.get("page_no"))) list.put(row);
            return EduServer.Response.ok(list);
        });
        server.api("set_featured_unfeatured", request -> {
            String status = request.get("status");
            if (!"0".equals(status) && !"1".equals(status)) return EduServer.Response.error(400, "Status must be 0 or 1");
            JSONObject enrolment = null;
            for (JSONObject row : request.data().where("enrolments", "user_id", request.get("user_id"))) {
                if (row.optString("course_id").equals(request.get("course_id"))) enrolment = row;
            }
            if (enrolment == null) return EduServer.Response.error(404, "Not one of your courses");
            enrolment.put("featured", status);
            return EduServer.Response.ok("1".equals(status) ? "Course featured" : "Course unfeatured");
        });
        server.api("recommendation_courses", request -> {
            Data data = request.data();
            String user = request.get("user_id");
            String courseId = request.get("course_id");
            // Courses of the shown course's category or of the user's courses come first, then the most viewed.
            java.util.Set<String> categories = new java.util.HashSet<>();
            JSONObject shown = data.course(courseId);
            if (shown != null) categories.add(shown.optString("category_id"));
            for (JSONObject enrolment : data.where("enrolments", "user_id", user)) {
                JSONObject course = data.course(enrolment.optString("course_id"));
                if (course != null) categories.add(course.optString("category_id"));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject course : mostViewed(data.table("courses"))) {
                if (!course.getString("id").equals(courseId) && !data.enrolled(user, course.getString("id"))) rows.add(course);
            }
            rows.sort(Comparator.comparing((JSONObject c) -> categories.contains(c.optString("category_id")) ? 0 : 1));
            JSONArray list = new JSONArray();
            for (JSONObject course : rows) {
                JSONObject card = card(request, course, user);
                list.put(new JSONObject()
                        .put("c_user_id", course.optString("author_id"))
                        .put("course_id", card.get("course_id"))
                        .put("course_image", card.get("course_image"))
                        .put("course_name", card.get("course_name"))
                        .put("description", card.get("course_description"))
                        .put("course_goal", course.optString("goal"))
                        .put("int_audience", course.optString("audience"))
                        .put("rating_count", (int) Math.round(Double.parseDouble(card.getString("rating"))))
                        .put("share_url", card.get("share_url"))
                        .put("price", card.get("price"))
                        .put("author", card.get("author"))
                        .put("is_subscribed", "1".equals(card.getString("is_subscribed")))
                        .put("is_wishlist", "1".equals(card.getString("is_wishlist")))
                        .put("category", card.get("category")));
            }
            return EduServer.Response.json(200, new JSONObject().put("status", true).put("result", list));
        });
    }

    /** A curated row of the trending screen, by its view-all type; null for an unknown type. */
    static List<JSONObject> row(Data data, String type) {
        List<JSONObject> courses = data.table("courses");
        switch (type) {
            case "trending": {
                // Most enrolments first, then most views.
                List<JSONObject> list = mostViewed(courses);
                list.sort(Comparator.comparingInt((JSONObject c) -> data.where("enrolments", "course_id", c.optString("id")).size()).reversed());
                return list;
            }
            case "note_worthy":
                return newest(courses);
            case "staff_picks":
                return featured(courses);
            case "digital_marketing": {
                JSONObject category = data.find("categories", "slug", DIGITAL_SLUG);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject course : courses) {
                    if (category != null && category.optString("id").equals(course.optString("category_id"))) list.add(course);
                }
                return list;
            }
            default:
                return null;
        }
    }

    /** Courses of the category (any when empty) in the price range "min-max", of the level ("all" or empty: any), sorted; null for a bad range. */
    static List<JSONObject> filter(Data data, String category, String price, String level, String sort) {
        double min = 0, max = Double.MAX_VALUE;
        if (!price.isEmpty()) {
            String[] bounds = price.split("-");
            try {
                min = Double.parseDouble(bounds[0]);
                max = Double.parseDouble(bounds[1]);
            } catch (RuntimeException e) {
                return null;
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject course : data.table("courses")) {
            double cost = course.optDouble("price", 0);
            if (!category.isEmpty() && !category.equals(course.optString("category_id"))) continue;
            if (cost < min || cost > max) continue;
            if (!level.isEmpty() && !"all".equalsIgnoreCase(level) && !level.equalsIgnoreCase(course.optString("instruction_level"))) continue;
            if (("freecourses".equals(sort) || "topfree".equals(sort)) && cost != 0) continue;
            if ("toppaid".equals(sort) && cost == 0) continue;
            list.add(course);
        }
        Comparator<JSONObject> byRating = Comparator.comparingDouble((JSONObject c) -> Double.parseDouble(rating(data, c.optString("id")))).reversed();
        switch (sort) {
            case "featured":
                list.sort(Comparator.comparing((JSONObject c) -> "1".equals(c.optString("featured")) ? 0 : 1));
                break;
            case "toprated":
            case "topfree":
            case "toppaid":
                list.sort(byRating);
                break;
            case "mostviewed":
                return mostViewed(list);
            default:
                break;
        }
        return list;
    }

    /** The page (from 1) of the rows; past the end, none. */
    static <T> List<T> page(List<T> rows, String pageNo) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNo));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * PAGE_SIZE;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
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
        if (courses == null) return list;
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
