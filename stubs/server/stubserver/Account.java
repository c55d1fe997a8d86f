// Part of the stand-in backend (see EduServer): settings and accounts.
package stubserver;

import org.json.JSONObject;

class Account {

    static void register(EduServer server) {
        server.api("currency_type", request -> EduServer.Response.json(200, new JSONObject()
                .put("status", true)
                .put("currency_code", request.data().settings.getString("currency_code"))
                .put("color_code", request.data().settings.getString("color_code"))));
    }
}
