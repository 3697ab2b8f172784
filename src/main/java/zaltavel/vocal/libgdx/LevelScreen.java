/*
 * Runs one singing level. The constructor reads the notes, name and author of the song whose index
 * came in the launcher's intent, loads textures and a font, and starts pitch detection, whose
 * callback moves the bird up and down. updateLevel turns the note string, shifted by the stored
 * tonality, into a track of coin positions. render scrolls that track left each frame, counts
 * coins the bird touches, plays each note as it reaches the bird, and draws the score and a
 * tonality control. Too many misses in a row, too low a speed or the end of the track finishes the
 * launcher and opens GameOverActivity with the scores.
 */
package zaltavel.vocal.libgdx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import zaltavel.vocal.Config;
import zaltavel.vocal.GameOverActivity;
import zaltavel.vocal.MainActivity;
import zaltavel.vocal.utils.L;
import zaltavel.vocal.utils.MusicNotesHelper;
import zaltavel.vocal.utils.PitchDetection;
import zaltavel.vocal.utils.Preferences;
import zaltavel.vocal.utils.SongHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import ua.com.integer.gdx.freetype.font.manager.FreetypeFontManager;

public class LevelScreen implements Screen {
    public static AssetManager assets = new AssetManager(new FileHandleResolver() {
        @Override
        public FileHandle resolve(String fileName) {
            Log.d("myLogs", "resolve: " + fileName);
            return null;
        }
    });
    private final MyGame myGame;
    private final Launcher launcher;
    private String songNotes;
    private String songName;
    private String songAuthor;
    private List<Integer> listSongNotes;
    private int minNote = 100;
    private int maxNote = 0;
    private float stateTime;

    /**
     * Each entry is [x, y, state]. State 0 is a note not yet reached, 1 a reached note, 3 a silent
     * slot not yet reached and 4 a reached silent slot; silent slots have y 0 and are never drawn.
     */
    private List<List<Integer>> posTrack = new ArrayList<>();
    private int minBirdY = 2000;
    private int maxBirdY = 0;
    /**
     * Number of non-silent notes in the track; winScore is 80% of it, rounded.
     */
    private int maxScore = 0;
    private int score = 0;
    private int winScore = 0;
    public Integer level = 0;
    /**
     * Counts non-silent notes that scrolled past x 0 since the last catch; above 20 the level ends
     * as a loss.
     */
    private int lostInRow = 0;

    HashMap<Integer, Sound> sounds = new HashMap<>();
    /**
     * отображение
     */
    SpriteBatch batch;
    Texture sky;
    Texture coin;
    Texture bird;
    private final Texture plus_minus;
    private int yBird;
    Sprite coinSprite;
    Sprite skySprite;
    Sprite birdSprite;
    private final Sprite plus_minusSprite;

    private FreetypeFontManager fontManager;
    private FreeTypeFontGenerator generator;
    BitmapFont font;

    /**
     * Cleared by whichever ending fires first, so GameOverActivity is started only once.
     */
    private boolean finishLevelCanCalled = true;
    /**
     * While true, render only clears the screen: during a track rebuild and when no song was
     * found.
     */
    public Boolean stopRender = false;
    /**
     * Scroll speed in pixels per second. It gains 4 per caught coin and loses 12 per missed note;
     * below 60 the level is lost.
     */
    double speed = 120;


    public LevelScreen(final MyGame game, Launcher launcher) {
        this.myGame = game;
        this.launcher = launcher;
        MusicNotesHelper.initNotes();
        final Bundle extras = launcher.getIntent().getExtras();
        // Index into Config.songs, also sent to GameOverActivity and used to store the next level.
        level = extras.getInt(MainActivity.LEVEL_KEY);

        /**
         * распаковка
         */
        try {
            songNotes = Config.songs.getJSONObject(level).getString("notes");
            songName = Config.songs.getJSONObject(level).getString("name");
            songAuthor = Config.songs.getJSONObject(level).getString("author");
        } catch (JSONException e) {
            // This runs on the game thread: the toast and the finish go to the UI thread, and the
            // level without a song is not built or drawn.
            stopRender = true;
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(launcher, "Дальше нет уровней. Поздравляем! Вы прошли всю игру!", Toast.LENGTH_LONG).show();
                    launcher.finish();
                }
            });
            e.printStackTrace();
        }

        /**
         * генерация
         */
        batch = new SpriteBatch();
        sky = new Texture("sky.png");
        coin = new Texture("coin.png");
        bird = new Texture("bird.png");
        plus_minus = new Texture("plus_minus.png");

        // Bottom y of the bird in pixels, moved by the pitch callback.
        yBird = 400;
        coinSprite = new Sprite(coin);
        skySprite = new Sprite(sky);
        birdSprite = new Sprite(bird);
        plus_minusSprite = new Sprite(plus_minus);


        /**
         * инизиализация
         */
        updateLevel();


        fontManager = new FreetypeFontManager();
        generator = new FreeTypeFontGenerator(Gdx.files.internal("roboto_regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 32;
        // Incremental mode generates glyphs when they are first drawn instead of all at creation,
        // so the generator is kept until dispose.
        parameter.incremental = true;
        font = generator.generateFont(parameter);
        PitchDetection.runPitchDetection(new PitchDetection.OnPitchListener() {
            @Override
            public void getPitch(float pitch) {
                // Places the sung note between minNote and maxNote. For example, with minNote 40,
                // maxNote 52, note index 46 and height 800, proportion is 0.5 and y = 200 + 200 =
                // 400, the same mapping updateLevel uses for coins.
                float proportion = (MusicNotesHelper.getNoteIndex(pitch) - (float) minNote) / ((float) maxNote - minNote);
                int y;
                if (proportion >= 0)
                    y = Math.round(proportion * Gdx.graphics.getHeight() / 2) + Math.round(Gdx.graphics.getHeight() / 4);
                else {
                    // A note below minNote puts the target 100 px under the quarter-height line,
                    // e.g. 100 on an 800 px screen.
                    y = Math.round(Gdx.graphics.getHeight() / 4) - 100;
                }
                // Moves the bird half the remaining distance per reading, in integer steps: from
                // 400 toward 100 it goes to 250.
                yBird += Math.round((y - yBird) / 2);
            }
        });
    }

    /**
     * Rebuilds the whole track from songNotes with the current tonality and resets score, misses
     * and time. It returns early when no song was loaded.
     */
    private void updateLevel() {
        if (songNotes == null) return;
        score = 0;
        stopRender = true;
        listSongNotes = SongHelper.getSongByRawString(songNotes);

        /**
         * смена тональности
         */
        List<Integer> listSongNotesTemp = new ArrayList<>();
        for (Integer note : listSongNotes)
            listSongNotesTemp.add(note + Preferences.getTonality(launcher));
        listSongNotes = listSongNotesTemp;
        lostInRow = 0;
        Log.d("myLogs", "listSongNotes: " + listSongNotes);
        getMinAndMaxNotes(listSongNotes);

        int noteX = 500;
        posTrack = new ArrayList<>();
        maxScore = 0;
        for (int note : listSongNotes) {
            // A raw note value of 0 marks silence; after the shift it equals the tonality, so the
            // tonality is subtracted back to detect it.
            Boolean isSilent = note - Preferences.getTonality(launcher) == 0;
            if (!isSilent) maxScore++;
            // Maps the note onto the middle half of the screen: minNote at height/4, maxNote at
            // 3*height/4.
            int noteY = Math.round(((float) note - minNote) / ((float) maxNote - minNote) * Gdx.graphics.getHeight() / 2) + Math.round(Gdx.graphics.getHeight() / 4);
            if (isSilent) noteY = 0;
            if (noteY < minBirdY && !isSilent) minBirdY = noteY;
            if (noteY > maxBirdY) maxBirdY = noteY;
            List<Integer> notePos = new ArrayList<>();
            notePos.add(noteX);
            notePos.add(noteY);
            if (isSilent)
                notePos.add(3);//silent
            else notePos.add(0);//not catched
            posTrack.add(notePos);
            // Notes are 50 px apart, starting at x 500, so the first one reaches the bird after a
            // few seconds.
            noteX += 50;

            // One Sound per distinct pitch, loaded from piano/<note>.mp3 and kept in sounds across
            // rebuilds.
            if (sounds.get(note) == null && !isSilent) {
                sounds.put(note, Gdx.audio.newSound(Gdx.files.internal("piano/" + note + ".mp3")));
            }

        }
        // For example, 10 notes give winScore 8.
        winScore = Math.round(maxScore * 0.8f);

        stateTime = 0;
        stopRender = false;
    }

    /**
     * Sets minNote to the lowest non-silent note and maxNote to the highest note. A span of 12 or
     * less is widened to exactly 12: notes 40..48 give minNote 40 and maxNote 52.
     */
    private void getMinAndMaxNotes(List<Integer> listSongNotes) {
        minNote = 100;
        maxNote = 0;
        for (int note : listSongNotes) {
            if (note > maxNote) maxNote = note;
            if (note < minNote && (note - Preferences.getTonality(launcher)) != 0) minNote = note;
        }
        if (maxNote - minNote < 13) {//минимальное поле 12 нот
            maxNote = minNote + 12;
        }
    }

    @Override
    public void render(float delta) {
        // The clear runs before the stopRender check, so a paused level still shows a cleared
        // screen.
        Gdx.gl.glClearColor(1, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (stopRender) return;

        stateTime += delta;

        batch.begin();
        batch.draw(skySprite, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Every item caught or passed in this frame is removed after the loop.
        List<List<Integer>> posToRemove = new ArrayList<>();
        Boolean trackEnd = true;
        try {
            int i = 0;
            for (List<Integer> posList : posTrack) {
                Boolean isSilent = posList.get(2) == 3 || posList.get(2) == 4;
                // Moves the entry left by delta * speed, rounded: at speed 120 and delta 0.016
                // that is 2 px.
                posList.set(0, (int) Math.round(posList.get(0) - delta * speed));
                int currentNoteY = posList.get(1);
                int currentNoteX = posList.get(0);
                // trackEnd stays true only when every entry is at x <= 0 or none are left.
                if (currentNoteX > 0) trackEnd = false;
                // Catch window: coin x between 10 and 70 and its y within 30 px of the bird's. A
                // caught coin is queued for removal, so it counts once.
                if (currentNoteX < 70 && currentNoteX > 10) {
                    if (currentNoteY < yBird + 30 && currentNoteY > yBird - 30 && !isSilent) {
                        score++;
                        speed = speed + 4;
                        lostInRow = 0;
                        posToRemove.add(posList);
                    }
                }

                /**
                 * играть ноту
                 */
                if (currentNoteX < 70 && posList.size() == 3) {
                    if (posList.get(2) == 0 || posList.get(2) == 3) {
                        if (posList.get(2) == 0) {
                            posList.remove(2); //deleting 3 param
                            posList.add(1);//show
                        } else {
                            posList.remove(2); //deleting 3 param
                            posList.add(4);//show silent
                        }
                        L.d("i: " + i);
                        L.d("listSongNotes.size(): " + listSongNotes.size());
                        L.d("listSongNotes: " + listSongNotes);
                        int removeNote = listSongNotes.get(0);
                        L.d("removeNote: " + removeNote);
                        // Notes are heard only when SongHelper reports headphones plugged in.
                        if (SongHelper.isHeadphonesPlugged(launcher) && !isSilent) {
                            L.d("play()");
                            sounds.get(removeNote).play();
                        }
                        listSongNotes.remove(0);

                    }
                }
                // An entry past the left edge is dropped; only a real note counts as a miss.
                if (currentNoteX < 0) {
                    if (!isSilent) {
                        speed = speed - 12;
                        lostInRow++;
                    }
                    posToRemove.add(posList);
                }
                if (!isSilent)
                    batch.draw(coinSprite, currentNoteX, currentNoteY, 50, 50);
                i++;
            }
        } catch (Exception e) {
        }
        L.d("speed: " + speed);
        if ((lostInRow > 20 || speed < 60) && finishLevelCanCalled) {
            // Like the track's end, the result screen is started only once.
            finishLevelCanCalled = false;
            launcher.finish();
            Intent intent = new Intent(launcher, GameOverActivity.class);
            intent.putExtra(GameOverActivity.CURRENT_LEVEL, level);
            intent.putExtra(GameOverActivity.SCORES, score);
            intent.putExtra(GameOverActivity.MIN_SCORE, winScore);
            intent.putExtra(GameOverActivity.MAX_SCORE, maxScore);
            intent.putExtra(GameOverActivity.WIN, false);
            launcher.startActivity(intent);
        }
        // Removal waits until after the loop, since removing from posTrack inside the for-each
        // would throw ConcurrentModificationException.
        posTrack.removeAll(posToRemove);
        if (trackEnd && finishLevelCanCalled) { //track end
            finishLevelCanCalled = false;
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Winning needs strictly more than winScore: with maxScore 10 and winScore 8,
                    // 9 coins are needed. The stored level then advances by one.
                    if (score > winScore) { //goto next level
                        Preferences.setLevel(launcher, level + 1);
                        Intent intent = new Intent(launcher, GameOverActivity.class);
                        intent.putExtra(GameOverActivity.CURRENT_LEVEL, level);
                        intent.putExtra(GameOverActivity.SCORES, score);
                        intent.putExtra(GameOverActivity.MIN_SCORE, winScore);
                        intent.putExtra(GameOverActivity.MAX_SCORE, maxScore);
                        intent.putExtra(GameOverActivity.WIN, true);
                        launcher.startActivity(intent);
                    } else { //restart\GameOver
                        Intent intent = new Intent(launcher, GameOverActivity.class);
                        intent.putExtra(GameOverActivity.CURRENT_LEVEL, level);
                        intent.putExtra(GameOverActivity.SCORES, score);
                        intent.putExtra(GameOverActivity.MIN_SCORE, winScore);
                        intent.putExtra(GameOverActivity.MAX_SCORE, maxScore);
                        intent.putExtra(GameOverActivity.WIN, false);
                        launcher.startActivity(intent);
                    }
                    launcher.finish();
                }
            });
        }
        // The bird is drawn at x 50, which lines up with the 10..70 catch window on coin x.
        batch.draw(birdSprite, 50, yBird, 120, 120);

        if (font != null) {
            font.draw(batch, "Score: " + score + "/" + maxScore, Gdx.graphics.getWidth() - 200, Gdx.graphics.getHeight() - 70);
        }

        // The tonality control is 180x69 px at the top left; its left half raises the tonality and
        // its right half lowers it.
        int plus_minusSpriteX = 30;
        int plus_minusSpriteY = Gdx.graphics.getHeight() - 120;
        batch.draw(plus_minusSprite, plus_minusSpriteX, plus_minusSpriteY, 180, 69);

        if (font != null) {
            font.draw(batch, "tonality: " + Preferences.getTonality(launcher), 240, Gdx.graphics.getHeight() - 70);
        }
        if (Gdx.input.justTouched()) {
            L.d("Gdx.input.getX(): " + Gdx.input.getX());
            L.d("plus_minusSpriteX: " + plus_minusSpriteX);
            if (Gdx.input.getX() < plus_minusSpriteX + 180 && Gdx.input.getX() > plus_minusSpriteX)
                if (Gdx.graphics.getHeight() - Gdx.input.getY() < plus_minusSpriteY + 69 && Gdx.graphics.getHeight() - Gdx.input.getY() > plus_minusSpriteY) {
                    if (Gdx.input.getX() < plus_minusSpriteX + 90) {
                        Preferences.setTonality(launcher, Preferences.getTonality(launcher) + 1);
                        // The rebuild restarts the track from its first note with score 0 under
                        // the new tonality.
                        updateLevel();
                    } else {
                        Preferences.setTonality(launcher, Preferences.getTonality(launcher) - 1);
                        updateLevel();
                    }
                }
        }
        batch.end();
    }


    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Frees the static assets, textures, sounds, font, generator and font manager.
     */
    @Override
    public void dispose() {
        assets.dispose();
        batch.dispose();
        coin.dispose();
        sky.dispose();
        bird.dispose();
        plus_minus.dispose();
        for (Sound sound : sounds.values()) sound.dispose();
        font.dispose();
        generator.dispose();
        fontManager.dispose();
    }
}
