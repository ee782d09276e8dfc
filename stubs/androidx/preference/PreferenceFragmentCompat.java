// Stand-in for androidx.preference's PreferenceFragmentCompat: a platform Fragment that inflates preference
// XML through the platform PreferenceManager and lists the preferences in a RecyclerView.
package androidx.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PreferenceFragmentCompat extends androidx.fragment.app.Fragment {
    private android.preference.PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new android.preference.PreferenceManager(getActivity(), 100);
        // The root key is always null here; the library passes the one given in the fragment's
        // arguments.
        onCreatePreferences(savedInstanceState, null);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public android.preference.PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        android.preference.PreferenceScreen inflated =
                preferenceManager.inflateFromResource(getActivity(), preferencesResId, null);
        if (preferenceScreen == null) {
            preferenceScreen = new PreferenceScreen(getActivity(), preferenceManager);
        }
        preferenceScreen.addAll(inflated);
        bindPreferences();
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        return preferenceScreen == null ? null : (T) preferenceScreen.findPreference(key);
    }

    public RecyclerView getListView() {
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout listContainer = new FrameLayout(inflater.getContext());
        listContainer.setId(android.R.id.list_container);
        list = new RecyclerView(inflater.getContext());
        list.setId(com.teltario.deskclock.R.id.recycler_view);
        listContainer.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
        bindPreferences();
        return listContainer;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    private void bindPreferences() {
        if (list != null && preferenceScreen != null) {
            list.setAdapter(onCreateAdapter(preferenceScreen));
        }
    }

    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    private void onRowClick(int position) {
        RecyclerView.Adapter adapter = list.getRecyclerAdapter();
        if (!(adapter instanceof PreferenceGroupAdapter)) {
            return;
        }
        android.preference.Preference preference = ((PreferenceGroupAdapter) adapter).getItem(position);
        if (!preference.isEnabled() || !preference.isSelectable()) {
            return;
        }
        if (preference instanceof DialogPreference) {
            onDisplayPreferenceDialog((Preference) preference);
        } else {
            preference.performClick(null);
        }
        if (preference instanceof Preference) {
            // Called after the row's click and with its result ignored, unlike the library, where
            // a true result ends the click's handling.
            onPreferenceTreeClick((Preference) preference);
        }
    }

    public boolean onPreferenceTreeClick(Preference preference) {
        return false;
    }

    /** The stand-in's own dialog preferences are shown by the subclasses; platform ones show their own. */
    public void onDisplayPreferenceDialog(Preference preference) {
    }
}
