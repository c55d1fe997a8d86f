// Part of the stand-in backend (see EduServer): business packages, their checkout page, business users and course assignment.
// The checkout page stands in for billing: it always answers unpaid. Only a test's own call of
// markPaid makes a user the owner of a package; the page then leads to its success address.
// Tables: "business_packages" {owner_user_id, package_id, purchased_at}, "business_users"
// {business_id, user_id, status, added_at}, "course_assignments" {business_id, user_id, course_id, assigned_date}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Business {

    static final int PAGE_SIZE = 10;

    static void register(EduServer server) {
        server.api("business_package", request -> {
            Data data = request.data();
            JSONArray result = new JSONArray();
            for (JSONObject pack : data.table("packages")) {
                result.put(new JSONObject()
                        .put("pakcage_id", pack.getString("id"))
                        .put("pakcage_type", pack.getString("name"))
                        .put("pakcage_name", pack.getString("users") + " users")
                        .put("pakcage_description", pack.getString("description"))
                        .put("pakcage_currency", data.settings.getString("currency_code"))
                        .put("pakcage_price", pack.getString("price")));
            }
            return EduServer.Response.ok(result);
        });

        // The checkout page: /checkout/business/{user}/{package}
        server.prefix("/checkout/business/", request -> {
            String[] ids = request.path.substring("/checkout/business/".length()).split("/");
            Data data = request.data();
            JSONObject user = ids.length == 2 ? data.user(ids[0]) : null;
            JSONObject pack = ids.length == 2 ? data.find("packages", "id", ids[1]) : null;
            if (user == null || pack == null) return EduServer.Response.html(Plans.page("Checkout", "<p>No such package or user.</p>"));
            JSONObject owned = ownedPackage(data, ids[0]);
            if (owned != null && owned.getString("package_id").equals(ids[1])) {
                String next = request.base() + "/payment/stripemobile/" + ids[0];
                return EduServer.Response.html(Plans.page("Payment received",
                        "<meta http-equiv=\"refresh\" content=\"0; url=" + next + "\">"
                                + "<p>Your " + pack.getString("name") + " package is active.</p>"
                                + "<a id=\"next\" href=\"" + next + "\">Continue</a>"));
            }
            return EduServer.Response.html(Plans.page("Checkout",
                    "<h1>" + pack.getString("name") + " package</h1>"
                            + "<p>" + pack.getString("description") + "</p>"
                            + "<p>" + data.settings.getString("currency_code") + " " + pack.getString("price")
                            + " for " + pack.getString("users") + " users</p>"
                            + "<p id=\"state\">Payment pending</p>"));
        });

        // Where a paid checkout leads.
        server.prefix("/payment/stripemobile/", request -> EduServer.Response.html(Plans.page("Business package", "<p>Your package is active.</p>")));

        server.api("list_business_users", request -> {
            Data data = request.data();
            String owner = request.get("business_id");
            if (ownedPackage(data, owner) == null) return EduServer.Response.error(403, "No business package");
            String search = request.get("search").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject member : data.where("business_users", "business_id", owner)) {
                JSONObject user = data.user(member.getString("user_id"));
                String text = (user.getString("username") + " " + user.getString("first_name") + " "
                        + user.getString("last_name") + " " + user.getString("email")).toLowerCase();
                if (search.isEmpty() || text.contains(search)) found.add(row(request, user, member));
            }
            return EduServer.Response.ok(page(found, request.get("page_no")));
        });

        server.api("profileinfo", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return EduServer.Response.error(404, "No such user");
            return EduServer.Response.ok(new JSONObject()
                    .put("id", user.getString("id"))
                    .put("first_name", user.getString("first_name"))
                    .put("last_name", user.getString("last_name"))
                    .put("username", user.getString("username"))
                    .put("email", user.getString("email"))
                    .put("user_image", request.link(user.optString("user_image")))
                    .put("social_type", user.optString("social_type", "0"))
                    .put("active_status", user.optString("active_status", "1")));
        });

        server.api("add_business_users", request -> {
            Data data = request.data();
            String owner = request.get("business_id");
            JSONObject owned = ownedPackage(data, owner);
            if (owned == null) return EduServer.Response.error(403, "No business package");
            String problem = check(request, data, null, true);
            if (problem != null) return EduServer.Response.error(422, problem);
            int seats = Integer.parseInt(data.find("packages", "id", owned.getString("package_id")).getString("users"));
            if (data.where("business_users", "business_id", owner).size() >= seats) {
                return EduServer.Response.error(422, "All " + seats + " places of the package are taken");
            }
            JSONObject user = data.insert("users", new JSONObject()
                    .put("first_name", request.get("first_name").trim())
                    .put("last_name", request.get("last_name").trim())
                    .put("username", request.get("username").trim())
                    .put("email", request.get("email").trim())
                    .put("password", Data.hash(request.get("password")))
                    .put("user_image", "")
                    .put("social_type", "0")
                    .put("social_id", "")
                    .put("announcement", "1")
                    .put("spl_promotion", "0")
                    .put("active_status", "1"));
            JSONObject member = data.insert("business_users", new JSONObject()
                    .put("business_id", owner)
                    .put("user_id", user.getString("id"))
                    .put("status", "1")
                    .put("added_at", LocalDate.now().toString()));
            return EduServer.Response.json(200, new JSONObject().put("status", true).put("message", "User added")
                    .put("result", row(request, user, member)));
        });

        server.api("edit_business_users", request -> {
            Data data = request.data();
            JSONObject member = member(data, request.get("business_id"), request.get("user_id"));
            if (member == null) return EduServer.Response.error(404, "No such user in this business");
            JSONObject user = data.user(request.get("user_id"));
            String problem = check(request, data, user, false);
            if (problem != null) return EduServer.Response.error(422, problem);
            user.put("first_name", request.get("first_name").trim())
                    .put("last_name", request.get("last_name").trim())
                    .put("username", request.get("username").trim())
                    .put("email", request.get("email").trim());
            if (!request.get("password").isEmpty()) user.put("password", Data.hash(request.get("password")));
            return EduServer.Response.json(200, new JSONObject().put("status", true).put("message", "User updated")
                    .put("result", row(request, user, member)));
        });

        server.api("remove_business_users", request -> {
            Data data = request.data();
            JSONObject member = member(data, request.get("business_id"), request.get("user_id"));
            if (member == null) return EduServer.Response.error(404, "No such user in this business");
            data.table("business_users").remove(member);
            data.table("course_assignments").removeAll(assignments(data, request.get("business_id"), request.get("user_id")));
            return EduServer.Response.json(200, new JSONObject().put("status", true).put("message", "User removed"));
        });

        // The courses an owner can hand out: a package covers every course.
        server.api("get_business_course_list", request -> {
            Data data = request.data();
            if (ownedPackage(data, request.get("business_id")) == null) return EduServer.Response.error(403, "No business package");
            JSONArray courses = new JSONArray();
            for (JSONObject course : data.table("courses")) {
                courses.put(new JSONObject()
                        .put("course_id", course.getString("id"))
                        .put("course_title", course.getString("title"))
                        .put("course_image", request.base() + course.getString("image")));
            }
            return EduServer.Response.ok(new JSONObject().put("result", courses));
        });

        server.api("assign_course", request -> {
            Data data = request.data();
            String owner = request.get("business_id"), userId = request.get("user_id"), courseId = request.get("course_id");
            if (ownedPackage(data, owner) == null) return EduServer.Response.error(403, "No business package");
            if (member(data, owner, userId) == null) return EduServer.Response.error(404, "No such user in this business");
            if (data.course(courseId) == null) return EduServer.Response.error(404, "No such course");
            for (JSONObject assignment : assignments(data, owner, userId)) {
                if (assignment.getString("course_id").equals(courseId)) return EduServer.Response.error(422, "Already assigned");
            }
            String today = LocalDate.now().toString();
            data.insert("course_assignments", new JSONObject()
                    .put("business_id", owner).put("user_id", userId).put("course_id", courseId).put("assigned_date", today));
            if (!data.enrolled(userId, courseId)) {
                data.insert("enrolments", new JSONObject().put("user_id", userId).put("course_id", courseId).put("date", today));
            }
            return EduServer.Response.ok("Course assigned");
        });

        server.api("assigned_course", request -> {
            Data data = request.data();
            String owner = request.get("business_id"), userId = request.get("user_id");
            if (member(data, owner, userId) == null) return EduServer.Response.error(404, "No such user in this business");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject assignment : assignments(data, owner, userId)) {
                JSONObject course = data.course(assignment.getString("course_id"));
                rows.add(new JSONObject()
                        .put("course_id", course.getString("id"))
                        .put("course_title", course.getString("title"))
                        .put("course_image", request.base() + course.getString("image"))
                        .put("course_percentage", String.valueOf(data.percentComplete(userId, course)))
                        .put("assigned_date", assignment.getString("assigned_date"))
                        .put("course_sub_title", course.getString("overview")));
            }
            return EduServer.Response.ok(page(rows, request.get("page_no")));
        });
    }

    /** Billing's answer, for tests only: the user has paid for the package and now owns it. */
    public static void markPaid(EduServer server, String userId, String packageId) throws Exception {
        synchronized (server) {
            Data data = server.data;
            if (data.find("packages", "id", packageId) == null || data.user(userId) == null) {
                throw new IllegalArgumentException("No such package or user");
            }
            data.delete("business_packages", "owner_user_id", userId);
            data.insert("business_packages", new JSONObject()
                    .put("owner_user_id", userId)
                    .put("package_id", packageId)
                    .put("purchased_at", LocalDate.now().toString()));
        }
    }

    /** The package the user owns, or null. */
    static JSONObject ownedPackage(Data data, String userId) {
        return data.find("business_packages", "owner_user_id", userId);
    }

    private static JSONObject member(Data data, String owner, String userId) throws Exception {
        for (JSONObject member : data.where("business_users", "business_id", owner)) {
            if (member.getString("user_id").equals(userId)) return member;
        }
        return null;
    }

    private static List<JSONObject> assignments(Data data, String owner, String userId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject assignment : data.where("course_assignments", "business_id", owner)) {
            if (assignment.getString("user_id").equals(userId)) found.add(assignment);
        }
        return found;
    }

    /** Why the form can't be taken, or null: every field filled (the password only when adding), username and email not taken by another user. */
    private static String check(Request request, Data data, JSONObject self, boolean needPassword) {
        for (String field : new String[]{"first_name", "last_name", "username", "email"}) {
            if (request.get(field).trim().isEmpty()) return "The " + field.replace('_', ' ') + " is required";
        }
        if (needPassword && request.get("password").isEmpty()) return "The password is required";
        if (!request.get("email").contains("@")) return "The email is not valid";
        for (JSONObject user : data.table("users")) {
            if (user == self) continue;
            if (user.optString("username").equalsIgnoreCase(request.get("username").trim())) return "The username is taken";
            if (user.optString("email").equalsIgnoreCase(request.get("email").trim())) return "The email is taken";
        }
        return null;
    }

    private static JSONObject row(Request request, JSONObject user, JSONObject member) throws Exception {
        return new JSONObject()
                .put("user_id", user.getString("id"))
                .put("user_name", user.getString("username"))
                .put("user_image", request.link(user.optString("user_image")))
                .put("email", user.getString("email"))
                .put("status", member.getString("status"));
    }

    /** The rows of the page, pages counted from 0. */
    private static JSONArray page(List<JSONObject> rows, String pageNo) {
        int page = pageNo.isEmpty() ? 0 : Integer.parseInt(pageNo);
        JSONArray result = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(rows.size(), (page + 1) * PAGE_SIZE); i++) result.put(rows.get(i));
        return result;
    }
}
