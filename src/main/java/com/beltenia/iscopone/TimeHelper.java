/*
 * Stamps the current local time in a fixed pattern and later tells whether a stored stamp is at
 * least a day old.
 */
package com.beltenia.iscopone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {

	static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	public static String getCurrentTimeStamp() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	// A stamp that does not parse counts as passed
	public static boolean is24hPassed(String timeStamp) {
		try {
			// Exactly 24 hours already counts because of >=, and a stamp in the future gives a
			// negative difference and false.
			return System.currentTimeMillis() - new SimpleDateFormat(FORMAT).parse(timeStamp).getTime() >= DAY;
		} catch (ParseException | NullPointerException e) {
			// A null stamp ends here too.
			return true;
		}
	}
}
