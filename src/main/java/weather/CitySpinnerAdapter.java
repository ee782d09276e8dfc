/*
 * Spinner adapter that shows one fixed city name beside each item string, with a theme-tinted down
 * arrow at the trailing side of the item text. getView inflates a row or reuses one, keeps a
 * ViewHolder in the row's tag, and hands it to bindView to fill. The holder looks up its two
 * TextViews lazily, on first access.
 */
package weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.theme.TintManager;
import app.theme.ThemeHelper;
import app.alarm.util.DeviceUtil;

import com.teltario.deskclock.R;

public class CitySpinnerAdapter extends ArrayAdapter {
    private static final String TAG = DeviceUtil.logPrefix + "BrowserSpinnerAdapter";
    private Context context;
    private String cityName = "";
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * Resource id 0 goes to the parent because getView inflates its own layout; str becomes the
     * city name shown on every row.
     */
    public CitySpinnerAdapter(Context context, String[] items, String str) {
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.cityName = str;
        this.resources = context.getResources();
        this.context = context;
    }

    /**
     * Empty strings and the literal text "null" in any case are skipped, so a reused row keeps the
     * text it showed before for that field.
     */
    private void bindView(int i, ViewHolder viewHolder) {
        String item = (String) getItem(i);
        if (!TextUtils.isEmpty(this.cityName) && !"null".equalsIgnoreCase(this.cityName)) {
            viewHolder.getCityNameView().setText(this.cityName);
        }
        if (!TextUtils.isEmpty(item) && !"null".equalsIgnoreCase(item)) {
            viewHolder.getLinkTypeView().setText(item);
            Drawable drawable = this.resources.getDrawable(R.drawable.asus_ic_down);
            TintManager.tintDrawable(drawable, ThemeHelper.getSecondaryTextColor(this.context));
            // Layout direction 1 is right-to-left, so the arrow goes on the left there and on the
            // right otherwise, keeping it after the text.
            if (this.resources.getConfiguration().getLayoutDirection() == 1) {
                viewHolder.getLinkTypeView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                viewHolder.getLinkTypeView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // An exception during inflating or binding is logged and swallowed, and the view is
        // returned as it stands, which is null if inflating a fresh row failed.
        try {
            if (view == null) {
                // With a null parent, the layout root's own layout params are not applied.
                view = this.inflater.inflate(R.layout.browser_spinner_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            bindView(i, viewHolder);
        } catch (Exception e) {
            Log.e(TAG, "getView " + e.getMessage());
        }
        return view;
    }

    /**
     * Caches a row's view lookups: each getter calls findViewById only the first time and reuses
     * the result afterwards.
     */
    final class ViewHolder {
        TextView cityNameView;
        TextView linkTypeView;
        View itemView;
        public ViewHolder(View view) {
            this.itemView = view;
        }

        public TextView getCityNameView() {
            if (this.cityNameView == null) {
                this.cityNameView = (TextView) this.itemView.findViewById(R.id.spinner_cityname);
            }
            return this.cityNameView;
        }

        public TextView getLinkTypeView() {
            if (this.linkTypeView == null) {
                this.linkTypeView = (TextView) this.itemView.findViewById(R.id.spinner_linktype);
            }
            return this.linkTypeView;
        }
    }
}
