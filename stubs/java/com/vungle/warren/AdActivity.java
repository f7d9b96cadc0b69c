/*
 * Stand-in for the full-page ad network SDK's ad screen: shows "Ad", a "Finish video" button
 * (the video has been watched to its end) and a "Close" button. Closing reports to Vungle whether
 * the video was finished.
 */
package com.vungle.warren;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    static final String EXTRA_PLACEMENT = "placement";

    private String placementId;
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra(EXTRA_PLACEMENT);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);

        TextView text = new TextView(this);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        final Button finishButton = new Button(this);
        finishButton.setText("Finish video");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stands in for the video reaching its end, which the real SDK detects from
                // playback; only this click makes onAdEnd report true.
                completed = true;
                finishButton.setEnabled(false);
            }
        });
        layout.addView(finishButton);

        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        layout.addView(closeButton);

        setContentView(layout);
        Vungle.onAdActivityStarted(placementId);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        Vungle.onAdActivityClosed(placementId, completed);
    }
}
