/*
 * RecyclerView adapter that repeats a list of year models. Its count is 1000 copies of the list
 * plus one, and each position wraps onto the list with modulo. Each item inflates
 * age_recycler_item and puts the year text on its OutlineableTextView.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;

public class VesselYearRecyclerAdapter extends RecyclerView.Adapter<VesselYearRecyclerAdapter.ViewHolder> {

    private ArrayList<VesselYearPickerDataModel> mObjects;
    private Context mContext;

    public VesselYearRecyclerAdapter(Context context, ArrayList<VesselYearPickerDataModel> models){
        mContext = context;
        mObjects = models;
    }

    @NonNull
    @Override
    public VesselYearRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.age_recycler_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // With 5 models, position 5000, the one extra item, maps to model 0.
        int currentPos = position % mObjects.size();

        holder.textView.setText(mObjects.get(currentPos).getYearText());
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 items; otherwise the count is size*1000 + 1, so 5 models give 5001.
        return mObjects == null ? 0 : mObjects.size()*1000 + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public OutlineableTextView textView;

        public ViewHolder(View v){
            super(v);
            // The row's text view must be an OutlineableTextView, or this cast throws
            // ClassCastException.
            textView = (OutlineableTextView) v.findViewById(R.id.tvAgeRowText);
        }
    }
}
