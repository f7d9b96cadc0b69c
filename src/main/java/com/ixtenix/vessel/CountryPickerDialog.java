package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

public class CountryPickerDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = CountryPickerDialog.class.getSimpleName();

    private ImageButton btnCloseSettingsView;
    private TextView tvSettingsAppName, tvSettingsAppCopyright, tvSettingsUdidHash;
    private LinearLayout llCountries;
    private Runnable refreshRunnable;

    CountryPickerDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_country_picker);
        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        llCountries = findViewById(R.id.llCountries);
        TextView tvSettingsTitle = findViewById(R.id.tvSettingsTitle);

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));

        btnCloseSettingsView.setOnClickListener(this);
        tvSettingsAppName.setOnClickListener(this);

        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());
        // The localized app name is followed by a space and O7Vessel's version name.
        String appNameText = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
        tvSettingsAppName.setText(appNameText);

        // Codes and names are parallel arrays: entry i of each describes the same country, and
        // names needs at least as many entries as codes.
        String cCodes[] = O7SDK.getValidCountryCodes();
        String[] cNames = O7SDK.getValidCountryNames();

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);

        CountryItem.CountryItemClickListener countrySelectedListener = new CountryItem.CountryItemClickListener() {
            @Override
            public void onClick(String countryName, String countryCode) {
                // The country is saved first, then the dialog closes, then the refresh callback
                // runs.
                O7SDK.saveCountryAndSendEvent(countryCode, getContext());
                cancel();
                // refreshRunnable is read at tap time, so setRefreshRunnable may be called after
                // the dialog is created; when it is null, the refresh is skipped.
                if (refreshRunnable != null) {
                    refreshRunnable.run();
                }
                Util.playButtonClickSoundEffect(getContext());
            }
        };

        // One row per code, added in array order.
        for (int i = 0; i < cCodes.length; i++) {
            CountryItem ci = new CountryItem(getContext());
            ci.setCountry(cNames[i], cCodes[i]);
            ci.setClickListener(countrySelectedListener);
            llCountries.addView(ci);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == btnCloseSettingsView.getId()) {
            cancel();
        }
        // Both checks run on every click. Tapping the app name makes a GONE hash line VISIBLE and
        // turns any other state, including INVISIBLE, into GONE.
        if(v.getId() == tvSettingsAppName.getId()) {
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshRunnable(Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }
}
