// Stand-in for the weather API server (location search, geoposition search, current conditions)
// and its mobile weather pages, answering on localhost from its own small table.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves, under one base address:
 * GET /locations/v1/search?q=NAME                        places whose English name is NAME (JSON array)
 * GET /locations/v1/cities/geoposition/search.json?q=LAT,LON   the nearest place within 300 km (JSON object)
 * GET /currentconditions/v1/KEY.json                      current conditions of place KEY (JSON array)
 * GET /LANG/COUNTRY/CITY/KEY/PAGE/KEY?unit=c|f            a weather page for place KEY (HTML)
 * Unknown places give an empty array (search) or 404. No API key is checked.
 * Run with: java weatherserver.WeatherServer [port]
 */
public class WeatherServer {

    /** One row of the table: a place and its current conditions. */
    static final class Place {
        /**
         * Answers from PLACES, twelve fixed places whose conditions never change, instead of live
         * weather data; apart from the HttpServer it keeps no state, and stop shuts it down
         * without waiting.
         */
        final String key, name, country, admin, timeZone, text;
        final double lat, lon, tempC;
        final int icon;

        Place(String key, String name, String country, String admin, String timeZone,
              double lat, double lon, String text, int icon, double tempC) {
            this.key = key; this.name = name; this.country = country; this.admin = admin;
            this.timeZone = timeZone; this.lat = lat; this.lon = lon;
            this.text = text; this.icon = icon; this.tempC = tempC;
        }
    }

    static final Place[] PLACES = {
        new Place("1001", "New York", "United States", "New York", "America/New_York", 40.71, -74.0, "Partly sunny", 3, 18.5),
        new Place("1002", "London", "United Kingdom", "England", "Europe/London", 51.51, -0.13, "Rain", 18, 11.0),
        new Place("1003", "Paris", "France", "Ile-de-France", "Europe/Paris", 48.86, 2.35, "Cloudy", 7, 14.2),
        new Place("1004", "Tokyo", "Japan", "Tokyo", "Asia/Tokyo", 35.68, 139.69, "Sunny", 1, 24.0),
        new Place("1005", "Taipei", "Taiwan", "Taipei City", "Asia/Taipei", 25.03, 121.57, "Thunderstorms", 15, 29.4),
        new Place("1006", "Sydney", "Australia", "New South Wales", "Australia/Sydney", -33.87, 151.21, "Mostly sunny", 2, 21.0),
        new Place("1007", "Moscow", "Russia", "Moscow", "Europe/Moscow", 55.76, 37.62, "Snow", 22, -6.0),
        new Place("1008", "Cairo", "Egypt", "Cairo", "Africa/Cairo", 30.04, 31.24, "Hazy sunshine", 5, 33.0),
        new Place("1009", "Berlin", "Germany", "Berlin", "Europe/Berlin", 52.52, 13.4, "Fog", 11, 9.5),
        new Place("1010", "Singapore", "Singapore", "Central Singapore", "Asia/Singapore", 1.35, 103.82, "Showers", 12, 30.0),
        new Place("1011", "Beijing", "China", "Beijing", "Asia/Shanghai", 39.9, 116.4, "Windy", 32, 16.0),
        new Place("1012", "Los Angeles", "United States", "California", "America/Los_Angeles", 34.05, -118.24, "Clear", 33, 19.0),
    };

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static WeatherServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        WeatherServer weatherServer = new WeatherServer(http);
        http.createContext("/", weatherServer::handle);
        http.start();
        return weatherServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Weather stand-in server at " + s.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/locations/v1/search")) {
                send(exchange, 200, "application/json", search(query.get("q")));
            } else if (path.equals("/locations/v1/cities/geoposition/search.json")) {
                Place place = nearest(query.get("q"));
                send(exchange, place == null ? 404 : 200, "application/json", place == null ? "{}" : location(place));
            } else if (path.startsWith("/currentconditions/v1/") && path.endsWith(".json")) {
                // The key is what lies between the prefix and the five-character .json, so
                // /currentconditions/v1/1004.json looks up 1004.
                Place place = byKey(path.substring("/currentconditions/v1/".length(), path.length() - 5));
                send(exchange, place == null ? 404 : 200, "application/json", place == null ? "[]" : "[" + conditions(place) + "]");
            } else {
                String[] parts = path.split("/");
                // A page path such as /en/jp/tokyo/1004/weather-forecast/1004 splits into seven
                // parts with an empty first one, so parts[4] is the key and parts[5] the page
                // kind; the trailing key is not checked.
                Place place = parts.length >= 6 ? byKey(parts[4]) : null;
                if (place == null) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                } else {
                    send(exchange, 200, "text/html", page(place, parts[5], "f".equals(query.get("unit"))));
                }
            }
        } catch (RuntimeException e) {
            // A geoposition q that is missing, lacks a comma or is not numeric throws in nearest
            // and ends here as 400.
            send(exchange, 400, "text/plain", "Bad request");
        }
    }

    static String search(String name) {
        StringBuilder sb = new StringBuilder("[");
        for (Place place : PLACES) {
            if (name != null && place.name.equalsIgnoreCase(name.trim())) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(location(place));
            }
        }
        return sb.append(']').toString();
    }

    /** The nearest place to "lat,lon" within 300 km, or null. */
    static Place nearest(String latLon) {
        String[] parts = latLon.split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lon = Double.parseDouble(parts[1].trim());
        Place best = null;
        // Starting at 300 keeps only places within 300 km; with <= a later place at equal distance
        // wins.
        double bestKm = 300;
        for (Place place : PLACES) {
            double km = distanceKm(lat, lon, place.lat, place.lon);
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine great-circle distance on a sphere of radius 6371 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Place byKey(String key) {
        for (Place place : PLACES) {
            if (place.key.equals(key)) {
                return place;
            }
        }
        return null;
    }

    static String location(Place p) {
        return "{\"Key\":" + quote(p.key) + ",\"LocalizedName\":" + quote(p.name) + ",\"EnglishName\":" + quote(p.name)
                + ",\"Country\":{\"LocalizedName\":" + quote(p.country) + "}"
                + ",\"AdministrativeArea\":{\"LocalizedName\":" + quote(p.admin) + "}"
                + ",\"SupplementalAdminAreas\":[]"
                + ",\"TimeZone\":{\"Name\":" + quote(p.timeZone) + "}"
                + ",\"GeoPosition\":{\"Latitude\":" + p.lat + ",\"Longitude\":" + p.lon + "}}";
    }

    static double fahrenheit(double celsius) {
        // Rounded to one decimal: 18.5 °C gives 65.3 °F.
        return Math.round((celsius * 9 / 5 + 32) * 10) / 10.0;
    }

    static String conditions(Place p) {
        return "{\"WeatherText\":" + quote(p.text) + ",\"WeatherIcon\":" + p.icon
                + ",\"Temperature\":{\"Metric\":{\"Value\":" + p.tempC + ",\"Unit\":\"C\"},"
                + "\"Imperial\":{\"Value\":" + fahrenheit(p.tempC) + ",\"Unit\":\"F\"}}}";
    }

    static String page(Place p, String kind, boolean imperial) {
        String temperature = imperial ? fahrenheit(p.tempC) + " °F" : p.tempC + " °C";
        return "<html><head><title>" + p.name + "</title></head><body><h1>" + p.name + ", " + p.country
                + "</h1><h2>" + kind.replace('-', ' ') + "</h2><p>" + p.text + ", " + temperature
                + "</p></body></html>";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Keys are lowercased, so Q=Tokyo works like q=Tokyo.
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
