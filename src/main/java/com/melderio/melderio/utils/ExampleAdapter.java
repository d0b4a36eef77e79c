/*
 * Shows a list of ProfileModel records as student cards in a RecyclerView, with a header row and a
 * footer row provided through the HFRecyclerView base class. The base class calls getItemView,
 * getHeaderView or getFooterView to inflate a holder of each kind. onBindViewHolder then fills
 * only item holders, using getItem(position). Header and footer holders set their text and click
 * handlers once, in their constructors, so binding leaves them as they are. The inner, non-static
 * holder classes share the adapter's Context and AppPreferences, which they use to read the stored
 * user name and to open the location and change-password screens.
 */
package com.melderio.melderio.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderio.melderio.R;
import com.melderio.melderio.acitivity.ChangePassword;
import com.melderio.melderio.acitivity.HFRecyclerView;
import com.melderio.melderio.acitivity.MyLocationDemoActivity;
import com.melderio.melderio.acitivity.ProfileModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExampleAdapter extends HFRecyclerView<ProfileModel> {


    /**
     * Created in the constructor from the same Context before any holder exists, because
     * HeaderViewHolder reads the user name from it as soon as the holder is built.
     */
    private AppPreferences mAppPreferences;
    private Context mContext;

    public ExampleAdapter(final List<ProfileModel> data,Context mContext) {
        super(data,true,true);
        this.mContext=mContext;
        mAppPreferences=new AppPreferences(mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder =(ItemViewHolder) holder;
            ProfileModel nProfileModel=getItem(position);
            // Every text value is upper-cased before it is shown, so each getter must return a
            // non-null string; a null here throws during binding.
            itemViewHolder.text.setText(nProfileModel.getStudent_name().toUpperCase());
            itemViewHolder.tv_class.setText(nProfileModel.getStu_class().toUpperCase());
           itemViewHolder.tv_user_id.setText(nProfileModel.getUser_id().toUpperCase());
            itemViewHolder.tv_rfid.setText(nProfileModel.getRfid().toUpperCase());
            itemViewHolder.tv_orgid.setText(nProfileModel.getOrgid().toUpperCase());
            itemViewHolder.acayear.setText(nProfileModel.getAcayear().toUpperCase());
            itemViewHolder.section.setText(nProfileModel.getSection().toUpperCase());
            // Picasso loads the image in the background, shows exe_avathar until it arrives, and
            // scales the result to 45 by 45 pixels before putting it into the ImageView.
            Picasso.with(mContext).
                    load(nProfileModel.getUser_image())
                    .placeholder(R.drawable.exe_avathar)
                    .resize(45,45)
                    .into(itemViewHolder.iv_student_img);
        }else if(holder instanceof HeaderViewHolder){

        }else if(holder instanceof FooterViewHolder){

        }

    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.layout_profile_row, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.prfile_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.footer_row, parent, false));
    }

    /**
     * Looks up the views of one layout_profile_row once per inflated row, so each later bind only
     * sets their values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView iv_student_img;
        TextView tv_user_id;
        TextView tv_class;
        TextView tv_rfid;
        TextView tv_orgid;
        TextView acayear;
        TextView section;
        public ItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_name);
            tv_class = itemView.findViewById(R.id.tv_class);
            tv_user_id = itemView.findViewById(R.id.tv_user_id);
            tv_rfid= itemView.findViewById(R.id.tv_rfid);
            tv_orgid = itemView.findViewById(R.id.tv_orgid);
            acayear  = itemView.findViewById(R.id.acayear);
            section  = itemView.findViewById(R.id.section);
            iv_student_img=itemView.findViewById(R.id.iv_student_img);
        }
    }

    /**
     * Non-static, so it reaches the adapter's mContext and mAppPreferences; all of its setup
     * happens here because onBindViewHolder does nothing for headers.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView_phone_no;
        ImageView iv_location_picker;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView_phone_no=itemView.findViewById(R.id.textView_phone_no);
            iv_location_picker=itemView.findViewById(R.id.iv_location_picker);
            iv_location_picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, MyLocationDemoActivity.class));

                }
            });
            // The user name is read once, when the header is created; a later change in
            // AppPreferences shows only after a new header holder is inflated.
            textView_phone_no.setText(mAppPreferences.getUserName());
        }
    }

    /**
     * Inflated from footer_row; its only behaviour is the button that opens ChangePassword through
     * the adapter's Context.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        Button chnagePassword;
        public FooterViewHolder(View itemView) {
            super(itemView);
            chnagePassword=itemView.findViewById(R.id.chnagePassword);
            chnagePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ChangePassword.class));
                }
            });
        }
    }
}
