/*
 * Phone: the start of the app here, standing in for a phone (Robolectric is the host). It starts
 * StubServer on loopback ports, points the app at it (wec.server, wec.mqtt), launches the
 * manifest's launcher activity with App as the Application, runs the main looper past the splash,
 * follows the activity the splash starts, and prints which screen it reached and what it shows.
 * Run: mvn -B -q test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telbenix.wec.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, 0);
        System.setProperty("wec.server", server.httpUrl());
        System.setProperty("wec.mqtt", server.mqttUrl());
        System.out.println("stubs/server at " + server.httpUrl() + " and " + server.mqttUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("launched " + screen.getClass().getSimpleName());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<?> cls = Class.forName(next.getComponent().getClassName());
        screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 50 && !hasRows(screen.getWindow().getDecorView()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("reached " + screen.getClass().getSimpleName() + ", showing:");
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static boolean hasRows(View v) {
        if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getCount() > 1) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasRows(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts the screen shows, in layout order. */
    private static void print(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
