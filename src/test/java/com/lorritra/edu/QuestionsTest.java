/*
 * Drives the question-and-answer screens through HomeActivity against the stub server. Covered are
 * the all-questions and my-questions tabs with paging, search and pull-to-refresh, the question
 * detail page as an activity and as a fragment, and the ask/edit form. A test starts signed out,
 * may sign in, and must call openQuestions before tab, rows or row, since those read the host and
 * questions fields it sets. Lists load ten rows a page, so tests add questions to the stub to get
 * more than one page. They also read the static lists on the tab fragments to check that answer
 * counts, titles and removals reach the lists a detail page came from.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.ques_and_ans.AllQuestionsFragment;
import com.lorritra.edu.ques_and_ans.Ask_Questions;
import com.lorritra.edu.ques_and_ans.MyQuestionsFragment;
import com.lorritra.edu.ques_and_ans.QuestinsListFragment;
import com.lorritra.edu.ques_and_ans.QuestionDetailPage;
import com.lorritra.edu.ques_and_ans.QuestionDetailPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class QuestionsTest extends AppTest {

    /**
     * The HomeActivity under test; openQuestions sets it, and one test starts it directly.
     */
    private HomeActivity host;

    /** Preferences keeps one instance for the whole run: each test starts signed out. */
    @Before
    public void signedOut() {
        // commit writes synchronously, so every stored key is gone before the test body runs.
        App.preference().getPreferences().edit().clear().commit();
    }
    /**
     * The container fragment found under the "Ques" tag; the tabs live in its child fragment
     * manager.
     */
    private QuestinsListFragment questions;

    private void openQuestions() {
        host = start(HomeActivity.class, new Intent());
        // Clicking the questions entry adds the container; the two waits cover the commit and then
        // the creation of its view.
        host.findViewById(R.id.question_layout).performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("Ques") != null);
        questions = (QuestinsListFragment) host.getSupportFragmentManager().findFragmentByTag("Ques");
        waitFor(() -> questions.getView() != null);
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Fails the test when the tab is missing, which is the case for my questions when no one
        // is signed in.
        for (Fragment f : questions.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(View root, String title) {
        // A RecyclerView's children are only its laid-out rows, so null means "not on screen", not
        // "not loaded". The row's root layout is returned because that is the view openQuestion
        // clicks.
        RecyclerView list = root.findViewById(R.id.questions_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.qa_title)).getText().toString())) return child.findViewById(R.id.root_lay);
        }
        return null;
    }

    private static int rows(Fragment tab) {
        // The adapter's count covers every loaded row, on screen or not.
        return ((RecyclerView) tab.getView().findViewById(R.id.questions_list)).getAdapter().getItemCount();
    }

    /**
     * Waits for the row to be on screen, opens it, takes the detail activity it started, and waits
     * until that page shows the title from the server.
     */
    private QuestionDetailPage openQuestion(Fragment tab, String title) {
        waitFor(() -> row(tab.getView(), title) != null);
        row(tab.getView(), title).performClick();
        QuestionDetailPage page = next(host, QuestionDetailPage.class);
        waitFor(() -> shows(page.findViewById(R.id.question_title), title));
        return page;
    }

    /**
     * Adds questions titled "Extra question 1" up to "Extra question count" under the given user.
     * The created day cycles through i % 9 + 1, so i = 9 gives 1 and i = 10 gives 2.
     */
    private static void addQuestions(String userId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            server.data.insert("questions", new JSONObject().put("user_id", userId).put("title", "Extra question " + i)
                    .put("description", "Asked by " + userId).put("category", "General").put("sub_category", "")
                    .put("views", "0").put("created", "2026-09-0" + (i % 9 + 1)).put("files", new JSONArray()));
        }
    }

    /** Makes the tabs' views again, as coming back to the questions screen does. */
    private void viewsMadeAgain() {
        // commitNow runs each transaction at once, so after these two lines the container and its
        // tabs have fresh views.
        host.getSupportFragmentManager().beginTransaction().detach(questions).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(questions).commitNow();
    }

    /** Scrolls the tab's list to its start and on to its end. */
    private static void scrollToTheEnd(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.questions_list);
        // The upward scroll comes first so that the downward one always reaches the end of the
        // list, whatever the position was.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** Gives the requests on their way time to land. */
    private static void settle() {
        // Waits 500 ms of wall-clock time, because replies still on their way have nothing on
        // screen to wait for.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the tabs to show this many rows, and for no more to come. */
    private static void showsRows(int count, Fragment... tabs) {
        // Waits until every tab reaches the count, lets late replies land, then asserts again. An
        // extra page arriving afterwards would push the count past it and fail the test.
        waitFor(() -> java.util.Arrays.stream(tabs).allMatch(tab -> rows(tab) == count));
        settle();
        for (Fragment tab : tabs) assertEquals(count, rows(tab));
    }

    private static void pullToRefresh(Fragment tab) throws Exception {
        // The refresh listener is held in SwipeRefreshLayout's private mListener field. Reflection
        // calls it directly, as a finished swipe would, without playing the gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.getView().findViewById(R.id.swiperefresh))).onRefresh();
    }

    private static TextView dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void browseAndSearchAllQuestionsPageByPage() throws Exception {
        // Two questions already exist, so 15 more make 17: a first page of 10, then the remaining
        // 7 once position 9 is reached.
        addQuestions("1", 15);
        openQuestions();
        // A guest's pager holds only the all-questions tab.
        assertEquals("a guest has only the all-questions tab", 1, ((ViewPager) questions.getView().findViewById(R.id.pager)).getAdapter().getCount());
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        waitFor(() -> rows(all) == 10);
        assertNotNull("newest first", row(all.getView(), "Extra question 15"));

        RecyclerView list = all.getView().findViewById(R.id.questions_list);
        list.scrollToPosition(9);
        waitFor(() -> rows(all) == 17);
        list.scrollToPosition(16);
        waitFor(() -> row(all.getView(), "How do I read a file in Java?") != null);

        ((SearchView) all.getView().findViewById(R.id.search_txtview)).setQuery("teal", true);
        waitFor(() -> rows(all) == 1);
        assertNotNull(row(all.getView(), "Which colours go with teal?"));

        ((SearchView) all.getView().findViewById(R.id.search_txtview)).setQuery("nothing like this", true);
        waitFor(() -> shows(all.getView(), "No Questions found"));
    }

    @Test
    public void browseAndSearchMyQuestions() throws Exception {
        signedIn("2");
        // User 2's existing question plus 11 new ones make 12: pages of 10 and 2. The static list
        // then holds all 12.
        addQuestions("2", 11);
        openQuestions();
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        waitFor(() -> rows(my) == 10);
        RecyclerView list = my.getView().findViewById(R.id.questions_list);
        list.scrollToPosition(9);
        waitFor(() -> rows(my) == 12);
        list.scrollToPosition(11);
        waitFor(() -> row(my.getView(), "How do I read a file in Java?") != null);
        assertEquals(12, MyQuestionsFragment.getMyQuestion.size());

        ((SearchView) my.getView().findViewById(R.id.search_txtview)).setQuery("Extra question 1", true);
        waitFor(() -> rows(my) == 3);
        assertNull("someone else's question is not mine", row(my.getView(), "Which colours go with teal?"));
    }

    @Test
    public void theListsAskForOnePageAtATimeAndStartAgainFromTheFirst() throws Exception {
        signedIn("2");
        addQuestions("2", 23); // 25 questions, 24 of them mine: pages of 10, 10 and the rest
        openQuestions();
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        // Both tabs load their first page independently.
        waitFor(() -> rows(all) == 10 && rows(my) == 10);
        for (Fragment tab : new Fragment[] {all, my}) {
            scrollToTheEnd(tab); // page 1 is asked for
            ((RecyclerView) tab.getView().findViewById(R.id.questions_list)).scrollBy(0, -1); // while it is on its way, scrolling asks for no other page
        }
        // Each tab ends at exactly two pages: the extra one-pixel scroll while page 1 was loading
        // did not request a third.
        showsRows(20, all, my);

        viewsMadeAgain(); // as on coming back to the screen
        // New views start again from the first page, and scrolling reaches exactly two pages once
        // more.
        showsRows(10, all, my);
        scrollToTheEnd(all);
        scrollToTheEnd(my);
        showsRows(20, all, my);

        // A refresh empties the shown rows at once, offline too, and pages again from the first
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        for (Fragment tab : new Fragment[] {all, my}) {
            pullToRefresh(tab);
            // Runs the queued main-thread work so that the cleared adapter has been laid out
            // before the child count is read.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = tab.getView().findViewById(R.id.questions_list);
            list.scrollBy(0, -100000);
            if (tab == all) assertEquals(0, list.getChildCount());
        }
        // With the network back, a refresh of the all tab is followed by both tabs showing the
        // first page and then paging to two pages again.
        shadowOf(network).setActiveNetworkInfo(online);
        pullToRefresh(all);
        showsRows(10, all, my);
        scrollToTheEnd(all);
        scrollToTheEnd(my);
        showsRows(20, all, my);
    }

    @Test
    public void aRemovedUsersQuestionAndAnswerStillShowAndOpen() throws Exception {
        // An answer by user 2 on question 1, which user 2 also asked, is added before that user is
        // removed.
        server.data.insert("answers", new JSONObject().put("question_id", "1").put("user_id", "2").put("answer_text", "Or a Scanner.").put("created", "2026-08-04"));
        signedIn("2");
        server.data.delete("users", "id", "2"); // the lists, the question and the answer now give no picture
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(MyQuestionsFragment.class), "How do I read a file in Java?");
        // The answer text appearing means the detail page loaded both the question and the answers
        // without a user record.
        waitFor(() -> shows(page.getWindow().getDecorView(), "Or a Scanner."));
    }

    @Test
    public void askAQuestionWithAFile() throws Exception {
        signedIn("2");
        // Two existing questions plus 11 by user 1 make 13 in all questions, and user 2 has one:
        // pages of 10 and 3.
        addQuestions("1", 11);
        openQuestions();
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        waitFor(() -> rows(my) == 1 && rows(all) == 10);
        RecyclerView list = all.getView().findViewById(R.id.questions_list);
        list.scrollToPosition(9);
        waitFor(() -> rows(all) == 13);
        my.getView().findViewById(R.id.add_question).performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("AddQuestion") != null);
        View form = host.getSupportFragmentManager().findFragmentByTag("AddQuestion").getView();

        // The title is checked before the description, and neither failed submit adds a row; the
        // table still holds 13.
        form.findViewById(R.id.submit_question).performClick();
        assertEquals("Please enter a title", ((EditText) form.findViewById(R.id.ask_title)).getError().toString());
        ((EditText) form.findViewById(R.id.ask_title)).setText("How do I centre a view?");
        form.findViewById(R.id.submit_question).performClick();
        assertEquals("Please enter a description", ((EditText) form.findViewById(R.id.ask_description)).getError().toString());
        assertEquals(13, server.data.table("questions").size());

        ((EditText) form.findViewById(R.id.ask_description)).setText("In a LinearLayout.");
        // The attach button starts a picker for a result, and a file URI is returned as the picked
        // file; the form then lists the file by name.
        form.findViewById(R.id.attach_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        File file = new File(host.getCacheDir(), "sketch.txt");
        Files.write(file.toPath(), "a sketch".getBytes(StandardCharsets.UTF_8));
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> shows(form, "sketch.txt"));
        form.findViewById(R.id.submit_question).performClick();

        // Success removes the form. The new row carries user 2, the description and a stored file
        // holding the attached text, and a toast confirms it.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("AddQuestion") == null);
        JSONObject asked = server.data.find("questions", "title", "How do I centre a view?");
        assertEquals("2", asked.getString("user_id"));
        assertEquals("In a LinearLayout.", asked.getString("description"));
        String stored = asked.getJSONArray("files").getJSONObject(0).getString("name");
        assertEquals("a sketch", new String(server.data.files.get(stored), StandardCharsets.UTF_8));
        assertEquals("Your question is posted", ShadowToast.getTextOfLatestToast());
        // The all list reloads from its first page with the new question on it. Scrolling to
        // position 9 now brings the total to 14.
        waitFor(() -> rows(all) == 10 && row(all.getView(), "How do I centre a view?") != null);
        list.scrollToPosition(9); // the list is paged again from its start
        waitFor(() -> rows(all) == 14);
        waitFor(() -> row(my.getView(), "How do I centre a view?") != null);
    }

    @Test
    public void readAQuestionWithItsFilesAndAnswers() throws Exception {
        JSONObject q = server.data.find("questions", "id", "1");
        // Question 1 gets one attachment record, whose stored name is the key of its bytes in the
        // server's file map.
        q.getJSONArray("files").put(new JSONObject().put("id", "1").put("filename", "example.java").put("name", "question1_example.java"));
        server.data.files.put("question1_example.java", "class Example {}".getBytes(StandardCharsets.UTF_8));
        // Adds answers 2 to 12. With the existing answer that makes 12, shown as "12 Answers" but
        // loaded 10 at first.
        for (int i = 2; i <= 12; i++) {
            server.data.insert("answers", new JSONObject().put("question_id", "1").put("user_id", "3").put("answer_text", "Answer " + i).put("created", "2026-08-03"));
        }
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(AllQuestionsFragment.class), "How do I read a file in Java?");
        View root = page.getWindow().getDecorView();
        waitFor(() -> shows(root, "Use java.nio.file.Files.") && shows(root, "example.java"));
        assertTrue(shows(root, "12 Answers"));
        assertTrue(shows(root, "Which class should I use?"));
        // Opening the page raises the stub's view counter for question 1, which reads 4
        // afterwards.
        assertEquals("4", server.data.find("questions", "id", "1").getString("views"));
        // A guest sees neither the author's edit controls nor the answer button.
        assertFalse("only the author may edit", page.findViewById(R.id.update_question_lay).isShown());
        assertFalse("a guest can't answer", page.findViewById(R.id.add_answer).isShown());

        RecyclerView answers = page.findViewById(R.id.answer_list);
        assertEquals(10, answers.getAdapter().getItemCount());
        NestedScrollView scroll = page.findViewById(R.id.root_scroll);
        // Scrolling the outer scroll view to the bottom of its content loads the second page of
        // answers: 10 + 2 = 12.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitFor(() -> answers.getAdapter().getItemCount() == 12);

        RecyclerView files = page.findViewById(R.id.files_list);
        // Clicking the file row starts an ACTION_VIEW intent whose URL serves the stored bytes.
        files.getChildAt(0).performClick();
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        try (InputStream in = new URL(download.getData().toString()).openStream()) {
            assertEquals("class Example {}", new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void answerAQuestionAndTheCountsFollow() throws Exception {
        signedIn("2");
        openQuestions();
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        waitFor(() -> rows(my) == 1);
        // The teal question is question 2 and has no answers yet.
        QuestionDetailPage page = openQuestion(all, "Which colours go with teal?");
        View root = page.getWindow().getDecorView();
        waitFor(() -> shows(root, "0 Answers"));

        page.findViewById(R.id.add_answer).performClick();
        ((EditText) dialogView(R.id.your_answer)).setText("Warm orange.");
        // Sending the reply adds the answer to the page and makes the count "1 Answers". The
        // server row carries user 2 and question 2.
        dialogView(R.id.reply_ques).performClick();
        waitFor(() -> shows(root, "Warm orange."));
        assertTrue(shows(root, "1 Answers"));
        JSONObject answer = server.data.find("answers", "answer_text", "Warm orange.");
        assertEquals("2", answer.getString("user_id"));
        assertEquals("2", answer.getString("question_id"));
        // The answered question is at index 0 of the static all-questions list, and its count
        // there follows the new answer.
        assertEquals(1, AllQuestionsFragment.getAllQuestions.get(0).getAnswer_count());
        assertEquals(1, MyQuestionsFragment.getMyQuestion.get(0).getAnswer_count());
    }

    @Test
    public void editAndDeleteOwnAnswer() throws Exception {
        server.data.insert("answers", new JSONObject().put("question_id", "1").put("user_id", "2").put("answer_text", "Or a Scanner.").put("created", "2026-08-04"));
        signedIn("2");
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(AllQuestionsFragment.class), "How do I read a file in Java?");
        View root = page.getWindow().getDecorView();
        RecyclerView answers = page.findViewById(R.id.answer_list);
        // Question 1 shows two answers: user 3's first, then user 2's, and only user 2's shows the
        // edit and delete controls.
        waitFor(() -> answers.getChildCount() == 2);
        assertFalse("Grace's answer isn't mine", answers.getChildAt(0).findViewById(R.id.update_question_lay).isShown());
        View mine = answers.getChildAt(1);
        assertTrue(mine.findViewById(R.id.update_question_lay).isShown());

        // The edit dialog opens filled with the answer's current text, and sending replaces that
        // text on screen and on the server.
        mine.findViewById(R.id.edit).performClick();
        assertEquals("Or a Scanner.", dialogView(R.id.your_answer).getText().toString());
        dialogView(R.id.your_answer).setText("Or a BufferedReader.");
        dialogView(R.id.reply_ques).performClick();
        waitFor(() -> shows(root, "Or a BufferedReader."));
        assertEquals("Or a BufferedReader.", server.data.find("answers", "user_id", "2").getString("answer_text"));

        // The answer is looked up again by position after the edit. Deleting it removes the server
        // row, leaves one answer and sets the count to "1 Answers".
        answers.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor(() -> shows(root, "1 Answers"));
        assertNull(server.data.find("answers", "user_id", "2"));
        assertEquals(1, answers.getAdapter().getItemCount());
    }

    @Test
    public void aClosedReplyKeepsTheAnswerPagesAndAFailedDeleteSaysSo() throws Exception {
        // With the existing answer, 12 answers make two pages of 10 and 2.
        for (int i = 2; i <= 12; i++) {
            server.data.insert("answers", new JSONObject().put("question_id", "1").put("user_id", "3").put("answer_text", "Answer " + i).put("created", "2026-08-03"));
        }
        signedIn("2");
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(MyQuestionsFragment.class), "How do I read a file in Java?");
        RecyclerView answers = page.findViewById(R.id.answer_list);
        NestedScrollView scroll = page.findViewById(R.id.root_scroll);
        waitFor(() -> answers.getAdapter().getItemCount() == 10);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitFor(() -> answers.getAdapter().getItemCount() == 12);
        page.findViewById(R.id.add_answer).performClick();
        // Closing the reply dialog without sending must not reset the loaded answers; the count
        // stays 12 after a further scroll.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight()); // asks for page 2, which is empty
        settle();
        assertEquals(12, answers.getAdapter().getItemCount());

        // With the question gone on the server, delete fails. The page shows the retry message,
        // hides its progress and enables the button again.
        server.data.delete("questions", "id", "1"); // deleted meanwhile
        page.findViewById(R.id.delete).performClick();
        waitFor(() -> shows(page.getWindow().getDecorView(), "Please try again"));
        assertFalse(page.findViewById(R.id.main_loading_progress).isShown());
        assertTrue(page.findViewById(R.id.delete).isEnabled());
    }

    @Test
    public void theQuestionInAFragmentEditsAnswersAndDeletesByItsId() throws Exception {
        signedIn("2");
        openQuestions();
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        waitFor(() -> rows(all) == 2 && rows(my) == 1);
        Bundle args = new Bundle();
        args.putString("question_id", "1");
        // The position and "from" arguments tell the fragment which list, and which index in it,
        // the question came from.
        args.putInt("position", 0); // in my questions; all questions has Ada's question at 0
        args.putString("from", "my");
        QuestionDetailPageFragment page = new QuestionDetailPageFragment();
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.container_body, page).addToBackStack(null).commit();
        waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.update_question_lay).isShown());
        View root = page.getView();
        // Edit opens the Ask_Questions form; popping the back stack returns to the detail
        // fragment.
        root.findViewById(R.id.edit).performClick();
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Ask_Questions));
        host.getSupportFragmentManager().popBackStack();

        root.findViewById(R.id.add_answer).performClick();
        // Sending a blank answer is refused with the retry message, and a second attempt with text
        // succeeds.
        dialogView(R.id.reply_ques).performClick(); // blank: refused
        waitFor(() -> shows(host.getWindow().getDecorView(), "Please try again"));
        root.findViewById(R.id.add_answer).performClick();
        ((EditText) dialogView(R.id.your_answer)).setText("Or a Scanner.");
        dialogView(R.id.reply_ques).performClick();
        waitFor(() -> shows(root, "2 Answers"));
        // The count changes on the all-list item for question 1 at index 1, not at index 0, where
        // the passed position points.
        assertEquals(0, AllQuestionsFragment.getAllQuestions.get(0).getAnswer_count());
        assertEquals(2, AllQuestionsFragment.getAllQuestions.get(1).getAnswer_count());

        // Deleting removes question 1 from both tabs and keeps the teal question. A second delete
        // fails, after which the progress hides and the button is enabled again.
        root.findViewById(R.id.delete).performClick();
        waitFor(() -> rows(all) == 1 && rows(my) == 0);
        assertNotNull(row(all.getView(), "Which colours go with teal?"));
        root.findViewById(R.id.delete).performClick(); // gone already
        waitFor(() -> !root.findViewById(R.id.main_loading_progress).isShown() && root.findViewById(R.id.delete).isEnabled());
    }

    @Test
    public void editOwnQuestionAndDropItsFile() throws Exception {
        // Gives question 1 a stored attachment for the edit form to list and then drop.
        server.data.find("questions", "id", "1").getJSONArray("files").put(new JSONObject().put("id", "1").put("filename", "old.txt").put("name", "question1_old.txt"));
        server.data.files.put("question1_old.txt", "old".getBytes(StandardCharsets.UTF_8));
        signedIn("2");
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(MyQuestionsFragment.class), "How do I read a file in Java?");
        waitFor(() -> page.findViewById(R.id.update_question_lay).isShown());
        page.findViewById(R.id.edit).performClick();
        // The edit form opens inside the detail page's own fragment manager, filled with the
        // question's title, description and file.
        waitFor(() -> page.getSupportFragmentManager().getFragments().size() == 1);
        View form = page.getSupportFragmentManager().getFragments().get(0).getView();
        EditText title = form.findViewById(R.id.ask_title);
        waitFor(() -> title.getText().toString().equals("How do I read a file in Java?"));
        assertEquals("Which class should I use?", ((EditText) form.findViewById(R.id.ask_description)).getText().toString());

        waitFor(() -> shows(form, "old.txt"));
        ((RecyclerView) form.findViewById(R.id.upload_files_list)).getChildAt(0).findViewById(R.id.file_action).performClick();
        title.setText("How do I read a text file in Java?");
        form.findViewById(R.id.submit_question).performClick();
        waitFor(() -> page.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("How do I read a text file in Java?", server.data.find("questions", "id", "1").getString("title"));
        assertEquals(0, server.data.find("questions", "id", "1").getJSONArray("files").length());
        assertNull(server.data.files.get("question1_old.txt"));
        // The page title and the static my-questions list both take the new title.
        waitFor(() -> shows(page.findViewById(R.id.question_title), "How do I read a text file in Java?"));
        assertEquals("How do I read a text file in Java?", MyQuestionsFragment.getMyQuestion.get(0).getQuestion_title());
    }

    @Test
    public void deleteOwnQuestionRemovesItFromBothLists() throws Exception {
        signedIn("2");
        openQuestions();
        AllQuestionsFragment all = tab(AllQuestionsFragment.class);
        MyQuestionsFragment my = tab(MyQuestionsFragment.class);
        waitFor(() -> rows(all) == 2);
        // Opened from my questions at position 0, while all questions has Ada's question at 0.
        QuestionDetailPage page = openQuestion(my, "How do I read a file in Java?");
        // Only the author's page shows the edit and delete controls, so their showing means the
        // page knows user 2 asked this question.
        waitFor(() -> page.findViewById(R.id.update_question_lay).isShown());
        // Deleting finishes the page and removes the question and its answers on the server. Both
        // lists drop it by its id: all questions keeps the teal question, and my questions
        // empties.
        page.findViewById(R.id.delete).performClick();
        waitFor(page::isFinishing);
        assertNull(server.data.find("questions", "id", "1"));
        assertTrue(server.data.where("answers", "question_id", "1").isEmpty());
        waitFor(() -> rows(all) == 1 && rows(my) == 0);
        assertNotNull(row(all.getView(), "Which colours go with teal?"));
        assertNull(row(all.getView(), "How do I read a file in Java?"));
    }

    @Test
    public void editingAQuestionDeletedMeanwhileShowsTheServersError() throws Exception {
        signedIn("2");
        Bundle args = new Bundle();
        // The form opens in edit mode for question 1, directly rather than from a detail page.
        args.putString("option", "edit");
        args.putString("id", "1");
        Ask_Questions form = new Ask_Questions();
        form.setArguments(args);
        host = start(HomeActivity.class, new Intent());
        host.getSupportFragmentManager().beginTransaction().add(R.id.container_body, form).addToBackStack(null).commit();
        // A non-empty title means the form has loaded the question before it is deleted on the
        // server.
        waitFor(() -> form.getView() != null && ((EditText) form.getView().findViewById(R.id.ask_title)).getText().length() > 0);
        server.data.delete("questions", "id", "1");
        form.getView().findViewById(R.id.submit_question).performClick();
        // Submitting shows the server's "No such question" and leaves the form on screen.
        waitFor(() -> shows(host.getWindow().getDecorView(), "No such question"));
        assertTrue(form.isAdded());
    }

    @Test
    public void aBlankAnswerIsRefusedAndTheCountStays() throws Exception {
        signedIn("2");
        openQuestions();
        QuestionDetailPage page = openQuestion(tab(AllQuestionsFragment.class), "Which colours go with teal?");
        View root = page.getWindow().getDecorView();
        waitFor(() -> shows(root, "0 Answers"));
        page.findViewById(R.id.add_answer).performClick();
        // A blank reply is refused, and the later one is the only answer the server holds for
        // question 2.
        dialogView(R.id.reply_ques).performClick();
        waitFor(() -> shows(root, "Please try again"));
        page.findViewById(R.id.add_answer).performClick();
        ((EditText) dialogView(R.id.your_answer)).setText("Teal and sand.");
        dialogView(R.id.reply_ques).performClick();
        waitFor(() -> shows(root, "Teal and sand."));
        assertTrue(shows(root, "1 Answers"));
        assertEquals(1, server.data.where("answers", "question_id", "2").size());
    }
}
