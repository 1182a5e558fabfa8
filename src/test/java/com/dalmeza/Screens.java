package com.dalmeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.services.LocationUpdatesService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: runs the main looper while the app's background work finishes, waits for started activities, and reads what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = now() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (now() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Wall-clock time: Robolectric's System.currentTimeMillis() is the paused looper's clock. */
    private static long now() {
        return java.time.Instant.now().toEpochMilli();
    }

    /** Runs the main looper for about ms milliseconds. */
    public static void idle(long ms) {
        long end = now() + ms;
        idleUntil(() -> now() > end, ms + 1000);
    }

    /** Runs the tracking service's 5 s ticks (looper clock) while its 30 s gate for bus fetches passes. */
    public static void waitForBus(BooleanSupplier condition, long timeoutMs) {
        long end = now() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (now() > end) throw new AssertionError("not reached in " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            idle(250);
        }
    }

    /** Starts NavigationActivity from the intent; its bindService reaches a LocationUpdatesService created as the system would. */
    public static NavigationActivity navigate(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        LocationUpdatesService tracker = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                tracker.onBind(new Intent(app, LocationUpdatesService.class)));
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    /** The intent by which the activity starts cls, waited for; other started intents are skipped. */
    public static Intent started(Activity activity, Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        return next[0];
    }

    /** Texts of the shown TextViews (and hints of empty ones) under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
