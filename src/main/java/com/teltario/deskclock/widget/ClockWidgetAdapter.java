/*
 * Backs a city list with three parallel lists (city object, formatted time string, time zone ID),
 * which a caller replaces as a whole through updateData. getView inflates or reuses a row, shows
 * the city name and time, and adds a local-time or home label when the city's ID is "CLocal" or
 * "CHome". Each row view's ID is set to its position so a click handler can map the clicked view
 * back to an index in the lists.
 */
package com.teltario.deskclock.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.deskclock.worldclock.CityObj;
import com.teltario.updatesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ClockWidgetAdapter extends BaseAdapter {
    /**
     * The three lists are parallel: index i of each describes the same city, so they must always
     * have the same length.
     */
    private List<CityObj> mCityObjs = new ArrayList<CityObj>();
    private List<String> mCityTimes = new ArrayList<String>();
    private List<String> mCityZone = new ArrayList<String>();

    private LayoutInflater mInflater;
    private Context mContext;

    public ClockWidgetAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // The row count comes from the times list alone; if the other lists are shorter, getView
        // and getItem throw IndexOutOfBoundsException.
        return mCityTimes.size();
    }
    
    @Override
    public List<Object> getItem(int position) {
        // The item is a list of [CityObj, time string, zone ID], in that order.
        List<Object> item = new ArrayList<Object>();
        item.add(mCityObjs.get(position));
        item.add(mCityTimes.get(position));
        item.add(mCityZone.get(position));
        return item;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.widget_city_list_item_e,
                    null);

            holder = new ViewHolder();
            holder.cityName = (TextView) convertView
                    .findViewById(R.id.city_name);
            holder.cityNameLocalHome = (TextView) convertView
                    .findViewById(R.id.city_home_local);
            holder.cityTime = (TextView) convertView.findViewById(R.id.city_time);

            // The holder is kept under a keyed tag, so reading it back needs the same key.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        holder.cityName.setText(mCityObjs.get(position).cityName);
        holder.cityTime.setText(mCityTimes.get(position));
        // The ID is compared with equals on the city's own field, so a city with a null ID would
        // throw NullPointerException here.
        if (mCityObjs.get(position).cityId.equals("CLocal")) {
            holder.cityNameLocalHome.setVisibility(View.VISIBLE);
            holder.cityNameLocalHome.setText(mContext.getResources().getString(R.string.local_time));
        } else if (mCityObjs.get(position).cityId.equals("CHome")) {
            holder.cityNameLocalHome.setVisibility(View.VISIBLE);
            holder.cityNameLocalHome.setText("(" + mContext.getResources().getString(R.string.home_label) + ")");
        } else {
            holder.cityNameLocalHome.setVisibility(View.GONE);
        }
        // The row's view ID becomes its position, and the configure activity's click listener
        // reads it back to find the city.
        convertView.setId(position);

        return convertView;
    }
    
    
    public class ViewHolder {
        TextView cityName;
        TextView cityNameLocalHome;
        TextView cityTime;
    }

    public void updateData(List<CityObj> mCityObjs, List<String> mCityTimes, List<String> mCityZone) {
        // The lists are kept by reference, so later changes the caller makes to them show up on
        // the next redraw.
        this.mCityObjs = mCityObjs;
        this.mCityTimes = mCityTimes;
        this.mCityZone = mCityZone;
        notifyDataSetChanged();
    }
}
