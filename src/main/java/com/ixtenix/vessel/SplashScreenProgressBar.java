/*
 * Draws a splash loading bar as an image view: a fill bitmap is clipped by an alpha mask, and a
 * shine bitmap is drawn on top. show decodes the mask once. When the fill resource changes, it
 * reloads the fill and shine and copies the mask into a mutable bitmap. onDraw wraps that copy in
 * a canvas, shifts the fill left by the unfinished fraction, keeps only the pixels the mask
 * covers, and paints the result and then the shine. setCompleted turns a percentage into the
 * fraction onDraw reads and asks for a redraw.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixtenix.o7vessel.R;

public class SplashScreenProgressBar extends AppCompatImageView {

    private Bitmap shine;
    private Bitmap maskedProgress;
    private Bitmap progressBar;
    private float completedFactor; // 0.0f - 1.0f
    private Paint paint;
    private Bitmap mask;
    private Canvas maskedProgressCanvas;
    private int progressBarResourceId; // currently loaded fill resource

    public SplashScreenProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplashScreenProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashScreenProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loads the default fill and shine once inflation is done, so the first onDraw has bitmaps
        // to use.
        show(R.drawable.vessel_loadingbar_fill, R.drawable.splash_pb_shine);
    }

    public void show(int progressBarResourceId, int shineId) {

        if (mask == null) {
            this.mask = BitmapFactory.decodeResource(getResources(), R.drawable.vessel_loadingbar_alpha);
        }

        // Only a different fill id reloads anything, and the progress then resets to zero. A call
        // with the same fill id but a new shine id keeps the old shine.
        if (progressBarResourceId != this.progressBarResourceId) {
            this.progressBarResourceId = progressBarResourceId;

            this.completedFactor = 0f;

            this.progressBar = null;
            // Clearing the canvas makes onDraw build a new one around the new maskedProgress copy.
            this.maskedProgressCanvas = null;
            this.shine = null;

            this.shine = BitmapFactory.decodeResource(getResources(), shineId);
            this.progressBar = BitmapFactory.decodeResource(getResources(), progressBarResourceId);

            Bitmap.Config conf = mask.getConfig();
            // Bitmap.copy needs a config, and getConfig can return null, so ARGB_8888 is used in
            // that case.
            if(mask.getConfig() == null){
                conf = Bitmap.Config.ARGB_8888;
            }

            // A mutable copy of the mask gives onDraw a mask-sized surface to draw into, while the
            // original mask stays unchanged for the DST_IN pass.
            maskedProgress = mask.copy(conf, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Until show has decoded the bitmaps there is nothing to composite.
        if (mask == null || shine == null) {
            // skip frame
            return;
        }

        // Created on first draw; show clears maskedProgressCanvas so a new canvas wraps the new
        // maskedProgress.
        if (maskedProgressCanvas == null) {
            maskedProgressCanvas = new Canvas(maskedProgress);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the fill already drawn only where the mask has alpha, which cuts the
            // fill to the bar's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        super.onDraw(canvas);

        // For example, a 400 px wide fill at factor 0.25 gives offset 300, so the fill is drawn at
        // x = -300 and only its right 100 px show at the left edge.
        float offset = progressBar.getWidth() * (1f - completedFactor);

        // The copy is reused every frame, so the previous frame's pixels must be cleared before
        // the fill is redrawn.
        maskedProgressCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        maskedProgressCanvas.drawBitmap(progressBar, -offset, 0f, null);
        maskedProgressCanvas.drawBitmap(mask, 0, 0, paint);
        canvas.drawBitmap(maskedProgress, 0, 0, null);
        canvas.drawBitmap(shine, 0, 0, null);
    }

    public void setCompleted(int percentage) {
        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }

        // Out-of-range input is clamped first: 150 becomes 100 and gives 1.0, and -5 becomes 0 and
        // gives 0.0.
        this.completedFactor = percentage / 100f;

        invalidate();
    }
}
