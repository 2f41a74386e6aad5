package com.printer.sdk.service;

import android.app.Activity;
import android.util.Log;

/**
 * Settings of the printer service: the priority PrinterLog writes at (android.util.Log levels;
 * the service passes 4 for Bluetooth and Wi-Fi, 5 for USB).
 */
public final class SdkConfig {
	private static int priority = Log.INFO;

	public static void setup(Activity activity, int logPriority) {
		priority = logPriority;
	}

	public static final class PrinterLog {
		public static void log(String tag, String msg) {
			Log.println(priority, tag, msg);
		}
	}
}
