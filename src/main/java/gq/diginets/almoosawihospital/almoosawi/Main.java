/*
 * Fills a vertical list with stored news a page at a time: onCreate starts from the last saved
 * news id, and each More tap continues just below the news_id of the last row shown. Each row
 * keeps its database id as its tag, and showDetails looks the item up by that id to show it in a
 * dialog.
 */
package gq.diginets.almoosawihospital.almoosawi;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import gq.diginets.almoosawihospital.almoosawi.Databases.NewsDB;

/**
 * Lists the stored news newest first, five at a time; a tapped row shows that news whole.
 */
public class Main extends AppCompatActivity {

    LinearLayout list;
    Button more;
    NewsDB db;
    ImageLoader imageLoader;
    int lastShownID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        list = (LinearLayout) findViewById(R.id.news_list);
        more = (Button) findViewById(R.id.more);
        db = new NewsDB(getApplicationContext(), GlopalValues.databaseName, null, GlopalValues.databaseVersion);
        // This cache keeps nothing: getBitmap always returns null, so every image goes through the
        // Volley request queue.
        imageLoader = new ImageLoader(Volley.newRequestQueue(getApplicationContext()), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
        showNews(new GlopalValues().getLastNewsID(getApplicationContext()));
    }

    // Adds the next five news at or below the given news id.
    void showNews(int last_news_id) {
        Cursor cursor = db.getNews(last_news_id);
        while (cursor.moveToNext()) {
            View row = getLayoutInflater().inflate(R.layout.news_row, list, false);
            ((TextView) row.findViewById(R.id.news_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
            ((TextView) row.findViewById(R.id.news_date)).setText(cursor.getString(cursor.getColumnIndex("date")));
            ((NetworkImageView) row.findViewById(R.id.news_image)).setImageUrl(cursor.getString(cursor.getColumnIndex("image")), imageLoader);
            // The tag is the database row id, not the server news_id used for paging.
            row.setTag(cursor.getInt(cursor.getColumnIndex("id")));
            list.addView(row);
            // Rows come newest first, so this ends as the lowest news_id of the page; if a page
            // ends at 3, More asks for ids at or below 2.
            lastShownID = cursor.getInt(cursor.getColumnIndex("news_id"));
        }
        cursor.close();
        // With six stored, the first page shows five and keeps More visible; the next page brings
        // the list to six and hides it.
        more.setVisibility(list.getChildCount() < db.getCount() ? View.VISIBLE : View.GONE);
    }

    public void showMore(View more) {
        showNews(lastShownID - 1);
    }

    public void showDetails(View row) {
        // The tag was set as an Integer, so the cast unboxes it; moveToFirst expects the row to
        // still exist.
        Cursor cursor = db.getNewsByID((int) row.getTag());
        cursor.moveToFirst();
        new AlertDialog.Builder(this)
                .setTitle(cursor.getString(cursor.getColumnIndex("title")))
                .setMessage(cursor.getString(cursor.getColumnIndex("date")) + "\n\n" + cursor.getString(cursor.getColumnIndex("details")))
                .show();
        cursor.close();
    }
}
