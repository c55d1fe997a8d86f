// Part of the stand-in backend (see EduServer): the data, in memory, as tables of JSON rows seeded
// from stubs/server/data.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {

    public final JSONObject settings;
    /** Uploaded and made files, served at /files/{name}. */
    public final Map<String, byte[]> files = new java.util.HashMap<>();
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();

    private Data(JSONObject seed) throws Exception {
        settings = seed.getJSONObject("settings");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!(seed.get(name) instanceof JSONArray)) continue;
            JSONArray rows = seed.getJSONArray(name);
            List<JSONObject> list = table(name);
            for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
        }
        for (JSONObject user : table("users")) user.put("password", hash(user.getString("password")));
    }

    static Data seed() {
        try {
            String path = System.getProperty("lorritra.data", "stubs/server/data.json");
            return new Data(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the server's data", e);
        }
    }

    /** The named table; an empty one is made on first use. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose key holds the value, or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (row.optString(key).equals(value)) found.add(row);
        }
        return found;
    }

    /** Adds the row, giving it the next free numeric "id" when it has none. */
    public JSONObject insert(String table, JSONObject row) throws Exception {
        if (!row.has("id")) {
            long max = 0;
            for (JSONObject r : table(table)) max = Math.max(max, r.optLong("id"));
            row.put("id", String.valueOf(max + 1));
        }
        table(table).add(row);
        return row;
    }

    /** Removes every row whose key holds the value; tells whether any was removed. */
    public boolean delete(String table, String key, String value) {
        return table(table).removeAll(where(table, key, value));
    }

    public JSONObject user(String id) {
        return find("users", "id", id);
    }

    public JSONObject course(String id) {
        return find("courses", "id", id);
    }

    /** Whether the user is enrolled in the course. */
    public boolean enrolled(String userId, String courseId) {
        for (JSONObject row : where("enrolments", "user_id", userId)) {
            if (row.optString("course_id").equals(courseId)) return true;
        }
        return false;
    }

    /** The course's lectures, section by section. */
    public List<JSONObject> lectures(JSONObject course) throws Exception {
        List<JSONObject> lectures = new ArrayList<>();
        JSONArray sections = course.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray list = sections.getJSONObject(i).getJSONArray("lectures");
            for (int j = 0; j < list.length(); j++) lectures.add(list.getJSONObject(j));
        }
        return lectures;
    }

    /** The course's lecture with this id, or null. */
    public JSONObject lecture(JSONObject course, String lectureId) throws Exception {
        for (JSONObject lecture : lectures(course)) {
            if (lecture.getString("id").equals(lectureId)) return lecture;
        }
        return null;
    }

    /** The user's first and last name, "" for no user. */
    public static String name(JSONObject user) {
        return user == null ? "" : (user.optString("first_name") + " " + user.optString("last_name")).trim();
    }

    /** The user's status of a lecture as the app last sent it ("Restart" when done, "Resume" when begun), or "Start". */
    public String lectureStatus(String userId, String lectureId) {
        for (JSONObject row : where("progress", "user_id", userId)) {
            if (row.optString("lecture_id").equals(lectureId)) return row.optString("status");
        }
        return "Start";
    }

    /** The share of the course's lectures that the user has done, 0 to 100. */
    public int percentComplete(String userId, JSONObject course) throws Exception {
        List<JSONObject> lectures = lectures(course);
        if (lectures.isEmpty()) return 0;
        int done = 0;
        for (JSONObject lecture : lectures) {
            if ("Restart".equals(lectureStatus(userId, lecture.getString("id")))) done++;
        }
        return done * 100 / lectures.size();
    }

    public static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
