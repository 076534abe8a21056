/*
 * Builds AccuCount through Robolectric's full start-up with fresh app data and checks that the
 * first screen shown is the server connection screen.
 */
package mobile.accucount;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheServerConnectionScreen() {
        AccuCount app = Robolectric.buildActivity(AccuCount.class).setup().get();
        assertTrue(app.serverConnectionScreen.isShowing());
    }
}
