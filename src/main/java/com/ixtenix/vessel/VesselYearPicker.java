/*
 * Shows a scrolling column of years, from the current year down to 1900, with a "----" hint placed
 * right after a default year, and reports the year that settles in the middle of a three-row
 * window. Callers build the view and then call initYearArray. That call fills the list, attaches
 * the scroll listener and jumps deep into a list that the adapter repeats endlessly. While
 * scrolling, each visible row is scaled by its distance from the middle row. When scrolling stops,
 * the first visible row is snapped to the top, and once it is aligned the most enlarged row is
 * sent to the callback; goOneUp and goOneDown step one row and share direction flags with that
 * snap logic.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class VesselYearPicker extends LinearLayout {

    public interface VesselYearPickerCallback {
        void onYearSelected(String selectedYear);
    }

    private CustomListView lvYears;
    private VesselYearPickerAdapter adapter;
    private int itemMeasuredHeight = 0;
    private RelativeLayout relLayoutMaster;
    private LinearLayout.LayoutParams masterLayoutParams;
    /**
     * Set on the first onLayout so the three-row height is applied only once; the row height
     * itself is measured again on every layout.
     */
    boolean isLayoutCompleted = false;
    private VesselYearPickerCallback mCallback = null;
    /**
     * Backing list handed to the adapter; getSelectedYear takes positions modulo its size.
     */
    ArrayList<VesselYearPickerDataModel> list = new ArrayList<>();
    /**
     * Direction of the last goOneUp or goOneDown step; a following step in the opposite direction
     * shifts its target by one row, and both flags are cleared when a scroll settles.
     */
    boolean previouslyGoneUp= false;
    boolean previouslyGoneDown= false;
    /**
     * Set only by goOneDown; while true, the next snap check reports the year at once instead of
     * posting another scroll, and then clears it.
     */
    boolean scrolling= false;
    /**
     * Static, so one value applies to every instance; initYearArray reads it, so it must be set
     * before that call, and null falls back to the default_age_gate_year integer resource.
     */
    private static String mDefaultYear;

    public VesselYearPicker(Context context) {
        super(context);
        initControl(context);
    }

    public VesselYearPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VesselYearPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    @SuppressLint("NewApi")
    public VesselYearPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initControl(context);
    }

    public static void setDefaultYear(String defaultYear){
        mDefaultYear = defaultYear;
    }

    private void initControl(Context context) {
        masterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            inflater.inflate(R.layout.vessel_number_picker, this);
        }
        lvYears = (CustomListView)findViewById(R.id.lvYears);
        relLayoutMaster = (RelativeLayout)findViewById(R.id.relLayoutMaster);
    }

    /**
     * Counts down from maxValue to minValue and puts hint directly after middleValue; for min 1,
     * max 4 and middle 3 the result is 4, 3, hint, 2, 1, and a middleValue outside the range adds
     * no hint.
     */
    private String[] getDisplayValues(int minValue, int maxValue, int middleValue, String hint) {
        List<String> result = new ArrayList<>();

        for(int value = maxValue; value >= minValue; value--) {
            result.add(Integer.toString(value));
            if(value == middleValue)
                result.add(hint);
        }
        return result.toArray(new String[result.size()]);
    }

    public void initYearArray() {
        int defaultYear;

        // A non-numeric default year makes Integer.parseInt throw NumberFormatException.
        if(mDefaultYear == null)
            defaultYear = getContext().getResources().getInteger(R.integer.default_age_gate_year);
        else
            defaultYear = Integer.parseInt(mDefaultYear);

        // Get the array of years from 1900 until current year , with default given param and a hint
        String yearArray[] = getDisplayValues(1900, Calendar.getInstance().get(Calendar.YEAR), defaultYear, "----");
        // Stays 0, the current year, when the default year is not in the list.
        int selectedYearPosition = 0;

        for (int x = 0; x < yearArray.length; x++) {
            list.add(new VesselYearPickerDataModel(yearArray[x], false));
            if(yearArray[x].equals(Integer.toString(defaultYear)))
                selectedYearPosition = x;
        }

        // true turns on wrap-around, so the adapter repeats the years list without end.
        adapter = new VesselYearPickerAdapter(list, getContext(), true);
        lvYears.setAdapter(adapter);

        lvYears.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // On idle, asks for the first visible row to sit flush with the top;
                // smoothScrollToPosition either starts that scroll or, if the row is already
                // aligned, reports the selection.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view == null || view.getChildAt(0) == null)
                        return;

                    int firstItemPosition = lvYears.getFirstVisiblePosition();
                    smoothScrollToPosition(lvYears, firstItemPosition,0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {

                // Rescales every visible child on each scroll step; exceptions are swallowed, so a
                // scaling failure does not interrupt scrolling.
                try {
                    for (int i = 0; i < count; i++)
                        setItemZoomFactor(i);
                } catch(Exception e){}
            }
        });
        // Jumps 1000 full copies of the list ahead so the user can scroll either way; since the
        // offset is a multiple of list.size(), it still maps to the default year, which lands in
        // the top row with the hint below it in the middle row.
        lvYears.setSelection(selectedYearPosition+list.size()*1000);
    }

    private void setItemZoomFactor(int index){
        View child = lvYears.getChildAt(index);
        if(child == null)
            return;
        float scale = getItemZoomFactorByPosition(child.getY(), 1.5f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }

    /**
     * Peaks in the middle of a three-row window: with row height h, a child at y = h gives (h + h)
     * / 2h = 1, times 1.5 = 1.5, while y = 0 or y = 2h gives 0.5, times 1.5 = 0.75; rows farther
     * out fall off linearly and can go negative.
     */
    private float getItemZoomFactorByPosition(float y, float baseFactor){
        float itemPosition = itemMeasuredHeight + y;
        float containerSize = itemMeasuredHeight*2;
        float scaleFactor = 0;
        if(itemPosition <= containerSize) {
            scaleFactor = itemPosition / containerSize;
        } else {
            scaleFactor = 1-(itemPosition - containerSize)/containerSize;
        }

        scaleFactor*=baseFactor;
        return scaleFactor;
    }

    /**
     * Maps an adapter position to its on-screen child by subtracting the first visible position;
     * returns null when that position has no child on screen.
     */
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

        // Scrolls again unless the row is already flush with the top or a goOneDown step is in
        // progress, and posts the scroll so it runs after the current callback; the next idle
        // event comes back here, so the loop ends once the row is aligned.
        if((child == null || child.getTop() != 0) && !scrolling)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, offset);
                }
            });
        else {
            if (mCallback != null)
                mCallback.onYearSelected(getSelectedYear());
            scrolling = false;
            // A finished step no longer shifts the target of the next one.
            previouslyGoneUp = false;
            previouslyGoneDown = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Measures row 0 with MeasureSpec 0 (UNSPECIFIED) to get one row's height, which the zoom
        // math and the step methods use.
        View item = adapter.getView(0, null, lvYears);
        item.measure(0, 0);
        itemMeasuredHeight = item.getMeasuredHeight();

        if(!isLayoutCompleted) {
            isLayoutCompleted = true;
            // Three rows tall, the window for which the zoom factor peaks on the middle row.
            masterLayoutParams.height = (int) (itemMeasuredHeight*3f);
            setLayoutParams(masterLayoutParams);
            relLayoutMaster.setLayoutParams(masterLayoutParams);
        }
    }

    public void goOneUp() {
        // Scrolls the current top row to one row height below the top, into the middle row; right
        // after a goOneDown the target is one position later.
        int toPos = lvYears.getFirstVisiblePosition();
        if(previouslyGoneDown) toPos++;
        lvYears.smoothScrollToPositionFromTop(toPos,itemMeasuredHeight);
        previouslyGoneUp = true;
        previouslyGoneDown = false;
    }


    public void goOneDown() {
        scrolling = true;
        // Scrolls the last visible row into the middle row; right after a goOneUp the target is
        // one position earlier.
        int toPos = lvYears.getLastVisiblePosition();
        if(previouslyGoneUp) toPos--;
        lvYears.smoothScrollToPositionFromTop(toPos,itemMeasuredHeight);
        previouslyGoneUp = false;
        previouslyGoneDown = true;
    }

    public String getSelectedYear(){
        int firstVisibleElement = lvYears.getFirstVisiblePosition();

        // Adds the index of the most enlarged visible child to the first visible position.
        int position = (firstVisibleElement + getSelectedIndex())%list.size(); // %list.size() maps the infinite-scroll position back into the years list
        String selectedItem = list.get(position).getYearText();

        return selectedItem;
    }

    /**
     * Returns the index of the visible child with the largest scaleX, which after the zoom pass is
     * the middle row; ties keep the earlier child, and 0 is returned if no child is scaled above
     * zero.
     */
    private int getSelectedIndex(){
        int firstVisibleElement = lvYears.getFirstVisiblePosition();
        int lastVisibleElement = lvYears.getLastVisiblePosition();

        float maxZoom = 0f;
        int maxPointerPosition = 0; // Variable to know the position of the highest scaled view

        for(int i = 0; i <= (lastVisibleElement - firstVisibleElement); i++){  //Loop trough visible list elements, and get the scale factor for each
            if(lvYears.getChildAt(i).getScaleX() > maxZoom) {
                maxZoom = lvYears.getChildAt(i).getScaleX();
                maxPointerPosition = i;
            }
        }

        return maxPointerPosition;
    }

    public void setCallback(VesselYearPickerCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Both values go straight to the AbsListView: friction slows flings and the velocity scale
     * multiplies fling speed.
     */
    public void setScrollingBehaviourLimits(float friction, float maxVelocity) {
        Logger.debug("VYearPick","Setting friction: "+friction+", velocityScale: "+maxVelocity);
        lvYears.setFriction(friction);
        lvYears.setVelocityScale(maxVelocity);
    }

    /**
     * Consumes only ACTION_MOVE, so drags no longer scroll the list while touch-down and touch-up
     * events still reach it.
     */
    public void disableManualScrolling() {
        lvYears.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

}
