/*
 * Builds a settings row from an inflated layout that holds a title, an optional subtitle and an
 * image toggle, with the texts taken from the SettingsCheckItem XML attributes. A tap on either
 * the row or the toggle image flips a stored boolean, swaps the toggle drawable and then tells the
 * registered callback the new state. The public setters change the state and the image silently,
 * so callers can set an initial value without triggering the callback.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

/**
 * Class is used for implementing settings options.
 */

public class SettingsCheckItem extends LinearLayout implements View.OnClickListener {

    TextView txbSettingsCheckItemTitle;
    TextView txbSettingsCheckItemSubtitle;
    ImageButton mChkBox;
    String settingsTitle;
    String settingsSubtitle;
    /**
     * The checked state itself; the drawable on mChkBox only mirrors it. It starts false, so the
     * item reads as unchecked until setOptionChecked is called.
     */
    private boolean mChkBoxChecked;
    private SettingsCheckItemCallback mCallback;

    public SettingsCheckItem(Context context) {
        // Created from code, so no attributes are read: the title text is set to null and the
        // subtitle is hidden.
        super(context);
        initControl(context);
    }

    public SettingsCheckItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before initControl, which copies settingsTitle and
        // settingsSubtitle into the text views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = a.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = a.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        a.recycle();

        initControl(context);
    }

    public SettingsCheckItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = a.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = a.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        a.recycle();

        initControl(context);
    }

    @SuppressLint("NewApi")
    public SettingsCheckItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = a.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = a.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        a.recycle();

        initControl(context);
    }

    /**
     * Method will init control, show right texts and adequate control
     * @param context current app context
     */
    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to the row itself, which lets
        // findViewById below find them.
        inflater.inflate(R.layout.settings_check_item, this);
        mChkBox = findViewById(R.id.imbCheckBox);
        mChkBox.setOnClickListener(this);
        // The whole row and the toggle image both use this class as their click listener, so a tap
        // anywhere on the row toggles the option.
        this.setOnClickListener(this);

        txbSettingsCheckItemTitle = findViewById(R.id.txbSettingsCheckItemTitle);
        txbSettingsCheckItemSubtitle = findViewById(R.id.txbSettingsCheckItemSubtitle);
        txbSettingsCheckItemTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbSettingsCheckItemSubtitle.setTypeface(Util.getDefaultFont(getContext()));

        txbSettingsCheckItemTitle.setText(settingsTitle);
        // A null or empty subtitle removes the subtitle view from the layout instead of leaving a
        // blank line.
        if (settingsSubtitle != null && !settingsSubtitle.isEmpty()) {
            txbSettingsCheckItemSubtitle.setText(settingsSubtitle);
        } else {
            txbSettingsCheckItemSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Sets callback
     * @param callback check changed listener
     */
    public void setSettingsCallback(SettingsCheckItemCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only clicks whose view ID matches the row itself or the toggle image flip the state.
        if (v.getId() == this.getId() || mChkBox.getId() == v.getId()) {
            toggleOptionChecked();
        }
    }

    private void toggleOptionChecked() {
        // Flips the state, then notifies with the new value. For example, an unchecked item
        // becomes checked and the callback receives true. With no callback set, the notification
        // is skipped.
        if (isOptionChecked()) {
            setOptionUnchecked();
            if (mCallback != null) {
                mCallback.onCheckedChanged(false);
            }
        } else {
            setOptionChecked();
            if (mCallback != null) {
                mCallback.onCheckedChanged(true);
            }
        }
    }

    /**
     * @return returns true if option is checked
     */
    public boolean isOptionChecked() {
        return mChkBoxChecked;
    }

    /**
     * Method will change design that represents checked option
     */
    public void setOptionChecked() {
        // Does not call the callback, so initial values and external updates are never echoed back
        // as user changes.
        mChkBoxChecked = true;
        mChkBox.setImageResource(R.drawable.vessel_toggle_on);
    }

    /**
     * Method will change design that represents option is unchecked
     */
    public void setOptionUnchecked() {
        mChkBoxChecked = false;
        mChkBox.setImageResource(R.drawable.vessel_toggle_off);
    }

    /**
     * Interface used for option changed callback
     */
    public interface SettingsCheckItemCallback {
        /**
         * Called after the state and the image have already changed, with the new checked value.
         */
        void onCheckedChanged(boolean isChecked);
    }
}
