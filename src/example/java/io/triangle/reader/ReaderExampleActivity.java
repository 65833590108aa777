package io.triangle.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Example of an app's activity that reads a tapped payment card. It sits in this package because
 * TapAnimationView is package-private. The public TapProcessor constructor needs a white-label
 * licence: without one it throws, and this example lets that show.
 */
public class ReaderExampleActivity extends Activity implements TapListener {

    private TapProcessor tapProcessor;
    private TapAnimationView animationView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animationView = new TapAnimationView(this);
        messageView = new TextView(this);
        messageView.setText("Tap a payment card against the back of the device");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(animationView);
        layout.addView(messageView);
        setContentView(layout);

        // Throws IllegalStateException without a white-label licence, so onCreate fails here,
        // after the layout is already set.
        tapProcessor = new TapProcessor(this);
        tapProcessor.setTapListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after super.onResume because foreground dispatch can only be turned on while
        // the activity is in the foreground.
        tapProcessor.resume();
    }

    @Override
    protected void onPause() {
        // This runs before super.onPause because foreground dispatch must be turned off before
        // onPause completes.
        tapProcessor.pause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tapProcessor.processIntent(intent);
    }

    @Override
    public void onTapDetect() {
        animationView.showBright();
    }

    @Override
    public void onTapSuccess(PaymentCard card) {
        messageView.setText(card.getApplicationLabel());
    }

    @Override
    public void onTapError(Exception e) {
        messageView.setText(e.getMessage());
        // Restarts the pulse so another tap can be tried, since onTapDetect had lit every dot.
        animationView.startAnimation();
    }
}
