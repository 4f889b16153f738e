/*
 * Starts the app, opens the manifest's launcher intent and checks that it lands on MainActivity
 * with four of its views shown and its edit label visible.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramerel.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensTheHomeScreenWithItsSliderAndButtons() throws Exception {
        TestKit.startApp();
        Activity home = TestKit.start(TestKit.launcherIntent());
        assertEquals(MainActivity.class, home.getClass());
        for (int id : new int[]{R.id.vpg_slider, R.id.wdi_slider, R.id.rcv_shop_free_list_home, R.id.btnMore}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Only the label's own visibility is checked, unlike isShown above, so the test still
        // passes if a parent of the label is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_home_edit).getVisibility());
    }
}
