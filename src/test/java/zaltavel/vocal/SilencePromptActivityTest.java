/*
 * Opens SilencePromptActivity with a level extra and checks its title and description, then that
 * OK finishes it and starts Launcher with the same level. The extra key is the literal
 * "LEVEL_KEY", as the lessons list also passes it.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zaltavel.vocal.libgdx.Launcher;

/** The silence prompt before a level. */
@RunWith(RobolectricTestRunner.class)
public class SilencePromptActivityTest {
    @Test
    public void okStartsTheLevelItWasGiven() {
        // Level 2 goes in and must come out unchanged; the -1 default below separates a missing
        // extra from a real level.
        Intent intent = new Intent().putExtra("LEVEL_KEY", 2);
        SilencePromptActivity activity = Robolectric.buildActivity(SilencePromptActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.silence_act_title), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(activity.getString(R.string.silence_act_desc), ((TextView) activity.findViewById(R.id.descTV)).getText().toString());

        activity.findViewById(R.id.okLL).performClick();
        assertTrue(activity.isFinishing());
        Intent level = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), level.getComponent().getClassName());
        assertEquals(2, level.getIntExtra("LEVEL_KEY", -1));
    }
}
