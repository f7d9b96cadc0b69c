/*
 * ArrayAdapter for year rows. When infinite scrolling is on, it reports a very large count and
 * wraps each position onto the backing list, so the years repeat. Each row uses the age_row_item
 * layout, showing the year text in the font from Util.getDefaultFont.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;

public class VesselYearPickerAdapter extends ArrayAdapter<VesselYearPickerDataModel> {

    private ArrayList<VesselYearPickerDataModel> objects;
    private boolean mInfiniteScrolling;

    public VesselYearPickerAdapter(ArrayList<VesselYearPickerDataModel> data, Context context, boolean infScroll) {
        super(context, R.layout.age_row_item, data);
        this.objects = data;
        this.mInfiniteScrolling = infScroll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup pParent) {

        VesselYearPickerDataModel dataModel = getItem(position);

        // Returns the view that was passed in, possibly null, when there is no model.
        if(dataModel == null) return convertView;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.age_row_item, pParent, false);
        }

        TextView tvAge = (TextView)convertView.findViewById(R.id.tvAgeRowText);
        tvAge.setText(dataModel.getYearText());
        tvAge.setTypeface(Util.getDefaultFont(getContext()));

        return convertView;
    }

    @Override
    public VesselYearPickerDataModel getItem(int position) {

        if(objects == null) return null;

        // Wraps by modulo: with 5 years, position 12 reads item 2.
        if(mInfiniteScrolling) {
            int itemPosition = position % objects.size();
            return super.getItem(itemPosition);
        }else{
            return super.getItem(position);
        }
    }

    @Override
    public int getCount() {


        // When wrapping, the count is Integer.MAX_VALUE / 2 instead of the list size, giving the
        // ListView a nearly endless range of positions.
        return mInfiniteScrolling ? Integer.MAX_VALUE / 2 : objects.size();
    }
}
