/*
 * Shows the rate-this-app dialog over an activity. onCreate sets up the layout, gives the text and
 * both buttons the default font, and wires the buttons. Each button first records the answer in
 * shared preferences, then dismisses the dialog. Only the rate button then runs the runnable the
 * constructor stored, and both buttons end with the click sound.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

/**
 * Asks the player to rate the app. "Rate" runs the given runnable (opening the store). Either
 * answer sets the "prefs" flag RateThisAppShown, so O7Vessel.startShowingRateThisApp does not
 * ask again; back dismisses without an answer.
 */
public class RateThisAppDialog extends Dialog {

    private final Runnable mOnRate;

    public RateThisAppDialog(Activity activity, Runnable onRate) {
        super(activity);
        mOnRate = onRate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set.
        Util.fixPopupWindowBackground(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_rate_this_app);

        TextView txbRateThisAppText = findViewById(R.id.txbRateThisAppText);
        Button btnRate = findViewById(R.id.btnRate);
        Button btnNotNow = findViewById(R.id.btnNotNow);

        txbRateThisAppText.setTypeface(Util.getDefaultFont(getContext()));
        btnRate.setTypeface(Util.getDefaultFont(getContext()));
        btnNotNow.setTypeface(Util.getDefaultFont(getContext()));

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswered();
                dismiss();
                // The flag is committed and the dialog dismissed before the runnable runs, so the
                // answer stays recorded even if the runnable throws.
                mOnRate.run();
                Util.playButtonClickSoundEffect(getContext());
            }
        });
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswered();
                dismiss();
                Util.playButtonClickSoundEffect(getContext());
            }
        });
    }

    private void setAnswered() {
        // commit writes synchronously and returns only after the flag is stored, unlike apply, so
        // the flag is on disk before the dialog goes away.
        getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("RateThisAppShown", true).commit();
    }
}
