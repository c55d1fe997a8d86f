// Part of the stand-in backend (see EduServer): settings and accounts (sign in, sign up, password
// reset, social sign-in).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class Account {

    static void register(EduServer server) {
        server.api("currency_type", request -> {
            JSONObject settings = request.data().settings;
            if (!settings.has("currency_code") || !settings.has("color_code")) {
                return EduServer.Response.json(200, new JSONObject().put("status", false)
                        .put("errors", new JSONArray().put("No currency is set")));
            }
            return EduServer.Response.json(200, new JSONObject()
                    .put("status", true)
                    .put("currency_code", settings.getString("currency_code"))
                    .put("color_code", settings.getString("color_code")));
        });

        // The sign-in screen reads errors as a list of strings; Volley hands it no body on 401.
        server.api("sign_in", request -> {
            if (request.get("email").isEmpty() || request.get("password").isEmpty()) {
                return EduServer.Response.error(400, "Please enter your email and password");
            }
            JSONObject user = byEmail(request.data(), request.get("email"));
            if (user == null) return EduServer.Response.error(404, "No account has this email");
            if (!user.getString("password").equals(Data.hash(request.get("password")))) {
                return EduServer.Response.error(422, "The password is wrong");
            }
            return EduServer.Response.ok(session(request, user));
        });

        server.api("sign_up", request -> {
            Data data = request.data();
            for (String field : new String[]{"first_name", "last_name", "username", "email", "password"}) {
                if (request.get(field).trim().isEmpty()) return errors(422, "The " + field.replace('_', ' ') + " is required");
            }
            String taken = taken(data, request.get("email"), request.get("username"));
            if (taken != null) return errors(422, taken);
            JSONObject user = newUser(data, request.get("first_name"), request.get("last_name"), request.get("username"),
                    request.get("email"), request.get("password"), "0", "");
            return EduServer.Response.ok(new JSONObject().put("id", user.getString("id")).put("email", user.getString("email"))
                    .put("username", user.getString("username")).put("user_image", request.base() + user.getString("user_image")));
        });

        server.api("forgot_password", request -> {
            String email = request.get("email_id").trim();
            if (email.isEmpty()) return EduServer.Response.error(400, "Please enter your email");
            JSONObject user = byEmail(request.data(), email);
            if (user == null) return EduServer.Response.error(404, "No account has this email");
            request.data().insert("password_resets", new JSONObject().put("user_id", user.getString("id"))
                    .put("email", user.getString("email")).put("token", UUID.randomUUID().toString()));
            return EduServer.Response.ok("We have sent a link to reset your password to " + user.getString("email"));
        });

        // Finds the social account (by its provider's id, else by email) or makes one, and signs it in.
        server.api("check_user", request -> {
            Data data = request.data();
            String type = request.get("social_type");
            String email = request.get("email").trim();
            if (email.isEmpty() || request.get("id").isEmpty() || type.isEmpty()) {
                return errors(422, "The social account has no email or id");
            }
            JSONObject user = null;
            for (JSONObject row : data.where("users", "social_id", request.get("id"))) {
                if (row.optString("social_type").equals(type)) user = row;
            }
            if (user == null) user = byEmail(data, email);
            if (user == null) {
                String username = request.get("username").isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : request.get("username");
                String unique = username;
                for (int n = 2; byUsername(data, unique) != null; n++) unique = username + n;
                user = newUser(data, request.get("first_name"), request.get("last_name"), unique, email,
                        UUID.randomUUID().toString(), type, request.get("id"));
            } else if (user.optString("social_id").isEmpty()) {
                user.put("social_type", type).put("social_id", request.get("id"));
            }
            return EduServer.Response.ok(session(request, user));
        });

        // Signs in a user who signed up through this provider; the answer is a list with other keys.
        server.api("social_login", request -> {
            JSONObject user = byEmail(request.data(), request.get("email_id"));
            String type = request.get("social_type");
            if (user == null || !user.optString("social_type").equalsIgnoreCase(type)) {
                return errors(404, "No " + type + " account has this email");
            }
            JSONObject session = session(request, user);
            return EduServer.Response.ok(new JSONArray().put(new JSONObject().put("user_id", session.get("id"))
                    .put("email", session.get("email")).put("user_name", session.get("username"))
                    .put("user_image", session.get("user_image")).put("access_token", session.get("access_token"))));
        });

        // The app sends the names with spaces already written as %20.
        server.api("social_register", request -> {
            Data data = request.data();
            String type = plain(request.get("social_type"));
            for (String field : new String[]{"email", "username", "password", "social_id"}) {
                if (request.get(field).trim().isEmpty()) return errors(422, "The " + field.replace('_', ' ') + " is required");
            }
            String taken = taken(data, request.get("email"), plain(request.get("username")));
            if (taken != null) return errors(422, taken);
            JSONObject user = newUser(data, plain(request.get("firstname")), plain(request.get("lastname")),
                    plain(request.get("username")), request.get("email"), request.get("password"), type, request.get("social_id"));
            return EduServer.Response.ok(session(request, user));
        });
    }

    static JSONObject byEmail(Data data, String email) {
        for (JSONObject user : data.table("users")) {
            if (!email.isEmpty() && user.optString("email").equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    /** The message for an email or username that another user has, or null. */
    private static String taken(Data data, String email, String username) {
        if (byEmail(data, email) != null) return "The email has already been taken";
        return byUsername(data, username) != null ? "The username has already been taken" : null;
    }

    /** The user with this username, whatever its letter case, or null. */
    static JSONObject byUsername(Data data, String username) {
        for (JSONObject user : data.table("users")) {
            if (user.optString("username").equalsIgnoreCase(username.trim())) return user;
        }
        return null;
    }

    private static JSONObject newUser(Data data, String first, String last, String username, String email, String password,
                                      String socialType, String socialId) throws Exception {
        JSONObject user = data.insert("users", new JSONObject().put("first_name", first.trim()).put("last_name", last.trim())
                .put("username", username.trim()).put("email", email.trim()).put("password", Data.hash(password))
                .put("social_type", socialType).put("social_id", socialId).put("announcement", "1").put("spl_promotion", "0")
                .put("about", "").put("headline", ""));
        user.put("user_image", "/images/user" + user.getString("id") + ".png");
        return user;
    }

    /** Issues the user a new access token; the answer that sign-in gives. */
    private static JSONObject session(Request request, JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        user.put("access_token", token);
        return new JSONObject().put("id", user.getString("id")).put("email", user.getString("email"))
                .put("username", user.getString("username")).put("user_image", request.base() + user.getString("user_image"))
                .put("access_token", token);
    }

    /** {status:false, errors:[[message]]}: the shape the sign-up, social, password and email callers read. */
    static EduServer.Response errors(int code, String message) throws Exception {
        return EduServer.Response.json(code, new JSONObject().put("status", false)
                .put("errors", new JSONArray().put(new JSONArray().put(message))));
    }

    private static String plain(String value) {
        return value.replace("%20", " ");
    }
}
