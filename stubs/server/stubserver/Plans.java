// Part of the stand-in backend (see EduServer): plan status, memberships and their checkout page.
// The checkout page stands in for billing: it always answers unpaid. Only a test's own call of
// markPaid puts a membership in place; the page then leads to its success address.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

public class Plans {

    static void register(EduServer server) {
        server.api("plan_status", request -> {
            Data data = request.data();
            if (data.user(request.get("user_id")) == null) return EduServer.Response.error(404, "No such user");
            JSONObject membership = active(data, request.get("user_id"));
            JSONObject business = Business.ownedPackage(data, request.get("user_id"));
            return EduServer.Response.json(200, new JSONObject()
                    .put("status", true)
                    .put("membership", membership == null ? "0" : membership.getString("id"))
                    .put("business_plan", business == null ? "0" : business.getString("id")));
        });

        server.api("membership", request -> {
            Data data = request.data();
            JSONObject membership = active(data, request.get("user_id"));
            JSONArray result = new JSONArray();
            for (JSONObject plan : data.table("plans")) {
                boolean current = membership != null && membership.getString("plan_id").equals(plan.getString("id"));
                result.put(new JSONObject()
                        .put("membership_type", plan.getString("duration"))
                        .put("membership_id", plan.getString("id"))
                        .put("membership info", new JSONObject()
                                .put("membership_name", plan.getString("name"))
                                .put("membership_description", plan.getString("description"))
                                .put("membership_sub_id", "plan_" + plan.getString("id"))
                                .put("membership_price", plan.getString("price"))
                                .put("membership_status", current ? "1" : "0")));
            }
            return EduServer.Response.ok(result);
        });

        server.api("membership_details", request -> {
            Data data = request.data();
            JSONObject membership = active(data, request.get("user_id"));
            JSONArray result = new JSONArray();
            if (membership != null) {
                JSONObject plan = data.find("plans", "id", membership.getString("plan_id"));
                result.put(new JSONObject()
                        .put("membership_name", plan.getString("name"))
                        .put("membership_id", membership.getString("id"))
                        .put("membership_status", "Active")
                        .put("membership_price", plan.getString("price"))
                        .put("membership_renewed_at", membership.getString("renews_at"))
                        .put("membership_purchased_at", membership.getString("purchased_at"))
                        .put("membership_plan_id", plan.getString("id")));
            }
            return EduServer.Response.ok(result);
        });

        server.api("cancel_membership", request -> {
            JSONObject membership = active(request.data(), request.get("user_id"));
            if (membership == null || !membership.getString("plan_id").equals(request.get("membership_id"))) {
                return EduServer.Response.error(404, "No such membership");
            }
            membership.put("status", "cancelled").put("cancelled_at", LocalDate.now().toString());
            return EduServer.Response.ok("Membership cancelled");
        });

        // The checkout page: /checkout/membership/{user}/{plan}
        server.prefix("/checkout/membership/", request -> {
            String[] ids = request.path.substring("/checkout/membership/".length()).split("/");
            Data data = request.data();
            JSONObject user = ids.length == 2 ? data.user(ids[0]) : null;
            JSONObject plan = ids.length == 2 ? data.find("plans", "id", ids[1]) : null;
            if (user == null || plan == null) return EduServer.Response.html(page("Checkout", "<p>No such plan or user.</p>"));
            JSONObject membership = active(data, ids[0]);
            if (membership != null && membership.getString("plan_id").equals(ids[1])) {
                String next = request.base() + "/membership/courselist/" + ids[0];
                return EduServer.Response.html(page("Payment received",
                        "<meta http-equiv=\"refresh\" content=\"0; url=" + next + "\">"
                                + "<p>Your " + plan.getString("name") + " membership is active.</p>"
                                + "<a id=\"next\" href=\"" + next + "\">Continue</a>"));
            }
            return EduServer.Response.html(page("Checkout",
                    "<h1>" + plan.getString("name") + " membership</h1>"
                            + "<p>" + plan.getString("description") + "</p>"
                            + "<p>" + data.settings.getString("currency_code") + " " + plan.getString("price")
                            + " every " + plan.getString("duration") + "</p>"
                            + "<p id=\"state\">Payment pending</p>"));
        });

        // Where a paid checkout leads.
        server.prefix("/membership/courselist/", request -> EduServer.Response.html(page("Membership", "<p>Your membership is active.</p>")));
    }

    /** Billing's answer, for tests only: the user has paid for the plan, which now replaces any other membership. */
    public static void markPaid(EduServer server, String userId, String planId) throws Exception {
        synchronized (server) {
            Data data = server.data;
            JSONObject plan = data.find("plans", "id", planId);
            if (plan == null || data.user(userId) == null) throw new IllegalArgumentException("No such plan or user");
            JSONObject old = active(data, userId);
            if (old != null) old.put("status", "cancelled").put("cancelled_at", LocalDate.now().toString());
            LocalDate today = LocalDate.now();
            data.insert("memberships", new JSONObject()
                    .put("user_id", userId)
                    .put("plan_id", planId)
                    .put("status", "active")
                    .put("purchased_at", today.toString())
                    .put("renews_at", today.plusMonths(months(plan.getString("duration"))).toString()));
        }
    }

    /** The user's active membership, or null. */
    static JSONObject active(Data data, String userId) {
        for (JSONObject membership : data.where("memberships", "user_id", userId)) {
            if ("active".equals(membership.optString("status"))) return membership;
        }
        return null;
    }

    /** "12 months" → 12. */
    private static int months(String duration) {
        return Integer.parseInt(duration.trim().split(" ")[0]);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
