/*
 * Shows a small no-internet popup using the default dialog theme; the close image and the OK
 * button both dismiss it.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

public class NoInternetConnectionDialog extends Dialog {
	
	private ImageView btnCloseDialog;
	private Button btnOk;

	public NoInternetConnectionDialog(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.fixPopupWindowBackground(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_no_internet);
		
		btnCloseDialog = findViewById(R.id.btnCloseDialog);
		
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoInternetConnectionDialog.this.dismiss();
			}
		});
		
		TextView  txbNoInternetTitle = findViewById(R.id.txbNoInternetTitle);
		txbNoInternetTitle.setTypeface(Util.getDefaultFont(getContext()));
		
		btnOk = findViewById(R.id.btnOk);
		btnOk.setTypeface(Util.getDefaultFont(getContext()));
		// The OK text colour is forced to white in code after the layout is inflated.
		btnOk.setTextColor(Color.WHITE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only OK plays the click sound; the close image dismisses silently.
				NoInternetConnectionDialog.this.dismiss();
				Util.playButtonClickSoundEffect(getContext());
			}
		});
	}
}
