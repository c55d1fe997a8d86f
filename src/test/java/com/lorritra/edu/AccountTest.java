/*
 * Drives the account screens end to end against the stub server: the launcher, the startup
 * choices, sign in, sign up, forgot password, the three social providers and guest browsing. Each
 * test starts from empty preferences, acts on views through type and click, and then checks three
 * things: the next screen the activity asked for, the snackbar or toast shown, and what reached
 * the server's tables or the stored session. Server work runs on network threads, so every check
 * that depends on a response goes through await, which keeps the main looper turning until the
 * condition holds.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorritra.edu.Utils.Constants;
import com.lorritra.edu.activity.Forgot_Password;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.activity.Launcher_Screen;
import com.lorritra.edu.activity.SigninActivity;
import com.lorritra.edu.activity.StartupActivity;
import com.lorritra.edu.api.Common_API;
import com.lorritra.edu.api.OnApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import socialsignin.SocialSignIn;
import stubserver.Data;
import stubserver.EduServer;

/** The start, sign in, sign up, password reset, social sign-in and guest browsing. */
public class AccountTest extends AppTest {

    /**
     * The app's own preferences, cleared before each test so no user_id, token or isFirstLaunch
     * flag survives from an earlier test.
     */
    private SharedPreferences prefs;

    @Before
    public void noSession() {
        prefs = App.preference().getPreferences();
        prefs.edit().clear().commit();
    }

    // ---- the start

    @Test
    public void firstLaunchTakesServerThemeAndOpensWelcome() throws Exception {
        // The launcher reads currency and colour from the server settings; the darker theme value
        // is the same colour with alpha 0x99 put in front, so "#336699" becomes "#99336699".
        server.data.settings.put("currency_code", "EUR").put("color_code", "#336699");
        Activity launcher = start(Launcher_Screen.class, new Intent());
        Intent intent = startedBy(launcher);
        // An empty page extra is what a first launch sends, and the startup screen then shows the
        // welcome pages.
        assertEquals("", intent.getStringExtra("page"));
        assertEquals("EUR", Constants.CURRENCY_VALUE);
        assertEquals(Color.parseColor("#336699"), Constants.THEME_VALUE);
        assertEquals(Color.parseColor("#99336699"), Constants.THEME_VALUE_DARK);
        Activity startup = next(launcher, StartupActivity.class);
        assertTrue(shows(decor(startup), "Welcome to Lorritra Edu"));
        assertEquals("true", prefs.getString("isFirstLaunch", null));
    }

    @Test
    public void launchWithoutCurrencyFallsBackAndOpensChoicesWhenNoUser() {
        server.data.settings.remove("currency_code");
        // Setting non-default values first proves that the launcher actively writes USD and the
        // default colour, rather than leaving them untouched.
        Constants.CURRENCY_VALUE = "EUR";
        Constants.THEME_VALUE = Color.BLACK;
        // With the first launch already recorded and no stored user, the launcher asks for the
        // "logout" page, which opens straight on the sign-in choices.
        prefs.edit().putString("isFirstLaunch", "true").commit();
        Activity launcher = start(Launcher_Screen.class, new Intent());
        assertEquals("logout", startedBy(launcher).getStringExtra("page"));
        assertEquals("USD", Constants.CURRENCY_VALUE);
        assertEquals(Color.parseColor("#158d8e"), Constants.THEME_VALUE);
        Activity startup = next(launcher, StartupActivity.class);
        assertTrue(shows(decor(startup), "Continue with Google"));
    }

    @Test
    public void launchGoesOnWithDefaultsWhenTheCurrencyRequestFails() {
        server.data = null; // every request now gets a server error
        Constants.CURRENCY_VALUE = "EUR";
        Activity launcher = start(Launcher_Screen.class, new Intent());
        // Even with the request failing, the page stays empty because isFirstLaunch was never
        // stored.
        assertEquals("", startedBy(launcher).getStringExtra("page"));
        assertEquals("USD", Constants.CURRENCY_VALUE);
    }

    @Test
    public void launchWithStoredUserOpensHome() {
        signedIn("2");
        Activity launcher = start(Launcher_Screen.class, new Intent());
        assertHome(launcher);
    }

    // ---- sign in

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        Activity signin = signinScreen();
        type(signin, R.id.signin_email, "alan@example.com");
        type(signin, R.id.signin_pwd, "learn123");
        click(signin, R.id.signin_btn);
        assertHome(signin);
        JSONObject alan = server.data.user("2");
        assertEquals("2", prefs.getString("user_id", ""));
        assertEquals("aturing", prefs.getString("userName", ""));
        assertEquals(server.url() + "/images/user2.png", prefs.getString("IMAGE_URL", ""));
        assertEquals(alan.getString("access_token"), App.preference().getAccessToken());
        // The session keeps the id, username, image URL and access token, but no stored password.
        assertFalse(prefs.contains("Password"));
    }

    /** Passwords go in the POST body, also of a request built without execute; never in the URL. */
    @Test
    public void accountRequestsCarryPasswordsInTheBody() {
        Common_API login = new Common_API("LOGIN", "alan@example.com", "learn123", App.instance());
        // A one-slot array, because the anonymous callback can only write to a final local; await
        // polls it until either callback has filled it.
        String[] answer = new String[1];
        App.instance().addToRequestQueue(login.getAsStringRequest(Request.Method.POST, new OnApiCallback() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(VolleyError error) {
                answer[0] = String.valueOf(error);
            }
        }));
        await(() -> answer[0] != null);
        // The failure message is the response text itself, so a refused login shows what the
        // server said.
        assertTrue(answer[0], answer[0].contains("\"status\":true"));
        for (Common_API api : new Common_API[]{login,
                new Common_API("REGISTER", "Kate", "Bell", "kbell", "kate@example.com", "learn123", App.instance()),
                new Common_API("SOCIAL_REGISTER", "kate@example.com", "Kate", "Bell", "kbell", "learn123", "g-7", "google", "d"),
                new Common_API("CHANGE_PWD", "2", "learn123", "learn123", "learn123"),
                new Common_API("CHANGE_EMAIL", "2", "kate@example.com", "learn123")}) {
            // Each of the five account requests is built with "learn123" as its password argument,
            // so that string in the URL would mean a password in the query.
            assertFalse(api.getFullUrl().contains("learn123"));
        }
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        Activity signin = signinScreen();
        type(signin, R.id.signin_email, "alan@example.com");
        click(signin, R.id.signin_btn);
        seen(signin, "Please enter all fields");
        // The email is kept from the first attempt, so this second click is the wrong-password
        // case; seen waits until that snackbar is gone before the email is changed.
        type(signin, R.id.signin_pwd, "wrong");
        click(signin, R.id.signin_btn);
        seen(signin, "The password is wrong");
        type(signin, R.id.signin_email, "nobody@example.com");
        click(signin, R.id.signin_btn);
        // The password field still holds "wrong", so this case checks an unknown email, not an
        // empty field.
        await(() -> snackbar(signin, "No account has this email"));
        assertNull(shadowOf(signin).getNextStartedActivity());
        assertEquals("", prefs.getString("user_id", ""));
    }

    // ---- create an account

    @Test
    public void createAccountLeadsToSignInWithSuccessMessage() throws Exception {
        Activity startup = choices();
        click(startup, R.id.startup_signup);
        fillSignUp(startup, "Kate", "Bell", "kbell", "kate@example.com", "secret12");
        click(startup, R.id.register_btn);
        Intent intent = startedBy(startup);
        // Registration only asks for the sign-in screen, marked with from_page "register", and
        // stores no session.
        assertEquals("register", intent.getStringExtra("from_page"));
        JSONObject kate = server.data.find("users", "email", "kate@example.com");
        assertEquals("kbell", kate.getString("username"));
        // The server keeps only Data.hash of the password.
        assertEquals(Data.hash("secret12"), kate.getString("password"));
        Activity signin = next(startup, SigninActivity.class);
        await(() -> snackbar(signin, "Your account is ready. Please sign in."));
        assertEquals("", prefs.getString("user_id", ""));
    }

    @Test
    public void createAccountRefusesEmptyFieldsAndTakenEmail() throws Exception {
        Activity startup = choices();
        click(startup, R.id.startup_signup);
        click(startup, R.id.register_btn);
        seen(startup, "Please enter all fields");
        int users = server.data.table("users").size();
        // The email differs from the seeded one only in letter case, and must still count as
        // taken.
        fillSignUp(startup, "Alan", "Again", "alan2", "ALAN@example.com", "secret12");
        click(startup, R.id.register_btn);
        seen(startup, "The email has already been taken");
        assertEquals(users, server.data.table("users").size());
        // After a refusal the button is enabled again, and no new user row was added.
        assertTrue(startup.findViewById(R.id.register_btn).isEnabled());
        assertNull(shadowOf(startup).getNextStartedActivity());

        // A server that refuses two fields: both are shown.
        usual("sign_up");
        // usual records the real handler so that it is restored after the test. The replacement
        // answers 422 with one message array per field, and the app joins the messages with a
        // newline into a single snackbar.
        server.api("sign_up", request -> EduServer.Response.json(422, new JSONObject().put("status", false).put("errors",
                new JSONArray().put(new JSONArray().put("The email is taken")).put(new JSONArray().put("The username is taken")))));
        click(startup, R.id.register_btn);
        await(() -> snackbar(startup, "The email is taken\nThe username is taken"));
    }

    // ---- forgot password

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        // An email containing "+" must reach the server unchanged for it to find user 2.
        server.data.user("2").put("email", "alan+courses@example.com");
        Activity signin = signinScreen();
        click(signin, R.id.forgot_pwd);
        Activity forgot = next(signin, Forgot_Password.class);
        type(forgot, R.id.forgot_email, "alan+courses@example.com");
        click(forgot, R.id.forgot_btn);
        await(() -> snackbar(forgot, "We have sent a link to reset your password to alan+courses@example.com"));
        // Exactly one reset row is written for that user.
        assertEquals(1, server.data.where("password_resets", "user_id", "2").size());
    }

    @Test
    public void forgotPasswordChecksEmptyAndUnknownEmail() {
        Activity forgot = start(Forgot_Password.class, new Intent());
        click(forgot, R.id.forgot_btn);
        seen(forgot, "Please enter a valid email");
        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, R.id.forgot_btn);
        await(() -> snackbar(forgot, "No account has this email"));
        assertTrue(server.data.table("password_resets").isEmpty());
    }

    // ---- social sign-in

    @Test
    public void googleSignInMakesUserAndOpensHome() throws Exception {
        SocialSignIn.setAccount("google", new SocialSignIn.Account("g-77", "kate@example.com", "Kate", "Bell"));
        // Renaming user 2 to "Kate" makes "kate" collide regardless of letter case, so the new
        // Google user is given "kate2".
        server.data.user("2").put("username", "Kate");
        Activity startup = choices();
        click(startup, R.id.startup_google);
        assertHome(startup);
        JSONObject kate = server.data.find("users", "social_id", "g-77");
        assertEquals("kate@example.com", kate.getString("email"));
        assertEquals("a username free in any letter case", "kate2", kate.getString("username"));
        assertEquals("google", kate.getString("social_type"));
        assertEquals(kate.getString("id"), prefs.getString("user_id", ""));
        assertEquals(kate.getString("access_token"), App.preference().getAccessToken());
    }

    @Test
    public void facebookSignUpThenFacebookSignIn() throws Exception {
        JSONObject lee = signUpThenSignIn("facebook", new SocialSignIn.Account("fb-5", "lee@example.com", "Lee", "Van Dyke"),
                R.id.register_facebook, R.id.startup_facebook, "leevd");
        assertEquals("Van Dyke", lee.getString("last_name"));
    }

    @Test
    public void twitterSignUpThenTwitterSignIn() throws Exception {
        signUpThenSignIn("twitter", new SocialSignIn.Account("4417", "ann@example.com", "Ann", "Lee"),
                R.id.register_twitter, R.id.startup_twitter, "annlee");
    }

    /** Signs up from the form filled by the provider, then, with the app's data cleared, signs in with it. */
    private JSONObject signUpThenSignIn(String provider, SocialSignIn.Account account, int fill, int signIn, String username)
            throws Exception {
        SocialSignIn.setAccount(provider, account);
        Activity startup = choices();
        click(startup, R.id.startup_signup);
        // The provider button on the sign-up form fills it from the provider account; await
        // watches the email field because the fill may arrive after the click.
        click(startup, fill);
        await(() -> account.email.equals(text(startup, R.id.register_email)));
        type(startup, R.id.register_username, username);
        type(startup, R.id.register_password, "secret12");
        click(startup, R.id.register_btn);
        assertHome(startup);
        JSONObject user = server.data.find("users", "social_id", account.id);
        assertEquals(provider, user.getString("social_type"));

        // Clearing the preferences drops the session but keeps the server user, so the second
        // click tests a real sign-in by social id.
        prefs.edit().clear().commit();
        Activity again = choices();
        click(again, signIn);
        assertHome(again);
        assertEquals(user.getString("id"), prefs.getString("user_id", ""));
        assertEquals(username, prefs.getString("userName", ""));
        assertEquals(user.getString("access_token"), App.preference().getAccessToken());
        return user;
    }

    @Test
    public void facebookSignInWithoutAccountShowsServerError() {
        // The email belongs to user 2, but no user has this facebook id, so the server refuses it
        // and the app shows the refusal as a toast.
        SocialSignIn.setAccount("facebook", new SocialSignIn.Account("fb-9", "alan@example.com", "Alan", "Turing"));
        Activity startup = choices();
        click(startup, R.id.startup_facebook);
        await(() -> "No facebook account has this email".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    // ---- guest

    @Test
    public void guestGoesHomeWithoutUser() {
        // The empty page opens the welcome pages; "get started" then shows the guest choice.
        Activity startup = start(StartupActivity.class, new Intent().putExtra("page", ""));
        click(startup, R.id.startup_get_started);
        click(startup, R.id.startup_guest);
        assertHome(startup);
        assertTrue(startup.isFinishing());
        // "none" is the default passed to getString, so the assertion holds only if no user_id was
        // stored.
        assertEquals("none", prefs.getString("user_id", "none"));
    }

    // ---- helpers

    /** waitFor with more time: the first request through a library loads (and instruments) its classes. */
    private static void await(java.util.function.BooleanSupplier condition) {
        // Each waitFor gives up after its own deadline; four turns multiply that wait before the
        // last timeout is rethrown.
        for (int turn = 1; ; turn++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError timedOut) {
                if (turn == 4) throw timedOut;
            }
        }
    }

    private Activity choices() {
        // Opens the startup screen directly on the sign-in choices, as the launcher does when no
        // user is stored.
        return start(StartupActivity.class, new Intent().putExtra("page", "logout"));
    }

    private Activity signinScreen() {
        Activity startup = choices();
        click(startup, R.id.startup_signin);
        return next(startup, SigninActivity.class);
    }

    /** The screen the app asked for next, left for next() to start. */
    private static Intent startedBy(Activity activity) {
        // peek leaves the intent in place, so next() or assertHome can still take it afterwards.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Asserts that the app asked for HomeActivity, without starting it. */
    private static void assertHome(Activity activity) {
        startedBy(activity);
        // getNext removes the intent, so a later peek on this activity sees only requests made
        // after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
    }

    private static void fillSignUp(Activity a, String first, String last, String user, String email, String pwd) {
        type(a, R.id.register_first_name, first);
        type(a, R.id.register_last_name, last);
        type(a, R.id.register_username, user);
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, pwd);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // Clicking a hidden view would pass silently, so the test fails here instead.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits for the snackbar and until it is gone, so the next one isn't queued behind it. */
    private static void seen(Activity a, String text) {
        await(() -> snackbar(a, text));
        // A second message of the same text would otherwise be hidden behind the one already
        // shown.
        await(() -> !snackbar(a, text));
    }

    /** Whether a snackbar on the screen shows the text. */
    private static boolean snackbar(Activity a, String text) {
        return snackbarIn(decor(a), text);
    }

    private static boolean snackbarIn(View view, String text) {
        // Searches the view tree depth-first for the Material snackbar text view with exactly this
        // text; other TextViews with the same text do not count.
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbarIn(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
