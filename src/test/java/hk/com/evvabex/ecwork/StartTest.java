/*
 * Starts the app through AppHost from its launcher activity and checks the screen and text the
 * user ends on, once with the label list served and once with it withheld.
 */
package hk.com.evvabex.ecwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import hk.com.evvabex.ecwork.home.HomeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's launcher activity downloads the labels and reaches the login screen, or stays with its message. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherDownloadsLabelsAndOpensLogin() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        assertEquals("LoginActivity2", screen.getClass().getSimpleName());
        assertTrue(AppHost.visibleTexts(host.topView()).contains("Forgot Password"));
    }

    @Test
    public void emptyLabelListKeepsTheSplashScreenWithItsMessage() throws Exception {
        // The served flag is put back in finally, so a failing assertion here still leaves labels
        // served for the tests that follow.
        HomeSteps.put("/standin/labels", "served=false");
        try {
            AppHost host = new AppHost();
            assertEquals("SplashActivity", host.launch().getClass().getSimpleName());
            assertTrue(AppHost.visibleTexts(host.topView()).contains("Fail to download languages (11)"));
        } finally {
            HomeSteps.put("/standin/labels", "served=true");
        }
    }
}
