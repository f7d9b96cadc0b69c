package com.ixtenix.funnetworks.ui.obstructions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixtenix.funnetworks.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for activities - it enables full screen mode, provides callbacks (e.g.
 * {@link View#onAttachedToWindow()}), determines the size of the available screen area that is not
 * obstructed by screen cutouts (camera, sensors), etc.
 */
public abstract class DisplayObstructionsHelper {

    private static final String TAG = DisplayObstructionsHelper.class.getSimpleName();

    private static DisplayObstructionsInfo obstructionsInfo;
    private static String obstructionsInfoJson;
    /**
     * One lock guards both fields, so readers never see info and JSON from different callbacks.
     */
    private static ReadWriteLock infoLock = new ReentrantReadWriteLock();


    /**
     * Enables full screen mode for the specified activity and makes content to be rendered into
     * the cutout area.
     * <p>
     * This is no-op on Android OS API levels lower than P.
     * </p>
     *
     * @param activity activity to enable full screen mode and screen cutout usage.
     */
    public static void enableDisplayObstructionsSupport(final Activity activity) {
        // requestWindowFeature only takes effect before content is added, so call this before
        // setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

            //Short edges mode lets content be drawn under display obstructions on the short edges of the screen,
            //but the obstructions are still visible.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // lp is changed locally and takes effect only once it is written back here.
            activity.getWindow().setAttributes(lp);

            enableFullScreenMode(activity);

            Log.i(TAG, "Display obstructions support enabled");
        } else {
            Log.i(TAG, "Will not enable display obstructions support since API level is lower than P");
        }
    }

    /**
     * {@link View#onAttachedToWindow()} callback implementation.
     *
     * @param activity  {@link Activity} self reference (since we want to have this functionality
     *                  for each activity regardless of activity base class).
     */
    public static void initDisplayObstructionsOnAttachedToWindow(final Activity activity) {
        // Both fields are rebuilt together under the write lock. A later callback overwrites the
        // earlier result.
        infoLock.writeLock().lock();
        try {
            obstructionsInfo = getDisplayObstructionsInfo(activity);
            obstructionsInfoJson = toJson(obstructionsInfo);
        } finally {
            infoLock.writeLock().unlock();
        }
    }

    /**
     * Returns {@link DisplayObstructionsInfo} from the last {@link View#onAttachedToWindow()}
     * callback. It may return null if the corresponding {@link View#onAttachedToWindow()} callback
     * has not yet been called.
     *
     * @return {@link DisplayObstructionsInfo} from the last {@link View#onAttachedToWindow()} callback
     * or null if the callback has not yet been called.
     */
    public static DisplayObstructionsInfo getDisplayObstructionsInfo() {
        infoLock.readLock().lock();
        try {
            return obstructionsInfo;
        } finally {
            infoLock.readLock().unlock();
        }
    }

    /**
     * Returns {@link DisplayObstructionsInfo} JSON from the last {@link View#onAttachedToWindow()}
     * callback. It may return null if the corresponding {@link View#onAttachedToWindow()} callback
     * has not yet been called.
     *
     * @return {@link DisplayObstructionsInfo} JSON from the last {@link View#onAttachedToWindow()}
     * callback or null if the callback has not yet been called.
     */
    public static String getDisplayObstructionsInfoJson() {
        infoLock.readLock().lock();
        try {
            return obstructionsInfoJson;
        } finally {
            infoLock.readLock().unlock();
        }
    }

    private static void enableFullScreenMode(final Activity activity) {
        // OR-ing keeps any visibility flags already set on the decor view.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private static DisplayObstructionsInfo getDisplayObstructionsInfo(final Activity activity) {
        DisplayObstructionsInfo.Orientation orientation = parseScreenOrientation(activity.getRequestedOrientation());
        View decorView = activity.getWindow().getDecorView();
        // Width and height are 0 if the decor view has not been laid out yet.
        int width = decorView.getWidth();
        int height = decorView.getHeight();

        final List<DisplayObstruction> obstructions = getObstructions(decorView);

        // Width and height are stored in the info, but the JSON form omits them.
        return new DisplayObstructionsInfo(orientation, width, height, obstructions);
    }

    @NonNull
    @TargetApi(Build.VERSION_CODES.P)
    private static List<DisplayObstruction> getObstructions(final View view) {
        // @TargetApi only silences lint, so the runtime check is still needed below P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.i(TAG, "Will not parse display cutouts, Android OS lower than 9.0");
            return Collections.emptyList();
        }

        // Null when the view is not attached to a window, which yields an empty list rather than
        // an error.
        final WindowInsets windowInsets = view.getRootWindowInsets();
        if (windowInsets == null) {
            Log.w(TAG, "View hasn't been attached to window, can not parse display cutouts");
            return Collections.emptyList();
        }

        final DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        if (displayCutout == null) {
            Log.d(TAG, "This device does not have display cutouts");
            return Collections.emptyList();
        }

        final List<Rect> boundingRects = displayCutout.getBoundingRects();
        if (boundingRects.isEmpty()) {
            Log.d(TAG, "This device reports empty list of display cutout bounding rectangles");
            return Collections.emptyList();
        }

        final List<DisplayObstruction> obstructions = new ArrayList<>();
        // Rects stay in window pixel coordinates, and every entry is marked non-transparent.
        for (final Rect rect : boundingRects) {
            //dummy implementation, currently no possibility to check if the rectangle
            //corresponds to a transparent display obstruction or not
            obstructions.add(new DisplayObstruction(rect, false));
        }
        return obstructions;
    }

    private static String toJson(final DisplayObstructionsInfo displayObstructionsInfo) {
        final JSONObject jsonRoot = new JSONObject();

        try {
            // The array is added before it is filled. It is stored by reference, so the entries
            // put later still appear in the output.
            jsonRoot.put("orientation", displayObstructionsInfo.getOrientation().getCode());
            JSONArray obstructions = new JSONArray();
            jsonRoot.put("obstructions", obstructions);

            for (final DisplayObstruction obstruction : displayObstructionsInfo.getObstructions()) {
                final JSONObject jsonObstruction = new JSONObject();
                // Example: rect left 400, top 0, right 680, bottom 90 gives x 400, y 0, width 280,
                // height 90.
                jsonObstruction.put("x", obstruction.getRect().left);
                jsonObstruction.put("y", obstruction.getRect().top);
                jsonObstruction.put("width", obstruction.getRect().width());
                jsonObstruction.put("height", obstruction.getRect().height());
                jsonObstruction.put("transparent", obstruction.isTransparent());

                obstructions.put(jsonObstruction);
            }
        } catch (final JSONException e) {
            Log.e(TAG, "Failed creating display obstructions info JSON", e);
        }

        // After a JSONException, whatever was built so far is returned, which can be a partial
        // object.
        return jsonRoot.toString();
    }

    @SuppressLint("SwitchIntDef")
    private static DisplayObstructionsInfo.Orientation parseScreenOrientation(final int orientation) {
        // Maps the requested orientation, not the current rotation. SENSOR_LANDSCAPE is always
        // LANDSCAPE_LEFT, and unspecified or unknown values fall back to PORTRAIT.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return DisplayObstructionsInfo.Orientation.LANDSCAPE_LEFT;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return DisplayObstructionsInfo.Orientation.LANDSCAPE_RIGHT;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                return DisplayObstructionsInfo.Orientation.PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return DisplayObstructionsInfo.Orientation.PORTRAIT_UPSIDE_DOWN;
            default:
                return DisplayObstructionsInfo.Orientation.PORTRAIT;
        }
    }

    /**
     * Returns the bottom of the first obstruction touching the top edge, e.g. top 0, bottom 90
     * gives 90. It returns 0 when no info exists yet, when there is no such obstruction, or when
     * the orientation is not PORTRAIT.
     */
    public static int getSafeAreaTop() {
        DisplayObstructionsInfo displayObstructionsInfo = getDisplayObstructionsInfo();
        if (displayObstructionsInfo != null) {
            for (DisplayObstruction displayObstruction : displayObstructionsInfo.getObstructions()) {
                Rect rect = displayObstruction.getRect();
                if (rect.top == 0 && displayObstructionsInfo.getOrientation() == DisplayObstructionsInfo.Orientation.PORTRAIT) {
                    return rect.bottom;
                }
            }
        }
        return 0;
    }
}
