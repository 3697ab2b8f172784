/*
 * Shows a message screen that reuses the game-over layout with silence-specific title and text.
 * Tapping OK closes this screen and starts the game again at the level passed in through the
 * intent.
 */
package zaltavel.vocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zaltavel.vocal.libgdx.Launcher;

public class SilencePromptActivity extends AppCompatActivity {
    private LinearLayout okLL;
    private TextView okTV, titleTV, descTV;

    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        try {
            // If the intent has no extras or the lookup throws, the exception is swallowed and
            // level keeps its default of 0, which is then forwarded to the game.
            level = getIntent().getExtras().getInt(MainActivity.LEVEL_KEY);
        } catch (Exception e) {
        }


        okLL = findViewById(R.id.okLL);
        okTV = findViewById(R.id.okTV);
        titleTV = findViewById(R.id.titleTV);
        descTV = findViewById(R.id.descTV);

        titleTV.setText(R.string.silence_act_title);
        descTV.setText(R.string.silence_act_desc);

        okLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules teardown, so starting the next activity afterwards still
                // works, and this screen does not stay on the back stack.
                SilencePromptActivity.this.finish();
                Intent intent = new Intent(SilencePromptActivity.this.getActivity(), Launcher.class);
                intent.putExtra(MainActivity.LEVEL_KEY, level);
                startActivity(intent);
            }
        });
    }

    private Activity getActivity() {
        return this;
    }
}
