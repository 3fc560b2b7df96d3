/*
 * Robolectric tests for ToggleDrawables, which parses hex colour strings into on and off colours
 * and builds a switch drawable whose colour follows the checked state, for its contrastColor, and
 * for UiUtils.stripAccents.
 */
package nl.melsano.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Sets the state, then reads the default colour of the GradientDrawable the state selects. Any
     * other kind of current drawable fails the cast.
     */
    private static int colorOf(Drawable drawable, int... state) {
        drawable.setState(state);
        return ((GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void switchDrawableShowsTheOnAndOffColours() {
        // FF0000 parses to red without a leading #, while an unparseable off colour falls back to
        // white.
        ToggleDrawables toggle = new ToggleDrawables(RuntimeEnvironment.getApplication(), true, "FF0000", "not a colour");
        assertEquals(Color.RED, toggle.onColor);
        assertEquals(Color.WHITE, toggle.offColor);
        Drawable sw = toggle.createSwitchDrawable();
        assertEquals(Color.RED, colorOf(sw, android.R.attr.state_checked));
        assertEquals(Color.WHITE, colorOf(sw));

        // Black gives white; the other two results are fixed by value.
        assertEquals(Color.WHITE, ToggleDrawables.contrastColor(Color.BLACK));
        assertEquals(0xFF0D47A1, ToggleDrawables.contrastColor(Color.WHITE));
        assertEquals(Color.rgb(255, 255, 150), ToggleDrawables.contrastColor(Color.rgb(220, 220, 100)));
    }

    @Test
    public void stripAccentsKeepsBaseLetters() {
        assertEquals("cafe Zurich", UiUtils.stripAccents("café Zürich"));
        // ß has no base letter and is dropped, while é and ü only lose their accents.
        assertEquals("Strae", UiUtils.stripAccents("Straße"));
    }
}
