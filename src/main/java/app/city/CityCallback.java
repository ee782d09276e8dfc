/*
 * Callback that receives a selected CityObj through onCitySelected.
 */
package app.city;

import com.teltario.deskclock.worldclock.CityObj;

public interface CityCallback {
    void onCitySelected(CityObj cl);
}
