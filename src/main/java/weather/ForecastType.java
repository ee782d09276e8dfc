/*
 * Enumerates the forecast kinds, from current weather to a month outlook.
 */
package weather;

public enum ForecastType {
    CURRENTWEATHER,
    HOURLYFORECAST,
    EXTENDEDFORECAST,
    UVINDEXFORECAST,
    DAYNIGHTFORECAST,
    THREEDAYFORECAST,
    WEEKENDFORECAST,
    MONTHOUTLOOK
}
