/*
 * Robolectric tests that drive the business-package screens against the stub server. They cover
 * drawer routing, the package list and checkout, the paged and searchable member list, adding,
 * editing and removing members, the member detail with assigned courses, course assignment, and a
 * lapsed package. Each test seeds `server.data`, signs in as user "1" and usually marks that
 * user's business paid, then opens a screen and waits for its asynchronous load. Later steps read
 * the static `User_List_Activity.user_list` and `users_recycler_list`, which the list screen
 * shares with the screens it launches. Assertions then check both the views and the stub's rows.
 */
package com.lorritra.edu;

import static com.lorritra.edu.MembershipTest.dispatchers;
import static com.lorritra.edu.MembershipTest.fetch;
import static com.lorritra.edu.MembershipTest.guest;
import static com.lorritra.edu.MembershipTest.layout;
import static com.lorritra.edu.MembershipTest.leadsTo;
import static com.lorritra.edu.MembershipTest.nextIntent;
import static com.lorritra.edu.MembershipTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.business_package.AddUsersActivity;
import com.lorritra.edu.business_package.BusinessPackage;
import com.lorritra.edu.business_package.BuyBusinessPackage;
import com.lorritra.edu.business_package.User_Detail_Activity;
import com.lorritra.edu.business_package.User_List_Activity;
import com.lorritra.edu.model.User_List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Business;
import stubserver.Data;

import java.util.Set;

public class BusinessTest extends AppTest {

    // --- helpers

    /** A user in the owner's business, put there by the test. */
    private static String member(String owner, String username) throws Exception {
        // Creates a user row and then a `business_users` link to the owner. The link needs the id
        // that the first insert returns. The first name is "F" plus the username, so the form
        // later shows that prefix. The password is always the hash of "x", which the edit test
        // compares against.
        Data data = server.data;
        String id = data.insert("users", new JSONObject().put("first_name", "F" + username).put("last_name", "L" + username)
                .put("username", username).put("email", username + "@example.com").put("password", Data.hash("x"))
                .put("user_image", "").put("active_status", "1")).getString("id");
        // This link row is what puts the user into the owner's business. The list, detail and
        // removal tests all find the user through it.
        data.insert("business_users", new JSONObject().put("business_id", owner).put("user_id", id).put("status", "1").put("added_at", "2026-09-01"));
        return id;
    }

    private Intent drawerBusiness() {
        // Starting the home screen can itself start activities. The empty loop drains them, so
        // that `nextIntent` returns the intent produced by the drawer click alone.
        HomeActivity home = start(HomeActivity.class, new Intent());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.business_package_layout).performClick();
        return nextIntent(home);
    }

    private BusinessPackage packages() {
        // The wait expects exactly two package rows. The layout call binds view holders, so that
        // `row` can reach them.
        BusinessPackage activity = start(BusinessPackage.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.business_recycler_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        return activity;
    }

    private User_List_Activity users(int rows) {
        // The wait compares the static list to the expected count. With 0 it returns at once for
        // an empty business, and with 10 it waits for the first page only.
        User_List_Activity activity = start(User_List_Activity.class, new Intent());
        waitFor(() -> User_List_Activity.user_list.size() == rows);
        layout(User_List_Activity.users_recycler_list);
        return activity;
    }

    /** A paid business of twelve members, its list scrolled until the second page has come. */
    private User_List_Activity twelveUsersScrolledThrough() throws Exception {
        // The list is expected to hold ten rows after the first load. Twelve members therefore
        // span a first page of ten and a second of two. Scrolling by 100 pixels triggers the
        // second page, and the wait holds until all twelve are present.
        signedIn("1");
        Business.markPaid(server, "1", "2");
        for (int i = 1; i <= 12; i++) member("1", "learner" + i);
        User_List_Activity activity = users(10);
        User_List_Activity.users_recycler_list.scrollBy(0, 100);
        waitFor(() -> User_List_Activity.user_list.size() == 12);
        return activity;
    }

    private View row(RecyclerView list, int position) {
        // `findViewHolderForAdapterPosition` yields null for a row that isn't bound, so callers
        // lay the list out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private User_Detail_Activity detailOf(User_List_Activity list, int position) {
        // A non-empty email view is the sign that the detail's own load has come back. Tests that
        // read the detail depend on it being filled.
        row(User_List_Activity.users_recycler_list, position).performClick();
        User_Detail_Activity detail = next(list, User_Detail_Activity.class);
        waitFor(() -> !((android.widget.TextView) detail.findViewById(R.id.user_email)).getText().toString().isEmpty());
        return detail;
    }

    /**
     * Sets the form fields in one fixed order. An empty argument leaves a field blank, which is
     * how the validation test triggers its message.
     */
    private void type(AddUsersActivity form, String first, String last, String username, String email, String password) {
        ((EditText) form.findViewById(R.id.first_name_edt)).setText(first);
        ((EditText) form.findViewById(R.id.last_name_edt)).setText(last);
        ((EditText) form.findViewById(R.id.user_name_edt)).setText(username);
        ((EditText) form.findViewById(R.id.email_edt)).setText(email);
        ((EditText) form.findViewById(R.id.password_edt)).setText(password);
    }

    // --- jobs

    @Test
    public void drawerOpensPackagesForGuestsAndNonOwnersAndUsersForOwners() throws Exception {
        // This is the routing traced in three steps. A guest goes to packages. User "1" signed in
        // but unpaid still goes to packages. After `markPaid` the same click leads to the user
        // list.
        guest();
        assertEquals(BusinessPackage.class.getName(), drawerBusiness().getComponent().getClassName());
        signedIn("1");
        assertEquals(BusinessPackage.class.getName(), drawerBusiness().getComponent().getClassName());
        Business.markPaid(server, "1", "1");
        assertEquals(User_List_Activity.class.getName(), drawerBusiness().getComponent().getClassName());
    }

    @Test
    public void packagesAreListedAndAGuestIsAskedToSignIn() {
        guest();
        BusinessPackage activity = packages();
        RecyclerView list = activity.findViewById(R.id.business_recycler_list);
        assertTrue(shows(list, "Team"));
        assertTrue(shows(list, "USD399"));
        assertTrue(shows(list, "25 users"));
        // Without a sign-in, the pay button only shows the login snackbar. The null next intent
        // shows that no checkout screen opened.
        row(list, 0).findViewById(R.id.payment_btn).performClick();
        assertEquals(activity.getString(R.string.msg_pls_login), snackbar(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buyingAPackageShowsCheckoutThenTheUserListOncePaid() throws Exception {
        signedIn("1");
        BusinessPackage packages = packages();
        row(packages.findViewById(R.id.business_recycler_list), 0).findViewById(R.id.payment_btn).performClick();
        BuyBusinessPackage buy = next(packages, BuyBusinessPackage.class);
        WebView web = buy.findViewById(R.id.checkout_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The checkout URL is the subscribe constant followed by "1/1", and the stub serves that
        // page.
        assertEquals(Constants.SUBSCRIBE_BUSI_PACK + "1/1", url);
        String page = fetch(url);
        // Before payment the page reports pending and leads nowhere, so `leadsTo` is null.
        assertTrue(page.contains("Team") && page.contains("Payment pending"));
        assertNull(leadsTo(page));

        Business.markPaid(server, "1", "1");
        // After `markPaid`, the same page leads onward. That target is handed by hand to the
        // WebView's client, and the client is expected to open the user list.
        shadowOf(web).getWebViewClient().onPageFinished(web, leadsTo(fetch(url)));
        assertEquals(User_List_Activity.class.getName(), nextIntent(buy).getComponent().getClassName());
    }

    @Test
    public void usersArePagedSearchedAndOpened() throws Exception {
        User_List_Activity activity = twelveUsersScrolledThrough();

        // The search view only exists once the menu item is selected. Submitting the query reloads
        // the list down to the single match.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        ((SearchView) activity.findViewById(R.id.search_txt)).setQuery("learner12", true);
        waitFor(() -> User_List_Activity.user_list.size() == 1);
        layout(User_List_Activity.users_recycler_list);
        assertTrue(shows(User_List_Activity.users_recycler_list, "Learner12"));
        assertTrue(shows(User_List_Activity.users_recycler_list, "learner12@example.com"));

        User_Detail_Activity detail = detailOf(activity, 0);
        // The detail screen receives the member's id under "business_userid". This matches the
        // stub's id for the searched username.
        assertEquals(server.data.find("users", "username", "learner12").getString("id"), detail.getIntent().getStringExtra("business_userid"));
    }

    @Test
    public void addingAUserChecksEmptyFieldsAndListsTheUser() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        // An empty business shows the no-users message, and its add button opens the form.
        User_List_Activity list = users(0);
        assertTrue(shows(list.getWindow().getDecorView(), list.getString(R.string.business_no_users)));
        list.findViewById(R.id.add_user_btn).performClick();
        AddUsersActivity form = next(list, AddUsersActivity.class);
        assertTrue(shows(form.findViewById(R.id.toolbar), form.getString(R.string.business_add_user)));

        // Only the last name is blank, so the snackbar names that field.
        type(form, "Edsger", "", "edsger", "ed@example.com", "secret1");
        form.findViewById(R.id.save_btn).performClick();
        assertEquals(form.getString(R.string.err_msg_last_name), snackbar(form));

        ((EditText) form.findViewById(R.id.last_name_edt)).setText("Dijkstra");
        // With the last name now filled, the save succeeds and the form finishes itself.
        form.findViewById(R.id.save_btn).performClick();
        waitFor(form::isFinishing);
        JSONObject user = server.data.find("users", "username", "edsger");
        // The stored password equals the hash of the typed one, not the plain text.
        assertEquals(Data.hash("secret1"), user.getString("password"));
        assertEquals("1", server.data.find("business_users", "user_id", user.getString("id")).getString("business_id"));
        // The list shows the new user once re-laid out, so it refreshed after the form closed.
        layout(User_List_Activity.users_recycler_list);
        assertTrue(shows(User_List_Activity.users_recycler_list, "Edsger"));
    }

    @Test
    public void editingAUserFillsTheFormAndUpdatesTheList() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        String id = member("1", "barbara");
        User_List_Activity list = users(1);
        User_Detail_Activity detail = detailOf(list, 0);
        detail.findViewById(R.id.edit_btn).performClick();
        AddUsersActivity form = next(detail, AddUsersActivity.class);
        EditText email = form.findViewById(R.id.email_edt);
        // The form fills itself asynchronously from the server. Waiting on the email avoids
        // reading blank fields.
        waitFor(() -> email.getText().toString().equals("barbara@example.com"));
        assertEquals("Fbarbara", ((EditText) form.findViewById(R.id.first_name_edt)).getText().toString());

        email.setText("liskov@example.com");
        form.findViewById(R.id.save_btn).performClick();
        waitFor(form::isFinishing);
        // Only the email was changed, and the password stays the hash of "x". So a save with no
        // typed password leaves the stored one as it was.
        assertEquals("liskov@example.com", server.data.user(id).getString("email"));
        assertEquals(Data.hash("x"), server.data.user(id).getString("password"));
        layout(User_List_Activity.users_recycler_list);
        assertTrue(shows(User_List_Activity.users_recycler_list, "liskov@example.com"));
    }

    @Test
    public void addingATakenEmailShowsTheServersReason() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        User_List_Activity list = users(0);
        list.findViewById(R.id.add_user_btn).performClick();
        AddUsersActivity form = next(list, AddUsersActivity.class);
        type(form, "Alan", "T", "alan2", "alan@example.com", "secret1");
        form.findViewById(R.id.save_btn).performClick();
        // The stub refuses an email it already holds. The snackbar shows the server's text
        // verbatim, and no user row is written.
        assertEquals("The email is taken", snackbar(form));
        assertNull(server.data.find("users", "username", "alan2"));
    }

    @Test
    public void userDetailShowsTheUserAndAssignedCoursesWithProgress() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        String id = member("1", "grace2");
        // Assigns course "1" and records progress on its first lecture. The expected percentage is
        // taken from the stub's own calculation rather than a fixed number.
        server.data.insert("course_assignments", new JSONObject().put("business_id", "1").put("user_id", id).put("course_id", "1").put("assigned_date", "2026-09-02"));
        String lecture = server.data.lectures(server.data.course("1")).get(0).getString("id");
        server.data.insert("progress", new JSONObject().put("user_id", id).put("course_id", "1").put("lecture_id", lecture).put("status", "Restart"));
        int percent = server.data.percentComplete(id, server.data.course("1"));

        User_Detail_Activity detail = detailOf(users(1), 0);
        RecyclerView courses = detail.findViewById(R.id.assigned_course_recycler_list);
        // The wait holds until one assigned course is bound. Status, percentage and assigned date
        // are then checked in the rows.
        waitFor(() -> courses.getAdapter().getItemCount() == 1);
        layout(detail.getWindow().getDecorView());
        View root = detail.getWindow().getDecorView();
        assertTrue(shows(root, "Grace2"));
        assertTrue(shows(root, "grace2@example.com"));
        assertTrue(shows(root, "Active"));
        assertTrue(shows(courses, "Java Basics"));
        assertTrue(shows(courses, percent + "%"));
        assertTrue(shows(courses, "2026-09-02"));

        // a second course, below the first on a short list: back on the screen, scrolled before the reload answers
        server.data.insert("course_assignments", new JSONObject().put("business_id", "1").put("user_id", id).put("course_id", "2").put("assigned_date", "2026-09-03"));
        // Resuming makes the detail reload its courses and pick up the second assignment.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        // A 60-pixel-high list leaves the second row below the visible area. Resuming again and
        // scrolling at once makes a scroll arrive before that reload answers. The count must still
        // settle at two.
        courses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        courses.layout(0, 0, 1080, 60);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        courses.scrollBy(0, 300);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
    }

    @Test
    public void assigningACourseListsItAndEnrolsTheUser() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        String id = member("1", "kathy");
        // Snapshots the dispatcher threads before the screens open. The final `containsAll` check
        // passes only if no thread outside this snapshot exists by the end.
        Set<Thread> threads = dispatchers();
        User_Detail_Activity detail = detailOf(users(1), 0);
        waitFor(() -> detail.findViewById(R.id.assign_course_btn).getVisibility() == View.VISIBLE);
        waitFor(() -> shows(detail.getWindow().getDecorView(), detail.getString(R.string.business_no_assigned_courses)));
        detail.findViewById(R.id.assign_course_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.business_recycler_list);
        // The chooser offers four courses. Position 2 is the one the stub lists as "Color Theory",
        // with id "3", as the enrolment check confirms.
        waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 4);
        layout(choices);
        assertTrue(shows(choices, "Color Theory"));
        row(choices, 2).performClick();

        // Picking a course closes the dialog. It also adds the course to the assigned list and
        // enrols the member on the server.
        waitFor(() -> !dialog.isShowing());
        RecyclerView courses = detail.findViewById(R.id.assigned_course_recycler_list);
        waitFor(() -> courses.getAdapter().getItemCount() == 1);
        layout(courses);
        assertTrue(shows(courses, "Color Theory"));
        assertTrue(server.data.enrolled(id, "3"));
        assertTrue(threads.containsAll(dispatchers()));
    }

    @Test
    public void aLapsedPackageEndsTheLoadingWithAMessage() throws Exception {
        signedIn("1");
        Business.markPaid(server, "1", "1");
        member("1", "ada");
        User_Detail_Activity detail = detailOf(users(1), 0);
        waitFor(() -> detail.findViewById(R.id.assign_course_btn).getVisibility() == View.VISIBLE);
        // Deleting the owner's package row after the detail has loaded makes the next request see
        // a lapsed package.
        server.data.delete("business_packages", "owner_user_id", "1");
        detail.findViewById(R.id.assign_course_btn).performClick();
        // The chooser dialog opens with a spinner. The failed load must show the retry message and
        // hide that spinner.
        View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.loading_progress);
        assertEquals(detail.getString(R.string.pls_try), snackbar(detail));
        assertEquals(View.GONE, spinner.getVisibility());

        // A freshly opened list hits the same lapsed package and ends its loading the same way.
        User_List_Activity list = start(User_List_Activity.class, new Intent());
        assertEquals(list.getString(R.string.pls_try), snackbar(list));
        assertEquals(View.GONE, list.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void removingAUserTakesThemOffTheListAndTheBusiness() throws Exception {
        User_List_Activity list = twelveUsersScrolledThrough();
        layout(User_List_Activity.users_recycler_list);
        // Row 1's id and name are read before the screens change. The list rows may be refreshed
        // afterwards.
        String id = User_List_Activity.user_list.get(1).getUser_id(), name = User_List_Activity.user_list.get(1).getUser_name();
        User_Detail_Activity detail = detailOf(list, 1);
        detail.findViewById(R.id.delete_btn).performClick();
        waitFor(detail::isFinishing);
        // Removal deletes the business link, not necessarily the user row.
        assertNull(server.data.find("business_users", "user_id", id));

        // back on the list, which shrank by one: it loads no page again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        // Back on the list, which now holds eleven rows, any wrongful page reload would add rows.
        layout(User_List_Activity.users_recycler_list);
        // Waits a fixed 1.5 seconds so that a stray reload would have time to land before the
        // counts are checked.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (User_List user : User_List_Activity.user_list) names.add(user.getUser_name());
        // Eleven rows with eleven distinct names means no page was fetched twice, and the removed
        // member is gone.
        assertEquals(11, User_List_Activity.user_list.size());
        assertEquals(11, names.size());
        assertFalse(names.contains(name));
    }
}
