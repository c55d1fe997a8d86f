// Part of the stand-in backend (see EduServer): profile, password, email, picture and account deletion.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class Profile {

    static void register(EduServer server) {
        server.api("get_profile_info", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return EduServer.Response.error(404, "No such user");
            return EduServer.Response.ok(new JSONObject()
                    .put("id", user.getString("id"))
                    .put("first_name", user.optString("first_name"))
                    .put("last_name", user.optString("last_name"))
                    .put("username", user.optString("username"))
                    .put("email", user.optString("email"))
                    .put("user_image", request.link(user.optString("user_image")))
                    .put("social_type", "0".equals(user.optString("social_type", "0")) ? 0 : 1)
                    .put("active_status", user.optString("active_status", "1"))
                    .put("notification_settings", new JSONObject()
                            .put("announcement", user.optString("announcement", "0"))
                            .put("spl_promotion", user.optString("spl_promotion", "0"))
                            .put("for_all", user.optString("for_all", "0"))));
        });

        server.api("update_profile_info", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return EduServer.Response.error(404, "No such user");
            String username = request.get("user_name");
            if (request.get("first_name").isEmpty() || request.get("last_name").isEmpty() || username.isEmpty()) {
                return EduServer.Response.error(422, "The names and the username are required");
            }
            JSONObject holder = Account.byUsername(request.data(), username);
            if (holder != null && holder != user) return EduServer.Response.error(422, "The username has already been taken");
            user.put("first_name", request.get("first_name"))
                    .put("last_name", request.get("last_name"))
                    .put("username", username)
                    .put("announcement", flag(request.get("announcement")))
                    .put("spl_promotion", flag(request.get("spl_promotion")));
            return EduServer.Response.ok("Profile updated");
        });

        server.api("change_password", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return Account.errors(404, "No such user");
            if (!Data.hash(request.get("current_password")).equals(user.optString("password"))) {
                return Account.errors(422, "Current password is wrong");
            }
            String password = request.get("password");
            if (password.isEmpty()) return Account.errors(422, "The new password is required");
            if (!password.equals(request.get("password_confirmation"))) {
                return Account.errors(422, "The password confirmation does not match");
            }
            user.put("password", Data.hash(password));
            return EduServer.Response.ok("Password changed");
        });

        server.api("edit_email", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return Account.errors(404, "No such user");
            String email = request.get("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Account.errors(422, "The email must be a valid email address");
            if ("0".equals(user.optString("social_type", "0"))
                    && !Data.hash(request.get("password")).equals(user.optString("password"))) {
                return Account.errors(422, "The password is wrong");
            }
            for (JSONObject other : request.data().table("users")) {
                if (other != user && other.optString("email").equalsIgnoreCase(email)) {
                    return Account.errors(422, "The email has already been taken");
                }
            }
            user.put("email", email);
            return EduServer.Response.ok("Email changed");
        });

        server.api("delete_account", request -> {
            String id = request.get("user_id");
            if (!request.data().delete("users", "id", id)) return EduServer.Response.error(404, "No such user");
            for (String table : new String[]{"enrolments", "progress", "wishlist"}) request.data().delete(table, "user_id", id);
            return EduServer.Response.ok("Account deleted");
        });

        server.api("upload_profile_image", request -> {
            JSONObject user = request.data().user(request.get("user_id"));
            if (user == null) return uploadError(404, "No such user");
            String token = user.optString("access_token");
            if (!token.isEmpty() && !("Bearer " + token).equals(request.authorization)) {
                return uploadError(401, "Please sign in again");
            }
            byte[] image = request.files.get("cimage");
            if (image == null || image.length == 0) return uploadError(422, "No picture was sent");
            String name = "profile_" + user.getString("id") + "_" + System.currentTimeMillis() + ".jpg";
            request.data().files.put(name, image);
            user.put("user_image", "/files/" + name);
            return EduServer.Response.ok(new JSONObject().put("profile_image_url", request.base() + "/files/" + name));
        });
    }

    private static String flag(String value) {
        return "1".equals(value) ? "1" : "0";
    }

    /** {status:false, errors:{message}}, the shape the picture upload reads. */
    private static EduServer.Response uploadError(int code, String message) throws Exception {
        return EduServer.Response.json(code, new JSONObject().put("status", false)
                .put("errors", new JSONObject().put("message", message)));
    }
}
