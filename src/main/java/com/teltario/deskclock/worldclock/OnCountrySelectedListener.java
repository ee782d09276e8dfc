package com.teltario.deskclock.worldclock;

/**
 * Callback interface whose single method receives a selected CityObj.
 */
public interface OnCountrySelectedListener {
	public void onCountrySelected(CityObj country);

}
