/*
 * Turns a list of BannerData rows into list rows. Each row is inflated from list_banner_item, gets
 * the row's image resource as its background and the row's title as its text. The list passed to
 * the constructor is kept as the same object, so the count and rows always follow that list.
 */
package com.obvovel.xiaorui.feiyi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BannerAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<BannerData> mData;

    public BannerAdapter(Context context, ArrayList<BannerData> data){
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount(){
        return mData.size();
    }

    @Override
    public Object getItem(int position){
        return mData.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so an id names a different row once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            // A new view is inflated only when the ListView has no recycled row to hand back.
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_banner_item, parent, false);
        }
        // Both values are set on every call, so a recycled view never keeps the previous row's
        // image or title.
        convertView.setBackgroundResource(mData.get(position).imageSource);
        ((TextView)convertView).setText(mData.get(position).title);
        return convertView;
    }

    /**
     * The adapter never reads path; the tests read it as the category's folder on storage.
     */
    public static class BannerData{
        public String title;
        public int imageSource;
        public String path;
    }
}
