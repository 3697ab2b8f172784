package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for libGDX's Android backend activity, which needs a phone's GL and native libraries.
 * Once the game's view has its size, as the phone's surface would, the game starts on libGDX's
 * headless backend, on its own thread as the GL thread would, with a GL stand-in that lets
 * SpriteBatch, Texture and FreeType fonts work. The game's view is this activity's content:
 * Gdx.graphics reports its size and its touches reach Gdx.input.
 * Sounds play nowhere, but a missing sound file fails as on a phone.
 * An exception on the game thread is thrown again on the main thread, as a crash on a phone, and
 * the game stops when the activity is destroyed.
 */
public class AndroidApplication extends Activity {
    private HeadlessApplication game;
    private ApplicationListener listener;

    public void initialize(final ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        final View view = new View(this);
        final Touches touches = new Touches();
        view.setOnTouchListener((v, event) -> touches.onTouch(event));
        setContentView(view);
        final Handler main = new Handler(Looper.getMainLooper());
        Gdx.gl = Gdx.gl20 = stubGL();
        Gdx.gl30 = null;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.updatesPerSecond = 60;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                if (game != null || v.getWidth() == 0 || v.getHeight() == 0) return;
                v.removeOnLayoutChangeListener(this);
                start(listener, view, touches, main, headless);
            }
        });
    }

    private void start(final ApplicationListener listener, final View view, final Touches touches,
                       final Handler main, HeadlessApplicationConfiguration headless) {
        game = new HeadlessApplication(new ApplicationListener() {
            @Override public void create() {
                Gdx.graphics = new ViewGraphics((MockGraphics) Gdx.graphics, view);
                Gdx.input = touches;
                Gdx.audio = new MockAudio() {
                    @Override public Sound newSound(FileHandle file) {
                        if (!file.exists()) throw new GdxRuntimeException("File not found: " + file);
                        return super.newSound(file);
                    }
                };
                crashOnMain(listener::create);
            }
            @Override public void render() {
                touches.frame();
                crashOnMain(listener::render);
            }
            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }

            private void crashOnMain(Runnable step) {
                try {
                    step.run();
                } catch (RuntimeException | Error e) {
                    main.post(() -> { throw new IllegalStateException("game thread crashed", e); });
                    throw e;
                }
            }
        }, headless);
    }

    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    protected void onDestroy() {
        if (game != null) game.exit();
        super.onDestroy();
    }

    /** GL20 that draws nothing: fresh ids from glCreate and glGen, shaders compile and link. */
    private static GL20 stubGL() {
        final AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if ((name.startsWith("glCreate") || name.startsWith("glGen")) && type == int.class)
                        return ids.incrementAndGet();
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS))
                        ((IntBuffer) args[2]).put(0, 1);
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (type == String.class) return "";
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    return null;
                });
    }

    /** The headless graphics' clock, with the size of the game's view. */
    private static final class ViewGraphics extends MockGraphics {
        private final MockGraphics clock;
        private final View view;

        ViewGraphics(MockGraphics clock, View view) {
            this.clock = clock;
            this.view = view;
        }

        @Override public int getWidth() { return view.getWidth(); }
        @Override public int getHeight() { return view.getHeight(); }
        @Override public int getBackBufferWidth() { return view.getWidth(); }
        @Override public int getBackBufferHeight() { return view.getHeight(); }
        @Override public float getDeltaTime() { return clock.getDeltaTime(); }
        @Override public long getFrameId() { return clock.getFrameId(); }
    }

    /** Touches on the view (main thread), read once a frame on the game thread. */
    private static final class Touches extends MockInput {
        private volatile int x, y;
        private boolean downSinceLastFrame, justTouched;

        boolean onTouch(MotionEvent event) {
            x = (int) event.getX();
            y = (int) event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                synchronized (this) { downSinceLastFrame = true; }
            }
            return true;
        }

        synchronized void frame() {
            justTouched = downSinceLastFrame;
            downSinceLastFrame = false;
        }

        @Override public synchronized boolean justTouched() { return justTouched; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
    }
}
