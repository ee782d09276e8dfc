/*
 * Backs the editable world-clock city list with five parallel lists (cities, time strings, am/pm
 * strings, and move and delete icon visibilities), where the same index in each describes one row.
 * getView binds a row from all five, and insertItem, removeItem and setData change all five
 * together before notifying the list. Confirming a row's delete dialog starts the background
 * delete task for that city and drops its row at once.
 */
package com.teltario.deskclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.deskclock.worldclock.CityObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.city.WorldClockAdapter;

public class CityListAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw lists whose entries getView casts to CityObj, String, String, Integer and Integer
     * respectively; any other type there fails with ClassCastException.
     */
    private List cities = new ArrayList();
    private List times = new ArrayList();
	private List amPms = new ArrayList();
    private List moveVisibilities = new ArrayList();
    private List deleteVisibilities = new ArrayList();
    private LayoutInflater inflater;
    AlertDialog dialog;

	CityListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

    private class ViewHolder {
		TextView nameView;
		TextView localView;
		TextView timeView;
		TextView ampmView;
    	ImageView moveView;
    	ImageView deleteView;
		/**
		 * Minimum height read from the freshly inflated layout, so a recycled view can be reset
		 * after a local-time row raised it.
		 */
		int defaultMinHeight;
    }

    final void deleteCity(String cityId) {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor; it does
        // not touch this adapter's lists.
        WorldClockAdapter.DeleteCityTask deleteTask = new WorldClockAdapter.DeleteCityTask(context, cityId);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Captures the row position when the view is bound; on confirmation the row to remove is
	 * looked up again by city, so a later insert or remove does not change which row goes.
	 */
	class DeleteClickListener implements View.OnClickListener {
    	final CityListAdapter adapter;
    	final CityObj city;
    	final int position;
        DeleteClickListener(CityListAdapter adapter, CityObj city, int position) {
            this.adapter = adapter;
            this.city = city;
            this.position = position;
        }

        @Override
		public void onClick(View v) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
	        builder.setMessage(adapter.context.getResources().getString(R.string.delete_city_dialog_content,
	                city.cityName));
	        builder.setPositiveButton(android.R.string.ok, new ConfirmDeleteListener());
	        builder.setNegativeButton(android.R.string.cancel, new CancelDeleteListener());
	        // Stored on the adapter before show so dismissDialog can reach it; a second tap
	        // replaces the reference with the new dialog.
	        adapter.dialog = builder.create();
	        adapter.dialog.show();
		}
        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                String city_id = city.cityId;
                // The delete task runs in the background and the row is removed right away,
                // without waiting for the task to finish.
                adapter.deleteCity(city_id);
                // removeItem ignores a position that is not valid, so a city that is no longer
                // listed is dropped rather than throwing.
                adapter.removeItem(adapter.cities.indexOf(city));
            }
        }

        class CancelDeleteListener implements DialogInterface.OnClickListener {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }
    }

    private boolean isValidPosition(int position) {
        // Bounded by getCount, the length of the shortest of the five lists, so a valid position
        // indexes every one of them.
        return position >= 0 && position < getCount();
    }

    void dismissDialog() {
    	if ((dialog != null) && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }

    @Override
    public List getItem(int position) {
        if (!isValidPosition(position)) {
            return null;
        }

        // A new list in the order insertItem reads: city, time, am/pm, move visibility, delete
        // visibility. For example, taking getItem(2), then calling removeItem(2) and insertItem(0,
        // item), moves the third row to the top.
        List item = new ArrayList();
        item.add(cities.get(position));
        item.add(times.get(position));
        item.add(amPms.get(position));
        item.add(moveVisibilities.get(position));
        item.add(deleteVisibilities.get(position));
        return item;
    }

    @Override
    public int getCount() {
        // If the lists differ in length only the common prefix is shown: sizes 4, 4, 3, 4 and 4
        // give 3 rows.
        return Collections.min(Arrays.asList(cities.size(), times.size(), amPms.size(),
                moveVisibilities.size(), deleteVisibilities.size()));
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever rows are inserted or removed above it.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // Inflate city_list_item_edit if convertView is null
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item_edit, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView)convertView.findViewById(R.id.city_name);
            vh.localView = (TextView)convertView.findViewById(R.id.city_local_home);
            vh.timeView = (TextView)convertView.findViewById(R.id.city_time);
            vh.ampmView = (TextView)convertView.findViewById(R.id.city_time_ampm);
        	vh.moveView = (ImageView)convertView.findViewById(R.id.city_move);
            vh.deleteView = (ImageView)convertView.findViewById(R.id.city_delete);
            vh.defaultMinHeight = convertView.getMinimumHeight();
            convertView.setTag(R.id.tag_first, vh);
        } else {
            vh = (ViewHolder)convertView.getTag(R.id.tag_first);
        }

        // A recycled view is returned with every field hidden; its minimum height is left as the
        // last bind set it.
        if (!isValidPosition(position)) {
            // hide invalid ListView item
            vh.nameView.setVisibility(View.GONE);
            vh.localView.setVisibility(View.GONE);
            vh.timeView.setVisibility(View.GONE);
            vh.ampmView.setVisibility(View.GONE);
            vh.moveView.setVisibility(View.GONE);
            vh.deleteView.setVisibility(View.GONE);
            return convertView;
        }

        CityObj city = (CityObj)cities.get(position);
        String time = (String)times.get(position);
        String ampm = (String)amPms.get(position);
        int move_visibility = (Integer)moveVisibilities.get(position);
        int del_visibility = (Integer)deleteVisibilities.get(position);
        vh.nameView.setVisibility(View.VISIBLE);
        vh.timeView.setVisibility(View.VISIBLE);
        vh.ampmView.setVisibility(View.VISIBLE);
        // Set up delete button
        vh.deleteView.setOnClickListener(new DeleteClickListener(this, city, position));
        // Set content
        vh.nameView.setText(city.cityName);
        vh.timeView.setText(time);
        vh.ampmView.setText(ampm);

        // The local and home rows are fixed: their icons are INVISIBLE, keeping the layout space,
        // whatever the stored visibility says.
        if (city.cityId.equals("CLocal") || city.cityId.equals("CHome")) {
            vh.moveView.setVisibility(View.INVISIBLE);
            vh.deleteView.setVisibility(View.INVISIBLE);
        } else {
            vh.moveView.setVisibility(move_visibility);
            vh.deleteView.setVisibility(del_visibility);
        }
        // Every row starts from the layout's own minimum height; only the local row raises it.
        convertView.setMinimumHeight(vh.defaultMinHeight);
        // If the city is home, say so.
        if (city.cityId.equals("CLocal")) {
            vh.localView.setVisibility(View.VISIBLE);
            vh.localView.setText(context.getResources().getString(R.string.local_time));
            convertView.setMinimumHeight(context.getResources()
                    .getDimensionPixelSize(R.dimen.asusres_list_item_min_height));
        } else if (city.cityId.equals("CHome")) {
            vh.localView.setVisibility(View.VISIBLE);
            vh.localView.setText("(" + context.getResources().getString(R.string.home_label) + ")");
        } else {
            vh.localView.setVisibility(View.GONE);
        }

        // The view id is set to the row index on every bind, so it follows the row currently
        // shown.
        convertView.setId(position);
        return convertView;
    }

    ArrayList getMoveVisibilities() {
        // Returns the adapter's own list, not a copy, and the cast fails if setData was given a
        // List that is not an ArrayList; changes made through it are not shown until
        // notifyDataSetChanged is called.
        return (ArrayList)moveVisibilities;
    }

    public ArrayList getCities() {
        return (ArrayList)cities;
    }

    ArrayList getTimes() {
        return (ArrayList)times;
    }

    ArrayList getAmPms() {
        return (ArrayList)amPms;
    }

    public void insertItem(int position, List item) {
        // item must hold the five entries in getItem's order, and position may run from 0 up to
        // each list's size, or List.add throws IndexOutOfBoundsException.
        cities.add(position, (CityObj)item.get(0));
        times.add(position, (String)item.get(1));
        amPms.add(position, (String)item.get(2));
        moveVisibilities.add(position, (Integer)item.get(3));
        deleteVisibilities.add(position, (Integer)item.get(4));

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An out-of-range position, including the -1 that indexOf returns for a city no longer
        // listed, is ignored.
        if (!isValidPosition(position)) {
            return;
        }

        cities.remove(position);
        times.remove(position);
        amPms.remove(position);
        moveVisibilities.remove(position);
        deleteVisibilities.remove(position);

        notifyDataSetChanged();
    }

    void setData(List cities, List times, List amPms, List moveVisibilities,
            List deleteVisibilities) {
        // The given lists are kept, not copied, so later changes by the caller reach the adapter;
        // all five should be the same length, since getCount uses the shortest.
        this.cities = cities;
        this.times = times;
        this.amPms = amPms;
        this.moveVisibilities = moveVisibilities;
        this.deleteVisibilities = deleteVisibilities;

        notifyDataSetChanged();
    }
}
