/*
 * Shows a downloaded news image, centred in a transparent dialog with no title, and a close button
 * in the top end corner. The constructor only records the image path and link and registers a
 * dismiss listener; the view tree is built in onCreate, when the dialog is first shown. A tap on
 * the image starts a view intent for the link. Each dismissal, whether by button, back key or
 * code, reports to the controller which of the two news kinds closed.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The news: the creative's image and a close button. A tap on the image opens the creative's
 * link; closing the dialog (button or back) tells the controller that the auto or the manual news
 * closed.
 */
class NewsDialog extends Dialog {
    private static final String TAG = NewsDialog.class.getSimpleName();

    private final String imagePath;
    private final String link;

    /**
     * autoNews is captured by the listener, so one dialog reports to just one of the two
     * controller callbacks.
     */
    NewsDialog(Activity activity, String imagePath, String link, final boolean autoNews,
               final O7CrossPromoControllerExtended controller) {
        super(activity);
        this.imagePath = imagePath;
        this.link = link;
        setOwnerActivity(activity);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoNews) {
                    controller.onAutoNewsClosed();
                } else {
                    controller.onManualNewsClosed();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because requesting a window feature
        // once content exists throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the close button or the back key ends the dialog; touches outside it are ignored.
        setCanceledOnTouchOutside(false);

        FrameLayout root = new FrameLayout(getContext());

        ImageView image = new ImageView(getContext());
        image.setContentDescription("news image");
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty
        // while the close button still works.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button close = new Button(getContext());
        close.setContentDescription("close");
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    private void openLink() {
        // A null or empty link makes taps on the image do nothing.
        if (link == null || link.isEmpty()) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // The dialog stays open when no app handles the link.
            Logger.warning(TAG, "No app opens the news link %s", link, e);
        }
    }
}
