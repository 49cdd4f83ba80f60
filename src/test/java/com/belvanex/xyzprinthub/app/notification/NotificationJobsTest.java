/*
 * Job N1: a push message handed to the app's messaging service is stored and shown in the
 * drawer's notification inbox (newest first), and the edit screen deletes the checked messages.
 * Then the rules the service applies to a message before storing it.
 */
package com.belvanex.xyzprinthub.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.settings.HubSession;
import com.belvanex.xyzprinthub.fcm.FirebaseMessagingService;
import com.belvanex.xyzprinthub.storage.notification.NotificationDao;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Both tests feed the messaging service built RemoteMessage objects and then read back what it
 * stored, either on screen or through NotificationDao. The counts asserted assume that nothing
 * else was stored before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * The service under test, built fresh in setUp so that each test calls onMessageReceived on a
     * service that has already been created.
     */
    private FirebaseMessagingService fcm;

    @Before
    public void setUp() throws Exception {
        // Started before the service is built, and stopped again in tearDown.
        AppHost.startStandIns();
        // create() runs the service's onCreate before any message is handed to it.
        fcm = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    @Test
    public void pushMessagesAreListedInTheInboxNewestFirstAndTheCheckedOneIsDeleted() throws Exception {
        // The session is signed in before messages arrive and before the main screen launches, so
        // the drawer has the notification entry that is checked visible below.
        HubSession.signIn();
        // With a null data map, the title and body come from the notification part alone. This
        // message is sent half an hour before the next one, so newest-first puts it second.
        fcm.onMessageReceived(message(at(2024, 5, 2, 10, 30), null, "Print complete", "Hi Alice, please remove object."));
        fcm.onMessageReceived(message(at(2024, 5, 2, 11, 0), null, "Print cancelled", "Your job was cancelled."));
        NotificationManager system = (NotificationManager) HubSession.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted to the system carries the second message's title.
        assertEquals("Print cancelled", shadowOf(system).getAllNotifications().get(0).extras.getString("android.title"));

        MainActivity main = HubSession.launchToMain().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_notifications).isVisible());
        // performIdentifierAction fires the drawer item as if it were tapped, which switches the
        // main screen to the inbox.
        nav.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        // The inbox is not checked at once: HubSession.run is given a limit of 3000 and this
        // lambda, which reports whether the older message's title is shown yet.
        assertTrue(HubSession.run(3000, () -> AppHost.visibleTexts(main).contains("Print complete")));
        List<String> shown = AppHost.visibleTexts(main);
        // Newest first means the later message's title appears before the earlier one in the
        // on-screen text order.
        assertTrue(shown.indexOf("Print cancelled") < shown.indexOf("Print complete"));
        assertTrue(shown.contains("Hi Alice, please remove object."));
        // The row shows the time passed to at(), written as year/month/day with 24-hour time and
        // seconds.
        assertTrue(shown.contains("2024/05/02 10:30:00"));

        main.findViewById(R.id.edit_button).performClick();
        // The edit screen is started for a result, so the main screen learns when edits finish.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NotificationEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the start, so the edit screen is built by hand from the
        // captured intent.
        NotificationEditActivity edit = Robolectric.buildActivity(NotificationEditActivity.class, started.intent).setup().get();
        RecyclerView rows = edit.findViewById(R.id.edit_list);
        assertTrue(HubSession.run(3000, () -> rows.getChildCount() == 2));
        // Remove stays disabled until a row is checked.
        assertFalse(edit.findViewById(R.id.remove_button).isEnabled());
        // Row 0 is the newest message, which is why "Print cancelled" is the one that disappears
        // later.
        rows.getChildAt(0).findViewById(R.id.notification_checkbox).performClick();
        edit.findViewById(R.id.remove_button).performClick();
        assertTrue(HubSession.run(3000, () -> rows.getChildCount() == 1));
        edit.onBackPressed();
        // Going back from the edit screen reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The edit screen's result is delivered to the main screen, whose inbox must reload for
        // the deleted row to vanish.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(HubSession.run(3000, () -> !AppHost.visibleTexts(main).contains("Print cancelled")));
        assertTrue(AppHost.visibleTexts(main).contains("Print complete"));
        // "_SENTIME" is passed as the ordering column; only the unchecked message may remain in
        // storage.
        List<NotificationRecord> stored = new NotificationDao(HubSession.app()).findAllNotificationRecords("_SENTIME");
        assertEquals(1, stored.size());
        assertEquals("Print complete", stored.get(0).getTitle());
    }

    @Test
    public void dataTitleAndBodyWinOverTheNotificationPartAndAMessageWithoutBodyIsNotStored() {
        // A "title" in the data map replaces the notification title "Print %3", while the body
        // still comes from the notification part.
        fcm.onMessageReceived(message(at(2024, 6, 1, 9, 0), Collections.singletonMap("title", "Printer error"), "Print %3", "Error 0011"));
        // A "body" in the data map replaces the notification body, and the title comes from the
        // notification part.
        fcm.onMessageReceived(message(at(2024, 6, 1, 9, 5), Collections.singletonMap("body", "Filament is out"), "Printer alert", "ignored"));
        // A title with a null body is not stored.
        fcm.onMessageReceived(message(at(2024, 6, 1, 9, 10), null, "Title only", null));
        // This message has no notification part and no data title, only a data body; it is not
        // stored either, which leaves two records of the four sent.
        fcm.onMessageReceived(new RemoteMessage("push-server", at(2024, 6, 1, 9, 15), Collections.singletonMap("body", "no title"), null));

        List<NotificationRecord> stored = new NotificationDao(HubSession.app()).findAllNotificationRecords("_SENTIME");
        assertEquals(2, stored.size());
        // The newest record comes first, so the message sent five minutes later is at index 0.
        assertEquals("Printer alert", stored.get(0).getTitle());
        assertEquals("Filament is out", stored.get(0).getBody());
        assertEquals("Printer error", stored.get(1).getTitle());
        assertEquals("Error 0011", stored.get(1).getBody());
    }

    /**
     * Every message comes from the same sender and has a notification part built from title and
     * body; data may be null.
     */
    private static RemoteMessage message(long sentTime, Map<String, String> data, String title, String body) {
        return new RemoteMessage("push-server", sentTime, data, new RemoteMessage.Notification(title, body));
    }

    /**
     * GregorianCalendar months start at zero, so a month of 5 becomes index 4. The time is taken
     * in the default time zone.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }
}
