/*
 * Parses a raw XML resource of item elements under a resources root into a list of CityRecord
 * objects, one per item, in document order.
 */
package app.city;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CityXmlLoader extends ResourceLoader {

	public CityXmlLoader(Context ctx, int resId) {
		super(ctx, resId);
	}

	public List loadCities() {
		// One record is refilled at each item start and a copy is added at its end, so list
		// entries do not share state; missing attributes become null.
		final CityRecord c = new CityRecord();

		RootElement root = new RootElement("resources");
		final List cities = new ArrayList();

		Element item = root.getChild("item");

		StartElementListener sel = new StartElementListener() {

			public void start(Attributes attributes) {
				String continent = attributes.getValue("continent");
				String city = attributes.getValue("city");
				String x = attributes.getValue("x");
				String y = attributes.getValue("y");

				c.setContinent(continent);
				c.setCity(city);
				c.setMapX(x);
				c.setMapY(y);
			}
		};

		item.setStartElementListener(sel);

		EndElementListener eel = new EndElementListener() {

			public void end() {
				cities.add(c.copy());

			}
		};

		item.setEndElementListener(eel);

		InputStream in = null;
		try {
			in = openResource();
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return cities;
	}
}
