/*
 * Gathers the helpers the tests share and one test that walks the whole app and prints what
 * happened. The walk covers the splash launch and first fetch, and the jump to Main at 4000 ms. It
 * then pages through every row, taps the newest, and runs AppService from the alarm's own intent
 * before reporting its request.
 */
package gq.diginets.almoosawihospital.almoosawi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import gq.diginets.almoosawihospital.almoosawi.Databases.NewsDB;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.NewsServer;

/** The start: the app on Robolectric against stubs/NewsServer serving stubs/news.json or -Dnews. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    // The device's part: the stand-in answers for the server; the splash sound lasts a second.
    static NewsServer serve(String news) throws Exception {
        NewsServer server = new NewsServer(new File(news), GlopalValues.authCode);
        // The app reads this static each time it builds an address, so it must be set before the
        // splash or the service runs.
        GlopalValues.server = server.url();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    static void settle(NewsServer server, int requests) throws InterruptedException {
        // Waits at most 200 × 50 ms, about 10 s, for the server to log the wanted number of
        // requests, and goes on without failing if they never come.
        for (int i = 0; i < 200 && server.requests.size() < requests; i++) Thread.sleep(50);
        // Then about 2 s more of sleeping and idling the main looper, so work posted to it once
        // responses arrive gets to run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    static int lastNewsID() {
        // The getter isn't static, so a throwaway instance is made.
        return new GlopalValues().getLastNewsID(RuntimeEnvironment.getApplication());
    }

    static String text(Main main, int row, int view) {
        return ((TextView) main.list.getChildAt(row).findViewById(view)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        NewsServer server = serve(System.getProperty("news", "stubs/news.json"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(server, 1);
        System.out.println("Launch asked " + server.requests + ", last news id " + lastNewsID());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("At 4000 ms opened " + opened.getComponent() + ", splash finishing: " + splash.isFinishing());

        // Main is built from the very intent the splash started.
        Main main = Robolectric.buildActivity(Main.class, opened).setup().get();
        while (main.more.getVisibility() == View.VISIBLE) main.more.performClick();
        for (int i = 0; i < main.list.getChildCount(); i++) {
            System.out.println("  " + text(main, i, R.id.news_date) + "  " + text(main, i, R.id.news_title));
        }
        main.list.getChildAt(0).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Tapped the first row:\n" + dialog.getTitle() + "\n" + dialog.getMessage());

        AlarmManager alarms = (AlarmManager) splash.getSystemService(SplashScreen.ALARM_SERVICE);
        // This is the intent saved in the alarm's PendingIntent, so the service is started as the
        // alarm would start it.
        Intent service = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
        // Waits for the second request, the one the service makes.
        settle(server, 2);
        System.out.println("The alarm's AppService asked " + server.requests.get(1) + "; stored news: "
                + new NewsDB(splash, null, null, 0).getCount() + ", last news id " + lastNewsID());
    }
}
