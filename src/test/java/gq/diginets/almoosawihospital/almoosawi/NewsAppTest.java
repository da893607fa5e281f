/*
 * Robolectric tests that drive the app against a fresh NewsServer on stubs/news.json, using the
 * helpers from Start. sync starts AppService once and waits until the server has logged the given
 * number of requests; browse syncs the whole file and then opens Main. Each test then checks the
 * requests the server saw, what NewsDB holds, the saved last news id, the scheduled alarm or the
 * shown views.
 */
package gq.diginets.almoosawihospital.almoosawi;

import static android.os.Looper.getMainLooper;
import static gq.diginets.almoosawihospital.almoosawi.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.View;
import com.android.volley.toolbox.NetworkImageView;
import gq.diginets.almoosawihospital.almoosawi.Databases.NewsDB;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {
    final NewsDB db = new NewsDB(RuntimeEnvironment.getApplication(), null, null, 0);
    /**
     * Every news query ends with this after last_news_id, so whole query strings can be compared.
     */
    final String key = "&auth_key=" + GlopalValues.authCode;

    static void sync(NewsServer server, int requests) throws Exception {
        Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        settle(server, requests);
    }

    static Main browse() throws Exception {
        sync(serve("stubs/news.json"), 1);
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void launchSchedulesAppServiceAndOpensMain() throws Exception {
        NewsServer server = serve("stubs/news.json");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(server, 1);
        assertFalse(splash.getSupportActionBar().isShowing());
        ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(SplashScreen.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 1000 ms and its PendingIntent targets AppService.
        assertEquals(1000, alarm.interval);
        assertEquals(AppService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Advancing the main looper clock by 4000 ms must let the splash start Main and finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchStoresTheNews() throws Exception {
        NewsServer server = serve("stubs/news.json");
        Robolectric.buildActivity(SplashScreen.class).setup();
        settle(server, 1);
        assertEquals("last_news_id=0" + key, server.requests.get(0));
        // Six items are stored but the saved id is 7, the highest id received, not a count.
        assertEquals(6, db.getCount());
        assertEquals(7, lastNewsID());
    }

    @Test
    public void aRefusedSyncKeepsTheLastID() throws Exception {
        // This server expects another key, so the app's request is answered 401 and the last id
        // must stay at its default 0.
        NewsServer refusing = new NewsServer(new File("stubs/news.json"), "another key");
        // serve isn't used here, so the server's address is set by hand.
        GlopalValues.server = refusing.url();
        sync(refusing, 1);
        assertEquals(0, lastNewsID());
    }

    @Test
    public void appServiceStoresTheNewerNewsThenNone() throws Exception {
        // Starting from 4, only the two items with a higher id come back.
        new GlopalValues().setLastNewsID(4, RuntimeEnvironment.getApplication());
        NewsServer server = serve("stubs/news.json");
        sync(server, 1);
        assertEquals("last_news_id=4" + key, server.requests.get(0));
        assertEquals(2, db.getCount());
        assertEquals(7, lastNewsID());
        // The second sync asks from 7, gets nothing newer and leaves the id at 7.
        sync(server, 2);
        assertEquals(7, lastNewsID());
    }

    @Test
    public void mainListsTheNewsNewestFirstFiveAtATime() throws Exception {
        Main main = browse();
        assertEquals(5, main.list.getChildCount());
        assertEquals("Pharmacy open 24 hours", text(main, 0, R.id.news_title));
        assertEquals("2026-11-09", text(main, 4, R.id.news_date));
        assertEquals(GlopalValues.server + "images/news.png", ((NetworkImageView) main.findViewById(R.id.news_image)).getImageURL());
        // Five shown of six stored, so one More tap adds the last row and hides the button.
        main.more.performClick();
        assertEquals(6, main.list.getChildCount());
        assertEquals(View.GONE, main.more.getVisibility());
    }

    @Test
    public void tappingARowShowsThatNewsWhole() throws Exception {
        // Child 1 is the second newest row.
        browse().list.getChildAt(1).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Visiting hours extended", dialog.getTitle());
        assertEquals("7 Dec 2026\n\nVisitors welcome until 9 pm.", dialog.getMessage());
    }
}
