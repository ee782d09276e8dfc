package app.city;

import android.net.Uri;

/****
 *
 * Content URI of the city suggestions provider.
 */
public abstract class SuggestionsContract {
  /**
   * The path segment matches the table name in SuggestionsDbHelper.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.deskclock.worldclock.provider.Suggestions/suggestionS");

}
