/*
 * Each start runs one news fetch through SplashScreen.getNews and then stops the service straight
 * away; binding isn't supported.
 */
package gq.diginets.almoosawihospital.almoosawi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashScreen's repeating alarm: fetches and stores the news newer than the last id.
 */
public class AppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SplashScreen.getNews(getApplicationContext());
        stopSelf();
        // Not sticky: if the process is killed, the service isn't restarted until something starts
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
