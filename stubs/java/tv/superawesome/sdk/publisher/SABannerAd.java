/* Stand-in for the banner ad network SDK's banner view: a coloured bar, 50 dp high, with the word "Ad". */
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SABannerAd extends FrameLayout {

    public SABannerAd(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));

        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
