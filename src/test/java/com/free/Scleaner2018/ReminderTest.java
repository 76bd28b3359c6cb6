/*
 * Checks the cache reminder: launching schedules a repeating alarm, and the notification service
 * that the alarm starts either posts the cleanable size or posts nothing. The helpers take the
 * scheduled alarm's intent and run the service with it, waiting on the looper until the service
 * stops itself.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.free.Scleaner2018.classes.PrefManager;
import com.free.Scleaner2018.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Shared by the tests to post a notification before launch and to inspect notifications
     * through the shadow.
     */
    private final NotificationManager notifications =
            (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Launches the app twice and returns the intent of the one alarm that is left. */
    private static Intent launchAndTakeTheAlarm() {
        // Two launches must leave exactly one alarm, so a second launch does not add another.
        launchToMainScreen();
        launchToMainScreen();
        long now = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC, alarms.get(0).getType());
        // The alarm is of RTC type, first firing a day from now within a minute, then repeating
        // every two days.
        assertTrue(Math.abs(now + AlarmManager.INTERVAL_DAY - alarms.get(0).getTriggerAtMs()) < 60000);
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        return shadowOf(alarms.get(0).operation).getSavedIntent();
    }

    /** Runs the service as the alarm starts it and waits until its work is done. */
    private static void runService(Intent intent) {
        NotificationService service = Robolectric.buildIntentService(NotificationService.class, intent)
                .create().startCommand(0, 1).get();
        // The service stopping itself marks the end of its work.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void launchSchedulesTheReminderWhichPostsTheCleanableSize() throws Exception {
        installApp("com.example.beta", "Beta", 3000, 2000);
        // A notification with id 17, posted before launch, is gone after it, so launching clears
        // it.
        notifications.notify(17, new Notification());
        Intent alarm = launchAndTakeTheAlarm();
        assertEquals(0, shadowOf(notifications).size());

        // Run as the alarm would start it, the service posts under the same id 17 and names beta's
        // 3000+2000=5000 bytes as 5 KB.
        runService(alarm);
        Notification reminder = shadowOf(notifications).getNotification(17);
        assertEquals("Your phone is slowing down", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("5 KB of cache can be cleaned", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("5 KB"));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens MainActivity in a new, cleared task, with exactly those
        // two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
    }

    @Test
    public void nothingIsPostedWhenOnlySafelistedAppsOrNoAppsHaveCache() throws Exception {
        installApp("com.example.empty", "Empty");
        // An app with no cache files leaves nothing to post.
        Intent alarm = launchAndTakeTheAlarm();
        runService(alarm);
        assertEquals(0, shadowOf(notifications).size());

        // The same alarm intent, run again after a safelisted app with 3000 bytes is added, still
        // posts nothing, so safelisted cache is not counted.
        installApp("com.example.beta", "Beta", 3000);
        PrefManager.getInstance().putToSafelist("com.example.beta");
        runService(alarm);
        assertEquals(0, shadowOf(notifications).size());
    }
}
