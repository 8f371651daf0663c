/*
 * Polls the clock on a background thread and starts one course sync when the current GMT hour
 * matches the configured auto-sync hour. startRunning and stopRunning control the poller through
 * static flags, and stopping also turns off and saves the auto-sync setting.
 */
package com.ixridor;

import java.util.Calendar;
import java.util.TimeZone;

public class SyncWatcher {

	private static Thread _theThread = null;
	private static boolean _keepRunning = true;
	/**
	 * Five minutes, so a matching hour is seen up to twelve times; _alreadyDone limits it to one
	 * sync.
	 */
	private static long _sleepInterval = 60000 * 5;
	private static long _lastTimeChecked = 0L;
	private static boolean _alreadyDone = false;

	private static SyncWatcher _watcher;

	private static void start() {
		_theThread = new Thread(new CheckTime());
		_theThread.start();
	}

	public static SyncWatcher getInstance() {

		if (_watcher == null) {
			_watcher = new SyncWatcher();
		}

		return _watcher;
	}

	public static void startRunning() {

		_keepRunning = true;
		_lastTimeChecked = Calendar.getInstance().getTimeInMillis();

		if (_theThread == null) {

			try {
				start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// A new poller starts only if none exists or the old one has ended, so repeated calls
			// do not add threads.
			if (!_theThread.isAlive()) {

				try {
					start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	public static void stopRunning() {

		try {
			_keepRunning = false;
			_alreadyDone = false;

			Settings settings = Settings.getInstance();
			settings.setAutoSyncEnabled("false");
			settings.persist();

			// The interrupt wakes the sleep; the loop catches the exception, sees _keepRunning
			// false and exits.
			_theThread.interrupt();
		} catch (Exception e) {
		}

	}

	private static class CheckTime implements Runnable {

		public void run() {

			while (_keepRunning) {

				try {

					String autoSyncHour = Settings.getInstance()
							.getAutoSyncHour();

					int hourOfDay = Calendar.getInstance(
							TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);

					// E.g. at 14:xx GMT this is "hour14", so the setting must use the same form,
					// with no leading zero.
					String currentHour = "hour" + String.valueOf(hourOfDay);

					if (currentHour.equals(autoSyncHour)) {

						if (!_alreadyDone) {

							_alreadyDone = true;

							// The constructor already starts the sync on its own thread, so this
							// loop carries on without waiting for it.
							new SyncCourseThread().run();

						}

					} else {
						// Reset once the hour has passed, so the same hour on the next day
						// triggers again.
						_alreadyDone = false;
					}

					Thread.sleep(_sleepInterval);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

}
