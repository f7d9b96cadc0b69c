/*
 * A clickable row view that shows one country's display name and reports the stored name and id to
 * a listener when tapped. Every constructor inflates the same country_item layout into the row and
 * registers the row as its own click handler. setCountry fills the label and remembers the id, and
 * setClickListener supplies the receiver.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

public class CountryItem extends LinearLayout implements View.OnClickListener {

    private TextView txbCountry;
    private CountryItemClickListener listener;
    private String countryName;
    private String countryId;

    public CountryItem(Context context) {
        super(context);
        initControl(context);
    }

    public CountryItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public CountryItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    @SuppressLint("NewApi")
    public CountryItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initControl(context);
    }

    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as the attached root, so the layout's views become children of the
        // row itself.
        inflater.inflate(R.layout.country_item, this);

        txbCountry = findViewById(R.id.txbCountry);

        // The whole row is the click target, not just the text.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped; before setCountry, both values passed are
        // null.
        if(listener != null) {
            listener.onClick(countryName, countryId);
        }
    }

    public void setCountry(String countryTitle, String countryId) {
        this.countryId = countryId;
        this.countryName = countryTitle;
        txbCountry.setText(this.countryName);
    }

    public void setClickListener(CountryItemClickListener listener) {
        this.listener = listener;
    }

    public interface CountryItemClickListener {
        /**
         * countryCode receives whatever id was given to setCountry.
         */
        void onClick(String countryName, String countryCode);
    }
}
