/*
 * Binds a list of ProfileModel rows to the one_row layout, one row per list entry with no header
 * or footer. Each holder looks up its four TextViews once, and onBindViewHolder fills them from
 * the model's fields for the given position.
 */
package com.melderio.melderio.acitivity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.melderio.R;

import java.util.List;

/**
 * One row per attendance line of the quick report: date (user_id), attendance (rfid), in time
 * (orgid) and out time (acayear).
 */
public class OneRowAdapter extends RecyclerView.Adapter<OneRowAdapter.RowViewHolder> {

    /**
     * The constructor keeps this reference rather than a copy, so later changes to the list show
     * only after the caller notifies the adapter.
     */
    private List<ProfileModel> mList;

    public OneRowAdapter(List<ProfileModel> mList) {
        this.mList = mList;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.one_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // ProfileModel fields start as "", so a field that was never set shows an empty cell.
        ProfileModel mProfileModel = mList.get(position);
        holder.tv_date.setText(mProfileModel.user_id);
        holder.tv_attendance.setText(mProfileModel.rfid);
        holder.tv_in.setText(mProfileModel.orgid);
        holder.tv_out.setText(mProfileModel.acayear);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        TextView tv_attendance;
        TextView tv_in;
        TextView tv_out;

        /**
         * The views are looked up once per holder, so binding a recycled row does no lookups.
         */
        RowViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_attendance = itemView.findViewById(R.id.tv_attendance);
            tv_in = itemView.findViewById(R.id.tv_in);
            tv_out = itemView.findViewById(R.id.tv_out);
        }
    }
}
