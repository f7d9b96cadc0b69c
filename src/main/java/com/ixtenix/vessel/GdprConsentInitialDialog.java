/*
 * Shows the first consent screen. The user can accept or decline all ad partners at once or,
 * through a link in the explanation text, open GdprConsentIbaProvidersDialog to choose partners
 * one by one. Either button rewrites every provider's consent in the SDK list, sends a
 * consent-decision event and closes the dialog. Mode 1 is the first request and mode 2 the
 * repeated one; setMode must be called before showing, because onCreate and the click handlers
 * read it.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GdprConsentInitialDialog extends Dialog implements View.OnClickListener {
	
	private TextView txbGdprFirstScreenTitle;
	private TextView txbGdprFirstScreenExplanation;
	private TextView txvPrivacyPolicy;
	private Button btnNo;
	private Button btnYes;
	
	private int mMode = 1;  // 1 = initial configuration, 2 = updated consent
	

	GdprConsentInitialDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}  // GdprConsentInitialDialog()
	
	
	
	public void setMode(int mode) {
		this.mMode = mode;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gdpr_initial_screen);
		
		txbGdprFirstScreenTitle = findViewById(R.id.txbGdprFirstScreenTitle);
		txbGdprFirstScreenExplanation = findViewById(R.id.txbGdprFirstScreenExplanation);
		txvPrivacyPolicy = findViewById(R.id.txvPrivacyPolicy);
		
		txbGdprFirstScreenTitle.setTypeface(Util.getDefaultFont(getContext()));
		txbGdprFirstScreenExplanation.setTypeface(Util.getDefaultFont(getContext()));
		txvPrivacyPolicy.setTypeface(Util.getDefaultFont(getContext()));
		
		txbGdprFirstScreenExplanation.setMovementMethod(LinkMovementMethod.getInstance());
		txbGdprFirstScreenExplanation.setLinksClickable(true);
		
		// Tapping the privacy text records a click event and then opens the privacy page.
		txvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				O7SDK.addEvent( "privacy-policy-click", "app-features", 
						null, null, null, null, 
						null, null, null, false);
				// redirect to the privacy policy page
		    	Util.navigateToUrl(GdprConsentInitialDialog.this.getContext(), O7SDK.getPrivacyURL(false));	
			}
		});
		
		String descr_part1 = getContext().getResources().getString(R.string.gdpr_explanation_text);
		String descr_part2 = getContext().getResources().getString(R.string.gdpr_explanation_text_link);
		String descr_part3 = getContext().getResources().getString(R.string.turn_off_iba_at_any_time);
		
		
		
		if ( (mMode == 2)  ) {  // updated consent: new partners were added
			descr_part1 = getContext().getResources().getString(R.string.gdpr_explanation_text_new_partners);
		}
		
		// Part 3 follows a blank line and lies outside the link span, which covers only part 2,
		// after part 1 and its space.
		SpannableString spannableString = new SpannableString ( descr_part1 + " " + descr_part2 + "\n\n" + descr_part3 );
		ClickableSpan cs = new ClickableSpan() {
		    @Override
		    public void onClick(View view) {		    	
		    	
		    	// The providers dialog gets this dialog's mode but not the close button, so it
		    	// shows its own first-time or new-partners text and reports "initial" or
		    	// "updated".
		    	GdprConsentIbaProvidersDialog dlg = new GdprConsentIbaProvidersDialog(getContext());
		    	dlg.setMode(mMode);
		    	
		    	O7SDK.addAndSendEvent("preferences-question", "data-protection", "auto", (mMode == 1 ? "initial" : "updated"), 
						null, null, null, null, null, false);	
		    	
		    	O7SDK.addAndSendEvent("consent-decision", "data-protection", "auto", (mMode == 1 ? "initial" : "updated"), 
						null, null, "preferences", null, null, false);	
		    	
		    	O7Vessel.showDialogImmersive(dlg);
				
				// cancel this dialog shortly after the new one is shown
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
						ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() { // run on the UI thread		
							public void run() {
								GdprConsentInitialDialog.this.cancel();
								}
						});
				    }
				}, 50);
				

		    }  
		};
		
		int spanFrom = descr_part1.length() + 1;
		int spanTo = spanFrom + descr_part2.length();
		spannableString.setSpan ( cs, spanFrom, spanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		txbGdprFirstScreenExplanation.setText ( spannableString );
		
		
		btnNo = findViewById(R.id.btnNo);
		btnYes = findViewById(R.id.btnYes);
		
		btnNo.setOnClickListener(this);
		btnYes.setOnClickListener(this);

	}  // onCreate()   



	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}
	
	
	
	@Override
	public void onBackPressed() {}
	


	@Override
	public void onClick(View v) {
		
		// Each answer button applies one value to every provider; per-provider choices happen only
		// in the providers dialog.
		if (v.getId() == btnNo.getId()) {
			setAllToYesOrNo(false);
			Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnYes.getId()) {
			setAllToYesOrNo(true);
			Util.playButtonClickSoundEffect(getContext());
		}

	}  // onClick()
	
	
	
	/**
	 * Sets consentProvided on every provider fetched for mMode and saves the whole list back. If
	 * the JSON fails to parse or an entry lacks an id, the save is skipped, but the event below
	 * still goes out with the ids gathered so far.
	 */
	private void setAllToYesOrNo(boolean enableAll) {
		List<String> providerIds = new ArrayList<String>();
		
		String providersJson = O7SDK.getGdprConsentProviders(this.mMode);
        
        try
        {
            JSONArray jsonArray = new JSONArray(providersJson);

            for (int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                jsonObject.put("consentProvided", enableAll);
                providerIds.add(jsonObject.getString("id"));
            }

            // transfer the new json to the O7SDK
            O7SDK.setGdprConsentProviders(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
        JSONObject consentJsonObject = new JSONObject();	// the json object to use for sending the desired settings to the event
        
        
        
        try {
        	consentJsonObject.put("AuthorizedAdProv", new JSONArray());
        	consentJsonObject.put("ForbiddenAdProv", new JSONArray());
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
     
        // Every id goes into the same list. Example: enableAll true with ids a and b gives
        // {"AuthorizedAdProv":["a","b"],"ForbiddenAdProv":[]}.
        for (String providerId: providerIds) {
    	    try {
    	    	consentJsonObject.getJSONArray( (enableAll ? "AuthorizedAdProv" : "ForbiddenAdProv") ).put(providerId);
    	    } catch (JSONException e) {
    	    	e.printStackTrace();
    	    }	
        }
        
        String jsonProvidersForEvent = consentJsonObject.toString();
        
        O7SDK.addAndSendEvent("consent-decision", "data-protection", "auto", (mMode == 1 ? "initial" : "updated"), 
				null, null, (enableAll?"accept":"decline"), null, jsonProvidersForEvent, false);	
        
		// Completion is reported before this dialog is cancelled.
		O7Vessel.allInitialViewsCompletedWork();
		this.cancel();		
	}
	
	

}
