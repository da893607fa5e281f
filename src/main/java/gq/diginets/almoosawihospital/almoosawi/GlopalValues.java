/*
 * Keeps the app-wide settings as mutable statics and builds the news and image addresses from the
 * current server value, so changing server redirects every later request. The last stored news id
 * lives in private shared preferences under the database name.
 */
package gq.diginets.almoosawihospital.almoosawi;

import android.content.Context;

public class GlopalValues {
    public static String databaseName = "almoosawi";
    public static int databaseVersion = 1;
    public static String authCode = "almoosawi-news";
    // The news server's address; the start and the tests point it at the stand-in in stubs/.
    public static String server = "http://localhost:8080/";

    public static String getNewsUrl() {
        return server + "news";
    }

    public static String getImageUrl(String image) {
        return server + "images/" + image;
    }

    public int getLastNewsID(Context context) {
        // Gives 0 until an id has been saved, so a first fetch asks for every news.
        return context.getSharedPreferences(databaseName, Context.MODE_PRIVATE).getInt("last_news_id", 0);
    }

    public void setLastNewsID(int id, Context context) {
        context.getSharedPreferences(databaseName, Context.MODE_PRIVATE).edit().putInt("last_news_id", id).apply();
    }
}
