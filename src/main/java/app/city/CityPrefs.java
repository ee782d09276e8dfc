/*
 * Persists the ordered list of chosen cities in SharedPreferences as a count plus per-index
 * CityObj entries, and rewrites records that use two legacy city ids. readCities and writeCities
 * form the round trip. migrateLegacyCityIds reads the list, swaps each legacy id for its paired
 * replacement by array position, and writes back with a synchronous commit only when something
 * changed. migrateWidgetPrefs works on a separate preferences file keyed by widget suffix,
 * rewriting the name, timezone and id keys of each widget found holding a legacy id.
 */
package app.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltario.deskclock.PrefsUtil;
import com.teltario.deskclock.worldclock.CityObj;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CityPrefs {

	/**
	 * Returns cities keyed by cityId in stored index order. A missing or non-positive count gives
	 * an empty map, and entries lacking a name or timezone are skipped, so the map can hold fewer
	 * cities than the count.
	 */
	public static LinkedHashMap readCities(SharedPreferences p) {
		int numberOfCities = p.getInt("number_of_cities", -1);
		LinkedHashMap cities = new LinkedHashMap();
		if (numberOfCities > 0) {
			for (int i = 0; i < numberOfCities; i++) {
				CityObj co = new CityObj(p, i);
				if(co.cityName == null || co.timezone == null)
					continue;
				cities.put(co.cityId, co);
			}
		}
		return cities;
	}

	/**
	 * Stores the count, then each city at indexes 0 to size-1 in the map's iteration order; apply
	 * writes asynchronously.
	 */
	public static void writeCities(SharedPreferences p, HashMap cities) {

		SharedPreferences.Editor editor = p.edit();
		editor.putInt("number_of_cities", cities.size());
		Collection c = cities.values();
		int i = 0;
		for (Iterator itr = c.iterator(); itr.hasNext();) {
			CityObj cl = (CityObj) itr.next();
			cl.saveCityToSharedPrefs(editor, i);
			i++;
		}
		editor.apply();
	}

	public static boolean migrateLegacyCityIds(Context context) {
		SharedPreferences p = PrefsUtil.getDefaultSharedPreferences(context);
		
		LinkedHashMap cities = readCities(p);
		String [] legacyIds =  { "C108", "C291"};  
		String [] newIds =  { "C292", "C258"};  
		CityObj [] enforcedCities = { 
				new CityObj("Kolkata", "Asia/Calcutta", "C292", "Kolkata"),
				new CityObj("Delhi","Asia/Kolkata", "C258", "Delhi") };
		
		boolean migrationFlag = false;
		int len = legacyIds.length;
		for(int i = 0; i < len; i++) {
			// legacyIds[i] pairs with newIds[i] and enforcedCities[i]. When the replacement is
			// already present, the legacy entry is only removed, so no duplicate appears. A newly
			// put replacement goes to the end of the LinkedHashMap order.
			if(cities.containsKey(legacyIds[i])) {
				cities.remove(legacyIds[i]);
				if(!cities.containsKey(newIds[i]))
					cities.put(newIds[i], enforcedCities[i]);
				migrationFlag = true; 
			}
		}

		if(migrationFlag) {
			SharedPreferences.Editor editor = p.edit();
			editor.putInt("number_of_cities", cities.size());
			Collection c = cities.values();
			int index = 0;
			for (Iterator itr = c.iterator(); itr.hasNext();) {
				CityObj cl = (CityObj) itr.next();
				cl.saveCityToSharedPrefs(editor, index);
				index++;
			}
			editor.commit();
		}
		
		return migrationFlag;
	}
	
    public static boolean migrateWidgetPrefs(Context context) {
    	SharedPreferences p = PrefsUtil.getSharedPreferences(context, "com.teltario.deskclock.widget", 4);
    	Map<String, ?> data = p.getAll();
        String [] legacyIds =  { "C108", "C291"}; 
        HashMap newIds = new HashMap(); 
        HashMap prefixes = new HashMap(); 
        
        CityObj [] enforcedCities = { 
				new CityObj("Kolkata", "Asia/Calcutta", "C292", "Kolkata"),
				new CityObj("Delhi","Asia/Kolkata", "C258", "Delhi") };
        
        boolean requiresUpdate = false;
        
    	// Keys containing cityid_ hold a widget's city id. Other two-part keys, except location_
    	// ones, map the part after the underscore to the prefix used later for that widget's
    	// timezone key.
    	for (String key : data.keySet()) {
    		int position = key.indexOf("cityid_");
    		if (position != -1){
    			String value = (String)data.get(key);
    			int len = legacyIds.length;
    			for(int i = 0; i < len; i++) {
    				if(legacyIds[i].equals(value)) {
    					// For key cityid_17 holding C108, this records suffix 17 with index 0.
    					String newCityId = key.substring(position + "cityid_".length());
    					// Every widget found with a legacy id is recorded here.
    					newIds.put(newCityId, Integer.valueOf(i));
    					requiresUpdate = true;
    				}
    			}
    		} else { 
    			if(!key.startsWith("location_")) {
	    			String [] keys = key.split("_");
	    			if(keys != null && keys.length == 2) {
	    				String cityId = keys[1];
	    				String prefix = keys[0];
	    				prefixes.put(cityId, prefix);
	    			}
    			}
    		}
    	}
    	
        if(requiresUpdate) {
    		SharedPreferences.Editor editor = p.edit();
    		for (Iterator itr = newIds.keySet().iterator(); itr.hasNext();) {
    			String newId = (String) itr.next(); 
    			if(TextUtils.isEmpty(newId))
    				continue;
    			
    			CityObj enforceCity = enforcedCities[((Integer) newIds.get(newId)).intValue()];
    			
    			String completeId = "location_" + newId;
    			
    			editor.putString(completeId, enforceCity.cityName); 

    			String prefix = (String)prefixes.get(newId); 
    			String keyToSave = prefix + "_" + newId; 
    			editor.putString(keyToSave, enforceCity.timezone); 
    			
    			String key = "cityid_" + newId;
    			editor.putString(key, enforceCity.cityId); 
    			
    		}
	  		editor.commit();
        }

        return requiresUpdate; 
    }
	
}
