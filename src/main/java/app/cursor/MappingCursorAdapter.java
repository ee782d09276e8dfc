/*
 * Binds cursor columns to views by position: the value of the i-th column name in from is shown in
 * the view whose ID is the i-th entry of to. Names are resolved to column indices in the
 * constructor and again on each swapCursor, so bindView does only index lookups. Text views get
 * the string, and image views treat it as a resource ID or a URI.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MappingCursorAdapter extends LayoutCursorAdapter {
    private int textColumn = -1;
    protected int[] columnIndices;
    protected int[] viewIds;
    String[] fromColumns;

    public MappingCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, flags);
        this.viewIds = to;
        this.fromColumns = from;
        bindColumns(c, from);
    }

    private void bindColumns(Cursor cursor, String[] from) {
        if (cursor != null) {
            int count = from.length;
            int[] columnIndices = this.columnIndices;

            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
                this.columnIndices = columnIndices;
            }

            for (int i = 0; i < count; i++) {
                // getColumnIndexOrThrow makes a misspelled or absent column fail here with
                // IllegalArgumentException rather than later during binding.
                columnIndices[i] = cursor.getColumnIndexOrThrow(from[i]);
            }
        } else {
            columnIndices = null;
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (textColumn > -1) {
            return cursor.getString(textColumn);
        }
        return super.convertToString(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int[] to = viewIds;
        final int count = to.length;
        final int[] from = columnIndices;
        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                String text = cursor.getString(from[i]);
                // Null column values become empty text, so the setters never receive null.
                if (text == null) {
                    text = "";
                }

                if (v instanceof TextView) {
                    setTextValue((TextView) v, text);
                } else if (v instanceof ImageView) {
                    setImageFromValue((ImageView) v, text);
                } else {
                    throw new IllegalStateException(v.getClass().getName() + " is not a " + " view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indices are recomputed before the superclass swaps, so the next bindView reads columns
        // that match the new cursor; a null cursor clears them.
        bindColumns(cursor, fromColumns);
        return super.swapCursor(cursor);
    }

    public void setImageFromValue(ImageView view, String text) {
        try {
            // A numeric value such as "123" is used as a drawable resource ID; anything that does
            // not parse, such as a content URI string, falls through to setImageURI.
            int res = Integer.parseInt(text);
            view.setImageResource(res);
        } catch (NumberFormatException e) {
            view.setImageURI(Uri.parse(text));
        }
    }

    public void setTextValue(TextView view, String text) {
        view.setText(text);
    }
}
