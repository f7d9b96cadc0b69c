package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7vessel.R;

class Util {
	/**
	 * A null or empty path returns null instead of calling createFromAsset, so callers must handle
	 * a null font.
	 */
	private static Typeface getFont(String pathToFont, AssetManager assetManager){
		if(pathToFont != null && !pathToFont.equals("")) {
			return Typeface.createFromAsset(assetManager, pathToFont);
		}
		return null;
	}

	static Typeface getDefaultFont(Context context){
		// An empty DefaultUIFont resource means no custom font, and null is returned.
		return  (context.getString(R.string.DefaultUIFont).isEmpty()) ? null : Util.getFont(context.getString(R.string.DefaultUIFont), context.getAssets());

	}

	static void setWindowToFullScreen(Dialog dialog) {
		if(dialog.getWindow() != null) {
			// requestWindowFeature throws AndroidRuntimeException once the dialog's content is
			// set. The exception is logged and ignored, so calling this late still applies the
			// fullscreen flag and the transparent background.
			try{
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}catch (AndroidRuntimeException e){
				Logger.debug("Vessel","RequestWindowFeature called with content already added.");
			}
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	// Explicitly tell the window to fill the container's width and height.
	static void resizeWindowOnStart(Window window) {
		if(window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}


	/**
	 * Same as setWindowToFullScreen but without FLAG_FULLSCREEN, so the status bar stays visible
	 * while the dialog's default frame is replaced by a transparent background.
	 */
	static void fixPopupWindowBackground(Dialog dialog) {
		if(dialog.getWindow() != null) {
			try{
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}catch (AndroidRuntimeException e){
				Logger.debug("Vessel","RequestWindowFeature called with content already added.");
			}
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	static void setCopyrightTextWithLinksToTextView(final Context context, TextView tvSettingsAppCopyright) {
		// Without LinkMovementMethod, taps on the ClickableSpans below would not reach their
		// onClick.
		tvSettingsAppCopyright.setMovementMethod(LinkMovementMethod.getInstance());
		tvSettingsAppCopyright.setLinksClickable(true);

		String copyrightText_1 = context.getResources().getString(R.string.settings_copyright_text_1);
		String copyrightText_2 = context.getResources().getString(R.string.settings_copyright_text_2);
		String copyrightText_3 = context.getResources().getString(R.string.settings_copyright_text_3);
		String copyrightText_4 = context.getResources().getString(R.string.settings_copyright_text_4);
		// The four parts are joined as part1, space, part2, " & ", part3 and part4. The span
		// offsets below depend on this exact layout.
		SpannableString spannableString = new SpannableString(copyrightText_1+" "+copyrightText_2+" & "+copyrightText_3+copyrightText_4);

		ClickableSpan csO7Copyright = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Util.navigateToUrl(context, "https://vendor.example");
			}
		};
		ClickableSpan csOthersCopyright = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Util.navigateToUrl(context, "http://vendor.example/eula/en/#third-party");
			}
		};

		// Worked example: with parts "A", "BC", "D" and "E" the text is "A BC & DE". The first
		// span covers 2 to 4, which is "BC", and the second covers 7 to 8, which is "D", so part4
		// is never clickable. Changing the separators requires changing these offsets.
		int csO7CopyrightSpanFrom = copyrightText_1.length()+1;
		int csO7CopyrightSpanTo=copyrightText_1.length()+copyrightText_2.length()+1;
		int csOtherCopyrightSpanFrom = copyrightText_1.length()+copyrightText_2.length()+4;
		int csOtherCopyrightSpanTo = (copyrightText_1+" "+copyrightText_2+" & "+copyrightText_3).length();

		spannableString.setSpan(csO7Copyright, csO7CopyrightSpanFrom, csO7CopyrightSpanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(csOthersCopyright, csOtherCopyrightSpanFrom, csOtherCopyrightSpanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvSettingsAppCopyright.setText(spannableString);
	}

    /**
     * Each click creates a new MediaPlayer, which releases itself when playback completes.
     * MediaPlayer.create returns null on failure, and the resulting exception is caught by the
     * handler below, so the sound is simply skipped.
     */
    static void playButtonClickSoundEffect(Context context){
        if(SettingsViewDialog.getSfxEnabled()) {
            try {
                MediaPlayer mp = MediaPlayer.create(context, R.raw.btn_down);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                    }
                });
                mp.start();
            } catch (Exception e) {
                Logger.error("VesselSDK", "Could not init MediaPlayer because of device specific issues. Skipping button sound.");
            }
        }
    }

    /**
     * The connectivity check uses the other library's Util, hence the full name. When offline, no
     * intent is fired, and the no-connection dialog is shown on the current running activity
     * rather than on the passed context.
     */
    static void navigateToUrl(Context context, String url){
    	if(com.ixtenix.funnetworks.util.Util.isOnline(context)) {
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    context.startActivity(browserIntent);
	    } else {
		    Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		    O7Vessel.showNoInternetConnectionDialog(activity);
	    }
    }
}
