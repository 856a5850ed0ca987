package hk.com.evvabex.ecwork;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (README: "Start"): the launcher activity, until the app settles;
 * prints the visible texts of the screen it ends on and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch();
        View top = host.topView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(top)) {
            System.out.println("  " + text);
        }
        String file = System.getProperty("screenshot", "target/screen.png");
        AppHost.screenshot(top, file);
        System.out.println("Screenshot: " + file);
    }
}
