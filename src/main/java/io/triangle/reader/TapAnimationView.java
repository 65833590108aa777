package io.triangle.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Simple animation for times when the reader is waiting for a card to be
 * tapped.
 */
class TapAnimationView extends LinearLayout {

    /**
     * Four dots in a row. Only dot1 pulses while waiting; the others stay dim.
     */
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;

    private ShapeDrawable dimDotDrawable;
    private ShapeDrawable brightDotDrawable;
    private AnimationDrawable pulseAnimation;

    public TapAnimationView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        Context context = getContext();
        setOrientation(HORIZONTAL);

        //setup simple style circle
        dimDotDrawable = new ShapeDrawable(new OvalShape());
        brightDotDrawable = new ShapeDrawable(new OvalShape());
        // The dim and bright drawables are shared by every dot, so changing one changes them all.
        dimDotDrawable.getPaint().setColor(Color.parseColor("#ff488214"));
        brightDotDrawable.getPaint().setColor(Color.parseColor("#ff76EE00"));

        dot1 = new View(context);
        dot2 = new View(context);
        dot3 = new View(context);
        dot4 = new View(context);

        //dimensions for the dot are 25x25 plus 7 margin on all sides
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 1.5, 25 dp becomes 38 px and 7 dp
        // becomes 11 px.
        int dimens = (int)((25 * scale) + 0.5f);
        int pad = (int)((7 * scale) + 0.5f);
        // One LayoutParams object is shared by all four dots, so they always have the same size
        // and margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimens, dimens);
        params.setMargins(pad, pad, pad, pad);
        dot1.setLayoutParams(params);
        dot2.setLayoutParams(params);
        dot3.setLayoutParams(params);
        dot4.setLayoutParams(params);
        addView(dot1);
        addView(dot2);
        addView(dot3);
        addView(dot4);

        //setup pulse animation
        pulseAnimation = new AnimationDrawable();
        // Two 500 ms frames give a 1 second pulse that loops because one-shot is off.
        pulseAnimation.addFrame(dimDotDrawable, 500);
        pulseAnimation.addFrame(brightDotDrawable, 500);
        pulseAnimation.setOneShot(false);
        // The animation starts as soon as the view is built, with no separate call needed.
        startAnimation();
    }

    /**
     * Begins the animation. Also restarts the animation if called
     * when it is already running.
     */
    public void startAnimation() {
        dot2.setBackgroundDrawable(dimDotDrawable);
        dot3.setBackgroundDrawable(dimDotDrawable);
        dot4.setBackgroundDrawable(dimDotDrawable);
        // Stopping before starting again makes a restart begin at the first (dim) frame.
        pulseAnimation.stop();
        dot1.setBackgroundDrawable(pulseAnimation);
        pulseAnimation.start();
    }

    /**
     * Stops the animation and illuminates all of the circles.
     */
    public void showBright() {
        // The pulse is stopped before dot1's background is replaced so it no longer drives that
        // view.
        pulseAnimation.stop();
        dot1.setBackgroundDrawable(brightDotDrawable);
        dot2.setBackgroundDrawable(brightDotDrawable);
        dot3.setBackgroundDrawable(brightDotDrawable);
        dot4.setBackgroundDrawable(brightDotDrawable);
    }
}
