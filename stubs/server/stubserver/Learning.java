// Part of the stand-in backend (see EduServer): enrolled curriculum, lecture status, quizzes, notes, students, certificates.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Learning {

    static void register(EduServer server) {
        server.api("subscribed_course_curriculum", Learning::curriculum);
        server.api("lecture_detail_status", Learning::status);
        server.api("quiz_questions", Learning::quizQuestions);
        server.api("quiz_results", Learning::quizResults);
        server.api("save_notes", Learning::saveNotes);
        server.api("download_notes", Learning::downloadNotes);
        server.api("delete_notes", Learning::deleteNotes);
        server.api("students_enrolled", Learning::students);
        server.prefix("/certificate/", Learning::certificate);
    }

    /** Sections and lectures with the user's status of each, and the user's completion of the course. */
    static EduServer.Response curriculum(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        if (!data.enrolled(userId, course.getString("id"))) return EduServer.Response.error(403, "Not enrolled in this course");

        JSONArray result = new JSONArray();
        JSONArray sections = course.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            JSONArray lectures = new JSONArray();
            JSONArray list = section.getJSONArray("lectures");
            for (int j = 0; j < list.length(); j++) {
                JSONObject lecture = list.getJSONObject(j);
                JSONArray resources = new JSONArray();
                JSONArray links = lecture.optJSONArray("links");
                for (int k = 0; links != null && k < links.length(); k++) {
                    JSONObject link = links.getJSONObject(k);
                    resources.put(new JSONObject()
                            .put("link", request.link(link.optString("url")))
                            .put("file_name", link.optString("name"))
                            .put("is_link", "link".equals(link.optString("type")) ? "1" : "0"));
                }
                String type = lecture.getString("type");
                lectures.put(new JSONObject()
                        .put("lecture_name", lecture.getString("title"))
                        .put("lecture_id", lecture.getString("id"))
                        .put("section_id", section.getString("id"))
                        .put("lecture_content", lecture.optString("content"))
                        .put("video_duration/no_of_pages", lecture.optString("duration"))
                        .put("type", "quiz".equalsIgnoreCase(type) ? "Quiz" : type)
                        .put("url", request.link(lecture.optString("url")))
                        .put("status", data.lectureStatus(userId, lecture.getString("id")))
                        .put("lecture_order", String.valueOf(j + 1))
                        .put("youtube_id", lecture.optString("youtube_id"))
                        .put("resources_array", resources));
            }
            result.put(new JSONObject().put("section_name", section.getString("title")).put("lecture", lectures));
        }
        int percent = data.percentComplete(userId, course);
        return EduServer.Response.json(200, new JSONObject()
                .put("status", true)
                .put("course_percentage", String.valueOf(percent))
                .put("course_completed", percent == 100 ? 1 : 0)
                .put("certificate_url", percent == 100 ? request.base() + "/certificate/" + course.getString("id") + "/" + userId : "")
                .put("result", result));
    }

    /** Records the user's status of a lecture: "1" is done ("Restart"), anything else begun ("Resume"). */
    static EduServer.Response status(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        String courseId = request.get("course_id");
        String lectureId = request.get("lecture_id");
        JSONObject course = data.course(courseId);
        if (course == null || data.lecture(course, lectureId) == null) return EduServer.Response.error(404, "No such lecture");
        if (!data.enrolled(userId, courseId)) return EduServer.Response.error(403, "Not enrolled in this course");
        String status = "1".equals(request.get("status")) ? "Restart" : "Resume";
        for (JSONObject row : data.where("progress", "user_id", userId)) {
            if (row.optString("lecture_id").equals(lectureId)) {
                row.put("status", status);
                return EduServer.Response.ok(status);
            }
        }
        data.insert("progress", new JSONObject().put("user_id", userId).put("course_id", courseId)
                .put("lecture_id", lectureId).put("status", status));
        return EduServer.Response.ok(status);
    }

    /** The questions of a quiz lecture, answers in their stored order (the app numbers them 1..n). */
    static EduServer.Response quizQuestions(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        JSONObject lecture = course == null ? null : data.lecture(course, request.get("lecture_id"));
        if (lecture == null || !"quiz".equalsIgnoreCase(lecture.optString("type"))) return EduServer.Response.error(404, "No such quiz");
        if (!data.enrolled(request.get("user_id"), course.getString("id"))) return EduServer.Response.error(403, "Not enrolled in this course");
        JSONArray questions = new JSONArray();
        JSONArray stored = lecture.getJSONArray("questions");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject question = stored.getJSONObject(i);
            JSONArray answers = new JSONArray();
            JSONArray storedAnswers = question.getJSONArray("answers");
            for (int j = 0; j < storedAnswers.length(); j++) {
                answers.put(new JSONObject().put("answer", storedAnswers.getJSONObject(j).getString("answer")));
            }
            questions.put(new JSONObject()
                    .put("question", question.getString("question"))
                    .put("question_type", question.optString("type"))
                    .put("question_id", Integer.parseInt(question.getString("id")))
                    .put("answer", answers));
        }
        return EduServer.Response.ok(new JSONObject().put("questions", questions));
    }

    /**
     * Grades the answers: question_id and answer_id are comma lists paired by position, answer ids
     * numbered 1..n within their question; when a question comes more than once its last answer counts.
     */
    static EduServer.Response quizResults(Request request) throws Exception {
        Data data = request.data();
        JSONObject course = data.course(request.get("course_id"));
        if (course == null) return EduServer.Response.error(404, "No such course");
        if (!data.enrolled(request.get("user_id"), course.getString("id"))) return EduServer.Response.error(403, "Not enrolled in this course");
        String[] questionIds = request.get("question_id").split(",");
        String[] answerIds = request.get("answer_id").split(",");
        if (questionIds.length != answerIds.length) return EduServer.Response.error(400, "Each question needs one answer");
        Map<String, String> chosen = new LinkedHashMap<>();
        for (int i = 0; i < questionIds.length; i++) chosen.put(questionIds[i].trim(), answerIds[i].trim());

        int correct = 0;
        int incorrect = 0;
        for (Map.Entry<String, String> pick : chosen.entrySet()) {
            JSONObject question = question(data, course, pick.getKey());
            if (question == null) return EduServer.Response.error(400, "No such question: " + pick.getKey());
            JSONArray answers = question.getJSONArray("answers");
            int number;
            try {
                number = Integer.parseInt(pick.getValue());
            } catch (NumberFormatException e) {
                return EduServer.Response.error(400, "No such answer: " + pick.getValue());
            }
            if (number >= 1 && number <= answers.length() && answers.getJSONObject(number - 1).optBoolean("correct")) {
                correct++;
            } else {
                incorrect++;
            }
        }
        return EduServer.Response.ok(new JSONObject().put("correct", String.valueOf(correct)).put("incorrect", String.valueOf(incorrect)));
    }

    static EduServer.Response saveNotes(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        String courseId = request.get("course_id");
        String lectureId = request.get("lecture_id");
        JSONObject course = data.course(courseId);
        if (course == null || data.lecture(course, lectureId) == null) return EduServer.Response.error(404, "No such lecture");
        if (!data.enrolled(userId, courseId)) return EduServer.Response.error(403, "Not enrolled in this course");
        if (request.get("notes").trim().isEmpty()) return EduServer.Response.error(400, "The note is empty");
        JSONObject note = data.insert("notes", new JSONObject().put("user_id", userId).put("course_id", courseId)
                .put("lecture_id", lectureId).put("section_id", request.get("section_id")).put("notes", request.get("notes")));
        writeNotesFile(data, userId, courseId, lectureId);
        return EduServer.Response.ok(note.getString("id"));
    }

    /** The user's notes on the lecture, and the address of their CSV export under /files/. */
    static EduServer.Response downloadNotes(Request request) throws Exception {
        Data data = request.data();
        String userId = request.get("user_id");
        String courseId = request.get("course_id");
        String lectureId = request.get("lecture_id");
        if (!data.enrolled(userId, courseId)) return EduServer.Response.error(403, "Not enrolled in this course");
        JSONArray hints = new JSONArray();
        for (JSONObject note : notes(data, userId, courseId, lectureId)) {
            hints.put(new JSONObject().put("note_id", note.getString("id")).put("notes", note.getString("notes")));
        }
        String file = writeNotesFile(data, userId, courseId, lectureId);
        return EduServer.Response.json(200, new JSONObject()
                .put("status", true)
                .put("note_hint", hints)
                .put("downloadable_notes", request.base() + "/files/" + file));
    }

    /** Deletes one of the user's own notes. */
    static EduServer.Response deleteNotes(Request request) throws Exception {
        Data data = request.data();
        JSONObject note = data.find("notes", "id", request.get("note_id"));
        if (note == null) return EduServer.Response.error(404, "No such note");
        if (!note.getString("user_id").equals(request.get("user_id"))) return EduServer.Response.error(403, "Not your note");
        data.table("notes").remove(note);
        writeNotesFile(data, note.getString("user_id"), note.getString("course_id"), note.getString("lecture_id"));
        return EduServer.Response.ok("Deleted");
    }

    static EduServer.Response students(Request request) throws Exception {
        Data data = request.data();
        String courseId = request.get("course_id");
        if (data.course(courseId) == null) return EduServer.Response.error(404, "No such course");
        JSONArray result = new JSONArray();
        for (JSONObject enrolment : data.where("enrolments", "course_id", courseId)) {
            JSONObject user = data.user(enrolment.getString("user_id"));
            if (user == null) continue;
            result.put(new JSONObject()
                    .put("student_name", user.getString("first_name") + " " + user.getString("last_name"))
                    .put("student_imag", request.link(user.optString("user_image")))
                    .put("student_id", user.getString("id")));
        }
        return EduServer.Response.ok(result);
    }

    /** /certificate/{course_id}/{user_id}: the page, only once the user has done every lecture. */
    static EduServer.Response certificate(Request request) throws Exception {
        Data data = request.data();
        String[] parts = request.path.substring("/certificate/".length()).split("/");
        JSONObject course = parts.length == 2 ? data.course(parts[0]) : null;
        JSONObject user = parts.length == 2 ? data.user(parts[1]) : null;
        if (course == null || user == null || !data.enrolled(user.getString("id"), course.getString("id"))) {
            return page(404, "No such certificate");
        }
        if (data.percentComplete(user.getString("id"), course) < 100) return page(403, "The course is not complete yet");
        JSONObject author = data.user(course.optString("author_id"));
        return EduServer.Response.html("<html><head><title>Certificate</title></head><body style=\"text-align:center\">"
                + "<h1>Certificate of completion</h1>"
                + "<p>This certifies that</p><h2>" + user.getString("first_name") + " " + user.getString("last_name") + "</h2>"
                + "<p>has completed the course</p><h2>" + course.getString("title") + "</h2>"
                + (author == null ? "" : "<p>taught by " + author.getString("first_name") + " " + author.getString("last_name") + "</p>")
                + "</body></html>");
    }

    private static EduServer.Response page(int code, String message) {
        return new EduServer.Response(code, "text/html; charset=utf-8",
                ("<html><body><h1>" + message + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the user's notes on the lecture as CSV into the /files/ store; gives the file's name. */
    private static String writeNotesFile(Data data, String userId, String courseId, String lectureId) throws Exception {
        StringBuilder csv = new StringBuilder("note_id,lecture_id,notes\n");
        for (JSONObject note : notes(data, userId, courseId, lectureId)) {
            csv.append(note.getString("id")).append(',').append(lectureId).append(",\"")
                    .append(note.getString("notes").replace("\"", "\"\"")).append("\"\n");
        }
        String name = "notes_" + userId + "_" + courseId + "_" + lectureId + ".csv";
        data.files.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
        return name;
    }

    private static List<JSONObject> notes(Data data, String userId, String courseId, String lectureId) {
        List<JSONObject> found = data.where("notes", "user_id", userId);
        found.removeIf(note -> !note.optString("course_id").equals(courseId) || !note.optString("lecture_id").equals(lectureId));
        return found;
    }

    private static JSONObject question(Data data, JSONObject course, String questionId) throws Exception {
        for (JSONObject lecture : data.lectures(course)) {
            JSONArray questions = lecture.optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) {
                if (questions.getJSONObject(i).getString("id").equals(questionId)) return questions.getJSONObject(i);
            }
        }
        return null;
    }

}
