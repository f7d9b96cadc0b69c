/*
 * Dialog that sets its layout, gives every text view the default font, and wires three buttons.
 * Two buttons open a web page and one dismisses the dialog. Every button plays the click sound
 * after its action.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

/**
 * Opened from the settings: links to the privacy policy and to the terms of use (the EULA), and a
 * close button. The links go through Util.navigateToUrl, so offline they show the no-internet
 * dialog.
 */
public class PrivacyAndLegalDialog extends Dialog {

    /**
     * Fixed address, unlike the privacy address, which is asked from O7SDK on each click.
     */
    private static final String TERMS_OF_USE_URL = "http://vendor.example/eula/en/";

    public PrivacyAndLegalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied to the dialog before super.onCreate and before the layout is set.
        Util.fixPopupWindowBackground(this);
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, or they would return null and the
        // setTypeface calls would fail.
        setContentView(R.layout.dlg_privacy_and_legal);

        TextView txbPrivacyAndLegalTitle = findViewById(R.id.txbPrivacyAndLegalTitle);
        Button btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        Button btnTermsOfUse = findViewById(R.id.btnTermsOfUse);
        Button btnClose = findViewById(R.id.btnClosePrivacyAndLegal);

        // All four views share the same font, loaded through Util from the dialog's context.
        txbPrivacyAndLegalTitle.setTypeface(Util.getDefaultFont(getContext()));
        btnPrivacyPolicy.setTypeface(Util.getDefaultFont(getContext()));
        btnTermsOfUse.setTypeface(Util.getDefaultFont(getContext()));
        btnClose.setTypeface(Util.getDefaultFont(getContext()));

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is looked up at click time with argument false, so it is never
                // cached in this dialog.
                Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
                Util.playButtonClickSoundEffect(getContext());
            }
        });
        btnTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.navigateToUrl(getContext(), TERMS_OF_USE_URL);
                Util.playButtonClickSoundEffect(getContext());
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() stays valid after dismiss(), so the sound still plays once the
                // dialog is gone.
                dismiss();
                Util.playButtonClickSoundEffect(getContext());
            }
        });
    }
}
