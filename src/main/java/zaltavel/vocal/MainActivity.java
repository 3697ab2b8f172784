/*
 * Level screen. It loads the level's song notes, name and author from Config.songs and draws them
 * on a chart through GraphHelper. During a round, live pitch readings are converted to note
 * indexes and fed to the graph. GraphHelper reports a round's start and end through
 * OnLevelComplete: the start callback launches a once-per-second timer that shows elapsed seconds
 * against the level's normative. The end callback compares that count with the seconds GraphHelper
 * reports, saves progress, and shows a win dialog or a single loss dialog. The timer, music and
 * pitch detection are shared, so every handler that starts, replays, ends or leaves a round
 * cancels the timer and stops pitch detection first.
 */
package zaltavel.vocal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import zaltavel.vocal.utils.GraphHelper;
import zaltavel.vocal.utils.MusicNotesHelper;
import zaltavel.vocal.utils.PitchDetection;
import zaltavel.vocal.utils.Preferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MainActivity extends BaseActivity {
    /**
     * Intent extra holding the zero-based level index; GameOverActivity also uses it when
     * reopening levels.
     */
    public static final String LEVEL_KEY = "LEVEL_KEY"; //ключ левела
    private LineChart  chart; // график из Github MPAndroid
    /**
     * Index into Config.songs; shown to the user as level + 1.
     */
    public Integer level = 0; // номер уровня

    private TextView timeTV, songNameTV, authorTV; // текстовые поля
    private Button              startBTN; // кнопка старта игры
    private GraphHelper         graphHelper; // helper функции отрисовки графика
    private Timer               timer; // таймер
    private MaterialDialog.Builder materialBuilder; // popup
    private String songNotes, songName, songAuthor; // название, автор, ноты

    /**
     * Timer ticks since the round started; reset in onLevelStart and compared with the reported
     * seconds in onLevelComplete.
     */
    private int countSeconds = 0; // подсчетчик секунд

    private ImageView plusIV, minusIV, playIV; // иконки
    private LinearLayout playLL; // кнопка-текст плэй

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // нужно инициализировать при каждом создании активити
        level = getIntent().getExtras().getInt(LEVEL_KEY);
        // Level 0 is titled with the number 1.
        setTitle(getString(R.string.level) + (level + 1));

        // инициализация нот, текста, названия, автора
        try {
            // Each level is the song object at the same index in Config.songs; a JSONException
            // leaves the remaining song fields null.
            songNotes  = Config.songs.getJSONObject(level).getString("notes");
            songName   = Config.songs.getJSONObject(level).getString("name");
            songAuthor = Config.songs.getJSONObject(level).getString("author");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        timeTV     = findViewById(R.id.timeTV);
        startBTN   = findViewById(R.id.startBTN);
        // The timer text stays hidden until the first tick.
        timeTV.setVisibility(View.GONE);

        songNameTV = findViewById(R.id.songNameTV);
        authorTV   = findViewById(R.id.authorTV);
        playLL     = findViewById(R.id.playLL);
        playIV     = findViewById(R.id.playIV);
        minusIV    = findViewById(R.id.minusIV);
        plusIV     = findViewById(R.id.plusIV);

        minusIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons do nothing until initGraph has created graphHelper.
                if (graphHelper == null) return;
                graphHelper.tonalityDown();
            }
        });
        plusIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (graphHelper == null) return;
                graphHelper.tonalityUp();
            }
        });
        playLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (graphHelper == null) return;
                // Playing the song first cancels a running round, stopping its timer, music and
                // pitch detection, so only playback runs.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    graphHelper.stopMusic();
                }
                PitchDetection.stop();
                graphHelper.play();

                // play toggles playback, and the icon follows the resulting state.
                if (graphHelper.isStop()) {
                    playIV.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                } else {
                    playIV.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                }
            }
        });
        startBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame();
            }
        });

        // Permissions are requested before init; if audio is not granted yet, init runs again from
        // onRequestPermissionsResult once it is.
        checkPermissions();

        // Any exception from init is swallowed, so the screen still opens; without a graph its
        // buttons do nothing.
        try {
            /*
              Начало обработки....
             */
            init();
        } catch (Exception e) {
            // ошибка инициализации игнорируется
        }
    }

    /**
     * Запуск игры
     */
    private void startGame() {
        // Does nothing without a graph.
        if (graphHelper == null) return;
        // A new round shows its own result dialog.
        materialBuilder = null;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            graphHelper.stopMusic();
        }
        startBTN.setText(getString(R.string.main_restart));
        // The graph is restarted and the previous pitch listener stopped before a new one is
        // registered, so only one listener feeds the graph.
        graphHelper.restart();
        PitchDetection.stop();
        Toast.makeText(getActivity(), getString(R.string.start_sing), Toast.LENGTH_LONG).show();
        PitchDetection.runPitchDetection(new PitchDetection.OnPitchListener() {
            @Override
            public void getPitch(float pitch) {
                // Each detected frequency is mapped to a note index and appended to the graph.
                graphHelper.addValue(MusicNotesHelper.getNoteIndex(pitch));
            }
        });
    }

    /**
     * Инициализация игры
     */
    protected void init() {
        // Notes are set up before the graph is built and before startGame can map pitches to
        // notes.
        MusicNotesHelper.initNotes();
        initGraph();

    }

    /**
     * Инициализация графика, отрисовка
     */
    private void initGraph() {
        chart = findViewById(R.id.chart);
        // Built from the level's notes string and index; the song fields may be null if loading
        // them failed.
        graphHelper = new GraphHelper(this, chart, songNotes, level);



        songNameTV.setText(songName);
        authorTV.setText(songAuthor);

        graphHelper.setOnLevelComplete(new GraphHelper.OnLevelComplete() {
            @Override
            public void onLevelComplete(final Integer seconds) {
                // проверка на завершение колчества секунд текущего уровня
                if (countSeconds < seconds) {

                    // A win needs fewer ticks than the seconds GraphHelper reports, e.g. 25 ticks
                    // against 30 seconds; 30 or more ticks is a loss. On a win the next level is
                    // stored in Preferences.
                    Preferences.setLevel(getActivity(), level + 1);

                    // сообщение о победе
                    materialBuilder = new MaterialDialog
                            .Builder(getActivity())
                            .title(getString(R.string.main_victory_title))
                            .content(getString(R.string.main_victory_text) + seconds + getString(R.string.sec))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .titleColor(ContextCompat.getColor(getActivity(), R.color.green))
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .positiveText(getString(R.string.main_victory_button))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    // Closes the dialog and this screen, then opens a fresh
                                    // MainActivity at level + 1 instead of going to
                                    // GameOverActivity.
                                    dialog.dismiss();
                                    finish();
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra(LEVEL_KEY, level + 1);
                                    startActivity(intent);
                                    // переход на следующий уровень
                                }
                            });
                    materialBuilder.show();
                } else { // если не набрано время
                    // The loss dialog is built only while materialBuilder is null, so readings
                    // still queued after the loss do not show it again. startGame resets it.
                    if (materialBuilder == null) {
                        // окно начать сначала
                        materialBuilder = new MaterialDialog
                                .Builder(getActivity())
                                .title(getString(R.string.main_loss))
                                .content(getString(R.string.main_loss_btn) + seconds + getString(R.string.sec))
                                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.black))
                                .titleColor(ContextCompat.getColor(getActivity(), R.color.red))
                                .contentColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .positiveText(getString(R.string.btn2))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        dialog.dismiss(); // закрыть диалог
                                        // Retry replays the same level through startGame, which
                                        // also clears materialBuilder so a later loss can show its
                                        // dialog again.
                                        startGame(); // начать сначала игру
                                    }
                                });

                        materialBuilder.show();
                    }
                }
                // Every round end stops the timer and pitch detection; this relies on onLevelStart
                // having created the timer.
                timer.cancel();
                timer.purge();
                PitchDetection.stop();
            }



            @Override
            public void onLevelStart() {
                // если кто-то держит таймер
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                // A new round replaces any previous timer, so only one counts at a time.
                timer = new Timer();
                // The count restarts at zero for each round.
                countSeconds = 0;

                // отрисовка таймера во времени

                timeTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));

                // The first tick comes after one second and then every second; TimerTask runs on
                // the timer's own thread, so view updates are posted to the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the graph reports the level's end, the timer stops itself
                                // instead of counting on.
                                if (graphHelper.isEndLevel()) {
                                    timer.cancel();
                                    timer.purge();
                                } else {
                                    timeTV.setVisibility(View.VISIBLE);
                                    // Shows the count before incrementing it: with a normative of
                                    // 20, the 21st tick shows 20/20 and turns the text red.
                                    timeTV.setText(countSeconds + "/" + graphHelper.getNormative());

                                    if (countSeconds >= graphHelper.getNormative()) {
                                        timeTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                                    } else {
                                        timeTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                                    }

                                    countSeconds++;
                                }

                            }
                        });
                    }
                }, 1000, 1000);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its timer, music and pitch detection end with it.
        if (timer != null) timer.cancel();
        // The null checks cover an init that failed and a round that never started.
        if (graphHelper != null) graphHelper.stopMusic();
        PitchDetection.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow stops the round's timer, music and pitch detection, then behaves like
            // back; music is stopped here only when a timer exists.
            if (timer != null) {
                timer.purge();
                timer.cancel();
                graphHelper.stopMusic();
            }

            PitchDetection.stop();

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
