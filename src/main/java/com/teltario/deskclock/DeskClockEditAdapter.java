/*
 * Backs the editable list of world-clock cities. Each row's city, time text, AM/PM text,
 * move-handle visibility and checkbox visibility are kept in five parallel lists that share one
 * index. getView binds the rows, and checking a box records the city id in a delete list that
 * outlives view recycling. remove and insert work on the same five-value item that getItem
 * returns, so a row can be taken out at one position and put back at another.
 */
package com.teltario.deskclock;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.deskclock.worldclock.CityObj;
import com.teltario.updatesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DeskClockEditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Ids of checked cities. They are kept outside the views so that checks survive recycling, and
     * they are readable through getmDeleteCityIds.
     */
    private ArrayList<String> mDeleteCityIds = new ArrayList<String>();
    private List<CityObj> mCityObjs = new ArrayList<CityObj>();
    private List<String> mCityTimes = new ArrayList<String>();
    private List<String> mCityTimesPm = new ArrayList<String>();
    /**
     * Per-row visibility values passed directly to setVisibility, for the move handle (this list)
     * and the checkbox (the next list).
     */
    private List<Integer> mCityMoves = new ArrayList<Integer>();
    private List<Integer> mCityCheckBoxes = new ArrayList<Integer>();
    private LayoutInflater mInflater;

    public class ViewHolder {
        ImageView cityMove;
        TextView cityName;
        TextView cityNameLocalHome;
        TextView cityTime;
        TextView cityTimePm;
        CheckBox cityCheckBox;
        int defaultMinHeight;
    }

    public DeskClockEditAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // The row count comes from the time list, so all five lists must stay the same length for
        // the other lookups to line up.
        return mCityTimes.size();
    }

    @Override
    public List<Object> getItem(int position) {
        // The order is city, time, AM/PM, move visibility, checkbox visibility, which is the order
        // insert reads back.
        List<Object> itemObj = new ArrayList<Object>();

        itemObj.add((CityObj) mCityObjs.get(position));
        itemObj.add((String) mCityTimes.get(position));
        itemObj.add((String) mCityTimesPm.get(position));
        itemObj.add((Integer) mCityMoves.get(position));
        itemObj.add((Integer) mCityCheckBoxes.get(position));
        return itemObj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.city_list_item_edit, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.cityNameLocalHome = (TextView) convertView.findViewById(R.id.city_local_home);
            holder.cityTime = (TextView) convertView.findViewById(R.id.city_time);
            holder.cityTimePm = (TextView) convertView.findViewById(R.id.city_time_ampm);
            holder.cityMove = (ImageView) convertView.findViewById(R.id.city_move);
            holder.cityCheckBox = (CheckBox) convertView.findViewById(R.id.onoff);
            holder.defaultMinHeight = convertView.getMinimumHeight();
            // Stored under an id key, so this tag is kept apart from any other tag on the view.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Cleared before setChecked so that a recycled view's old listener does not add or remove
        // the id of the row it was bound to before.
        holder.cityCheckBox.setOnCheckedChangeListener(null);
        if (mDeleteCityIds.contains(mCityObjs.get(position).mCityId)) {
            holder.cityCheckBox.setChecked(true);
        } else {
            holder.cityCheckBox.setChecked(false);
        }
        // Captures this row's position, which is why a fresh listener is set on every bind.
        holder.cityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDeleteCityIds.add(mCityObjs.get(position).mCityId);
                } else {
                    mDeleteCityIds.remove(mCityObjs.get(position).mCityId);
                }
            }
        });
        holder.cityName.setText(mCityObjs.get(position).mCityName);
        holder.cityTime.setText(mCityTimes.get(position));
        // The AM/PM text is then sized to two thirds of the time text, so a 48px time gives 32px.
        holder.cityTimePm.setText(mCityTimesPm.get(position));

        // Refer to cityTime metric
        holder.cityTimePm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                holder.cityTime.getTextSize() * 2 / 3);
        // Stored visibility values are ignored for these two ids. Other rows are first reset to
        // VISIBLE and then take their stored values.
        if (mCityObjs.get(position).mCityId.equals("CLocal")
                || mCityObjs.get(position).mCityId.equals("CHome")) {
            // time zoon local city item can't be delete and reorder
            holder.cityMove.setVisibility(View.INVISIBLE);
            holder.cityCheckBox.setVisibility(View.INVISIBLE);
        } else {
            holder.cityMove.setVisibility(View.VISIBLE);
            holder.cityCheckBox.setVisibility(View.VISIBLE);
            holder.cityMove.setVisibility(mCityMoves.get(position));
            holder.cityCheckBox.setVisibility(mCityCheckBoxes.get(position));
        }

        convertView.setMinimumHeight(holder.defaultMinHeight);
        if (mCityObjs.get(position).mCityId.equals("CLocal")) {
            holder.cityNameLocalHome.setVisibility(View.VISIBLE);
            holder.cityNameLocalHome.setText(mContext.getResources().getString(
                    R.string.local_time));
            int minHeight = (int) mContext.getResources().getDimension(
                    R.dimen.city_list_item_localtime_height);
            // A recycled view gets the layout's minimum height back when rebound to another row.
            convertView.setMinimumHeight(minHeight);
        } else if (mCityObjs.get(position).mCityId.equals("CHome")) {
            holder.cityNameLocalHome.setVisibility(View.VISIBLE);
            holder.cityNameLocalHome.setText("("
                    + mContext.getResources().getString(R.string.home_label) + ")");
        } else {
            holder.cityNameLocalHome.setVisibility(View.GONE);
        }

        convertView.setId(position);
        return convertView;
    }

    public void updateData(List<CityObj> cityObjs, List<String> cityTimes,
            List<String> cityTimesPm, List<Integer> cityMoves, List<Integer> cityCheckBoxes) {
        // Stores the caller's lists themselves, so later changes by the caller show up here. The
        // getters cast them back, so ArrayLists must be passed.
        mCityObjs = cityObjs;
        mCityTimes = cityTimes;
        mCityTimesPm = cityTimesPm;
        mCityMoves = cityMoves;
        mCityCheckBoxes = cityCheckBoxes;
        notifyDataSetChanged();
    }

    /**
     * Removes the same index from every list to keep the five lists aligned.
     */
    public void remove(int removePosition) {
        mCityObjs.remove(removePosition);
        mCityTimes.remove(removePosition);
        mCityTimesPm.remove(removePosition);
        mCityMoves.remove(removePosition);
        mCityCheckBoxes.remove(removePosition);
        notifyDataSetChanged();
    }

    /**
     * Expects the five-value list in the order getItem produces.
     */
    public void insert(int index, List<Object> obj) {
        mCityObjs.add(index, (CityObj) obj.get(0));
        mCityTimes.add(index, (String) obj.get(1));
        mCityTimesPm.add(index, (String) obj.get(2));
        mCityMoves.add(index, (Integer) obj.get(3));
        mCityCheckBoxes.add(index, (Integer) obj.get(4));
        notifyDataSetChanged();
    }

    public ArrayList<CityObj> getmCityObjs() {
        return (ArrayList<CityObj>) mCityObjs;
    }

    public ArrayList<String> getmDeleteCityIds() {
        return mDeleteCityIds;
    }

    public void setDeleteCityIds(ArrayList<String> data) {
        // Replaces the delete list outright; getView reads the new list on the next bind.
        mDeleteCityIds = data;
    }

    public ArrayList<String> getmCityTimes() {
        return (ArrayList<String>) mCityTimes;
    }

    public ArrayList<String> getmCityTimesPm() {
        return (ArrayList<String>) mCityTimesPm;
    }

    public ArrayList<Integer> getmCityMoves() {
        return (ArrayList<Integer>) mCityMoves;
    }

    public ArrayList<Integer> getmCityCheckBoxes() {
        return (ArrayList<Integer>) mCityCheckBoxes;
    }
}
