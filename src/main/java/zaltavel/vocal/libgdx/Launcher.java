/*
 * Starts the libGDX game inside an Android activity with default backend settings and passes this
 * activity to the game object. Pitch detection is stopped when the activity is destroyed.
 */
package zaltavel.vocal.libgdx;

import android.os.Bundle;

import zaltavel.vocal.utils.PitchDetection;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class Launcher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new MyGame(this), config);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pitch detection after superclass teardown, so it does not keep running once the
        // game activity is gone.
        PitchDetection.stop();
    }
}
