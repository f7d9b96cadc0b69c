/*
 * Compound view that inflates the gdpr_checkbox layout into this LinearLayout, using an image
 * button as the checkmark and a text view as the label. The checked state lives in
 * mCheckboxChecked, and the button shows either the checkmark drawable or a transparent colour.
 * Clicks on the whole row or on the button flip the state and then notify the callback. The
 * checkboxTitle and checkboxChecked XML attributes give the starting title and state.
 * getJsonObjectForCheckbox() turns the title, state and provider id into a JSON object.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GdprCheckbox extends LinearLayout implements View.OnClickListener {

    private ImageButton mChkBox;
    private TextView mTextBox;
    private String mCheckboxTitle;
    private boolean mCheckboxChecked;
    private String providerId;
    private GdprCheckboxCallback mCallback;

    public interface GdprCheckboxCallback {
        void onCheckedChanged(boolean checked);
    }

    public GdprCheckbox(Context context) {
        super(context);
        // Code-built instance: the title is null and the box unchecked until setTitleText() or
        // setOptionChecked() is called.
        initControl(context);
    }

    public GdprCheckbox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray must be recycled after reading, and the three attribute constructors do
        // this the same way.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GdprCheckbox);
        mCheckboxTitle = attributes.getString(R.styleable.GdprCheckbox_checkboxTitle);
        // The XML title and checked state are stored in fields here. initControl() puts them into
        // the views.
        mCheckboxChecked = attributes.getBoolean(R.styleable.GdprCheckbox_checkboxChecked, false);
        attributes.recycle();

        initControl(context);
    }

    public GdprCheckbox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GdprCheckbox);
        mCheckboxTitle = attributes.getString(R.styleable.GdprCheckbox_checkboxTitle);
        mCheckboxChecked = attributes.getBoolean(R.styleable.GdprCheckbox_checkboxChecked, false);
        attributes.recycle();

        initControl(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GdprCheckbox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GdprCheckbox);
        mCheckboxTitle = attributes.getString(R.styleable.GdprCheckbox_checkboxTitle);
        mCheckboxChecked = attributes.getBoolean(R.styleable.GdprCheckbox_checkboxChecked, false);
        attributes.recycle();

        initControl(context);
    }

    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children to this view, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.gdpr_checkbox, this);

        mChkBox = findViewById(R.id.chkBox);
        mChkBox.setOnClickListener(this);

        mTextBox = findViewById(R.id.textBox);
        mTextBox.setTypeface(Util.getDefaultFont(getContext()));

        // Makes the whole row clickable, so tapping the label also toggles the box.
        setOnClickListener(this);

        mTextBox.setText(mCheckboxTitle);
        // Only the checked case needs work; when unchecked, the button keeps whatever image the
        // layout gives it.
        if (mCheckboxChecked) {
            setOptionChecked();
        }
    }

    /**
     * The callback fires only for toggles from clicks; calling setOptionChecked() or
     * setOptionUnchecked() directly does not notify it.
     */
    public void setSettingsCallback(GdprCheckboxCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == getId() || mChkBox.getId() == v.getId()) {

            toggleOptionChecked();
        }
    }

    private void toggleOptionChecked() {
        // The state changes before the callback runs, so the callback already sees the new
        // isOptionChecked() value.
        if (isOptionChecked()) {
            setOptionUnchecked();
            if(mCallback != null) this.mCallback.onCheckedChanged(false);

        } else {
            setOptionChecked();
            if(mCallback != null) this.mCallback.onCheckedChanged(true);
        }
    }

    public boolean isOptionChecked() {
        return mCheckboxChecked;
    }

    public void setOptionChecked() {
        mCheckboxChecked = true;
        mChkBox.setImageResource(R.drawable.vessel_checkmark);
    }

    public void setOptionUnchecked() {
        mCheckboxChecked = false;
        // The checkmark is cleared by showing a transparent colour instead of a drawable.
        mChkBox.setImageResource(android.R.color.transparent);
    }

    /**
     * The field is updated along with the view, so the JSON output uses the new title.
     */
    public void setTitleText(String mCheckboxTitle) {
        this.mCheckboxTitle = mCheckboxTitle;
        mTextBox.setText(this.mCheckboxTitle);
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public JSONObject getJsonObjectForCheckbox() {
        // org.json's put() with a null value removes the key, so a null title or provider id
        // leaves that key out. For example, title "Ads", checked and id "p1" give
        // {"displayName":"Ads","consentProvided":true,"id":"p1"}. If a put throws, the error is
        // printed and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("displayName", this.mCheckboxTitle);
            json.put("consentProvided", this.mCheckboxChecked);
            json.put("id", this.providerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
