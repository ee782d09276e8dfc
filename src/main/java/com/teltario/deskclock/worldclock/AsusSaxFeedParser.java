/*
 * Reads a list of cities from an XML resource with Android's SAX helpers. Each item element's
 * continent, city, x and y attributes are written into one reused City. When the element ends, a
 * copy of that City is appended to the list. The stream comes from BaseFeedParser and is closed
 * whether parsing succeeds or fails, and any failure is rethrown unchecked.
 */
package com.teltario.deskclock.worldclock;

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

public class AsusSaxFeedParser extends BaseFeedParser {

	private final int originalMapWidth = 1028;
	private final int originalMapHeight = 1022;

	public AsusSaxFeedParser(Context context, int xmlId) {
		super(context, xmlId);
	}

	public List<City> parse() {

		// A single mutable City is reused for every item. The copy taken at each end tag is what
		// keeps the list entries distinct.
		final City currCity = new City();
		RootElement root = new RootElement("resources");
		final List<City> cityList = new ArrayList<City>();
		Element item = root.getChild("item");

		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				String continent = attributes.getValue("continent");
				String cityName = attributes.getValue("city");
				String x = attributes.getValue("x");
				String y = attributes.getValue("y");

				currCity.setContinent(continent);
				currCity.setCityName(cityName);
				currCity.setX(x);
				currCity.setY(y);
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				cityList.add(currCity.copy());
			}
		});
		InputStream in = null;
		try {
			in = this.getInputStream();
			Xml.parse(in, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			// Wraps both I/O and SAX errors, so callers see one unchecked exception type.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return cityList;
	}
}
