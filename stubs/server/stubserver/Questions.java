// Part of the stand-in backend (see EduServer): questions and answers. Stands in for the forum's
// endpoints: the lists, a question's detail with its attached files, answers, and asking, editing and
// deleting. Attached files are kept in data.files and served at /files/{name}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class Questions {

    /** Rows per page of questions and of answers; pages count from 0. */
    static final int PAGE = 10;

    static void register(EduServer server) {
        server.api("questions_list", Questions::list);
        server.api("question_view", Questions::view);
        server.api("answerlist", Questions::answers);
        server.api("insertanswer", Questions::answer);
        server.api("deleteanswers", Questions::deleteAnswer);
        server.api("deletequestion", Questions::deleteQuestion);
        server.api("insertquestion", Questions::ask);
        server.api("editquestion", Questions::edit);
    }

    /** All questions, or one user's, newest first, whose title or description holds the search text. */
    static EduServer.Response list(Request request) throws Exception {
        String userId = request.get("user_id");
        String search = request.get("search_text").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : request.data().table("questions")) {
            if (!userId.isEmpty() && !q.optString("user_id").equals(userId)) continue;
            if (!search.isEmpty() && !(q.optString("title").toLowerCase().contains(search)
                    || q.optString("description").toLowerCase().contains(search))) continue;
            found.add(q);
        }
        found.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray rows = new JSONArray();
        for (JSONObject q : page(found, request.get("page_no"))) rows.put(row(request, q));
        return EduServer.Response.ok(new JSONObject().put("result", rows));
    }

    /** Type 1: the question with its files; type 2: one more view. */
    static EduServer.Response view(Request request) throws Exception {
        JSONObject q = request.data().find("questions", "id", request.get("question_id"));
        if (q == null) return EduServer.Response.error(404, "No such question");
        if (request.get("type").equals("2")) {
            q.put("views", String.valueOf(q.optInt("views") + 1));
            return EduServer.Response.ok("Viewed");
        }
        JSONObject detail = row(request, q).put("view_count", q.optString("views", "0"));
        JSONArray files = new JSONArray();
        JSONArray stored = q.optJSONArray("files");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject file = stored.getJSONObject(i);
            files.put(new JSONObject()
                    .put("file_id", file.getInt("id"))
                    .put("filename", file.getString("filename"))
                    .put("file_url_to_download", request.base() + "/files/" + file.getString("name")));
        }
        return EduServer.Response.ok(new JSONArray().put(detail.put("files", files)));
    }

    /** A question's answers, oldest first. */
    static EduServer.Response answers(Request request) throws Exception {
        List<JSONObject> found = request.data().where("answers", "question_id", request.get("question_id"));
        found.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
        JSONArray rows = new JSONArray();
        for (JSONObject a : page(found, request.get("page_no"))) {
            JSONObject user = request.data().user(a.optString("user_id"));
            rows.put(new JSONObject()
                    .put("answer_id", a.getInt("id"))
                    .put("user_id", a.getInt("user_id"))
                    .put("user_image", image(request, user))
                    .put("user_name", Data.name(user))
                    .put("created_date", a.optString("created"))
                    .put("answer_text", a.optString("answer_text")));
        }
        return EduServer.Response.ok(rows);
    }

    /** Adds an answer, or with answer_id edits the user's own. */
    static EduServer.Response answer(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        String text = request.get("reply_text").trim();
        if (data.user(userId) == null) return EduServer.Response.error(401, "Please sign in");
        if (data.find("questions", "id", request.get("question_id")) == null) return EduServer.Response.error(404, "No such question");
        if (text.isEmpty()) return EduServer.Response.error(400, "The answer can't be blank");
        if (!request.get("answer_id").isEmpty()) {
            JSONObject answer = data.find("answers", "id", request.get("answer_id"));
            if (answer == null) return EduServer.Response.error(404, "No such answer");
            if (!answer.optString("user_id").equals(userId)) return EduServer.Response.error(403, "Not your answer");
            answer.put("answer_text", text);
            return EduServer.Response.ok("Answer updated");
        }
        data.insert("answers", new JSONObject()
                .put("question_id", request.get("question_id"))
                .put("user_id", userId)
                .put("answer_text", text)
                .put("created", LocalDate.now().toString()));
        return EduServer.Response.ok("Answer added");
    }

    static EduServer.Response deleteAnswer(Request request) throws Exception {
        JSONObject answer = request.data().find("answers", "id", request.get("answer_id"));
        if (answer == null) return EduServer.Response.error(404, "No such answer");
        if (!answer.optString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Not your answer");
        request.data().table("answers").remove(answer);
        return EduServer.Response.ok("Answer deleted");
    }

    /** Deletes the user's own question with its answers and files. */
    static EduServer.Response deleteQuestion(Request request) throws Exception {
        Data data = request.data();
        JSONObject q = data.find("questions", "id", request.get("question_id"));
        if (q == null) return EduServer.Response.error(404, "No such question");
        if (!q.optString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Not your question");
        JSONArray files = q.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) data.files.remove(files.getJSONObject(i).getString("name"));
        data.delete("answers", "question_id", q.getString("id"));
        data.table("questions").remove(q);
        return EduServer.Response.ok("Question deleted");
    }

    /** Asks a question: title, description and the files uploaded with it. */
    static EduServer.Response ask(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        if (data.user(userId) == null) return EduServer.Response.error(401, "Please sign in");
        String title = request.get("question_title").trim();
        String description = request.get("question_description").trim();
        if (title.isEmpty() || description.isEmpty()) return EduServer.Response.error(400, "Please enter a title and a description");
        JSONObject q = data.insert("questions", new JSONObject()
                .put("user_id", userId)
                .put("title", title)
                .put("description", description)
                .put("category", request.get("category"))
                .put("sub_category", request.get("sub_category"))
                .put("views", "0")
                .put("created", LocalDate.now().toString())
                .put("files", new JSONArray()));
        store(request, q);
        return EduServer.Response.ok(row(request, q));
    }

    /**
     * Edits the user's own question: new title and description, keeps the attached files named in
     * file_ids (comma separated), drops the others and adds the files uploaded with it.
     */
    static EduServer.Response edit(Request request) throws Exception {
        Data data = request.data();
        JSONObject q = data.find("questions", "id", request.get("question_id"));
        if (q == null) return EduServer.Response.error(404, "No such question");
        if (!q.optString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Not your question");
        String title = request.get("question_title").trim();
        String description = request.get("question_description").trim();
        if (title.isEmpty() || description.isEmpty()) return EduServer.Response.error(400, "Please enter a title and a description");
        q.put("title", title).put("description", description);
        List<String> keep = java.util.Arrays.asList(request.get("file_ids").split(","));
        JSONArray kept = new JSONArray();
        JSONArray files = q.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (keep.contains(file.getString("id"))) kept.put(file);
            else data.files.remove(file.getString("name"));
        }
        q.put("files", kept);
        store(request, q);
        return EduServer.Response.ok(row(request, q));
    }

    /** Keeps each uploaded file of the request (fields files[0], files[1], …) with the question. */
    private static void store(Request request, JSONObject q) throws Exception {
        long next = 0;
        for (JSONObject other : request.data().table("questions")) {
            JSONArray files = other.optJSONArray("files");
            for (int i = 0; files != null && i < files.length(); i++) next = Math.max(next, files.getJSONObject(i).optLong("id"));
        }
        List<String> fields = new ArrayList<>(request.files.keySet());
        java.util.Collections.sort(fields);
        for (String field : fields) {
            if (!field.startsWith("files")) continue;
            String id = String.valueOf(++next);
            String filename = request.fileNames.get(field);
            String name = "question" + id + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
            request.data().files.put(name, request.files.get(field));
            q.getJSONArray("files").put(new JSONObject().put("id", id).put("filename", filename).put("name", name));
        }
    }

    /** A question as the lists show it. */
    private static JSONObject row(Request request, JSONObject q) throws Exception {
        JSONObject user = request.data().user(q.optString("user_id"));
        return new JSONObject()
                .put("question_id", q.getInt("id"))
                .put("user_id", q.getInt("user_id"))
                .put("user_image", image(request, user))
                .put("user_name", Data.name(user))
                .put("question_title", q.optString("title"))
                .put("question_description", q.optString("description"))
                .put("category", q.optString("category"))
                .put("sub_category", q.optString("sub_category"))
                .put("answer_count", request.data().where("answers", "question_id", q.getString("id")).size())
                .put("created_date", q.optString("created"));
    }

    private static List<JSONObject> page(List<JSONObject> rows, String pageNo) {
        int page;
        try {
            page = Integer.parseInt(pageNo);
        } catch (NumberFormatException e) {
            page = 0;
        }
        int from = Math.max(0, page) * PAGE;
        if (from >= rows.size()) return new ArrayList<>();
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static String image(Request request, JSONObject user) {
        return user == null ? "" : request.base() + user.optString("user_image");
    }
}
