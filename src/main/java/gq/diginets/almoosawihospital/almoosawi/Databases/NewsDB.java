/*
 * Stores news items fetched from the server in a local SQLite table and reads them back for
 * display. addNews normalises each item's date before inserting a row. getNews pages backwards
 * through the items by server ID, five at a time. getCount and getNewsByID answer single lookups.
 * The schema has one table whose rows carry both a local row ID and the server's news ID.
 */
package gq.diginets.almoosawihospital.almoosawi.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gq.diginets.almoosawihospital.almoosawi.GlopalValues;
import gq.diginets.almoosawihospital.almoosawi.NewsListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NewsDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "almoosawi";
    private static final String NEWS_TABLE = "news";
    public NewsDB(Context context, String name,
                  SQLiteDatabase.CursorFactory factory, int version) {
        // Opens the database named by GlopalValues.databaseName at GlopalValues.databaseVersion;
        // the name and version arguments are not passed on.
        super(context, GlopalValues.databaseName, factory, GlopalValues.databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // `id` is the local auto-increment key, while `news_id` holds the server's ID; dates are
        // kept as text so they sort and compare as strings.
        String query = "CREATE TABLE `news` (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`news_id`\tINTEGER,\n" +
                "\t`title`\tTEXT,\n" +
                "\t`details`\tTEXT,\n" +
                "\t`image`\tTEXT,\n" +
                "\t`date`\tTEXT\n" +
                ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so all stored news is lost
        // until it is fetched again.
        db.execSQL("DROP TABLE IF EXISTS "+NEWS_TABLE);
        onCreate(db);
    }

    public void addNews(NewsListItem news) {
        SQLiteDatabase db = getWritableDatabase();
        // Parsing reads only the leading yyyy-MM-dd part in UTC, so a server value such as
        // "2017-03-05 10:20:00" is stored as "2017-03-05".
        SimpleDateFormat dateFormatGmtISO = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatGmtISO.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = dateFormatGmtISO.parse(news.date);
            Log.i("date", date.getYear()+"/"+date.getMonth()+"/"+date.getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put("news_id", news.newsID);
        values.put("title", news.title);
        values.put("details", news.details);
        // If parsing failed, the date stays null and the server's raw string is stored unchanged.
        values.put("date", date == null ? news.date : dateFormatGmtISO.format(date));
        values.put("image", news.imageUrl);

        db.insert(NEWS_TABLE, null, values);

    }

    public Cursor getNews(int last_news_id){
        SQLiteDatabase db = getReadableDatabase();
        // Returns at most five rows with news_id at or below the given value, newest first. With
        // IDs 1 to 10 and last_news_id 8, it yields 8, 7, 6, 5, 4. The caller must close the
        // cursor.
        Cursor cursor = db.rawQuery("select * from news where news_id <= ?  ORDER BY news_id DESC limit 5", new String[]{last_news_id+""});
        return cursor;
    }

    public int getCount(){
        SQLiteDatabase db = getReadableDatabase();
        // Counts by loading every row into a cursor, which is closed before the number is
        // returned.
        Cursor cursor = db.rawQuery("select * from news", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    public Cursor getNewsByID(int id){
        SQLiteDatabase db = getReadableDatabase();
        // Matches the local `id` column, not the server's `news_id`, so callers must pass the row
        // ID.
        Cursor cursor = db.rawQuery("select * from news where id = ?", new String[]{id+""});
        return cursor;
    }
}
