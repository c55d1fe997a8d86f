/*
 * Opens CourseDetailActivity for a course the user hasn't bought, built from the extras a
 * home-screen card sets, and checks the pager's four tabs, promo video playback and pausing,
 * wishlist changes confirmed by the server, sharing, free enrolment and paid checkout. Preferences
 * are cleared before each test, so a test starts as a guest and calls signedIn when it needs a
 * user. open waits for the course title in the pager before a test acts. enrolled and wishlisted
 * read the server's store while holding the server's monitor, and fetch loads stub pages over HTTP
 * for the checkout flow.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorritra.edu.activity.BuyFreeCourses;
import com.lorritra.edu.activity.BuyPaidCourses;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.fragments.AllCoursesFragment;
import com.lorritra.edu.model.Course_list;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Courses;
import stubserver.EduServer;

/** Course detail and purchase: the four tabs, the promo video, wishlist, share, free enrolment and paid checkout. */
@org.robolectric.annotation.Config(qualifiers = "h800dp")
public class CourseDetailTest extends AppTest {

    /** Each test starts as a guest: the stored preferences outlive a test (Preferences keeps one instance). */
    @Before
    public void signedOut() {
        // commit writes synchronously, so the cleared preferences are in place before the test
        // opens a screen.
        App.preference().getPreferences().edit().clear().commit();
    }

    /** The intent a course card on the home screen builds for a course the user hasn't bought. */
    private static Intent card(String courseId, String name, String price, String isWishlisted) {
        // The price extra decides free or paid on the course screen;
        // paidCourseIsNotGivenAwayAsFree passes "0" for a paid course to test the server's
        // refusal.
        return new Intent(App.instance(), CourseDetailActivity.class)
                .putExtra("course_id", courseId).putExtra("course_name", name)
                .putExtra("course_image", server.url() + "/images/course" + courseId + ".png")
                .putExtra("course_author", "Grace Hopper").putExtra("is_wishlisted", isWishlisted)
                .putExtra("share_url", server.url() + "/course/" + courseId).putExtra("price", price)
                .putExtra("pos", 0).putExtra("page_course", "latest");
    }

    private CourseDetailActivity open(Intent card, String title) {
        CourseDetailActivity activity = start(CourseDetailActivity.class, card);
        // The title showing in the pager means the course detail has loaded.
        waitFor(() -> shows(activity.findViewById(R.id.pager), title));
        return activity;
    }

    private static void tab(Activity activity, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Unlike the community tests, this click doesn't wait; callers wait for the tab's text
        // themselves.
        strip.getChildAt(index).performClick();
    }

    private static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives null when no snackbar text view is in the window.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static boolean enrolled(String user, String course) {
        // The store is read while holding the server's monitor.
        synchronized (server) {
            return server.data.enrolled(user, course);
        }
    }

    private static boolean wishlisted(String user, String course) {
        synchronized (server) {
            // Scans user's wishlist rows for the course id; any match counts.
            for (JSONObject row : server.data.where("wishlist", "user_id", user)) {
                if (row.optString("course_id").equals(course)) return true;
            }
            return false;
        }
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter reads the whole page as one token.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void seeACourseInItsFourTabs() throws Exception {
        // A 5-star review by user 3 makes the overview count "1 Ratings" and puts its text and
        // reviewer name on the reviews tab.
        server.data.insert("reviews", new JSONObject().put("course_id", "2").put("user_id", "3").put("rating", "5")
                .put("review_text", "Well paced.").put("date", "2026-09-01"));
        CourseDetailActivity activity = open(card("2", "Android Apps", "49", "0"), "Android Apps");
        View pager = activity.findViewById(R.id.pager);
        assertTrue(shows(pager, "USD 49"));
        assertTrue(shows(pager, "Grace Hopper"));
        assertTrue(shows(pager, "1 Ratings"));
        assertTrue(shows(pager, "Build Android apps with activities, fragments and lists."));

        // Tabs 1, 2 and 3 are the curriculum, reviews and instructor tabs, each checked by text
        // only it shows.
        tab(activity, 1);
        waitFor(() -> shows(pager, "SECTION 1 : Activities") && shows(pager, "Video 08:00") && shows(pager, "Intents"));
        tab(activity, 2);
        waitFor(() -> shows(pager, "Well paced.") && shows(pager, "Ada Lovelace"));
        tab(activity, 3);
        waitFor(() -> shows(pager, "Programmer and teacher\nGrace writes compilers and teaches programming."));
    }

    @Test
    public void youtubePromoPlaysAndATabChangePausesIt() {
        CourseDetailActivity activity = open(card("1", "Java Basics", "0", "0"), "Java Basics");
        View pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.play_icon).performClick();
        // After the play tap the pager shows the YouTube video id with the ▶ marker; the tab
        // change below turns it to ❚❚.
        waitFor(() -> shows(pager, "YouTube dQw4w9WgXcQ ▶"));

        tab(activity, 2);
        waitFor(() -> shows(pager, "YouTube dQw4w9WgXcQ ❚❚"));
    }

    @Test
    public void otherPromoVideoPlaysInThePlatformPlayer() {
        CourseDetailActivity activity = open(card("2", "Android Apps", "49", "0"), "Android Apps");
        VideoView video = activity.findViewById(R.id.video_view);
        activity.findViewById(R.id.play_icon).performClick();
        // The course's promo file URL is handed to the platform VideoView.
        assertEquals(server.url() + "/files/android-intro.mp4", shadowOf(video).getVideoURIString());
        // Robolectric's VideoView doesn't prepare media, so the test fires the prepared listener;
        // playing afterwards shows the app starts playback there.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        tab(activity, 1);
        // Changing tab stops the video.
        assertFalse(video.isPlaying());
    }

    @Test
    public void wishlistAddAndRemove() {
        signedIn("2");
        CourseDetailActivity activity = open(card("2", "Android Apps", "49", "0"), "Android Apps");
        activity.findViewById(R.id.add_to_wishlist).performClick();
        // The wait is on the server's wishlist table, not on the button.
        waitFor(() -> wishlisted("2", "2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.added_to_wishlist).getVisibility());

        // A card built before the change still says "0"; the course screen follows the server.
        CourseDetailActivity again = open(card("2", "Android Apps", "49", "0"), "Android Apps");
        // The second screen starts from a card saying "0" yet shows the course as wishlisted, so
        // it takes the state from the server.
        assertEquals(View.VISIBLE, again.findViewById(R.id.added_to_wishlist).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.add_to_wishlist).getVisibility());

        again.findViewById(R.id.added_to_wishlist).performClick();
        // Tapping added_to_wishlist removes the server row and brings back the add button.
        waitFor(() -> !wishlisted("2", "2"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.add_to_wishlist).getVisibility());
    }

    @Test
    public void refusedWishlistChangeIsTurnedBack() throws Exception {
        signedIn("2");
        server.data.insert("wishlist", new JSONObject().put("user_id", "2").put("course_id", "2"));
        usual("add_to_wishlist");
        // Replaces the wishlist handler with one answering status false, so every change is
        // refused.
        server.api("add_to_wishlist", request -> EduServer.Response.json(200, new JSONObject().put("status", false).put("result", "Try later")));
        AllCoursesFragment.course_array_list.clear();
        // One placeholder course in the static all-courses list shows whether a refused removal
        // drops an entry.
        AllCoursesFragment.course_array_list.add(new Course_list());
        open(card("2", "Android Apps", "49", "1"), "Android Apps");
        // The buttons are reached through static fields of CourseDetailActivity, which the latest
        // opened screen sets.
        CourseDetailActivity.added_to_wishlist.performClick();
        waitFor(() -> CourseDetailActivity.added_to_wishlist.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, CourseDetailActivity.add_to_wishlist.getVisibility());
        // The refused removal keeps the wishlisted button showing and the list's single entry in
        // place.
        assertEquals(1, AllCoursesFragment.course_array_list.size());
        AllCoursesFragment.course_array_list.clear();

        open(card("1", "Java Basics", "0", "0"), "Java Basics");
        // A refused add on a course not wishlisted turns the screen back to the add button.
        CourseDetailActivity.add_to_wishlist.performClick();
        waitFor(() -> CourseDetailActivity.add_to_wishlist.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, CourseDetailActivity.added_to_wishlist.getVisibility());
    }

    @Test
    public void courseWithoutARatingStillShowsItsOverview() throws Exception {
        EduServer.Handler detail = usual("course_detail");
        // Wraps the usual course detail handler and blanks the first result's rating, leaving the
        // rest of the response as it was.
        server.api("course_detail", request -> {
            JSONObject body = new JSONObject(new String(detail.handle(request).body, StandardCharsets.UTF_8));
            body.getJSONArray("result").getJSONObject(0).put("rating", "");
            return EduServer.Response.json(200, body);
        });
        CourseDetailActivity activity = open(card("1", "Java Basics", "0", "0"), "Java Basics");
        // An empty rating still lets the overview load and show "0 Ratings".
        waitFor(() -> shows(activity.findViewById(R.id.pager), "0 Ratings"));
    }

    @Test
    public void guestHasNoWishlistAndIsAskedToSignInToBuy() {
        CourseDetailActivity activity = open(card("1", "Java Basics", "0", "0"), "Java Basics");
        // A guest sees neither wishlist button.
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_wishlist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.added_to_wishlist).getVisibility());

        activity.findViewById(R.id.buy).performClick();
        waitFor(() -> "Please sign in to continue".equals(snackbar(activity)));
        // Buying as a guest shows the sign-in snackbar and starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheCourseLinkThroughTheChooser() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        // Registers one chat app for a text/plain ACTION_SEND, so the chooser's inner intent can
        // name its package.
        shadowOf(App.instance().getPackageManager()).addResolveInfoForIntent(send, chat);
        CourseDetailActivity activity = open(card("1", "Java Basics", "0", "0"), "Java Basics");

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/course/1", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat", shared.getPackage());
    }

    @Test
    public void enrolInAFreeCourse() {
        signedIn("2");
        CourseDetailActivity activity = open(card("1", "Java Basics", "0", "0"), "Java Basics");
        activity.findViewById(R.id.buy).performClick();
        // A free course enrols on the buy tap, and the detail screen finishes once it succeeds.
        waitFor(activity::isFinishing);
        assertTrue(enrolled("2", "1"));

        BuyFreeCourses done = next(activity, BuyFreeCourses.class);
        assertTrue(shows(done.getWindow().getDecorView(), "Congratulations!"));
        // go_to opens the enrolled course screen for the same course id.
        done.findViewById(R.id.go_to).performClick();
        Intent course = shadowOf(done).getNextStartedActivity();
        assertEquals(EnrolledCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("course_id"));
    }

    @Test
    public void buyAPaidCourseThroughTheCheckout() throws Exception {
        signedIn("2");
        CourseDetailActivity activity = open(card("2", "Android Apps", "49", "0"), "Android Apps");
        activity.findViewById(R.id.buy).performClick();
        BuyPaidCourses checkout = next(activity, BuyPaidCourses.class);
        WebView web = checkout.findViewById(R.id.checkout_webview);
        // The checkout WebView loads the server's checkout page for course 2 and user 2.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "/checkout/course/2/2", page);
        // Progress from the page's chrome client is passed to the progress bar, here 40.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) checkout.findViewById(R.id.progressBar)).getProgress());

        // Before payment the page shows the course and price as pending, and visiting the success
        // path doesn't enrol.
        String unpaid = fetch(page);
        assertTrue(unpaid.contains("Android Apps") && unpaid.contains("USD 49") && unpaid.contains("Payment pending"));
        assertFalse(fetch(page + "/successmob/paymentsucess").contains("enrolled"));
        assertFalse(enrolled("2", "2"));

        Courses.markPaid(server, "2", "2");
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(fetch(page));
        assertTrue(next.find());
        String success = next.group(1);
        WebViewClient browser = shadowOf(web).getWebViewClient();
        // The client loads the success URL in the same WebView instead of leaving it to another
        // app.
        browser.shouldOverrideUrlLoading(web, success);
        assertEquals(success, shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(success).contains("You are enrolled in Android Apps."));
        // Finishing the success page is what enrols the user, finishes checkout and opens the
        // enrolled course screen.
        browser.onPageFinished(web, success);

        assertTrue(enrolled("2", "2"));
        assertTrue(checkout.isFinishing());
        Intent course = shadowOf(checkout).getNextStartedActivity();
        assertEquals(EnrolledCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2", course.getStringExtra("course_id"));
    }

    @Test
    public void paidCourseIsNotGivenAwayAsFree() {
        signedIn("2");
        // A stale card that calls the paid course free: the server refuses the free enrolment.
        CourseDetailActivity activity = open(card("2", "Android Apps", "0", "0"), "Android Apps");
        activity.findViewById(R.id.buy).performClick();
        // The refusal shows "Please try again" and keeps the user on the course screen with no new
        // screen started.
        waitFor(() -> "Please try again".equals(snackbar(activity)));
        assertFalse(enrolled("2", "2"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
