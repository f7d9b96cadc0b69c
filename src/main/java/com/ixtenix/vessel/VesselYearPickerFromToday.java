/*
 * Shows a finite column with a "----" hint first, then the current year down to 1900, then two
 * blank rows, and reports the year in the top row of a three-row window. initYearArray runs from
 * the constructor, so the list is ready as soon as the view exists, and it starts on the hint.
 * When scrolling stops, the first visible row is snapped flush with the top. Once it is aligned,
 * or the list can scroll no further, the callback gets its text. The first onLayout sets the view
 * to three rows, runs the optional layoutInflated callback, and sizes the selection highlighter to
 * one row.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Starts from current year and goes down. Plus adds ---- as the first entry
public class VesselYearPickerFromToday extends LinearLayout {

    public interface VesselYearPickerCallback {
        void onYearSelected(String selectedYear);
    }

    private CustomListView lvYears;
    private VesselYearPickerAdapter adapter;
    private int itemMeasuredHeight = 0;
    private RelativeLayout relLayoutMaster;
    private View selectionHighlighter;
    private LinearLayout.LayoutParams masterLayoutParams;
    boolean isLayoutCompleted = false;
    private VesselYearPickerCallback mCallback = null;
    /**
     * Run once, in the first onLayout, after the row height and the three-row height are set but
     * before the highlighter is sized.
     */
    private Runnable layoutInflated = null;
    private static String mDefaultYear;

    public VesselYearPickerFromToday(Context context) {
        super(context);
        initControl(context);
    }

    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    @SuppressLint("NewApi")
    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initControl(context);
    }

    public void onLayoutInflated(Runnable callback){
        layoutInflated = callback;
    }

    /**
     * Zero until the first onLayout measures a row.
     */
    public int getItemMeasuredHeight(){
        return itemMeasuredHeight;
    }

    public static void setDefaultYear(String defaultYear){
        mDefaultYear = defaultYear;
    }

    private void initControl(Context context) {
        masterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            inflater.inflate(R.layout.vessel_number_picker_from_today, this);
        }
        lvYears = (CustomListView)findViewById(R.id.lvYears);
        relLayoutMaster = (RelativeLayout)findViewById(R.id.relLayoutMaster);
        selectionHighlighter = findViewById(R.id.selHighlighter);
        initYearArray();
    }

    /**
     * The two trailing blank rows let the last year still scroll up into the top row of a
     * three-row window.
     */
    private String[] getDisplayValues(int minValue, int maxValue, String hint) {
        List<String> result = new ArrayList<>();
        result.add(hint);

        for(int value = maxValue; value >= minValue; value--) {
            result.add(Integer.toString(value));
        }

        result.add("");
        result.add("");
        return result.toArray(new String[result.size()]);
    }

    public void initYearArray() {

        ArrayList<VesselYearPickerDataModel> list = new ArrayList<>();

        // Get the array of years from current year down to 1900, with a hint first
        String yearArray[] = getDisplayValues(1900, Calendar.getInstance().get(Calendar.YEAR), "----");

        for (int x = 0; x < yearArray.length; x++)
            list.add(new VesselYearPickerDataModel(yearArray[x], false));

        // false keeps the adapter finite, so positions match list indexes directly.
        adapter = new VesselYearPickerAdapter(list, getContext(), false);
        lvYears.setAdapter(adapter);

        lvYears.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view == null || view.getChildAt(0) == null)
                        return;

                    int firstItemPosition = lvYears.getFirstVisiblePosition();
                    smoothScrollToPosition(lvYears, firstItemPosition, 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) { }
        });
        // Starts with the hint in the top, selected row.
        lvYears.setSelection(0);
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    public void smoothScrollToPosition(final AbsListView view, final int position, final int offset) {
        final View child = getChildAtPosition(view, position);

        // && binds tighter than ||, so this scrolls again when the row is off screen, or when its
        // top is not 0 and it either sits above the top or the list can still scroll down; a row
        // below the top at the end of the list is accepted, so a top of 12 with nothing left to
        // scroll reports the year.
        if(child == null || child.getTop() != 0 && (child.getTop() <= 0 || view.canScrollVertically(1))){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, offset);
                }
            });
        } else {
            if (mCallback != null)
                mCallback.onYearSelected(getSelectedYear());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Measures row 1, the first year rather than the hint, with no constraints; its height
        // sets the view's height and both its width and height size the highlighter.
        View item = adapter.getView(1, null, lvYears);
        item.measure(0, 0);
        itemMeasuredHeight = item.getMeasuredHeight();

        if(!isLayoutCompleted) {
            isLayoutCompleted = true;
            masterLayoutParams.height = (int) (itemMeasuredHeight*3f);
            setLayoutParams(masterLayoutParams);
            relLayoutMaster.setLayoutParams(masterLayoutParams);
            if(layoutInflated != null)
                layoutInflated.run();

            setHighlighterSize(item.getMeasuredWidth(), item.getMeasuredHeight());
        }
    }

    /**
     * Makes the highlighter 20 percent wider than a year row and one row tall, centred
     * horizontally (-1 is RelativeLayout.TRUE); with no vertical rule it stays at the top, over
     * the row getSelectedYear reads.
     */
    private void setHighlighterSize(int width, int height){
        double scalePercentage = 1.20;
        width = (int) (width * scalePercentage);
        RelativeLayout.LayoutParams paramethers = new RelativeLayout.LayoutParams(width, height);
        paramethers.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        selectionHighlighter.setLayoutParams(paramethers);
    }

    public void goOneUp() {
        // Targets the row above the top one with an offset of -10, leaving it slightly above the
        // top edge; the snap on idle then aligns the first visible row to 0.
        int firstPos = lvYears.getFirstVisiblePosition();
        firstPos--;
        smoothScrollToPosition(lvYears, firstPos, -10);
    }


    public void goOneDown() {
        // Targets the row after the first visible one; if that row is on screen below the top and
        // the list cannot scroll further, smoothScrollToPosition reports the year instead of
        // moving.
        int lastPos = lvYears.getFirstVisiblePosition();
        lastPos++;
        smoothScrollToPosition(lvYears, lastPos, -10);
    }

    public String getSelectedYear(){
        // The top row is the selection, so this can return the hint "----".
        int firstVisibleElement = lvYears.getFirstVisiblePosition();

        VesselYearPickerDataModel selectedElement = (VesselYearPickerDataModel) lvYears.getItemAtPosition(firstVisibleElement);
        String selectedItem = selectedElement.getYearText();

        return selectedItem;
    }

    public void setCallback(VesselYearPickerCallback callback) {
        this.mCallback = callback;
    }

    public void setScrollingBehaviourLimits(float friction, float maxVelocity) {
        Logger.debug("VYearPick","Setting friction: "+friction+", velocityScale: "+maxVelocity);
        lvYears.setFriction(friction);
        lvYears.setVelocityScale(maxVelocity);
    }
}
