/*
 * Shows the launch screen while starting a background refresh of the news table from the server.
 * It also schedules repeated starts of AppService and plays a sound on a pool thread. After a
 * fixed delay it opens Main. getNews sends the last stored news ID to the server. It inserts each
 * returned item through NewsDB and then records the ID of the last array element, so the next run
 * asks only for newer items.
 */
package gq.diginets.almoosawihospital.almoosawi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import gq.diginets.almoosawihospital.almoosawi.Databases.NewsDB;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {


    RelativeLayout layout;
    ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch is started before the layout is set, so it runs in parallel with the splash
        // animations.
        getNews(getApplicationContext());
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash_screen);
        logo = (ImageView) findViewById(R.id.splash_screen_logo);
        layout = (RelativeLayout) findViewById(R.id.activity_splash_screen);

        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.alpha);
        anim.reset();
        layout.clearAnimation();
        layout.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.translate);
        anim.reset();
        logo.clearAnimation();
        logo.startAnimation(anim);


        Context context = getApplicationContext();

        Calendar cal = Calendar.getInstance();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 1 * 1000 gives a repeat interval of 1000 ms for starting AppService.
        int interval = 1 * 1000;


        Intent serviceIntent = new Intent(context, AppService.class);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
        // AppService, so each launch leaves one repeating alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // The first trigger time is the current moment, so the service is started right away and
        // then on every interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, pendingIntent);


        new AsyncTask<String, String, String>() {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(String... strings) {
                // The player is created and polled on a pool thread, and the loop spins until
                // playback ends so that release happens only after the sound has finished.
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_splash_screen);
                mediaPlayer.start();
                while(mediaPlayer.isPlaying()){

                }
                mediaPlayer.release();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The Handler is created on the main thread, so after 4000 ms Main starts there and the
        // splash activity finishes, keeping it out of the back stack.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          Intent intent = new Intent(getApplicationContext(), Main.class);
                                          startActivity(intent);

                                          SplashScreen.this.finish();
                                      }
                                  }
                , 4000);

    }



    /**
     * Static, and it takes the application context, so the network request and database writes do
     * not hold onto the activity. The background task only builds the request; Volley runs it and
     * calls the listeners.
     */
    static void getNews(final Context context) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String url = GlopalValues.getNewsUrl();
                // we need to send the last news id we have
                // so the server wont't return every news it has
                // and thus saving time
                int last_news_id = new GlopalValues().getLastNewsID(context);
                Log.i("lastNewsID", last_news_id + "");
                // The request URL carries the last stored news ID and the auth key as query
                // parameters.
                url += "?last_news_id=" + last_news_id+"&auth_key="+GlopalValues.authCode;
                // Instantiate the RequestQueue.
                RequestQueue queue = Volley.newRequestQueue(context);

                JsonArrayRequest request = new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // One NewsDB instance serves the whole response and is closed once
                                // every item has been handled.
                                NewsDB db = new NewsDB(context, GlopalValues.databaseName, null, GlopalValues.databaseVersion);
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        // An item missing any required field throws JSONException,
                                        // which is logged; that item is skipped and the loop moves
                                        // on to the next.
                                        Log.i("res", response.getJSONObject(i).getString("title"));

                                        JSONObject jsonObj = response.getJSONObject(i);
                                        String title = jsonObj.getString("title");
                                        String details = jsonObj.getString("details");
                                        String imagesUrl = GlopalValues.getImageUrl(jsonObj.getString("image"));
                                        String date = jsonObj.getString("created_at");
                                        int newsID = jsonObj.getInt("id");

                                        db.addNews(new NewsListItem(title, date, imagesUrl, details, newsID));

                                    } catch (JSONException e) {
                                        Log.e("json", e.getMessage());
                                    }
                                }
                                db.close();

                                try {
                                    // The last array element's ID becomes the new last news ID.
                                    // For an empty array, index -1 throws JSONException, which is
                                    // caught, so the stored ID stays unchanged.
                                    new GlopalValues().setLastNewsID(response.getJSONObject(response.length() - 1).getInt("id"), context);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                queue.add(request);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
