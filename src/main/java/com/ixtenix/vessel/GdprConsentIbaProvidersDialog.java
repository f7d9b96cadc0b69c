/*
 * Shows a full-screen list of ad-partner checkboxes, two to a row, built from the JSON provider
 * list the SDK returns, and lets the user check or clear them all before submitting. onCreate
 * finds the views, fills the table through initCheckboxes and addCheckboxToTable, and builds an
 * explanation text whose middle part links to the privacy page. submit walks the same table and
 * writes each checkbox's JSON back to the SDK. It then sends a decision event that splits provider
 * ids into authorized and forbidden lists, and closes the dialog. setMode and enableCloseButton
 * only take effect if called before the dialog is shown, since onCreate reads both.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GdprConsentIbaProvidersDialog extends Dialog implements View.OnClickListener {
	
	private TextView txbGdprProvidersScreenTitle;
	private TextView txbGdprProvidersScreenExplanation;
	private TableLayout tblIbaProviders;
	private Button btnSelectAll;
	private Button btnDeselectAll;
	private Button btnSubmit;
	private ImageButton btnCloseIbaProvidersView;
	
	private int mMode = 1;  // 1 = initial configuration, 2 = changing settings			
	/**
	 * Set only by enableCloseButton. Besides showing the close button, it makes initCheckboxes
	 * fetch list mode 2, changes the explanation text and makes submit report the value
	 * "settings".
	 */
	private boolean mEnableCloseButton;

	
	GdprConsentIbaProvidersDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}  // GdprConsentIbaProvidersDialog()
	
	
	
	/**
	 * Must be called before the dialog is shown, because onCreate picks the explanation text from
	 * this value and submit picks the event label from it.
	 */
	public void setMode(int mode) {
		this.mMode = mode;
	}

	

	public void enableCloseButton() {
		this.mEnableCloseButton = true;
	}  
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gdpr_iba_providers_screen);
		
		txbGdprProvidersScreenTitle = findViewById(R.id.txbGdprProvidersScreenTitle);
		txbGdprProvidersScreenExplanation = findViewById(R.id.txbGdprProvidersScreenExplanation);
		tblIbaProviders = findViewById(R.id.tblIbaProviders);
		btnSelectAll = findViewById(R.id.btnSelectAll);
		btnDeselectAll = findViewById(R.id.btnDeselectAll);
		btnSubmit = findViewById(R.id.btnSubmit);
		btnCloseIbaProvidersView = findViewById(R.id.btnCloseIbaProvidersView);
		
		btnSelectAll.setOnClickListener(this);
		btnDeselectAll.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		txbGdprProvidersScreenTitle.setTypeface(Util.getDefaultFont(getContext()));
		txbGdprProvidersScreenExplanation.setTypeface(Util.getDefaultFont(getContext()));
		
		// LinkMovementMethod is what makes the ClickableSpan set below react to taps; without it
		// the privacy link text would not respond.
		txbGdprProvidersScreenExplanation.setMovementMethod(LinkMovementMethod.getInstance());
		txbGdprProvidersScreenExplanation.setLinksClickable(true);
		
		// Fills tblIbaProviders from the SDK list. The close-button flag must already be set at
		// this point because initCheckboxes reads it to choose which list to fetch.
		initCheckboxes();
		
		// Unless enableCloseButton was called, the close button keeps whatever visibility the
		// layout gives it.
		if (mEnableCloseButton)  
			btnCloseIbaProvidersView.setVisibility(View.VISIBLE);
		
		
		btnCloseIbaProvidersView.setOnClickListener(this);
		
		String descr_part1 = getContext().getResources().getString(R.string.select_third_party_partners);
		String descr_part2 = getContext().getResources().getString(R.string.select_third_party_partners_privacy_link);
		String descr_part3 = getContext().getResources().getString(R.string.select_third_party_partners_manage_prefs_below);
		
		
		// Mode 1 keeps the default first part. Mode 2 with the close button uses the from-settings
		// text. Mode 2 without it has that text overwritten again by the next check.
		if (mMode == 2) {  // changing settings
			descr_part1 = getContext().getResources().getString(R.string.select_third_party_partners_from_settings);
		}

		
		if ( (mMode == 2) && (!mEnableCloseButton) )  {  // new providers were added to the list
			descr_part1 = getContext().getResources().getString(R.string.gdpr_explanation_text_new_partners);
		}
		
		SpannableString spannableString = new SpannableString ( descr_part1 + " " + descr_part2 + " " + descr_part3 );
		ClickableSpan cs = new ClickableSpan() {
		    @Override
		    public void onClick(View view) {
		    	// redirect to the privacy policy page
		    	Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
		    }
		};
		
		// The clickable range starts after part 1 and its joining space and is as long as part 2.
		// A 10-char part 1 and a 6-char part 2 give the range [11, 17).
		int spanFrom = descr_part1.length() + 1;
		int spanTo = spanFrom + descr_part2.length();
		
		spannableString.setSpan ( cs, spanFrom, spanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		txbGdprProvidersScreenExplanation.setText ( spannableString );

	}  // onCreate()   
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}
	

	
	/**
	 * Back is swallowed, so the dialog closes only through submit or, when it is shown, the close
	 * button.
	 */
	@Override
	public void onBackPressed() {}

	
	
	@Override
	public void onClick(View v) {
		// The checks are independent ifs; the close button cancels without the click sound that
		// the other three play.
		if (v.getId() == btnSelectAll.getId()) {
			selectAll();
			Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnDeselectAll.getId()) {
			deselectAll();
			Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnSubmit.getId()) {
			submit();
			Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnCloseIbaProvidersView.getId()) {
			this.cancel();
		}
	}  // onClick()   

	
	
	/**
	 * Every table child is cast to TableRow and every row child to GdprCheckbox. The table may
	 * therefore hold only what addCheckboxToTable puts there; anything else would throw
	 * ClassCastException.
	 */
	private void selectAll() {
		TableRow tr;
		GdprCheckbox chk;
		
		// go through the main table and check all the checkboxes within it
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
        	tr = (TableRow)tblIbaProviders.getChildAt(i);
        	if (tr != null) {
	        	for (int j = 0; j < tr.getChildCount(); j++) {
	        		chk = (GdprCheckbox)tr.getChildAt(j);
	        		if (chk != null) {
	        			chk.setOptionChecked();
	        		}
	        	}
        	}
        }  	
	}  // selectAll()
	
	
	
	private void deselectAll() {
		TableRow tr;
		GdprCheckbox chk;
		
		// go through the main table and uncheck all the checkboxes within it
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
        	tr = (TableRow)tblIbaProviders.getChildAt(i);
        	if (tr != null) {
	        	for (int j = 0; j < tr.getChildCount(); j++) {
	        		chk = (GdprCheckbox)tr.getChildAt(j);
	        		if (chk != null) {
	        			chk.setOptionUnchecked();
	        		}
	        	}
        	}
        }  	
	}
	
	
	
	/**
	 * One pass over the table yields two outputs: the array of each checkbox's JSON, saved to the
	 * SDK in table order, and the id-to-checked map that feeds the event.
	 */
	private void submit() {
		TableRow tr;
		GdprCheckbox chk;
		JSONArray jsonArray = new JSONArray();
		Map<String, Boolean> providerIds = new HashMap<String, Boolean>();
		
		// go through the main table and collect the state of all the checkboxes within it
        for (int i = 0; i < tblIbaProviders.getChildCount(); i++) {
        	tr = (TableRow)tblIbaProviders.getChildAt(i);
        	if (tr != null) {
	        	for (int j = 0; j < tr.getChildCount(); j++) {
	        		chk = (GdprCheckbox)tr.getChildAt(j);
	        		if (chk != null) {
	        			jsonArray.put(chk.getJsonObjectForCheckbox());	
	        			try {
	        				// The map is keyed by id, so if two checkboxes share an id, the later
	        				// one's state is what the event reports, while jsonArray still holds
	        				// both.
	        				providerIds.put(chk.getJsonObjectForCheckbox().getString("id"), chk.isOptionChecked());
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
        	}
        }
        
        // gather a string version of this and set it to the api
        String jsonString = jsonArray.toString();
        O7SDK.setGdprConsentProviders(jsonString); 
        
        
        // send the json result to the event
        
        JSONObject consentJsonObject = new JSONObject();
        
        try {
        	consentJsonObject.put("AuthorizedAdProv", new JSONArray());
        	consentJsonObject.put("ForbiddenAdProv", new JSONArray());
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
     
        // HashMap iteration order is unspecified, so ids inside each list need not follow table
        // order. Example: id a checked and id b unchecked give
        // {"AuthorizedAdProv":["a"],"ForbiddenAdProv":["b"]}.
        for (String key: providerIds.keySet()) {
    	    try {
    	    	consentJsonObject.getJSONArray( (providerIds.get(key) ? "AuthorizedAdProv" : "ForbiddenAdProv") ).put(key);
    	    } catch (JSONException e) {
    	    	e.printStackTrace();
    	    }	
        }
        
        String jsonProvidersForEvent = consentJsonObject.toString();

        
        // The label is "manual" for mode 2 and "auto" otherwise. The value is "settings" when the
        // close button is enabled, else "updated" for mode 2, else "initial".
        O7SDK.addAndSendEvent( "preferences-decision", "data-protection", (mMode == 2 ? "manual" : "auto"), 
        		(mEnableCloseButton ? "settings" : (mMode == 2 ? "updated" : "initial" )), 
				null, null, null, null, jsonProvidersForEvent, false);
        
        
        
        
        // The dialog is cancelled first, and only then is the vessel told the initial views are
        // done.
        this.cancel();
        O7Vessel.allInitialViewsCompletedWork();
	}
	
	 
	
	/**
	 * Weight 1 with width 0 makes the two checkboxes in a row split its width equally. The height
	 * is a fixed 50 dp converted to pixels, e.g. 100 px on a display with density 2.
	 */
	private LayoutParams getLayoutParamsForCheckbox() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		params.width = 0;
		params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
		return params;
	}  // getLayoutParamsForCheckbox()
	
	
	
	/**
	 * Rows hold at most two checkboxes: the last row is reused while it has fewer than two,
	 * otherwise a new row is made. Example: the third provider finds the last row full, so it
	 * lands in a new second row.
	 */
	private void addCheckboxToTable(String displayName, boolean consentProvided, String id) {
		TableRow tr;
		TableRow trToAddItemsTo;
		boolean createdNewRow = false;
		
		
		
		int childCount = tblIbaProviders.getChildCount();
		// An empty table gets a fresh row, which is attached further down because its parent is
		// still null.
		if (childCount == 0) {
			tr = new TableRow(getContext());
			tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			tr = (TableRow)tblIbaProviders.getChildAt(childCount - 1);  // the last table row
		}
		
		if (tr.getChildCount() < 2) {
			trToAddItemsTo = tr;
		} else {
			trToAddItemsTo = new TableRow(getContext());
			trToAddItemsTo.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
			createdNewRow = true;
		}
		
		GdprCheckbox chkBox = new GdprCheckbox(getContext());
		
		chkBox.setLayoutParams( getLayoutParamsForCheckbox() );
		
		chkBox.setTitleText(displayName);
		chkBox.setProviderId(id);
		if (consentProvided) {
			chkBox.setOptionChecked();
		}
		
		trToAddItemsTo.addView(chkBox);
		// A reused last row is already in the table and is not added again. Only a newly made row,
		// or the very first one, needs adding.
		if ( (createdNewRow) || (trToAddItemsTo.getParent() == null) )
			tblIbaProviders.addView(trToAddItemsTo, new TableLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
	}  // addCheckboxToTable()
	
	

	/**
	 * The list mode comes from the close-button flag, not from mMode: 2 when opened with the close
	 * button, 1 otherwise.
	 */
	private void initCheckboxes() {
		
		int local_mode = 1;  // initial
		if (mEnableCloseButton) {
			local_mode = 2;  // manually via settings
		}
		
		String providersJson = O7SDK.getGdprConsentProviders(local_mode);

        try {
        	JSONArray jsonArray = new JSONArray(providersJson);
       

        	// Each entry needs displayName, consentProvided and id. A missing or mistyped value
        	// throws and ends the loop, and the entries added before it stay in the table.
        	for (int i = 0 ; i < jsonArray.length() ; i++) {
        	    JSONObject jsonObject = jsonArray.getJSONObject(i);
        	    addCheckboxToTable(jsonObject.getString("displayName"), jsonObject.getBoolean("consentProvided"), jsonObject.getString("id"));
        	}

        } catch (JSONException e) {
        	e.printStackTrace();
        }		
	}  // initCheckboxes()
 

}
