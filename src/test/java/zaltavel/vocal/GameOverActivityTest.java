/*
 * Drives GameOverActivity with the extras a finished level passes and checks its texts, title
 * colour and where its OK button leads. A win moves on to the next level; a loss restarts the same
 * one and adds a headphones hint to the description unless wired headphones are the output device.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import zaltavel.vocal.libgdx.Launcher;

/** The result screen after a level. */
@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {
    /**
     * Builds the result screen for level 1 with a maximum of 10 and a minimum of 8; a win scores 9
     * and a loss scores 3, so both descriptions have known numbers.
     */
    static GameOverActivity result(boolean win) {
        Intent intent = new Intent()
                .putExtra(GameOverActivity.WIN, win)
                .putExtra(GameOverActivity.CURRENT_LEVEL, 1)
                .putExtra(GameOverActivity.SCORES, win ? 9 : 3)
                .putExtra(GameOverActivity.MAX_SCORE, 10)
                .putExtra(GameOverActivity.MIN_SCORE, 8);
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
    }

    static String text(GameOverActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks OK, checks that the screen finishes and starts Launcher, and returns the level extra
     * it passes; -1 means the extra is missing and fails the caller's comparison.
     */
    static int okStartsLevel(GameOverActivity activity) {
        activity.findViewById(R.id.okLL).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra(MainActivity.LEVEL_KEY, -1);
    }

    @Test
    public void aWinShowsTheScoreAndGoesOnToTheNextLevel() {
        GameOverActivity activity = result(true);
        assertEquals("Score 9 of 10.", text(activity, R.id.descTV));
        assertEquals(activity.getString(R.string.win_title), text(activity, R.id.titleTV));
        // A win on level 1 starts level 2.
        assertEquals(2, okStartsLevel(activity));
    }

    @Test
    public void aLossShowsScoreMaxMinAndTheHeadphonesHintInRedAndRetries() {
        GameOverActivity activity = result(false);
        assertEquals("Score 3 of 10; more than 8 wins. Plug in wired headphones to hear the notes.", text(activity, R.id.descTV));
        assertEquals(activity.getString(R.string.game_over_title), text(activity, R.id.titleTV));
        assertEquals(activity.getColor(R.color.red), ((TextView) activity.findViewById(R.id.titleTV)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.game_over_btn), text(activity, R.id.okTV));
        // A loss on level 1 starts level 1 again.
        assertEquals(1, okStartsLevel(activity));

        // Makes wired headphones the only output device; a result screen built after this leaves
        // the headphones sentence out of its description.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertEquals("Score 3 of 10; more than 8 wins.", text(result(false), R.id.descTV));
    }
}
