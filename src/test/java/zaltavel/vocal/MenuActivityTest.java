/*
 * Starts MenuActivity and checks its bottom navigation, its home fragment and its permission
 * requests. Without the internet permission the menu asks for it; once internet is granted, a new
 * menu asks for the microphone instead and records both grants in its public flags.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import zaltavel.vocal.ui.LessonsFragment;

/** The app's start: MenuActivity with its home screen, the lessons. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Rule public TestConfigServer configServer = new TestConfigServer();

    @Test
    public void startsOnTheLessonsAndAsksForTheMicrophoneAndInternet() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Two navigation items, with home selected at start.
        assertEquals(2, nav.getMenu().size());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment home = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The fragment's string is the failure message, so a failure names what was shown instead.
        assertTrue(String.valueOf(home), home instanceof LessonsFragment);
        View progress = home.requireView().findViewById(R.id.progressPB);
        // The progress bar disappears once the lessons are loaded, so Config.songs is set for the
        // printout below.
        TestConfigServer.await(() -> progress.getVisibility() == View.GONE, "the lessons");
        System.out.println("Started: " + activity.getTitle() + ", " + Config.songs.length() + " lessons");

        // The first menu's last request is for the internet permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.PERMISSIONS_REQUEST_INTERNET, request.requestCode);
        assertEquals(Manifest.permission.INTERNET, request.requestedPermissions[0]);

        // The grant is made on the application, so the second menu built next already holds it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
        request = shadowOf(second).getLastRequestedPermission();
        assertEquals(second.PERMISSIONS_REQUEST_RECORD_AUDIO, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertTrue(second.PERMISSIONS_INTERNET);
        // 0 is PERMISSION_GRANTED, and the handler records the microphone grant in
        // PERMISSIONS_RECORD_AUDIO.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(second.PERMISSIONS_RECORD_AUDIO);
    }
}
