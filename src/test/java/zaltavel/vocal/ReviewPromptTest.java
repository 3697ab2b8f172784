/*
 * Checks the review dialog MenuActivity shows on its third resume: nothing after the first two
 * resumes, the dialog on the third, and after a positive answer no further dialog on later
 * resumes, even of a new MenuActivity. A negative answer shows only its toast.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The review prompt, from MenuActivity's third resume on, once ever. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    @Rule public TestConfigServer configServer = new TestConfigServer();

    /**
     * setup() brings the first resume and each pause and resume cycle one more; the null check
     * shows the second resume alone shows nothing, so the dialog returned is the third one's.
     */
    static MaterialDialog resumeThreeTimes(ActivityController<MenuActivity> menu) {
        menu.setup();
        menu.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        menu.pause().resume();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void positiveOpensTheStoreOnceEver() {
        // Built without setup so that resumeThreeTimes counts setup's resume as the first.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);
        MaterialDialog dialog = resumeThreeTimes(menu);
        MenuActivity activity = menu.get();
        assertEquals(activity.getString(R.string.support), dialog.getTitleView().getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent opens a store app-details page.
        assertTrue(store.getDataString(), store.getDataString().contains("store/apps/details"));
        assertEquals(activity.getString(R.string.review_glad), ShadowToast.getTextOfLatestToast());

        menu.pause().resume();
        ActivityController<MenuActivity> next = Robolectric.buildActivity(MenuActivity.class).setup();
        next.pause().resume().pause().resume();
        // The latest dialog is still the one answered, so neither this menu's next resume nor two
        // more resumes of a new menu showed another; the answer outlives the activity instance.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void negativeShowsItsToast() {
        // A fresh controller, so the third resume again shows the dialog.
        MaterialDialog dialog = resumeThreeTimes(Robolectric.buildActivity(MenuActivity.class));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(dialog.getContext().getString(R.string.review_bad), ShadowToast.getTextOfLatestToast());
    }
}
