package com.lorritra.edu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.EduServer;

/** Base of the app's tests: the replacement server on this machine, and waiting on the app's work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final EduServer server;

    static {
        try {
            server = new EduServer().start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("lorritra.server", server.url());
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Map<String, EduServer.Handler> replaced = new HashMap<>();

    @Before
    public void resetServer() {
        server.reset();
        // the app's static refresh listeners outlive the screens of an earlier test
        com.lorritra.edu.activity.CourseDetailActivity.listener = null;
        com.lorritra.edu.activity.BuyPaidCourses.listener = null;
        com.lorritra.edu.Utils.Constants.CURRENCY_VALUE = "USD";
    }

    /** The server's usual handler of an endpoint, put back after the test so that the test may replace it. */
    @SuppressWarnings("unchecked")
    protected EduServer.Handler usual(String api) throws Exception {
        java.lang.reflect.Field handlers = EduServer.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        EduServer.Handler handler = ((Map<String, EduServer.Handler>) handlers.get(server)).get("/api/" + api);
        replaced.put(api, handler);
        return handler;
    }

    @After
    public void closeActivities() {
        replaced.forEach(server::api);
        // requests still in flight would answer into the next test's main looper
        App.instance().getRequestQueue().cancelAll(request -> true);
        App.instance().getRequestQueue().stop();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
    }

    /** Starts the activity as Android would, through create, start and resume. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the screen that the activity asked for. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds, while the network threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stores a signed-in session for the seeded user, as the sign-in screen stores it. */
    protected static void signedIn(String userId) {
        try {
            JSONObject user = server.data.user(userId);
            String token = UUID.randomUUID().toString();
            user.put("access_token", token);
            App.preference().getPreferences().edit()
                    .putString("isFirstLaunch", "true")
                    .putString("user_id", userId)
                    .putString("email", user.getString("email"))
                    .putString("userName", user.getString("username"))
                    .putString("IMAGE_URL", server.url() + user.getString("user_image"))
                    .commit();
            App.preference().setAccessToken(token);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a shown view under the root has exactly this text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
