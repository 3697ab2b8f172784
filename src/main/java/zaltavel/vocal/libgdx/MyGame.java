/*
 * A libGDX Game that sets a LevelScreen on create, handing it the Android launcher, and forwards
 * each frame to that screen through Game.render.
 */
package zaltavel.vocal.libgdx;

import android.util.Log;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class MyGame extends Game {
	public static AssetManager assets = new AssetManager(new FileHandleResolver() {

		@Override
		public FileHandle resolve(String fileName) {
			Log.d("myLogs", "resolve: "+fileName);
			return null;
		}
	});
	private final Launcher launcher;

	public MyGame(Launcher launcher){
		this.launcher = launcher;
	}

	@Override
	public void create() {
        setScreen(new LevelScreen(this, launcher));
	}

	@Override
	public void render() {
		super.render();
	}

	@Override
	public void dispose() {
	}
}
