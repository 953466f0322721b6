/*
 * Checks two app features under Robolectric: a repeating alarm armed on boot that later posts a
 * reminder notification, and a rate-us prompt that opens after a count of feed page loads. The
 * reminder tests read the one alarm from the shadow AlarmManager, fire its PendingIntent by hand
 * and inspect the notification it posts. The rate-us tests drive the app's RateUsManager through
 * loadPagesUntilPrompt, one showIfAlreadyTime call per simulated page load. They then click each
 * button of the resulting Dialog to see how it changes later prompting.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sytatro.RateUs.Dialog;
import com.sytatro.RateUs.RateUsManager;
import com.sytatro.Share.R;
import com.sytatro.VKGroupContent.receivers.LocalBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

/** The 72 h reminder (J17) and the rate-us prompt (J15). */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndRateUsTest {

    /**
     * 72 hours in milliseconds: 72 × 60 × 60 × 1000 = 259,200,000; the long first factor makes the
     * whole product long.
     */
    private static final long HOURS_72 = 72L * 60 * 60 * 1000;

    /**
     * The running app whose AlarmManager and NotificationManager the shadows inspect.
     */
    private final Application app = Application.getInstance();

    /**
     * Fails the test unless exactly one alarm is scheduled, which is how the boot test proves that
     * a second arming replaces the alarm rather than adding one.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    @Test
    public void bootArmsThe72HourReminderOnce() {
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver's queued work before the second broadcast, so the two arming steps
        // happen in order.
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // re-arming replaces the alarm
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(HOURS_72, alarm.getIntervalMs());
        // The trigger time is taken from the clock somewhere between before and now, so it is
        // bounded on both sides; with before = 1,000 it must be at least 259,201,000.
        assertTrue(alarm.getTriggerAtMs() >= before + HOURS_72);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + HOURS_72);
        // The alarm must broadcast the newcontent action to LocalBroadcastReceiver, which is what
        // the next test fires.
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcastIntent());
        assertEquals("newcontent", operation.getSavedIntent().getAction());
        assertEquals(LocalBroadcastReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedReminderPostsANotificationThatOpensMainActivity() throws Exception {
        // Arms the alarm directly instead of through a boot broadcast; send() then fires it as the
        // alarm would at trigger time.
        com.sytatro.VKGroupContent.utils.Utils.updateLocalNotifications(app);
        onlyAlarm().operation.send();
        // Idling lets the receiver run and post the notification before it is read.
        ShadowLooper.idleMainLooper();

        List<Notification> notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification n = notifications.get(0);
        assertEquals(app.getString(com.sytatro.VKGroupContent.R.string.pushNotificationReminder),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification must start MainActivity.
        ShadowPendingIntent content = shadowOf(n.contentIntent);
        assertTrue(content.isActivityIntent());
        assertEquals(MainActivity.class.getName(), content.getSavedIntent().getComponent().getClassName());
    }

    /** Feeds page loads to the app's RateUsManager as the feeds do; returns the prompt once it opens. */
    private Dialog loadPagesUntilPrompt(Activity feed, int maxLoads) {
        RateUsManager rateUs = app.getRateUsManager();
        // Counts loads from 1 to maxLoads and returns null if none opens the prompt, so a caller
        // can assert that it stayed closed across that many loads; the manager's count carries
        // over between calls.
        for (int i = 1; i <= maxLoads; i++) {
            boolean shown = rateUs.showIfAlreadyTime(feed);
            Intent started = shadowOf(feed).getNextStartedActivity();
            // The return value must agree with whether an activity actually started;
            // getNextStartedActivity also consumes that intent, so each pass sees only its own
            // start.
            assertEquals(shown, started != null);
            if (shown) {
                assertEquals(Dialog.class.getName(), started.getComponent().getClassName());
                // Builds the Dialog activity from the started intent so its buttons can be
                // clicked.
                return Robolectric.buildActivity(Dialog.class, started).setup().get();
            }
        }
        return null;
    }

    /**
     * A bare Activity used as the host that RateUsManager starts the dialog from.
     */
    private Activity feed() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void promptAfterNPageLoadsAndRateOpensTheStore() {
        Activity feed = feed();
        // The threshold n: the first n - 1 loads must show nothing and the nth must show the
        // prompt; with n = 5, four loads return null and the fifth returns a dialog.
        int n = app.getRateUsManager().getMaxShowCount();
        assertNull(loadPagesUntilPrompt(feed, n - 1));
        Dialog dialog = loadPagesUntilPrompt(feed, 1);
        assertNotNull(dialog);

        // Rate must start ACTION_VIEW on the store URL from resources and finish the dialog.
        dialog.findViewById(R.id.buttonRate).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(com.sytatro.VKGroupContent.R.string.rateUs_appMarketUrl), store.getDataString());
        assertTrue(dialog.isFinishing());
        assertNull(loadPagesUntilPrompt(feed, 3 * n)); // rated: never asked again
    }

    @Test
    public void laterStartsTheCountAgain() {
        Activity feed = feed();
        int n = app.getRateUsManager().getMaxShowCount();
        // Later, like Never, must finish the dialog without starting anything.
        Dialog dialog = loadPagesUntilPrompt(feed, n);
        dialog.findViewById(R.id.buttonLater).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // After Later the count restarts: n - 1 more loads stay quiet and the prompt is back
        // within the next two.
        assertNull(loadPagesUntilPrompt(feed, n - 1));
        assertNotNull(loadPagesUntilPrompt(feed, 2));
    }

    @Test
    public void neverStopsThePrompt() {
        Activity feed = feed();
        int n = app.getRateUsManager().getMaxShowCount();
        Dialog dialog = loadPagesUntilPrompt(feed, n);
        dialog.findViewById(R.id.buttonNever).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // Never must suppress the prompt for three times the threshold of loads.
        assertNull(loadPagesUntilPrompt(feed, 3 * n));
    }
}
