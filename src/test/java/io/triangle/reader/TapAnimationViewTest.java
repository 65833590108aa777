/*
 * Checks the four-dot tap animation. While waiting, the first dot pulses between a dim and a
 * bright frame and the other three stay dim. showBright stops the pulse and lights all four dots,
 * and startAnimation restarts the same pulse and dims the last dot again.
 */
package io.triangle.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapAnimationViewTest {

    private static final int DIM = Color.parseColor("#ff488214");
    private static final int BRIGHT = Color.parseColor("#ff76EE00");

    /**
     * Assumes each dot background and each pulse frame is a ShapeDrawable. Any other drawable
     * throws ClassCastException here.
     */
    private static int color(Drawable dot) {
        return ((ShapeDrawable) dot).getPaint().getColor();
    }

    @Test
    public void firstDotPulsesUntilAllAreShownBright() {
        TapAnimationView view = new TapAnimationView(RuntimeEnvironment.getApplication());

        assertEquals(4, view.getChildCount());
        // Only the first dot carries an AnimationDrawable; the others are read as plain shapes
        // below.
        AnimationDrawable pulse = (AnimationDrawable) view.getChildAt(0).getBackground();
        assertTrue(pulse.isRunning());
        assertEquals(DIM, color(pulse.getFrame(0)));
        assertEquals(BRIGHT, color(pulse.getFrame(1)));
        for (int i = 1; i < 4; i++) {
            assertEquals(DIM, color(view.getChildAt(i).getBackground()));
        }

        view.showBright();
        assertFalse(pulse.isRunning());
        for (int i = 0; i < 4; i++) {
            assertEquals(BRIGHT, color(view.getChildAt(i).getBackground()));
        }

        view.startAnimation();
        // The same AnimationDrawable object is put back rather than a new one, so the reference
        // taken earlier still tracks the running pulse.
        assertSame(pulse, view.getChildAt(0).getBackground());
        assertTrue(pulse.isRunning());
        assertEquals(DIM, color(view.getChildAt(3).getBackground()));
    }
}
