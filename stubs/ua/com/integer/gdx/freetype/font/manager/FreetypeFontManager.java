package ua.com.integer.gdx.freetype.font.manager;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Stand-in for the FreeType font manager library, which no registry serves: it owns the fonts
 * made for a screen and frees them with it. LevelScreen makes its font itself and only creates
 * and disposes the manager.
 */
public class FreetypeFontManager implements Disposable {
    private final Array<BitmapFont> fonts = new Array<>();

    @Override
    public void dispose() {
        for (BitmapFont font : fonts) font.dispose();
        fonts.clear();
    }
}
