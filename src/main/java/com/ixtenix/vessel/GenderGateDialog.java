/*
 * Shows a full-screen gender choice and stores the answer in the SDK. It then either hands over to
 * the first consent screen or, when no consent is required, closes and reports the initial views
 * finished.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

public class GenderGateDialog extends Dialog implements View.OnClickListener {
	
	private ImageButton btnMale;
	private ImageButton btnFemale;
	private ImageButton btnOther;

	
	GenderGateDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}  // GenderGateDialog()
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gender_gate);
		
		
		btnMale = findViewById(R.id.btnMale);
		
		btnMale.setOnClickListener(this);
		
		btnFemale = findViewById(R.id.btnFemale);
		
		btnFemale.setOnClickListener(this);
		
		btnOther = findViewById(R.id.btnOther);
		
		btnOther.setOnClickListener(this);
	}  // onCreate()   



	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}
	
	
	
	/**
	 * Back is ignored, so one of the three buttons must be pressed.
	 */
	@Override
	public void onBackPressed() {}
	


	@Override
	public void onClick(View v) {
		if (v.getId() == btnMale.getId()) {
			O7SDK.setUserGender(1);  // male
			Util.playButtonClickSoundEffect(getContext());
		}
		if (v.getId() == btnFemale.getId()) {
			O7SDK.setUserGender(2);  // female
			Util.playButtonClickSoundEffect(getContext());
		}
		if (v.getId() == btnOther.getId()) {
			O7SDK.setUserGender(0);  // other
			Util.playButtonClickSoundEffect(getContext());
		}
		
		
		
		
		// Runs after any of the three buttons. A value above zero becomes the consent dialog's
		// mode; e.g. 2 shows the new-partners text and sends "updated".
		int gdprConsentMode = O7SDK.mustShowGdprConsent();
		
		if (gdprConsentMode > 0) {
			GdprConsentInitialDialog dlg = new GdprConsentInitialDialog(getContext());
			dlg.setMode(gdprConsentMode);
			
			O7SDK.addAndSendEvent("consent-question", "data-protection", "auto", (gdprConsentMode == 1 ? "initial" : "updated"), 
					null, null, null, null, null, false);	
			
			O7Vessel.showDialogImmersive(dlg);
			
			// cancel this dialog shortly after the new one is shown
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
					ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() { // run on the UI thread		
						public void run() {
							GenderGateDialog.this.cancel();
						}
					});
			    }
			}, 50);
			

		} else {
			// With no consent needed, the gate itself ends the initial sequence.
			this.cancel();
			O7Vessel.allInitialViewsCompletedWork();
		}
	}  // onClick()
	

}
