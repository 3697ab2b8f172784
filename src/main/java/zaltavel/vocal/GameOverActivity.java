/*
 * Result screen shown after a round. It reads the outcome, level and score extras and fills the
 * title and description from string resources. On the button press it closes itself and reopens
 * Launcher: at the next level after a win, at the same level after a loss. Score numbers replace
 * placeholder tokens in the resource strings. On a loss, a headphones hint is appended when none
 * are plugged in.
 */
package zaltavel.vocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import zaltavel.vocal.libgdx.Launcher;
import zaltavel.vocal.utils.SongHelper;

public class GameOverActivity extends AppCompatActivity {

    /**
     * Intent extra keys the caller must use to pass the round's results.
     */
    public static String SCORES        = "SCORES";
    public static String MAX_SCORE     = "MAX_SCORE";
    public static String MIN_SCORE     = "MIN_SCORE";
    public static String CURRENT_LEVEL = "CURRENT_LEVEL";
    public static String WIN           = "WIN";

    private TextView     okTV;
    private LinearLayout okLL;
    private TextView     titleTV, descTV;

    /**
     * Defaults kept when the intent carries no extras.
     */
    private Integer scores    = 0;
    private Integer maxScores = 0;
    private Boolean win       = false;
    private int minScores = 0;
    private int currentLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        try {
            // getExtras returns null when no extras were supplied; the resulting exception is
            // caught and every value keeps its default, while single missing keys simply read as
            // false or 0.
            win = getIntent().getExtras().getBoolean(WIN);
            currentLevel = getIntent().getExtras().getInt(CURRENT_LEVEL);

            scores = getIntent().getExtras().getInt(SCORES);
            minScores = getIntent().getExtras().getInt(MIN_SCORE);
            maxScores = getIntent().getExtras().getInt(MAX_SCORE);
        } catch (Exception e) {
            // без данных остаются значения по умолчанию
        }

        okLL = findViewById(R.id.okLL);
        okTV = findViewById(R.id.okTV);

        titleTV = findViewById(R.id.titleTV);
        descTV  = findViewById(R.id.descTV);

        okLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules closing, so the startActivity call that follows still runs
                // from this instance.
                finish();

                if (win) {
                    Intent intent = new Intent(getActivity(), Launcher.class);
                    // A win advances one level, e.g. currentLevel 2 opens level 3; a loss reopens
                    // the same level.
                    intent.putExtra(MainActivity.LEVEL_KEY, currentLevel + 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), Launcher.class);
                    intent.putExtra(MainActivity.LEVEL_KEY, currentLevel);
                    startActivity(intent);
                }
            }
        });

        // The win case keeps the layout's own title and button text and fills only the
        // description.
        if (win) {
            // The literal tokens 1111 and 2222 in the resource text are replaced by the score and
            // the maximum score.
            String text = getString(R.string.win_desc)
                    .replace("1111", scores + "");

            descTV.setText(text.replace("2222", maxScores + ""));
        } else {

            titleTV.setText(R.string.game_over_title);
            okTV.setText(R.string.game_over_btn);

            String text = getString(R.string.game_over_desc)
                    .replace("1111", scores + "");

            text = text.replace("2222", maxScores + "");

            // The loss text has a third token, 3333, which is replaced by the minimum score.
            text = text.replace("3333", minScores + "");

            // Hint appended only when headphones are not detected.
            if (!SongHelper.isHeadphonesPlugged(getActivity())) {
                text += getString(R.string.game_over_headphones);
            }

            descTV.setText(text);

            titleTV.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        }
    }

    /**
     * Получение текущей активити
     *
     * @return - current activity
     */
    private Activity getActivity() {
        return this;
    }
}
