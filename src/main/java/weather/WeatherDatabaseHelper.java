/*
 * Opens weather.db at schema version 5 with one WeatherInfo table holding each city's current
 * conditions, temperatures in both units and update time. Any version change, up or down, drops
 * WeatherInfo and WeatherForecastInfo and recreates WeatherInfo empty, so stored rows are lost.
 */
package weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDatabaseHelper extends SQLiteOpenHelper {
    public WeatherDatabaseHelper(Context context) {
        super(context, "weather.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WeatherInfo(_id INTEGER PRIMARY KEY,city_no TEXT,city_id TEXT,city_nameen TEXT,weather_text TEXT,weather_icon INTEGER,temperature_c FLOAT,temperature_f FLOAT,update_time LONG,local_lan TEXT)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS WeatherInfo");
        db.execSQL("DROP TABLE IF EXISTS WeatherForecastInfo");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS WeatherInfo");
        db.execSQL("DROP TABLE IF EXISTS WeatherForecastInfo");
        onCreate(db);
    }
}
