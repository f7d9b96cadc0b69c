/*
 * Shows a full-screen dialog that ignores back presses and asks for a year of birth. The year is
 * chosen on a NumberPicker labelled with years from the current year down to 1900, plus one
 * placeholder row. Confirming a real year stores it through O7SDK and may enable ad tracking. The
 * dialog then either hands over to the gender gate, or closes and tells O7Vessel that the initial
 * views are done. Up and down image buttons step the picker index, and the privacy link logs an
 * event before opening the privacy URL.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgeGateDialog extends Dialog implements View.OnClickListener {

    private NumberPicker npYearOfBirth;
    private Button btnOk;
    private ImageButton imbGoUp, imbGoDown;

    AgeGateDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_age_gate);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        npYearOfBirth = findViewById(R.id.npYearOfBirth);
        // The picker starts on the placeholder row, so OK does nothing until the user selects an
        // actual year.
        setupYearOfBirthPicker(1900, getContext().getResources().getInteger(R.integer.default_age_gate_year), "----");

        imbGoUp = findViewById(R.id.imbGoUp);
        imbGoDown = findViewById(R.id.imbGoDown);
        TextView txvPrivacyPolicy = findViewById(R.id.txvPrivacyPolicy);

        txvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                O7SDK.addEvent("privacy-policy-click", "app-features",
                        null, null, null, null, null, null, null, false);
                Util.navigateToUrl(AgeGateDialog.this.getContext(), O7SDK.getPrivacyURL(false));
            }
        });
        TextView txbAgeGateHeaderText = findViewById(R.id.txbAgeGateHeaderText);
        btnOk.setTypeface(Util.getDefaultFont(getContext()));
        btnOk.setTextColor(getContext().getResources().getColor(R.color.AgeGateOkButtonTextColor));

        txbAgeGateHeaderText.setTypeface(Util.getDefaultFont(getContext()));
        txvPrivacyPolicy.setTypeface(Util.getDefaultFont(getContext()));

        imbGoUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lower index is a more recent year, so the up button moves toward the current
                // year and the down button toward 1900.
                npYearOfBirth.setValue(npYearOfBirth.getValue() - 1);
            }
        });

        imbGoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npYearOfBirth.setValue(npYearOfBirth.getValue() + 1);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    private void handleOkClick() {
        // Stays 0 when the placeholder is selected, because parsing its text throws and the
        // exception is ignored. With 0, OK does nothing and the dialog stays open.
        int selectedYear = 0;
        try {
            selectedYear = Integer.valueOf(getSelectedYear());
        } catch (NumberFormatException nex) {
        }
        if (selectedYear > 0) {
            O7SDK.setUserBirthYear(getContext(), selectedYear);

            // Ad tracking is switched on only when the age gate now counts as passed and no GDPR
            // consent is required; otherwise it is left unchanged.
            if(O7SDK.isAgeGatePassed() && !O7SDK.isGdprConsentRequired()) {
                O7SDK.setAdTrackingEnabledStatus(getContext(), true);
            }

            //show gender gate if needed
            if (O7SDK.mustShowGenderGate()) {
                GenderGateDialog ggd = new GenderGateDialog(getContext());
                // fire question event
                O7SDK.addEvent("gender-question", "app-features", null, null, null, null, null, null, null, false);
                O7Vessel.showDialogImmersive(ggd);
                // The age dialog is cancelled 50 ms after the gender dialog is shown, on the UI
                // thread of the currently running activity. allInitialViewsCompletedWork is not
                // called on this branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AgeGateDialog.this.cancel();
                            }
                        });
                    }
                }, 50);
            } else {
                // Closing and signalling completion happen here only when no gender gate is
                // needed.
                cancel();
                O7Vessel.allInitialViewsCompletedWork();
            }
        }
    }

    private String getSelectedYear() {
        // Reads the label at the current index, so the result can be the placeholder rather than a
        // number.
        return npYearOfBirth.getDisplayedValues()[npYearOfBirth.getValue()];
    }

    private void setupYearOfBirthPicker(int minYear, int defaultYearToHightlight, String defaultYearText) {

        // The current calendar year is the top entry, so the list grows by one row each new year.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);

        npYearOfBirth.setMinValue(0);
        // Indices run from 0 to max-min+1, one more than the number of years, to leave room for
        // the placeholder row.
        npYearOfBirth.setMaxValue((maxYear - minYear) + 1);

        // With current year Y and highlighted year D, the years Y down to D fill indices 0..Y-D
        // and the placeholder sits at Y-D+1, the index selected here. For example, D ten years
        // before Y puts the placeholder at 11.
        npYearOfBirth.setValue(maxYear-defaultYearToHightlight+1);

        String yearArray[] = getDisplayValues(minYear, maxYear, defaultYearToHightlight, defaultYearText);
        // The labels are set after the range; NumberPicker requires at least max-min+1 labels for
        // it, and this array holds maxYear-minYear+2.
        npYearOfBirth.setDisplayedValues(yearArray);
    }

    private String[] getDisplayValues(int minYear, int maxYear, int yearToHightlight, String defaultYearText) {
        List<String> strValues = new ArrayList<>();
        // Counts down, so years appear newest first, and the placeholder is inserted right after
        // the highlighted year. If that year lies outside minYear..maxYear, no placeholder is
        // added.
        for (int i = maxYear; i >= minYear; i--) {
            strValues.add(Integer.toString(i));
            if (i == yearToHightlight) {
                strValues.add(defaultYearText);
            }
        }
        return strValues.toArray(new String[strValues.size()]);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is routed through this listener; the other controls have their own.
        if(v.getId() == btnOk.getId()) {
            Util.playButtonClickSoundEffect(getContext());
            handleOkClick();
        }
    }
}
