package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: launches activities under Robolectric from the real manifest and resources, with the
 * local backend running, and prints what each screen shows and which activity it starts next.
 *   mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=a.B,c.D] [-Dextras=k=v,k2=v2]
 * Without -Dactivity it starts both launchers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    private static final String LAUNCHERS = "com.ixnonor.crafts.newOnboarding.NewOnboardingActivity,"
            + "com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity";

    @Test
    public void start() throws Exception {
        LocalBackend backend = LocalBackend.start();
        try {
            Screens.setOnline(true);
            for (String name : System.getProperty("activity", LAUNCHERS).split(",")) {
                ShadowDialog.reset();
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name.trim()));
                for (String extra : System.getProperty("extras", "").split(",")) {
                    if (extra.contains("=")) {
                        intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                    }
                }
                Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(name.trim()).asSubclass(Activity.class), intent).setup().get();
                Screens.settle(Duration.ofSeconds(5));
                System.out.println(Screens.describe(activity));
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("  started next: " + (next == null ? "nothing" : next.getComponent().getClassName()
                        + " " + next.getExtras()) + (activity.isFinishing() ? ", and finished" : "") + "\n");
            }
        } finally {
            backend.stop();
        }
    }
}
