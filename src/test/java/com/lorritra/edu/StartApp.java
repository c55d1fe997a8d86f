package com.lorritra.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;
import com.lorritra.edu.activity.Launcher_Screen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's host (README: mvn -B test -Dtest=StartApp): with the replacement server running (AppTest),
 * launches Launcher_Screen as Android would and starts each screen the app opens until the app rests
 * (3 s with no new screen and no request waiting), then saves that screen as target/screens/{Screen}.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // requests on the app's queue not yet answered: the app rests only when there are none
        AtomicInteger waiting = new AtomicInteger();
        App.instance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) waiting.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) waiting.decrementAndGet();
        });
        Activity screen = start(Launcher_Screen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("Opened " + screen.getClass().getSimpleName());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (waiting.get() > 0) quietSince = System.currentTimeMillis();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                System.out.println("Opened " + screen.getClass().getSimpleName());
                quietSince = System.currentTimeMillis();
            }
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Resting on " + screen.getClass().getSimpleName() + ", saved " + file);
    }
}
