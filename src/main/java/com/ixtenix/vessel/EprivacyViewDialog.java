package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

public class EprivacyViewDialog extends Dialog implements View.OnClickListener {

	public static final String TAG = EprivacyViewDialog.class.getSimpleName();

	// Dialog elements
	ImageButton btnCloseSettingsView;
	ImageView ivEprivacySeal;
	TextView tvSettingsAppName;
	TextView tvSettingsAppCopyright;
	TextView tvSettingsUdidHash;
	TextView tvEprivacyTitle;
	TextView txbEprivacyText;

	EprivacyViewDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate() and setContentView(), so the window is set to full screen
		// before any content is attached.
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_eprivacy_view);

		// buttons
		btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
		// Close clicks are handled by this dialog's onClick(), which cancels.
		btnCloseSettingsView.setOnClickListener(this);

		// e-privacy
		ivEprivacySeal = findViewById(R.id.ivEprivacySeal);
		tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
		tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
		tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
		tvEprivacyTitle = findViewById(R.id.tvEprivacyTitle);
		txbEprivacyText = findViewById(R.id.txbEprivacyText);

		String appName = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
		tvSettingsAppName.setText(appName);
		// Also routed to onClick(), where it toggles the hash line.
		tvSettingsAppName.setOnClickListener(this);
		tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
		tvEprivacyTitle.setTypeface(Util.getDefaultFont(getContext()));
		txbEprivacyText.setTypeface(Util.getDefaultFont(getContext()));
		// The seal uses its own listener, so onClick() never sees seal clicks.
		ivEprivacySeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
			}
		});

		Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart() can run more than once per dialog, so the window is resized on every start,
		// not only at creation.
		Util.resizeWindowOnStart(getWindow());
	}

	@Override
	public void onBackPressed() {
		// Back does the same as the close button: cancel() notifies any cancel listener and then
		// dismisses.
		cancel();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so clicks from any other view do nothing.
		if (v.getId() == btnCloseSettingsView.getId()) {
			cancel();
		}
		if(v.getId() == tvSettingsAppName.getId()) {
			// Only GONE turns the line visible; VISIBLE or INVISIBLE both go to GONE.
			if(tvSettingsUdidHash.getVisibility() == View.GONE) {
				tvSettingsUdidHash.setVisibility(View.VISIBLE);
			} else {
				tvSettingsUdidHash.setVisibility(View.GONE);
			}
		}
	}
}
