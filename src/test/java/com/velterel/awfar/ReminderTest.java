/*
 * Tests for shopping-list reminders. Saving a list with a weekly or monthly day schedules one
 * repeating RTC_WAKEUP alarm per list, which the tests read back from Robolectric's shadow alarm
 * manager. reboot cancels every alarm and broadcasts BOOT_COMPLETED, so the alarms present
 * afterwards are only the ones the app schedules again. Firing an alarm posts a notification whose
 * id is the list's request code and which opens SplashActivity. Edits and deletions must leave no
 * stale alarm, even after a reboot.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** J37, reminders of shopping lists: repeating alarms for AlarmReciever, set again by BootReciever. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends ListsDriver {

	/**
	 * 86,400,000 ms; the long literal keeps the products from overflowing int once multiplied by 7
	 * or 30.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/** Saves the list on CreateListActivity with a reminder (radio) on the day at that place of its grid. */
	private static void save(CreateListActivity list, CustomerShoppingListActivity lists, String name, int reminder, int day) {
		list.shoppingListNameEditText.setText(name);
		list.findViewById(reminder).performClick();
		// The chosen radio decides which grid holds the days; day is a position in that grid.
		org.lucasr.twowayview.TwoWayView grid = reminder == R.id.weeklyNotify ? list.weekGrid : list.monthGrid;
		// The grid fills after layout, so this waits until it has more than day children.
		AppDriver.idleUntil("the days", () -> grid.getChildCount() > day);
		grid.performItemClick(grid.getChildAt(day), day, 0);
		list.doneShoppingList.performClick();
		back(list, lists);
	}

	/** The phone restarts: its alarms are gone until BOOT_COMPLETED reaches the app. */
	private void reboot() {
		for (ScheduledAlarm alarm : alarms())
			alarmManager.cancel(alarm.operation);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idleUntil("the boot", () -> true);
	}

	private CustomerShoppingListActivity partyWeeklyOnMonday() {
		CustomerShoppingListActivity mine = myLists(openStore(true));
		mine.createShoppingList.performClick();
		save(AppDriver.next(CreateListActivity.class), mine, "Party", R.id.weeklyNotify, 2); // SAT SUN MON ...
		return mine;
	}

	@Test
	public void weeklyReminderPostsANotificationThatOpensTheAppAndIsSetAgainAfterBoot() {
		long now = System.currentTimeMillis();
		partyWeeklyOnMonday();
		// Each pass checks the alarm as it stands, then reboots, so the alarm is verified once as
		// saved and once as set again after boot.
		for (int boot = 0; boot < 2; boot++) {
			assertEquals(1, alarms().size());
			ScheduledAlarm alarm = alarms().get(0);
			Calendar first = Calendar.getInstance();
			first.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
			// The first trigger must fall within a week of the test's start; one second earlier is
			// allowed.
			assertTrue(alarm.triggerAtTime >= now - 1000 && alarm.triggerAtTime < now + 7 * DAY);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			// Weekly alarms repeat every 7 days.
			assertEquals(7 * DAY, alarm.interval);
			reboot();
		}

		shadowOf(alarmManager).fireAlarm(alarms().get(0));
		AppDriver.idleUntil("the notification", () -> true);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(2); // Party's request code
		assertEquals("AwfarMarket", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today, It's time for your weekly Party list in store Fresh Market",
				notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void editedOrDeletedListLeavesNoOldAlarmEvenAfterBoot() {
		CustomerShoppingListActivity mine = partyWeeklyOnMonday();
		mine.createShoppingList.performClick();
		save(AppDriver.next(CreateListActivity.class), mine, "Bread", R.id.monthlyNotify, 0);
		popup(mine.shoppingListView, "Party", R.id.editShoppingList);
		save(AppDriver.next(CreateListActivity.class), mine, "Party", R.id.monthlyNotify, 4);
		reboot();
		// Party's weekly alarm has been replaced by a monthly one, so only the two monthly alarms
		// remain after boot.
		assertEquals(2, alarms().size());
		// Monthly alarms repeat every 30 days, not on calendar months.
		assertEquals(30 * DAY, alarms().get(0).interval);
		assertEquals(30 * DAY, alarms().get(1).interval);

		popup(mine.shoppingListView, "Party", R.id.removeShoppingList);
		// Deleting Party cancels its alarm at once, and the reboot shows it is not scheduled
		// again.
		assertEquals(1, alarms().size());
		reboot();
		assertEquals(1, alarms().size());
		assertEquals(3, shadowOf(alarms().get(0).operation).getRequestCode()); // Bread's
	}
}
