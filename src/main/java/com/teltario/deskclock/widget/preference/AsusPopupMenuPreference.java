/*
 * List preference that replaces the selection dialog with a PopupMenu anchored on its own row.
 * Each bind builds a fresh menu and applies the theme colors, and a click fills the menu from the
 * entries. The chosen item is mapped back to its entry value by index and saved only if the value
 * changed and the change listener accepts it.
 */
package com.teltario.deskclock.widget.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.theme.ThemeHelper;

public class AsusPopupMenuPreference extends ListPreference implements PopupMenu.OnMenuItemClickListener {
    private ThemeHelper colors;
    private PopupMenu popupMenu;

    public AsusPopupMenuPreference(Context context) {
        super(context);
        colors = ThemeHelper.getInstance(context);
    }

    public AsusPopupMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = ThemeHelper.getInstance(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // A new menu is made on every bind, so it stays anchored to the view currently showing
        // this preference. onClick and dismissMenu use whichever menu was created last.
        popupMenu = new PopupMenu(getContext(), view);
        popupMenu.setOnMenuItemClickListener(this);

        if(colors.isThemeApplied()){
            TextView title = (TextView) view.findViewById(android.R.id.title);
            if(title != null){
                title.setTextColor(colors.textColor);
            }
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if(summary != null){
                summary.setTextColor(ThemeHelper.adjustAlpha(colors.textColor, 0.65f));
            }
        }
    }

    @Override
    protected void onClick() {
        if(getEntries() != null){
            popupMenu.getMenu().clear();
            CharSequence[] optionItems = getEntries();
            for(int i = 0; i < optionItems.length; i++){
                // Each item's id is its index in the entries array, and onMenuItemClick uses that
                // index to look up the matching entry value.
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, optionItems[i]);
            }
            popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        CharSequence[] optionValues = getEntryValues();
        if(optionValues != null){
            // For example, with entries {"Low","High"} and values {"1","2"}, choosing "High" gives
            // id 1 and value "2".
            String value = optionValues[item.getItemId()].toString();
            if(!value.equals(getValue())){
                if(callChangeListener(value)){
                    setValue(value);
                }
            }
        }
        return false;
    }

    public void dismissMenu(){
        if(popupMenu != null){
            popupMenu.dismiss();
        }
    }
}
