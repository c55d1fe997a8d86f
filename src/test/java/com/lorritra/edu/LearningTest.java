/*
 * Drives the enrolled-course screens under Robolectric against the stub server in server, signed
 * in as user "2": the course header and tabs, opening lectures by type, lecture downloads,
 * server-graded quizzes, notes, the certificate, and the students and instructor tabs. Each test
 * opens a course through openCourse, which keeps its ActivityController in course so closeCourse
 * can tear it down afterwards. lectureRow finds a row among the list's laid-out children, and
 * openLecture taps it and takes the screen it starts. Results are checked on screen, in
 * server.data through status, and through fetch, which reads a page with its HTTP code prefixed.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorritra.edu.activity.CertificateActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.activity.LectureDetailActivity;
import com.lorritra.edu.activity.QuizActivity;
import com.lorritra.edu.activity.QuizResultsActivity;
import com.lorritra.edu.fragments.LecturesFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The enrolled course: lectures, the lecture screen, downloads, quizzes, notes, certificate, students. */
@Config(qualifiers = "w400dp-h1600dp")
public class LearningTest extends AppTest {

    /**
     * Controller of the course screen opened by openCourse; a test that destroys the screen itself
     * sets this to null so closeCourse does not destroy it twice.
     */
    private ActivityController<EnrolledCourseDetailActivity> course;

    @Before
    public void signIn() {
        signedIn("2");
        // course_list is static, so without this the lectures loaded in an earlier test would
        // still be there, and index-based reads such as course_list.get(3) could see another
        // course's lectures.
        LecturesFragment.course_list.clear();
    }

    @After
    public void closeCourse() {
        // Pause, stop and destroy run in lifecycle order so the screen and its fragments end their
        // work before the next test starts.
        if (course != null) course.pause().stop().destroy();
    }

    /** Alan joins Grace's "Java Basics" (4 lectures) and opens it as the course list does. */
    private EnrolledCourseDetailActivity openJavaBasics() throws Exception {
        // The enrolment row is needed before the screen opens: for a course without one the server
        // refuses the lectures, as aCourseNotJoinedShowsTheServersRefusal shows.
        server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", "1"));
        return openCourse("1", "Java Basics", "Grace Hopper", "Welcome");
    }

    private EnrolledCourseDetailActivity openCourse(String id, String name, String author, String firstLecture) {
        // Builds the same extras the course list sends, so the screen sees the id, name, author,
        // image and share address it expects; is_wishlisted "0" marks the course as not
        // wishlisted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolledCourseDetailActivity.class);
        intent.putExtra("course_id", id);
        intent.putExtra("is_wishlisted", "0");
        intent.putExtra("course_name", name);
        intent.putExtra("course_author", author);
        intent.putExtra("course_image", server.url() + "/images/course" + id + ".png");
        intent.putExtra("share_url", server.url() + "/course/" + id);
        // setup() runs create, start and resume. The lectures load asynchronously, so the wait
        // below returns only once the first lecture's row exists.
        course = Robolectric.buildActivity(EnrolledCourseDetailActivity.class, intent).setup();
        EnrolledCourseDetailActivity activity = course.get();
        waitFor(() -> lectureRow(activity, firstLecture) != null);
        return activity;
    }

    /** The lecture row whose title ends with the name, among the rows shown. */
    private static View lectureRow(Activity activity, String name) {
        // Returns null rather than failing when the list is not inflated yet, so callers can use
        // this inside waitFor.
        ListView list = activity.findViewById(android.R.id.list);
        if (list == null) return null;
        // Only rows laid out as children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.chap_title);
            // Matching the end after a space lets the title carry text before the name. For
            // example, "1 Welcome" matches "Welcome", but "Welcome" alone does not.
            if (title != null && title.getText().toString().endsWith(" " + name)) return list.getChildAt(i);
        }
        return null;
    }

    private <T extends Activity> T openLecture(Activity activity, String name, Class<T> screen) {
        // The tap goes to the row's item_layout, which is the view that handles clicks. Fails with
        // a NullPointerException if no shown row has that name.
        lectureRow(activity, name).findViewById(R.id.item_layout).performClick();
        return next(activity, screen);
    }

    private static String status(String lectureId) {
        // The status the server stored for user "2" on that lecture, such as "Resume" or
        // "Restart"; it reflects what the app last sent.
        return server.data.lectureStatus("2", lectureId);
    }

    private static String snackbar(View root) {
        // Searches from the window root because the snackbar is added above the view passed in.
        // Returns null while no snackbar is shown.
        View text = root.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The last request the app put in DownloadManager. */
    private static DownloadManager.Request lastDownload() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request last = null;
        // Scans every id from 0 up to and including the request count, keeping the last one that
        // holds a request. This covers ids counted from 0 as well as from 1, and returns null when
        // nothing was enqueued.
        for (long id = 0; id <= shadowOf(dm).getRequestCount(); id++) {
            if (shadowOf(dm).getRequest(id) != null) last = shadowOf(dm).getRequest(id);
        }
        return last;
    }

    private static View dialogView(int id) {
        // Always looks in the newest dialog, so once the notes list opens over the editor, lookups
        // go to the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // A status of 400 or above has its body only on the error stream, so reading it this way
        // also captures refusals such as the 403 certificate page.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and the > 0 test stops on that.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        // The code comes first: a refused page yields "403 …" and a served one "200 …", which is
        // what the startsWith checks and gradingTakesTheLastAnswerOfARepeatedQuestion's
        // substring(4) rely on.
        return connection.getResponseCode() + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void openEnrolledCourseShowsHeaderAndCompletion() throws Exception {
        // One of the four lectures is stored as finished ("Restart"), so the header should read 1
        // of 4 = 25% and the trophy should stay hidden.
        server.data.insert("progress", new JSONObject().put("user_id", "2").put("course_id", "1").put("lecture_id", "101").put("status", "Restart"));
        EnrolledCourseDetailActivity activity = openJavaBasics();
        View root = activity.findViewById(R.id.container_toolbar);

        assertTrue(shows(root, "Java Basics"));
        assertTrue(shows(root, "Grace Hopper"));
        waitFor(() -> shows(root, "You have completed 25% of this course"));
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.completion_progress)).getProgress());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.trophy).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Five tabs, with the students tab at index 4, which studentsTabListsTheEnrolledStudents
        // selects.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Students", pager.getAdapter().getPageTitle(4).toString());
        assertTrue(shows(lectureRow(activity, "First quiz"), "Quiz"));
        assertTrue(shows(lectureRow(activity, "Welcome"), "Restart"));
    }

    @Test
    public void lectureOpensByTypeAndIsMarkedFromTheMenu() throws Exception {
        EnrolledCourseDetailActivity activity = openJavaBasics();

        LectureDetailActivity text = openLecture(activity, "Reading notes", LectureDetailActivity.class);
        View root = text.findViewById(R.id.container_toolbar);
        assertTrue(shows(root, "Java programs start in a main method."));
        assertTrue(shows(root, "Cheat sheet"));
        ListView resources = text.findViewById(R.id.resources_list);
        // Tapping the first resource should start a viewer on the file's server address.
        shadowOf(resources).performItemClick(0);
        assertEquals(server.url() + "/files/cheatsheet.pdf", shadowOf(text).getNextStartedActivity().getDataString());

        assertTrue(shadowOf(text).clickMenuItem(R.id.completed));
        waitFor(() -> "Restart".equals(status("103")));
        // Marking a lecture also updates the static list; index 3 is the fourth lecture, "Reading
        // notes".
        assertEquals("Restart", LecturesFragment.course_list.get(3).getStatus());
        assertTrue(shadowOf(text).clickMenuItem(R.id.uncompleted));
        waitFor(() -> "Resume".equals(status("103")));
        text.finish();
        // Pausing and resuming the course screen makes it reload the lectures, so the row shows
        // the status the server now holds.
        course.pause().resume();
        waitFor(() -> lectureRow(activity, "Reading notes") != null && shows(lectureRow(activity, "Reading notes"), "Resume"));

        LectureDetailActivity video = openLecture(activity, "Welcome", LectureDetailActivity.class);
        VideoView player = video.findViewById(R.id.video_view);
        assertEquals(server.url() + "/files/welcome.mp4", shadowOf(player).getVideoURIString());
        // Leaving the video by back should store "Resume" for lecture 101.
        video.onBackPressed();
        waitFor(() -> "Resume".equals(status("101")));

        LectureDetailActivity youtube = openLecture(activity, "Installing Java", LectureDetailActivity.class);
        assertTrue(shows(youtube.findViewById(R.id.fragment_youtube_player), "YouTube dQw4w9WgXcQ ▶"));
    }

    @Test
    public void downloadEnqueuesTheLecturesOwnFile() throws Exception {
        EnrolledCourseDetailActivity activity = openJavaBasics();
        View text = lectureRow(activity, "Reading notes");
        // Only the visible state changes are checked: the button stays visible and no request
        // reaches DownloadManager.
        text.findViewById(R.id.download).performClick(); // a text lecture has no file: nothing happens
        assertEquals(View.VISIBLE, text.findViewById(R.id.download).getVisibility());
        assertNull(lastDownload());
        View row = lectureRow(activity, "Welcome");

        row.findViewById(R.id.download).performClick();

        assertEquals(View.GONE, row.findViewById(R.id.download).getVisibility());
        // After a tap on a file lecture, the download button is replaced by the progress ring, and
        // the request carries the lecture's own file address.
        assertEquals(View.VISIBLE, row.findViewById(R.id.circularprogressBar).getVisibility());
        assertEquals(server.url() + "/files/welcome.mp4", shadowOf(lastDownload()).getUri().toString());
    }

    /** Picks, in each question of the quiz, the answer with this text. */
    private static void answer(QuizActivity quiz, String... answers) {
        ListView list = quiz.findViewById(R.id.listView);
        // The quiz has two questions; waiting for both rows keeps getChildAt(q) from returning
        // null.
        waitFor(() -> list.getChildCount() == 2);
        // Fewer answers than questions change only the first ones, which is how the retake changes
        // only question one.
        for (int q = 0; q < answers.length; q++) {
            RadioGroup group = list.getChildAt(q).findViewById(R.id.mRadioGroup);
            for (int a = 0; a < group.getChildCount(); a++) {
                RadioButton button = (RadioButton) group.getChildAt(a);
                if (button.getText().toString().equals(answers[q])) button.performClick();
            }
        }
    }

    @Test
    public void quizIsGradedByTheServerAndCanBeRetaken() throws Exception {
        EnrolledCourseDetailActivity activity = openJavaBasics();

        QuizActivity quiz = openLecture(activity, "First quiz", QuizActivity.class);
        View quizRoot = quiz.findViewById(R.id.container_toolbar);
        waitFor(() -> shows(quizRoot, "Which keyword makes a class?"));
        // Submitting with nothing chosen must be refused with a snackbar, without opening the
        // results.
        quiz.findViewById(R.id.submit1).performClick();
        waitFor(() -> "Please answer the questions".equals(snackbar(quizRoot)));

        // One right and one wrong answer: the server reports 1 correct and 1 incorrect, which
        // shows as 50%.
        answer(quiz, "main", "struct");
        quiz.findViewById(R.id.submit1).performClick();
        QuizResultsActivity results = next(quiz, QuizResultsActivity.class);
        View root = results.findViewById(R.id.root_layout);
        waitFor(() -> shows(root, "50%"));
        assertEquals("1", ((TextView) results.findViewById(R.id.correct)).getText().toString());
        assertEquals("1", ((TextView) results.findViewById(R.id.incorrect)).getText().toString());
        // Submitting also stores the quiz lecture, 104, as finished.
        waitFor(() -> "Restart".equals(status("104")));

        results.findViewById(R.id.retake_quiz).performClick();
        QuizActivity retake = next(results, QuizActivity.class);
        answer(retake, "main", "class");
        answer(retake, "run");
        answer(retake, "main"); // an answer changed twice is still one question answered
        retake.findViewById(R.id.submit1).performClick();
        // Each question id is sent once, with a trailing comma, even though question one was
        // answered three times.
        assertEquals("1001,1002,", shadowOf(retake).peekNextStartedActivity().getStringExtra("ques_code"));
        QuizResultsActivity second = next(retake, QuizResultsActivity.class);
        waitFor(() -> shows(second.findViewById(R.id.root_layout), "100%"));
        assertEquals("0", ((TextView) second.findViewById(R.id.incorrect)).getText().toString());
        assertEquals("0", ((TextView) second.findViewById(R.id.skipped)).getText().toString());
    }

    @Test
    public void notesAreSavedListedDownloadedAndDeleted() throws Exception {
        // Granting storage up front keeps the notes download from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnrolledCourseDetailActivity activity = openJavaBasics();
        LectureDetailActivity lecture = openLecture(activity, "Reading notes", LectureDetailActivity.class);

        assertTrue(shadowOf(lecture).clickMenuItem(R.id.notes));
        View editor = dialogView(R.id.container_toolbar);
        ((TextView) dialogView(R.id.dis_title)).setText("");
        dialogView(R.id.save_notes).performClick();
        waitFor(() -> "Nothing to show".equals(snackbar(editor)));
        ((TextView) dialogView(R.id.dis_title)).setText("main comes first");
        dialogView(R.id.save_notes).performClick();
        waitFor(() -> "Saved successfully".equals(snackbar(editor)));
        assertEquals("main comes first", server.data.where("notes", "user_id", "2").get(0).getString("notes"));

        // Opens the list of saved notes in a new dialog. From here, dialogView and list refer to
        // that dialog.
        dialogView(R.id.download_notes).performClick();
        waitFor(() -> dialogView(R.id.listview) != null);
        View list = dialogView(R.id.container_toolbar);
        waitFor(() -> shows(list, "main comes first"));
        dialogView(R.id.download).performClick();
        String file = shadowOf(lastDownload()).getUri().toString();
        // The enqueued address is served by the stub server, and its body holds the note as a
        // quoted string.
        assertTrue(fetch(file).contains("\"main comes first\""));

        ((ListView) dialogView(R.id.listview)).getChildAt(0).findViewById(R.id.download).performClick();
        waitFor(() -> "Deleted successfully".equals(snackbar(list)));
        assertTrue(server.data.where("notes", "user_id", "2").isEmpty());
        assertTrue(!fetch(file).contains("main comes first"));
    }

    @Test
    public void completingTheCourseOpensItsCertificate() throws Exception {
        // Course 3 has a single lecture, so finishing it brings completion to 100%.
        EnrolledCourseDetailActivity activity = openCourse("3", "Color Theory", "Ada Lovelace", "The colour wheel");
        String page = server.url() + "/certificate/3/2";
        // Before completion the certificate page is refused with 403, so the 200 later shows that
        // completion unlocked it.
        assertTrue(fetch(page).startsWith("403 "));

        LectureDetailActivity lecture = openLecture(activity, "The colour wheel", LectureDetailActivity.class);
        shadowOf(lecture).clickMenuItem(R.id.completed);
        waitFor(() -> "Restart".equals(status("301")));
        lecture.finish();
        course.pause().resume();
        waitFor(() -> activity.findViewById(R.id.trophy).getVisibility() == View.VISIBLE);
        assertTrue(shows(activity.findViewById(R.id.container_toolbar), "You have completed 100% of this course"));

        activity.findViewById(R.id.trophy).performClick();
        CertificateActivity certificate = next(activity, CertificateActivity.class);
        WebView web = certificate.findViewById(R.id.certificate_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String html = fetch(page);
        assertTrue(html.startsWith("200 "));
        assertTrue(html.contains("Alan Turing") && html.contains("Color Theory"));
    }

    /**
     * Whether within 10 s no thread runs code of the class's inner classes, such as a polling
     * thread. The main looper stays still, so a thread flooding it can't stall the wait.
     */
    private static boolean pollingEnds(Class<?> type) throws InterruptedException {
        // The labelled continue restarts the wait, after a 50 ms sleep, as soon as any frame of
        // any thread belongs to a class named type$…. It returns true on the first scan that finds
        // none, and false after 10 s.
        polling:
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) if (frame.getClassName().startsWith(type.getName() + "$")) continue polling;
            }
            return true;
        }
        return false;
    }

    @Test
    public void lectureDownloadPollingEndsWithTheDownloadAfterTheUserLeaves() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of ending the run. The
        // previous handler is put back in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            EnrolledCourseDetailActivity activity = openJavaBasics();
            lectureRow(activity, "Welcome").findViewById(R.id.download).performClick();
            DownloadManager.Request download = lastDownload();
            // The screen is destroyed while the download is still pending. The failed status set
            // afterwards must then end the polling thread without an exception.
            course.pause().stop().destroy();
            course = null;

            shadowOf(download).setStatus(DownloadManager.STATUS_FAILED);
            assertTrue(pollingEnds(LecturesFragment.class));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void quizNotesDownloadStartsBelowApi23AndAFailedOneEndsKeepingTheSession() throws Exception {
        // A stored note on the quiz lecture (104) gives the notes list a row to download.
        server.data.insert("notes", new JSONObject().put("user_id", "2").put("course_id", "1").put("lecture_id", "104")
                .put("section_id", "1").put("notes", "class makes a class"));
        QuizActivity quiz = openLecture(openJavaBasics(), "First quiz", QuizActivity.class);
        assertTrue(shadowOf(quiz).clickMenuItem(R.id.notes));
        dialogView(R.id.download_notes).performClick();
        waitFor(() -> dialogView(R.id.listview) != null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is restored in finally, so a failed tap cannot leave later code seeing the old
        // version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // storage is granted at install there
        try {
            dialogView(R.id.download).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager.Request notes = lastDownload();
        assertNotNull(notes);

        // another download's completion re-checks the stored one while it runs: a second poll
        shadowOf(notes).setStatus(DownloadManager.STATUS_RUNNING);
        // The broadcast is delivered only when the main looper is idled. With the status still
        // running, it starts another check of the stored download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notes).setStatus(DownloadManager.STATUS_FAILED);
        // Once the download has failed, every polling thread of the quiz screen's inner classes
        // must end. The later broadcast must then leave user "2" signed in.
        assertTrue(pollingEnds(QuizActivity.class));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", App.preference().getPreferences().getString("user_id", ""));
    }

    @Test
    public void aCourseScreenKeepsItsOwnLecturesNumberedFromOne() throws Exception {
        EnrolledCourseDetailActivity first = openJavaBasics();
        // The first course's controller is kept while course is reused for the second screen, then
        // restored so closeCourse destroys the first one.
        ActivityController<EnrolledCourseDetailActivity> firstCourse = course.pause();
        EnrolledCourseDetailActivity second = openCourse("3", "Color Theory", "Ada Lovelace", "The colour wheel");
        second.onBackPressed();
        course.pause().stop().destroy();
        course = firstCourse.resume();
        waitFor(() -> lectureRow(first, "Welcome") != null);

        LecturesFragment lectures = null;
        for (Fragment f : first.getSupportFragmentManager().getFragments()) if (f instanceof LecturesFragment) lectures = (LecturesFragment) f;
        ListView list = first.findViewById(android.R.id.list);
        ListAdapter shown = list.getAdapter();
        // The reload replaces the list's adapter, which the wait detects by identity. The second
        // row must still be numbered "1" after another course's screen has loaded its lectures.
        lectures.APICallCurriculum("1"); // as a new view of the page loads it
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chap_number)).getText().toString());
    }

    @Test
    public void studentsTabListsTheEnrolledStudents() throws Exception {
        EnrolledCourseDetailActivity activity = openJavaBasics();
        // The enrolment is added after the course screen opened, and the students tab is still
        // expected to list it.
        server.data.insert("enrolments", new JSONObject().put("user_id", "3").put("course_id", "1"));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);

        View root = activity.findViewById(R.id.pager);
        waitFor(() -> shows(root, "Ada Lovelace"));
        assertTrue(shows(root, "Alan Turing"));
    }

    @Test
    public void instructorTabShowsTheAuthor() throws Exception {
        EnrolledCourseDetailActivity activity = openJavaBasics();

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);

        View root = activity.findViewById(R.id.pager);
        waitFor(() -> shows(root, "Grace Hopper"));
        TextView about = root.findViewById(R.id.author_designation);
        assertTrue(about.getText().toString().contains("Grace writes compilers"));
    }

    @Test
    public void aCourseNotJoinedShowsTheServersRefusal() {
        EnrolledCourseDetailActivity activity;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrolledCourseDetailActivity.class);
        intent.putExtra("course_id", "2");
        intent.putExtra("course_name", "Android Apps");
        // Course 2 has no enrolment row for user "2", so the server refuses its lectures and the
        // screen must show "Please try again" with no rows.
        course = Robolectric.buildActivity(EnrolledCourseDetailActivity.class, intent).setup();
        activity = course.get();

        waitFor(() -> "Please try again".equals(snackbar(activity.findViewById(R.id.container_toolbar))));
        assertNull(lectureRow(activity, "Intents"));
    }

    @Test
    public void gradingTakesTheLastAnswerOfARepeatedQuestion() throws Exception {
        server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", "1"));
        // Question 1001 is sent twice, first with answer 2 and then with answer 1. The assertions
        // expect the last one to count, giving 2 correct and 0 incorrect.
        String answer = fetch(server.url() + "/api/quiz_results?course_id=1&user_id=2&question_id=1001,1002,1001&answer_id=2,2,1");
        JSONObject result = new JSONObject(answer.substring(4)).getJSONObject("result");
        assertEquals("2", result.getString("correct"));
        assertEquals("0", result.getString("incorrect"));
    }
}
