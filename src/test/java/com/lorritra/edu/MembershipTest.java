/*
 * Drives the membership screens against the stub server: the drawer item routes to the plans list
 * or to the details screen depending on plan status; plans marks the current plan and asks guests
 * to sign in; checkout runs in a WebView; and the details screen handles back, cancelling and
 * changing plan. Plans.markPaid records a paid membership on the server, and tests set it before
 * opening a screen when they need an active one. The helpers start a screen, wait for its
 * asynchronous load, then read the intent it started or the snackbar it showed.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.membership_package.BuyMembership;
import com.lorritra.edu.membership_package.Membership_Details_Activity;
import com.lorritra.edu.membership_package.Membership_Plan_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.EduServer;
import stubserver.Plans;

public class MembershipTest extends AppTest {

    // --- helpers

    /** No one signed in (the stored preferences outlive a test). */
    static void guest() {
        // commit writes synchronously, so the next screen already reads the user as signed out.
        App.preference().getPreferences().edit().remove("user_id").commit();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole stream one token; an empty body yields "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The address a checkout page leads to, or null while it is unpaid. */
    static String leadsTo(String page) {
        // Takes the first href on the page; an unpaid checkout page has none, so this returns
        // null.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** The snackbar's text, once one shows. */
    static String snackbar(Activity activity) {
        // Waits until a snackbar exists, then reads its text.
        waitFor(() -> activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void layout(View view) {
        // Measures and lays out at a fixed 1080×1920 so the RecyclerView binds its rows and
        // findViewHolderForAdapterPosition has holders to return.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The live network threads of all Volley queues, the app's one queue made first. */
    static Set<Thread> dispatchers() {
        // Creates the app's queue first, so its dispatcher threads are already in the snapshot and
        // a later call can show whether any new queue was started.
        App.instance().getRequestQueue();
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof NetworkDispatcher && t.isAlive()) threads.add(t);
        return threads;
    }

    static Intent nextIntent(Activity from) {
        // Waits until a screen is requested, then removes that intent so a later call sees only
        // newer ones.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps the drawer's Membership plans item; the screen it asks for. */
    private Intent drawerMembership() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.membership_plans_layout).performClick();
        return nextIntent(home);
    }

    private Membership_Plan_Activity plans() {
        Membership_Plan_Activity activity = start(Membership_Plan_Activity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.membership_recyclerview);
        // The stub server offers two plans: position 0 is Monthly and position 1 is Yearly.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        return activity;
    }

    private View continueOf(Membership_Plan_Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.membership_recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.Continue_btn);
    }

    private Membership_Details_Activity details(boolean fromDrawer) {
        Membership_Details_Activity activity = start(Membership_Details_Activity.class,
                new Intent().putExtra("mem_details_drawer", fromDrawer));
        // The member id is filled in only after the details load, so waiting on it means the
        // screen is populated.
        waitFor(() -> !((TextView) activity.findViewById(R.id.memberid)).getText().toString().isEmpty());
        return activity;
    }

    // --- jobs

    @Test
    public void drawerOpensPlansWithoutMembershipAndDetailsWithOne() throws Exception {
        signedIn("2");
        assertEquals(Membership_Plan_Activity.class.getName(), drawerMembership().getComponent().getClassName());

        // With a paid membership, the same drawer item opens the details screen, marked as coming
        // from the drawer.
        Plans.markPaid(server, "2", "1");
        Intent intent = drawerMembership();
        assertEquals(Membership_Details_Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("mem_details_drawer", false));
    }

    @Test
    public void drawerPlanStatusRefusedIsAskedOnce() throws Exception {
        signedIn("2");
        usual("plan_status");
        AtomicInteger asked = new AtomicInteger();
        // Volley hands a 403, as it does a timeout, to the request's retry policy.
        server.api("plan_status", request -> {
            asked.incrementAndGet();
            return EduServer.Response.error(403, "Refused");
        });
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.membership_plans_layout).performClick();
        android.app.Dialog loader = ShadowDialog.getLatestDialog();
        // Waits a fixed 1.5 s so any retry would have had time to reach the server, then checks
        // the loader is gone and only one request was made.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(loader.isShowing());
        assertEquals(1, asked.get());
    }

    @Test
    public void plansListMarksTheCurrentPlan() throws Exception {
        signedIn("2");
        Plans.markPaid(server, "2", "1");
        // The set taken before opening plans must contain every dispatcher alive afterwards, so
        // opening plans starts no new Volley queue.
        Set<Thread> threads = dispatchers();
        Membership_Plan_Activity activity = plans();
        assertTrue(threads.containsAll(dispatchers()));
        View list = activity.findViewById(R.id.membership_recyclerview);
        assertTrue(shows(list, "Monthly"));
        assertTrue(shows(list, "USD 149"));
        assertTrue(shows(list, "Every course for a year."));

        // Position 0 is the plan already paid for, so the tap shows the current-subscription
        // message and starts nothing.
        continueOf(activity, 0).performClick();
        assertEquals(activity.getString(R.string.current_subscription), snackbar(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guestWhoBuysIsAskedToSignIn() {
        guest();
        assertEquals(Membership_Plan_Activity.class.getName(), drawerMembership().getComponent().getClassName());
        Membership_Plan_Activity activity = plans();
        // A guest tapping Continue gets the sign-in message instead of checkout.
        continueOf(activity, 1).performClick();
        assertEquals(activity.getString(R.string.msg_pls_login), snackbar(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buyingAPlanShowsCheckoutThenDetailsOncePaid() throws Exception {
        signedIn("2");
        Membership_Plan_Activity plans = plans();
        continueOf(plans, 1).performClick();
        BuyMembership buy = next(plans, BuyMembership.class);
        WebView web = buy.findViewById(R.id.checkout_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The checkout address is the constant followed by the user id and plan id, both "2" here.
        assertEquals(Constants.SUBSCRIBE_MEM_PACK + "2/2", url);

        String page = fetch(url);
        assertTrue(page.contains("Yearly") && page.contains("Payment pending"));
        assertEquals(null, leadsTo(page));

        Plans.markPaid(server, "2", "2");
        // Once paid, the page links to a success address. Passing that to onPageFinished is what
        // opens the details screen, with the drawer extra false.
        String success = leadsTo(fetch(url));
        shadowOf(web).getWebViewClient().onPageFinished(web, success);
        Membership_Details_Activity details = next(buy, Membership_Details_Activity.class);
        assertFalse(details.getIntent().getBooleanExtra("mem_details_drawer", true));
        waitFor(() -> shows(details.getWindow().getDecorView(), "Yearly"));
    }

    @Test
    public void detailsShowTheMembershipAndBackFollowsTheExtra() throws Exception {
        signedIn("2");
        Plans.markPaid(server, "2", "1");
        Membership_Details_Activity activity = details(false);
        View root = activity.getWindow().getDecorView();
        JSONObject stored = server.data.find("memberships", "user_id", "2");
        assertTrue(shows(root, "Monthly"));
        assertTrue(shows(root, stored.getString("id")));
        assertTrue(shows(root, "Active"));
        // Dates run from today to one month later for the monthly plan.
        assertTrue(shows(root, "19"));
        assertTrue(shows(root, LocalDate.now().toString()));
        assertTrue(shows(root, LocalDate.now().plusMonths(1).toString()));

        // With the drawer extra false, back opens home with FLAG_ACTIVITY_CLEAR_TASK; with it
        // true, back only finishes the screen.
        activity.findViewById(R.id.back_btn).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Membership_Details_Activity fromDrawer = details(true);
        fromDrawer.findViewById(R.id.back_btn).performClick();
        assertTrue(fromDrawer.isFinishing());
        assertEquals(null, shadowOf(fromDrawer).getNextStartedActivity());
    }

    @Test
    public void aFailedDetailsLoadEndsTheSpinnerAndSaysSo() throws Exception {
        signedIn("2");
        usual("membership_details");
        server.api("membership_details", request -> EduServer.Response.error(500, "Down"));
        Membership_Details_Activity activity = start(Membership_Details_Activity.class, new Intent());
        // A 500 on the details load must still hide the spinner and show a toast.
        waitFor(() -> activity.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAfterConfirmEndsTheMembership() throws Exception {
        signedIn("2");
        Plans.markPaid(server, "2", "1");
        Membership_Details_Activity activity = details(true);
        activity.findViewById(R.id.cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming cancels on the server, returns home, and makes plan status report membership
        // "0".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(HomeActivity.class.getName(), nextIntent(activity).getComponent().getClassName());
        assertEquals("cancelled", server.data.find("memberships", "user_id", "2").getString("status"));
        assertEquals("0", new JSONObject(fetch(Constants.PLAN_STATUS + "?user_id=2")).getString("membership"));
    }

    @Test
    public void sayingNoKeepsTheMembershipAndChangePlanOpensThePlans() throws Exception {
        signedIn("2");
        Plans.markPaid(server, "2", "1");
        Membership_Details_Activity activity = details(true);
        activity.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("active", server.data.find("memberships", "user_id", "2").getString("status"));

        activity.findViewById(R.id.change).performClick();
        next(activity, Membership_Plan_Activity.class);
    }
}
