/*
 * Mutable holder of a city's continent, name and map x/y coordinates, all kept as strings; copy
 * returns a new instance with the same four values, so a reused record can be snapshotted.
 */
package app.city;

public class CityRecord {

	private String continent;
	private String city;
	private String mapX;
	private String mapY;

	public CityRecord() {
	}

	public CityRecord(String continent, String city) {
		this.continent = continent;
		this.city = city;
	}

	public CityRecord copy() {
		CityRecord cl = new CityRecord(continent, city);
		cl.setMapX(mapX);
		cl.setMapY(mapY);
		return cl;
	}

	public String getCity() {
		return city;
	}

	public String getContinent() {
		return continent;
	}

	public String getMapX() {
		return mapX;
	}

	public String getMapY() {
		return mapY;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}

	public void setMapX(String mapX) {
		this.mapX = mapX;
	}

	public void setMapY(String mapY) {
		this.mapY = mapY;
	}

	/**
	 * Joins the four fields with spaces; unset fields print as null.
	 */
	public String toString() {
		return continent + " " + city + " " + mapX + " " + mapY;
	}
}
