/*
 * Exercises the browsing screens of HomeActivity against the stub server, for guests and for the
 * seeded user 2. Each test changes server data or handlers as it needs, starts HomeActivity, opens
 * screens through the drawer, menu or rows, and then waits through waitFor for lists and texts to
 * appear. Navigation is checked on the intents the activity asks for, and fragments are checked
 * through the one last added to the fragment manager. Paged lists are driven by selecting their
 * last row and waiting for the row count to grow by the next page.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorritra.edu.Utils.RecommendedController;
import com.lorritra.edu.activity.CourseDetailActivity;
import com.lorritra.edu.activity.EnrolledCourseDetailActivity;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.activity.StartupActivity;
import com.lorritra.edu.activity.ViewProfileActivity;
import com.lorritra.edu.fragments.AllCoursesFragment;
import com.lorritra.edu.fragments.TrendingCoursesFragment;
import com.lorritra.edu.membership_package.Membership_Plan_Activity;
import com.lorritra.edu.model.RecommendedCourse;
import com.lorritra.edu.ques_and_ans.QuestinsListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;
import stubserver.EduServer;

public class BrowsingTest extends AppTest {

    @Before
    public void signedOut() {
        // The preferences object outlives each test's application, so no session carries over.
        App.preference().getPreferences().edit().clear().commit();
    }

    private HomeActivity home() {
        return start(HomeActivity.class, new Intent());
    }

    /** The shown view under root with exactly this text. */
    private static View find(View root, String text) {
        // A hidden view hides its whole subtree, so text under an invisible parent is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (R.id.item_layout) that shows the text. */
    private static void tapRow(View root, String text) {
        waitFor(() -> find(root, text) != null);
        // find is called again because the lambda above can only report that the view exists, not
        // hand it back.
        View view = find(root, text);
        while (view.getId() != R.id.item_layout) view = (View) view.getParent();
        view.performClick();
    }

    private static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        // Takes the intent inside the condition, so the intent that satisfied the wait is the one
        // that gets consumed and returned.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The view of the fragment last added to container_body, once it is of the type. */
    private static View top(HomeActivity activity, Class<? extends Fragment> type) {
        Fragment[] top = new Fragment[1];
        waitFor(() -> {
            List<Fragment> list = activity.getSupportFragmentManager().getFragments();
            // Only the last fragment in the manager's list is checked, so a fragment still on
            // screen underneath never satisfies the wait.
            top[0] = list.get(list.size() - 1);
            return type.isInstance(top[0]) && top[0].getView() != null;
        });
        return top[0].getView();
    }

    private static ListView list(View fragment, int rows) {
        ListView list = fragment.findViewById(R.id.all_courses);
        // Waits for an exact count, so each call also marks a page boundary: 10 rows, then 12
        // after the next page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void addCourses(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Round-tripping through toString makes a separate copy of course 4; removing id lets
            // insert give it a new one.
            JSONObject course = new JSONObject(server.data.course("4").toString());
            course.remove("id");
            // The created day cycles from 1 to 9; for example i = 7 gives day 8, so the copies are
            // newer than each other in turn.
            course.put("title", "Extra " + i).put("created", "2025-01-0" + (i % 9 + 1));
            server.data.insert("courses", course);
        }
    }

    @Test
    public void homeShowsGridsAndBannerAndOpensCourses() {
        signedIn("2");
        HomeActivity activity = home();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && shows(grid, "Startup Finance"));
        // Four courses in the grid and two banner pages come from the seeded data.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(2, ((AutoScrollViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        tapRow(grid, "Color Theory");
        Intent enrolled = started(activity);
        assertEquals(EnrolledCourseDetailActivity.class.getName(), enrolled.getComponent().getClassName());
        // Course 3 is one user 2 is enrolled in, so it opens the enrolled detail screen with only
        // its id.
        assertEquals("3", enrolled.getStringExtra("course_id"));

        activity.findViewById(R.id.featured_course_text).performClick();
        // The featured link reloads the grid with the two featured courses; a course that is not
        // enrolled opens the plain detail screen, carrying its price and source page.
        waitFor(() -> grid.getAdapter().getCount() == 2 && shows(grid, "Android Apps"));
        tapRow(grid, "Android Apps");
        Intent detail = started(activity);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("featured", detail.getStringExtra("page_course"));
        assertEquals("49", detail.getStringExtra("price"));
    }

    @Test
    public void drawerOfAGuestOffersSignIn() {
        HomeActivity activity = home();
        TextView label = activity.findViewById(R.id.login_signup);
        assertEquals("Login/Signup", label.getText().toString());
        label.performClick();
        Intent intent = started(activity);
        assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("logout", intent.getStringExtra("page"));
    }

    @Test
    public void drawerEntriesOpenProfileCategoriesCoursesQuestionsHomeAndPlans() {
        signedIn("2");
        HomeActivity activity = home();
        TextView label = activity.findViewById(R.id.login_signup);
        // A signed-in user's drawer label is the username, and tapping it opens the profile
        // instead of the sign-in choices.
        assertEquals("aturing", label.getText().toString());
        label.performClick();
        assertEquals(ViewProfileActivity.class.getName(), started(activity).getComponent().getClassName());

        View drawerList = activity.findViewById(R.id.drawerList);
        waitFor(() -> shows(drawerList, "Programming") && shows(drawerList, "Business"));
        tapRow(drawerList, "Design");
        View category = top(activity, AllCoursesFragment.class);
        // The Design category holds a single course, so the list settles at one row.
        assertEquals(1, list(category, 1).getAdapter().getCount());
        waitFor(() -> shows(category, "Color Theory"));
        assertTrue(shows(category, "Design"));

        activity.findViewById(R.id.course_layout).performClick();
        top(activity, TrendingCoursesFragment.class);
        activity.findViewById(R.id.question_layout).performClick();
        top(activity, QuestinsListFragment.class);
        activity.findViewById(R.id.home_layout).performClick();
        View home = top(activity, com.lorritra.edu.fragments.HomeFragment.class);
        waitFor(() -> shows(home, "Java Basics"));

        activity.findViewById(R.id.membership_plans_layout).performClick();
        assertEquals(Membership_Plan_Activity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void trendingRowsViewAllPagesAndRecommendedList() throws Exception {
        // Four seeded courses plus eight copies make twelve, which fills one page of ten with two
        // rows left over.
        addCourses(8);
        HomeActivity activity = home();
        activity.findViewById(R.id.course_layout).performClick();
        View trending = top(activity, TrendingCoursesFragment.class);
        waitFor(() -> shows(trending, "Extra 7"));
        // 12 courses: "view all" shows on the rows with more than four, not on the two staff picks.
        assertEquals(View.VISIBLE, trending.findViewById(R.id.trending_ripple).getVisibility());
        assertEquals(View.INVISIBLE, trending.findViewById(R.id.staff_viewed_ripple).getVisibility());
        tapRow(trending.findViewById(R.id.staff_viewed_linear), "Java Basics");
        assertEquals("trending", started(activity).getStringExtra("page_course"));

        trending.findViewById(R.id.new_view_all).performClick();
        View all = top(activity, AllCoursesFragment.class);
        assertTrue(shows(all, "New and noteworthy"));
        ListView list = list(all, 10);
        // Selecting the last of ten rows asks for the next page, which brings the list to twelve.
        list.setSelection(9);
        list(all, 12);

        activity.getSupportFragmentManager().popBackStackImmediate();
        trending.findViewById(R.id.recommendedViewAll).performClick();
        View recommended = top(activity, AllCoursesFragment.class);
        list(recommended, 12);
        assertTrue(shows(recommended, "Recommended courses"));

        // Once the trending screen is gone, a course change reloads nothing of it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The static listener set by the trending screen is still called, but with that screen
        // popped it must not show a loading dialog.
        CourseDetailActivity.listener.updateData();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryFilterWithAllThreeChoicesLoadsTheFilteredList() {
        HomeActivity activity = home();
        View drawerList = activity.findViewById(R.id.drawerList);
        tapRow(drawerList, "Programming");
        View category = top(activity, AllCoursesFragment.class);
        list(category, 2);

        category.findViewById(R.id.sort_filter).performClick();
        // The filter dialog has three sections; clicking a section header opens it before its
        // radio button is checked.
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioButton) filter.findViewById(R.id.free)).setChecked(true);
        filter.findViewById(R.id.ins_layout).performClick();
        ((RadioButton) filter.findViewById(R.id.beginner)).setChecked(true);
        filter.findViewById(R.id.sort_layout).performClick();
        ((RadioButton) filter.findViewById(R.id.top_rating)).setChecked(true);
        filter.findViewById(R.id.apply).performClick();

        // Free beginner courses of every category, the rated one first.
        waitFor(() -> shows(category, "Color Theory"));
        ListView list = list(category, 2);
        assertEquals("Color Theory", ((com.lorritra.edu.model.Course_list) list.getAdapter().getItem(0)).getCourse_title());
        assertEquals("Java Basics", ((com.lorritra.edu.model.Course_list) list.getAdapter().getItem(1)).getCourse_title());
        // A filtered result hides the category title bar.
        assertEquals(View.GONE, category.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void aFilterAppliedAtTheEndOfAFullPagePagesItsOwnList() throws Exception {
        // Ten programming courses, eleven free ones.
        for (int i = 0; i < 9; i++) {
            // Eight copies of course 1 and one of course 3 give the counts in the comment above.
            JSONObject course = new JSONObject(server.data.course(i < 8 ? "1" : "3").toString());
            course.remove("id");
            server.data.insert("courses", course.put("title", "Copy " + i));
        }
        // The filtered first page answers after any other page asked with it.
        EduServer.Handler courses = usual("course_list");
        server.api("course_list", request -> {
            // Delaying only the filtered first page sets up a race: an unfiltered second page
            // asked just before it answers first, and must not end up in the filtered list.
            if (request.get("page_no").equals("1") && !request.get("price").isEmpty()) Thread.sleep(500);
            return courses.handle(request);
        });
        HomeActivity activity = home();
        tapRow(activity.findViewById(R.id.drawerList), "Programming");
        View category = top(activity, AllCoursesFragment.class);
        list(category, 10).setSelection(9);
        // The 1.5 s wait lets the unfiltered second page request start, and possibly finish,
        // before the filter is applied.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);

        category.findViewById(R.id.sort_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioButton) filter.findViewById(R.id.free)).setChecked(true);
        filter.findViewById(R.id.apply).performClick();
        waitFor(() -> shows(category, "Color Theory"));
        list(category, 10).setSelection(9);
        // Eleven rows prove that the second page was fetched with the filter, not the unfiltered
        // page.
        list(category, 11);
    }

    @Test
    public void applyingNoFilterKeepsTheList() {
        HomeActivity activity = home();
        tapRow(activity.findViewById(R.id.drawerList), "Programming");
        View category = top(activity, AllCoursesFragment.class);
        list(category, 2);
        category.findViewById(R.id.sort_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        // Nothing is expected to change, so a fixed wait stands in for a condition; the list must
        // still hold two rows and the title must still show.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(2, ((ListView) category.findViewById(R.id.all_courses)).getAdapter().getCount());
        assertTrue(shows(category, "Programming"));
    }

    @Test
    public void searchFromTheToolbarListsMatchingCourses() {
        signedIn("2");
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText search = activity.findViewById(R.id.search_edit);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "colours" shares no exact word with "Color Theory", so the match depends on how the
        // server searches.
        search.setText("colours");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = top(activity, AllCoursesFragment.class);
        list(results, 1);
        // Submitting the search hides the search box again.
        assertEquals(View.GONE, search.getVisibility());
        tapRow(results, "Color Theory");
        assertEquals(EnrolledCourseDetailActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void myCoursesShowProgressFilterCompletedAndToggleFeatured() throws Exception {
        signedIn("2");
        server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", "1"));
        // A "Restart" progress entry on course 3 makes it show as completed, while course 1, newly
        // enrolled, shows 0%.
        server.data.insert("progress", new JSONObject().put("user_id", "2").put("course_id", "3").put("lecture_id", "301").put("status", "Restart"));
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_my_courses);
        View mine = top(activity, AllCoursesFragment.class);
        list(mine, 2);
        waitFor(() -> shows(mine, "Course completed") && shows(mine, "0% completed"));

        ((Spinner) mine.findViewById(R.id.course_type)).setSelection(1);
        list(mine, 1);
        waitFor(() -> shows(mine, "Color Theory") && !shows(mine, "Java Basics"));
        find(mine, "Featured").performClick();
        waitFor(() -> shows(mine, "Unfeatured"));
        // Each toggle writes "1" or "0" to the enrolment's featured field on the server, and the
        // label flips between Featured and Unfeatured.
        assertEquals("1", server.data.where("enrolments", "course_id", "3").get(0).getString("featured"));
        find(mine, "Unfeatured").performClick();
        waitFor(() -> shows(mine, "Featured"));
        assertEquals("0", server.data.where("enrolments", "course_id", "3").get(0).getString("featured"));
    }

    @Test
    public void myCoursesBackFromCompletedPagesAllCoursesAgain() throws Exception {
        signedIn("2");
        server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", "1"));
        server.data.insert("progress", new JSONObject().put("user_id", "2").put("course_id", "3").put("lecture_id", "301").put("status", "Restart"));
        // Nine copies of the completed course 3: ten completed courses, eleven in all.
        for (int i = 0; i < 9; i++) {
            JSONObject course = new JSONObject(server.data.course("3").toString());
            course.remove("id");
            server.data.insert("courses", course.put("title", "Copy " + i));
            // course.getString("id") works here because insert puts the new id into the same
            // object, which the enrolment then points to.
            server.data.insert("enrolments", new JSONObject().put("user_id", "2").put("course_id", course.getString("id")));
        }
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_my_courses);
        View mine = top(activity, AllCoursesFragment.class);
        Spinner type = mine.findViewById(R.id.course_type);
        waitFor(() -> shows(mine, "Java Basics"));
        type.setSelection(1);
        // Waiting for Java Basics to go away shows that the completed list has replaced the full
        // one.
        waitFor(() -> !shows(mine, "Java Basics"));
        ListView list = list(mine, 10);
        // Asks for the completed list's second page just before switching back; switching must
        // restart paging for the full list.
        list.setSelection(9);
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);

        type.setSelection(0);
        waitFor(() -> shows(mine, "Java Basics"));
        list(mine, 10).setSelection(9);
        // The full list again pages from 10 to 11, so its second page was not skipped or mixed
        // with the completed one.
        list(mine, 11);
    }

    @Test
    public void wishlistListsTheUsersWishedCourses() throws Exception {
        signedIn("2");
        server.data.insert("wishlist", new JSONObject().put("user_id", "2").put("course_id", "2"));
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_wishlist);
        View wishlist = top(activity, AllCoursesFragment.class);
        list(wishlist, 1);
        waitFor(() -> shows(wishlist, "Android Apps"));
        assertTrue(shows(wishlist, "Wishlist"));
        tapRow(wishlist, "Android Apps");
        // The wishlisted flag travels in the intent as "1".
        assertEquals("1", started(activity).getStringExtra("is_wishlisted"));

        // After a purchase the home screen comes back without the lists added on it.
        HomeActivity.clearFragments = true;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        top(activity, com.lorritra.edu.fragments.HomeFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(HomeActivity.clearFragments);
    }

    @Test
    public void guestMenuHasNoMyCoursesOrWishlist() {
        HomeActivity activity = home();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The menu is built after the activity starts, so the test waits for its items before
        // checking them.
        waitFor(() -> menu.findItem(R.id.action_wishlist) != null);
        assertFalse(menu.findItem(R.id.action_wishlist).isVisible());
        assertFalse(menu.findItem(R.id.action_my_courses).isVisible());
        assertTrue(menu.findItem(R.id.action_search).isVisible());
    }

    @Test
    public void serverErrorOnAListShowsTryAgain() throws Exception {
        signedIn("2");
        // A course holding only an id makes the server's answer for any list that includes it
        // unusable, so the screen shows the try-again text.
        server.data.insert("courses", new JSONObject().put("id", "9"));
        server.data.insert("wishlist", new JSONObject().put("user_id", "2").put("course_id", "9"));
        HomeActivity activity = home();
        // The home lists hold the broken course too.
        View home = top(activity, com.lorritra.edu.fragments.HomeFragment.class);
        waitFor(() -> shows(home, activity.getString(R.string.pls_try)));
        shadowOf(activity).clickMenuItem(R.id.action_wishlist);
        View wishlist = top(activity, AllCoursesFragment.class);
        waitFor(() -> shows(wishlist, activity.getString(R.string.pls_try)));
    }

    @Test
    public void recommendedRowLeavesOutTheCourseAndOpensTheChosenOne() throws Exception {
        signedIn("2");
        HomeActivity activity = home();
        ViewGroup body = activity.findViewById(R.id.container_body);
        // The row is inflated and added by hand, so the controller is tested without any screen
        // creating it.
        View row = LayoutInflater.from(activity).inflate(R.layout.recommended_courses, body, false);
        body.addView(row);
        List<RecommendedCourse> chosen = new ArrayList<>();
        RecommendedController controller = RecommendedController.with(row);
        controller.init("1", (item, position, extras) -> chosen.add(item));
        RecyclerView recycler = row.findViewById(R.id.recyclerRecommended);
        // Waiting for both the item count and the laid-out children, because getChildAt reads
        // views that exist only after layout.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2 && recycler.getChildCount() == 2);
        // Not the shown course 1 nor Alan's course 3; Android Apps shares course 1's category.
        assertTrue(shows(recycler.getChildAt(0), "Android Apps"));
        assertTrue(shows(recycler.getChildAt(1), "Startup Finance"));
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
        // The click passes the item to the callback given to init, and the item itself builds the
        // intent for the course detail screen.
        recycler.getChildAt(0).performClick();
        assertEquals("2", chosen.get(0).getId());
        assertEquals(CourseDetailActivity.class.getName(), chosen.get(0).getCourseIntent(activity).getComponent().getClassName());
        controller.makeListHide();
        assertEquals(View.GONE, recycler.getVisibility());
        // Tapping the title shows the list again after makeListHide has hidden it.
        row.findViewById(R.id.txtTitleRecommended).performClick();
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertNotNull(row);
    }
}
