// Stand-in for androidx.preference's PreferenceGroupAdapter: the visible preferences of a group, flattened
// and drawn by the platform's android.preference.PreferenceGroupAdapter, offered as a RecyclerView adapter.
package androidx.preference;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroupAdapter extends RecyclerView.Adapter<PreferenceViewHolder> {
    private final android.preference.PreferenceGroupAdapter rows;
    private final List<android.preference.Preference> shown = new ArrayList<>();

    public PreferenceGroupAdapter(PreferenceGroup group) {
        rows = new android.preference.PreferenceGroupAdapter(group);
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                collect();
                notifyDataSetChanged();
            }
        });
        collect();
    }

    private void collect() {
        shown.clear();
        for (int i = 0; i < rows.getCount(); i++) {
            android.preference.Preference preference = rows.getItem(i);
            if (isShown(preference)) {
                shown.add(preference);
            }
        }
    }

    private static boolean isShown(android.preference.Preference preference) {
        for (android.preference.Preference p = preference; p != null; p = p.getParent()) {
            if (p instanceof Preference && !((Preference) p).isVisible()) {
                return false;
            }
        }
        return true;
    }

    public android.preference.Preference getItem(int position) {
        return shown.get(position);
    }

    public int getPreferenceAdapterPosition(String key) {
        for (int i = 0; i < shown.size(); i++) {
            if (TextUtils.equals(key, shown.get(i).getKey())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /** Each row is its own type: the view comes from the preference itself. */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreferenceViewHolder(shown.get(viewType).getView(null, parent));
    }

    /**
     * Empty, unlike androidx, which binds the preference to the holder here; this stub gets each
     * row already bound from getView when the holder is created.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
    }
}
