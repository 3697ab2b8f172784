/*
 * Opens MenuActivity with the saved level set to 1 and checks the lessons list that the home
 * fragment builds from the served config. Lessons are listed last first, so with three songs
 * adapter position 2 is level 1 and position 0 is level 3. The test then clicks a finished lesson,
 * a locked one and the privacy policy link, and checks what each starts or shows.
 */
package zaltavel.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.relex.circleindicator.CircleIndicator2;

/** The lessons menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LessonsFragmentTest {
    @Rule public TestConfigServer configServer = new TestConfigServer();

    /**
     * Only valid for a position that is laid out; the callers await its view holder first.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the state icon's drawable was created from, as Robolectric's
     * shadow records it.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.stateIV)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheSongsLastFirstAndOpensTheUnlockedOnes() {
        // commit() writes the level before the activity reads it; with LEVEL 1, level 1 shows as
        // finished, level 2 as the current one and level 3 as locked.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .edit().putInt("LEVEL", 1).commit();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View root = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        RecyclerView list = root.findViewById(R.id.lessonsRV);
        // Position 1 laid out at full scale is taken as the list having settled with the current
        // lesson centred.
        TestConfigServer.await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null
                && row(list, 1).getScaleX() == 1f, "the lessons, centred on the current one");
        assertEquals(View.GONE, root.findViewById(R.id.progressPB).getVisibility());
        // The indicator has one child per song: three.
        assertEquals(3, ((CircleIndicator2) root.findViewById(R.id.indicator)).getChildCount());

        View current = row(list, 1);
        assertEquals("level 2", text(current, R.id.lessonNumberTV));
        assertEquals("Catch the A", text(current, R.id.songNameTV));
        assertEquals(R.mipmap.note_green, icon(current));
        assertEquals(1f, current.getAlpha(), 0.001f);
        // After a 30 px scroll position 0 is still more than one slot from the centre, so its
        // scale stays exactly 0.
        list.scrollBy(30, 0); // the last lesson, past one slot from the centre, stays shrunk away
        assertEquals(0f, row(list, 0).getScaleX(), 0f);

        list.scrollToPosition(2);
        TestConfigServer.await(() -> list.findViewHolderForAdapterPosition(2) != null, "the first lesson");
        View done = row(list, 2);
        assertEquals("level 1", text(done, R.id.lessonNumberTV));
        assertEquals("Scale", text(done, R.id.songNameTV));
        assertEquals(R.drawable.ic_check_black_24dp, icon(done));
        // A finished lesson opens SilencePromptActivity with its zero-based index, 0 for level 1.
        done.performClick();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(SilencePromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(0, prompt.getIntExtra("LEVEL_KEY", -1));

        list.scrollToPosition(0);
        TestConfigServer.await(() -> list.findViewHolderForAdapterPosition(0) != null, "the last lesson");
        View locked = row(list, 0);
        assertEquals("level 3", text(locked, R.id.lessonNumberTV));
        assertEquals(R.drawable.ic_lock_outline_black_24dp, icon(locked));
        // A locked lesson's title is dimmed to 0.4 alpha.
        assertEquals(0.4f, locked.findViewById(R.id.songNameTV).getAlpha(), 0.001f);
        // With the queue cleared, the null after the click shows that the locked lesson started
        // nothing and only showed its toast.
        shadowOf(activity).clearNextStartedActivities();
        locked.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.lessons_access_denied), ShadowToast.getTextOfLatestToast());

        // The privacy policy text starts an ACTION_VIEW intent.
        root.findViewById(R.id.privatePolicyTV).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
