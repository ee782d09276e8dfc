package app.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SuggestionsDbHelper extends SQLiteOpenHelper {
  // Database Version
  private static final int DATABASE_VERSION = 1;
  // Database Name
  private static final String DATABASE_NAME = "Suggestions.db";

  // Suggestions table name
  private static final String TABLE_USER = "suggestionS";

  // Suggestions table column names
  private static final String KEY_ID = "_id";
  private static final String SUGGESTION = "suggestion";

  // Create table SQL query
  private static final String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + " ("
      + KEY_ID  + " INTEGER PRIMARY KEY,"
      + SUGGESTION + " TEXT"
      + ");";

  public SuggestionsDbHelper(Context context) {
    // Bumping the version runs onUpgrade, which drops every stored suggestion.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_USER_TABLE);
  }

  // Upgrading database
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drop suggestions table if it exists
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

    // Create tables again
    onCreate(db);
  }

}
