/*
 * Drives the enrolled course screen under Robolectric against the stub server and checks its
 * community features: discussions (listing, refresh, posting, search, editing, deleting,
 * owner-only controls), replies in a discussion's detail dialog, announcements for the course
 * owner versus a student, the rating and review dialog, the abuse report and the share chooser.
 * Each test signs a user in and opens EnrolledCourseDetailActivity through openCourse, reaches a
 * fragment's view through tab, then acts on dialogs taken from latestDialog and rows built by row.
 * Results are checked both on screen and in the server's stored tables. The static lecture list is
 * emptied before every test.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.activity.QuizActivity;
import com.lorritra.edu.fragments.AnnouncementsFragment;
import com.lorritra.edu.fragments.DiscussionsFragment;
import com.lorritra.edu.fragments.LecturesFragment;
import com.lorritra.edu.model.Discussion_list;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** An enrolled course's discussions, replies, announcements, rating and review, report and share. */
@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class CommunityTest extends AppTest {

    /**
     * LecturesFragment.course_list is reached through the class, so it outlives an activity;
     * clearing it before each test keeps one test's lecture rows out of the next.
     */
    @Before
    public void clearSharedLists() {
        LecturesFragment.course_list.clear();
    }

    // ---- discussions

    @Test
    public void readsDiscussionsAndPullsNewOnes() throws Exception {
        // User 2 opens course 3 as a student; the assertions below expect the stored discussion
        // there to show one reply and the line naming its poster and lecture.
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        // Index 1 of the tab strip is the discussions tab; tab gives back the fragment's root view
        // only once the fragment has one.
        View page = tab(activity, DiscussionsFragment.class, 1);
        waitFor(() -> shows(page, "Warm or cool first?"));
        assertTrue(shows(page, "1 Replies"));
        assertTrue(shows(page, "alovelace posted in Lecture 1"));

        // The row goes straight into the server's store, so it can reach the list only through a
        // new fetch, which the refresh listener below must start.
        server.data.insert("discussions", new JSONObject().put("course_id", "3").put("lecture_id", "301").put("user_id", "3")
                .put("title", "Tints and shades").put("content", "Post your swatches here.").put("date", "2026-06-05"));
        // The listener is called directly instead of swiping; see pullToRefresh for how it is
        // reached.
        pullToRefresh(page);
        waitFor(() -> listed(page, "Tints and shades"));
    }

    @Test
    public void postsADiscussionAboutTheChosenLecture() throws Exception {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, DiscussionsFragment.class, 1);
        waitFor(() -> shows(page, "Warm or cool first?"));

        page.findViewById(R.id.addDiscussion).performClick();
        Dialog dialog = latestDialog();
        Spinner lectures = dialog.findViewById(R.id.lectures);
        // Spinner entry 1 is the first real lecture, shown as "Lecture 1:The colour wheel"; entry
        // 0 is no lecture, as postingNeedsALecture checks.
        assertEquals("Lecture 1:The colour wheel", text(lectures.getAdapter().getView(1, null, lectures), R.id.lecture_name));
        ((EditText) dialog.findViewById(R.id.dis_title)).setText("Mixing a muted teal");
        ((EditText) dialog.findViewById(R.id.dis_content)).setText("How much orange goes in?");
        // select fires the app's item listener by hand, so the dialog records entry 1, which the
        // stored row below shows as lecture 301.
        select(lectures, 1);
        dialog.findViewById(R.id.post_btn).performClick();

        // Both the new list row and the "Discussion added" text on the activity window must appear
        // before the stored row is read.
        waitFor(() -> listed(page, "Mixing a muted teal") && shows(decor(activity), "Discussion added"));
        // The stored row proves the dialog sent the chosen lecture's id and the signed-in user 2,
        // not only the typed text.
        JSONObject stored = server.data.find("discussions", "title", "Mixing a muted teal");
        assertEquals("301", stored.getString("lecture_id"));
        assertEquals("2", stored.getString("user_id"));
        assertEquals("How much orange goes in?", stored.getString("content"));
    }

    @Test
    public void postingNeedsALecture() {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, DiscussionsFragment.class, 1);
        waitFor(() -> shows(page, "Warm or cool first?"));

        page.findViewById(R.id.addDiscussion).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.dis_title)).setText("No lecture");
        ((EditText) dialog.findViewById(R.id.dis_content)).setText("Which one?");
        // Position 0 leaves no lecture chosen, so posting must be refused even though title and
        // content are filled.
        select(dialog.findViewById(R.id.lectures), 0);
        dialog.findViewById(R.id.post_btn).performClick();

        // The refusal text is looked for in the dialog's own window, not the activity's.
        waitFor(() -> shows(dialog.getWindow().getDecorView(), "Please enter all fields"));
        // The table still holds one row, the discussion already on the server, so nothing was
        // sent.
        assertEquals(1, server.data.table("discussions").size());
    }

    @Test
    public void searchesEditsAndDeletesOwnDiscussion() throws Exception {
        // Seeds a discussion owned by user 2 with a reply also by user 2, so both the discussion
        // and the reply carry owner controls in the search dialog.
        JSONObject pairs = server.data.insert("discussions", new JSONObject().put("course_id", "3").put("lecture_id", "301").put("user_id", "2")
                .put("title", "Complementary pairs").put("content", "Red and green?").put("date", "2026-06-04"));
        // insert gives back the stored row, and its id links the reply to that discussion.
        server.data.insert("replies", new JSONObject().put("discussion_id", pairs.getString("id")).put("user_id", "2").put("text", "Yes, opposite.").put("date", "2026-06-05"));
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, DiscussionsFragment.class, 1);
        waitFor(() -> listed(page, "Complementary pairs"));

        page.findViewById(R.id.searchDiscussion).performClick();
        Dialog search = latestDialog();
        ((SearchView) search.findViewById(R.id.search_txt)).setQuery("pairs", true);
        ListView results = search.findViewById(R.id.dis_listview);
        // The check names the search adapter class, so a count of 1 from any other adapter doesn't
        // end the wait; only the seeded discussion matches "pairs".
        waitFor(() -> results.getAdapter() instanceof DiscussionsFragment.SearchDiscussionAdapter && results.getAdapter().getCount() == 1);
        View hit = row(results, 0);
        assertEquals("Complementary pairs", text(hit, R.id.discussion_title));

        hit.findViewById(R.id.reply).performClick(); // a reply deleted from a hit lowers that hit's count
        Dialog detail = latestDialog();
        ListView replies = detail.findViewById(R.id.replies_list);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        row(replies, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> server.data.find("replies", "user_id", "2") == null);
        // Only the search result's reply count drops to 0; entry 0 of the fragment's static
        // discussion_list still reads 1.
        assertEquals("0", ((Discussion_list) results.getAdapter().getItem(0)).getReply_count());
        assertEquals("1", DiscussionsFragment.discussion_list.get(0).getReply_count());
        detail.findViewById(R.id.back_btn).performClick();

        hit.findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.discussion_title)).setText("Complementary colour pairs");
        edit.findViewById(R.id.post_discussion).performClick();
        // The title is read back by owner, since user 2 owns only this one discussion.
        waitFor(() -> "Complementary colour pairs".equals(server.data.find("discussions", "user_id", "2").optString("title")));

        // row builds a fresh view from the adapter, so this delete acts on the edited hit; the
        // wait needs the store row gone and the results list emptied.
        row(results, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> server.data.find("discussions", "user_id", "2") == null && results.getChildCount() == 0);
        search.findViewById(R.id.back_btn).performClick();
        // After the search dialog closes, the tab must drop the deleted discussion and still list
        // the one that was already there.
        waitFor(() -> !listed(page, "Complementary colour pairs") && listed(page, "Warm or cool first?"));
    }

    @Test
    public void othersDiscussionsCannotBeChanged() {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, DiscussionsFragment.class, 1);
        waitFor(() -> shows(page, "Warm or cool first?"));
        ListView list = page.findViewById(android.R.id.list);
        // Another user's discussion keeps its edit control INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.edit).getVisibility());

        // Calls the fragment's edit request directly, past the hidden button; the server must
        // refuse it, so discussion 1 keeps its seeded title.
        fragment(activity, DiscussionsFragment.class).APICallEditDiscussion("3", "Mine now", "Taken over", "1");
        waitFor(() -> shows(decor(activity), "Please try again"));
        assertEquals("Warm or cool first?", server.data.find("discussions", "id", "1").optString("title"));
    }

    // ---- replies

    @Test
    public void readsAddsEditsAndDeletesOwnReplies() throws Exception {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, DiscussionsFragment.class, 1);
        // The list row of the existing discussion shows "1 Replies" before its reply button is
        // tapped.
        waitFor(() -> shows(page, "1 Replies"));
        ListView list = page.findViewById(android.R.id.list);
        row(list, 0).findViewById(R.id.reply).performClick();
        Dialog detail = latestDialog();
        ListView replies = detail.findViewById(R.id.replies_list);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        View first = row(replies, 0);
        assertEquals("I start with the warm side myself.", text(first, R.id.reply));
        // The seeded reply belongs to another user, so its edit control stays invisible.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.edit).getVisibility());

        EditText field = detail.findViewById(R.id.reply_edit_txt);
        // Sending with an empty field must only show the empty-reply message in the dialog, with
        // nothing stored.
        detail.findViewById(R.id.reply_btn).performClick();
        waitFor(() -> shows(detail.getWindow().getDecorView(), "Your reply is empty: please write something to send"));
        field.setText("Cool side for me.");
        detail.findViewById(R.id.reply_btn).performClick();
        waitFor(() -> replies.getAdapter().getCount() == 2);
        // Exactly one reply by user 2 exists after sending, so finding by user id gives this new
        // reply.
        JSONObject mine = server.data.find("replies", "user_id", "2");
        assertEquals("Cool side for me.", mine.getString("text"));

        // Row 1 is user 2's own reply after the seeded one; its edit tap loads the text into the
        // same reply field, and the separate edit button sends the change.
        row(replies, 1).findViewById(R.id.edit).performClick();
        assertEquals("Cool side for me.", field.getText().toString());
        field.setText("Cool side, then warm.");
        detail.findViewById(R.id.edit_reply_btn).performClick();
        waitFor(() -> "Cool side, then warm.".equals(mine.optString("text")));

        // After the delete only the seeded reply is left, so the adapter count goes back to 1.
        row(replies, 1).findViewById(R.id.delete).performClick();
        waitFor(() -> server.data.find("replies", "user_id", "2") == null);
        assertEquals(1, replies.getAdapter().getCount());
    }


    @Test
    public void quizMenuPostsADiscussionAboutItsLecture() throws Exception {
        // Enrols user 2 in course 1 first, since the course is opened on the enrolled screen.
        server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", "1"));
        EnrolledCourseDetailActivity activity = openCourse("2", "1");
        View lectures = tab(activity, LecturesFragment.class, 0);
        // lectureRow needs a title ending in " First quiz"; it gives null until the lectures list
        // has such a row.
        waitFor(() -> lectureRow(lectures, "First quiz") != null);
        lectureRow(lectures, "First quiz").findViewById(R.id.item_layout).performClick();
        QuizActivity quiz = next(activity, QuizActivity.class);

        // clickMenuItem is true only when the quiz's menu has the comments item and the click was
        // handled.
        assertTrue(shadowOf(quiz).clickMenuItem(R.id.comments));
        Dialog dialog = latestDialog();
        // From a quiz the lecture chooser is GONE; the stored row still carries lecture 104 and
        // course 1, so the quiz supplies both.
        assertEquals(View.GONE, dialog.findViewById(R.id.spinner_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.dis_title)).setText("Question two is tricky");
        ((EditText) dialog.findViewById(R.id.dis_content)).setText("Why is the answer B?");
        dialog.findViewById(R.id.post_btn).performClick();

        waitFor(() -> shows(decor(quiz), "Added successfully"));
        JSONObject stored = server.data.find("discussions", "title", "Question two is tricky");
        assertEquals("104", stored.getString("lecture_id"));
        assertEquals("1", stored.getString("course_id"));
    }

    // ---- announcements

    @Test
    public void ownerAddsEditsAndDeletesAnnouncements() throws Exception {
        // User 3 opens course 3 as its owner, so the announcement add and edit controls are
        // present.
        EnrolledCourseDetailActivity activity = openCourse("3", "3");
        // Index 2 of the tab strip is the announcements tab.
        View page = tab(activity, AnnouncementsFragment.class, 2);
        waitFor(() -> shows(page, "Welcome to Color Theory!"));
        assertTrue(shows(page, "alovelace posted an announcement"));

        page.findViewById(R.id.add_announcement).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.dis_title)).setText("Quiz on Friday");
        // The announcement text typed into dis_title is stored under description, with the course
        // id 3.
        add.findViewById(R.id.post_btn).performClick();
        waitFor(() -> listed(page, "Quiz on Friday") && shows(decor(activity), "Announcement added"));
        assertEquals("3", server.data.find("announcements", "description", "Quiz on Friday").getString("course_id"));

        ListView list = page.findViewById(R.id.section_listview);
        // Row 0 is the existing announcement, id 1, which the edit and delete below act on.
        row(list, 0).findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.dis_title)).setText("Welcome, everyone!");
        edit.findViewById(R.id.post_btn).performClick();
        waitFor(() -> "Welcome, everyone!".equals(server.data.find("announcements", "id", "1").optString("description")));

        row(list, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> server.data.find("announcements", "id", "1") == null && shows(decor(activity), "Deleted"));
        // After id 1 is deleted the list keeps one row, the announcement added earlier in this
        // test.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void ownerPostsTheFirstAnnouncement() {
        // Course 4 has no announcements, so the page shows its empty message, and the owner must
        // still get a visible add button.
        EnrolledCourseDetailActivity activity = openCourse("3", "4");
        View page = tab(activity, AnnouncementsFragment.class, 2);
        waitFor(() -> shows(page, "No announcements yet"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_announcement).getVisibility());
        page.findViewById(R.id.add_announcement).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.dis_title)).setText("Term starts Monday");
        add.findViewById(R.id.post_btn).performClick();
        waitFor(() -> listed(page, "Term starts Monday"));
    }

    @Test
    public void studentCannotPostOrChangeAnnouncements() {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        View page = tab(activity, AnnouncementsFragment.class, 2);
        waitFor(() -> shows(page, "Welcome to Color Theory!"));
        // A student gets no add button at all (GONE), while a row's edit control keeps its space
        // (INVISIBLE).
        assertEquals(View.GONE, page.findViewById(R.id.add_announcement).getVisibility());
        assertEquals(View.INVISIBLE, row(page.findViewById(R.id.section_listview), 0).findViewById(R.id.edit).getVisibility());

        // Sending the add request directly must be refused by the server; the table keeps its
        // single row.
        fragment(activity, AnnouncementsFragment.class).APICallAddAnnouncement("3", "Free answers here");
        waitFor(() -> shows(decor(activity), "Please try again"));
        assertEquals(1, server.data.table("announcements").size());
    }

    // ---- rate, report, share

    @Test
    public void updatesThenDeletesOwnReview() throws Exception {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        // User 2 already has a 4-star review on course 3, so the dialog opens in update mode with
        // the review's text and rating filled in.
        Dialog rating = openRating(activity);
        waitFor(() -> rating.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rating.findViewById(R.id.add_review).getVisibility());
        EditText review = rating.findViewById(R.id.review_content);
        assertEquals("Clear and short.", review.getText().toString());
        assertEquals(4f, ((SimpleRatingBar) rating.findViewById(R.id.give_rating)).getRating(), 0f);

        // Two stars gives the "Poor" label under the bar.
        tapStar(rating.findViewById(R.id.give_rating), 2);
        assertEquals("Poor", text(rating.getWindow().getDecorView(), R.id.rating_desc));
        review.setText("Too short for me.");
        rating.findViewById(R.id.update_review).performClick();
        waitFor(() -> shows(decor(activity), "Added successfully"));
        JSONObject stored = server.data.find("reviews", "user_id", "2");
        assertEquals("2", stored.getString("rating"));
        assertEquals("Too short for me.", stored.getString("review_text"));
        // The course detail now reports 2.0, so the course rating follows the changed review.
        assertTrue(fetch("/api/course_detail?course_id=3").contains("\"rating\":\"2.0\""));

        // Reopening reads the review again from the server before the delete button is shown.
        Dialog again = openRating(activity);
        waitFor(() -> again.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.del_review).performClick();
        waitFor(() -> shows(decor(activity), "Deleted successfully"));
        assertNull(server.data.find("reviews", "user_id", "2"));
        // With user 2's review gone, the course detail reports zero reviews.
        assertTrue(fetch("/api/course_detail?course_id=3").contains("\"all_reviews\":\"0\""));
    }

    @Test
    public void addsAReviewOnlyWithStars() throws Exception {
        // Removes user 2's review so the dialog opens in add mode.
        server.data.delete("reviews", "user_id", "2");
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        Dialog rating = openRating(activity);
        waitFor(() -> rating.findViewById(R.id.add_review).getVisibility() == View.VISIBLE);
        ((EditText) rating.findViewById(R.id.review_content)).setText("Lovely examples.");

        // Adding with text but no stars only raises the "Rate this course" toast; nothing is
        // stored.
        rating.findViewById(R.id.add_review).performClick();
        assertEquals("Rate this course", ShadowToast.getTextOfLatestToast());
        assertNull(server.data.find("reviews", "user_id", "2"));

        // Five stars on the bar is stored as rating "5" together with the typed text.
        tapStar(rating.findViewById(R.id.give_rating), 5);
        rating.findViewById(R.id.add_review).performClick();
        waitFor(() -> server.data.find("reviews", "user_id", "2") != null && shows(decor(activity), "Added successfully"));
        assertEquals("5", server.data.find("reviews", "user_id", "2").getString("rating"));
        assertEquals("Lovely examples.", server.data.find("reviews", "user_id", "2").getString("review_text"));
    }

    @Test
    public void reportsAbuseOnceTypeAndDetailsAreGiven() throws Exception {
        EnrolledCourseDetailActivity activity = openCourse("2", "3");
        activity.findViewById(R.id.more).performClick();
        // The overflow popup's report item opens the report dialog, which then becomes the latest
        // dialog.
        latestDialog().findViewById(R.id.report).performClick();
        Dialog report = latestDialog();
        View root = report.getWindow().getDecorView();

        // The checks go in order: an empty form first fails on issue type, then a chosen type
        // without details fails on the fields.
        report.findViewById(R.id.submit).performClick();
        waitFor(() -> shows(root, "Please select an issue type"));
        ((Spinner) report.findViewById(R.id.spinnerIssueType)).setSelection(2);
        report.findViewById(R.id.submit).performClick();
        waitFor(() -> shows(root, "Please enter all fields"));
        assertTrue(server.data.table("abuse_reports").isEmpty());

        ((EditText) report.findViewById(R.id.abuse_content)).setText("The lecture copies another course.");
        report.findViewById(R.id.submit).performClick();
        waitFor(() -> !server.data.table("abuse_reports").isEmpty() && shows(root, "Added successfully"));
        JSONObject stored = server.data.table("abuse_reports").get(0);
        assertEquals("Spam", stored.getString("issue_type"));
        assertEquals("The lecture copies another course.", stored.getString("details"));
        assertEquals("2", stored.getString("user_id"));
        // A successful report closes the dialog.
        waitFor(() -> !report.isShowing());
    }

    @Test
    public void sharesTheCourseLink() {
        // Registers one app that answers a text/plain ACTION_SEND, so sharing has a resolvable
        // target; the intent inside the chooser carries that app's package.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(App.instance().getPackageManager()).addResolveInfoForIntent(send, mail);
        EnrolledCourseDetailActivity activity = openCourse("2", "3");

        activity.findViewById(R.id.more).performClick();
        Dialog popup = latestDialog();
        popup.findViewById(R.id.share).performClick();
        // The popup must close before the chooser is started.
        assertTrue(!popup.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        // The shared text is the share_url extra that openCourse puts on the intent.
        assertEquals(server.url() + "/course/3", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers

    private static Dialog openRating(EnrolledCourseDetailActivity activity) {
        // The popup must close before the rating dialog replaces it as the latest dialog.
        activity.findViewById(R.id.more).performClick();
        Dialog popup = latestDialog();
        popup.findViewById(R.id.rate).performClick();
        assertTrue(!popup.isShowing());
        return latestDialog();
    }

    /** Touches the rating bar on the given star. */
    private static void tapStar(SimpleRatingBar bar, int star) {
        // The bar needs a laid-out width before a touch point can be worked out.
        waitFor(() -> bar.getWidth() > 0);
        // The bar is split into five equal slots and the touch goes to the middle of the chosen
        // one: for star 2 on a 500-pixel bar, x = 500 × 1.5 / 5 = 150.
        float x = bar.getWidth() * (star - 0.5f) / 5, y = bar.getHeight() / 2f;
        // A down at time 0 and an up at time 10 at the same point form one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The lecture row whose title ends with the name, among the lectures list's rows. */
    private static View lectureRow(View lectures, String name) {
        ListView list = lectures.findViewById(android.R.id.list);
        // The guards return null while the list or its adapter doesn't exist yet, so a caller's
        // wait can keep trying.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.chap_title);
            // The leading space makes "First quiz" match a title ending in " First quiz" but not
            // one ending in "MyFirst quiz".
            if (title != null && title.getText().toString().endsWith(" " + name)) return row;
        }
        return null;
    }

    private static String fetch(String path) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.url() + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Opens the enrolled course screen with the extras My Courses puts on its intent. */
    private EnrolledCourseDetailActivity openCourse(String userId, String courseId) {
        signedIn(userId);
        // The course row from the server's store supplies the title and image path; the author is
        // always "alovelace".
        JSONObject course = server.data.course(courseId);
        Intent intent = new Intent(App.instance(), EnrolledCourseDetailActivity.class);
        intent.putExtra("course_name", course.optString("title"));
        intent.putExtra("course_author", "alovelace");
        intent.putExtra("course_image", server.url() + course.optString("image"));
        intent.putExtra("course_id", courseId);
        intent.putExtra("is_wishlisted", "0");
        intent.putExtra("share_url", server.url() + "/course/" + courseId);
        // progress_percentage is put as a float extra, 0 for every course opened here.
        intent.putExtra("progress_percentage", 0f);
        return start(EnrolledCourseDetailActivity.class, intent);
    }

    /** Taps the tab at the index and gives back the fragment's view. */
    private static View tab(EnrolledCourseDetailActivity activity, Class<? extends Fragment> type, int index) {
        // The first child of the tab layout is taken as the strip holding one view per tab, so
        // index picks the tab to click.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
        // Both the fragment and its view must exist; the pager can attach a fragment before its
        // view is made.
        waitFor(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type).getView();
    }

    /**
     * Gives the first attached fragment of the type, or null, which the wait in tab relies on.
     */
    private static <T extends Fragment> T fragment(EnrolledCourseDetailActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static View decor(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Dialog latestDialog() {
        // The dialog is read once before the wait, so the wait is on that object only, not on any
        // dialog created later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        return dialog;
    }

    /** A list row as the list's adapter makes it, with its listeners. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view on every call, showing current
        // data and its listeners, though not the child shown on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether a row of the page's list shows the text. */
    private static boolean listed(View page, String text) {
        // The discussions page holds android.R.id.list and the announcements page
        // section_listview, so the second id is tried when the first is missing.
        ListView list = page.findViewById(android.R.id.list);
        if (list == null) list = page.findViewById(R.id.section_listview);
        // No adapter yet means nothing is listed, so false rather than a failure.
        if (list.getAdapter() == null) return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (shows(row(list, i), text)) return true;
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a spinner entry as a tap in its drop-down does. */
    private static void select(Spinner spinner, int position) {
        // The app sets the listener after building the dialog, so the wait comes before any
        // selection.
        waitFor(() -> spinner.getOnItemSelectedListener() != null);
        spinner.setSelection(position);
        // The app's listener is called with the position as both position and row id, so the
        // choice reaches the app without a drop-down tap.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }

    /** Calls the refresh listener the app set, as a finished pull does (the pull's own animation doesn't end here). */
    private static void pullToRefresh(View page) throws Exception {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field with no getter, so
        // it is read by reflection.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
