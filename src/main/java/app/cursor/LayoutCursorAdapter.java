/*
 * Supplies row views for a cursor-backed list by inflating one layout resource, leaving data
 * binding to subclasses. The inflater is fetched once in either constructor, and drop-down rows
 * reuse the row layout.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Define class for inflate layout
 */
public abstract class LayoutCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    private int layoutId;
    private int dropDownLayoutId;

    public LayoutCursorAdapter(Context context, int layoutId, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.layoutId = layoutId;
        dropDownLayoutId = layoutId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutCursorAdapter(Context context, int layoutId, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.layoutId = layoutId;
        dropDownLayoutId = layoutId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the layout's root LayoutParams resolve
        // against the list, while the list itself adds the returned view.
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutId, parent, false);
    }
}
