/*
 * Converts between "+HH:MM" offset strings and millisecond offsets. It formats the raw offset of
 * the device's default zone and maps an offset string to a position in a table of offsets in
 * seconds. getIndexOfTimeZone chains getOffset with that table.
 */
package cn.fenvinor.hdscapp.util;

import java.util.TimeZone;

public class TimeZoneUtils {

	public static int getOffset(String timeZone) {
		// Only sign, two digits, colon, two digits passes. Anything else, null included, returns
		// 0, the same result as "+00:00".
		if ((timeZone == null) || !timeZone.matches("[+-]\\d{2}[:]\\d{2}")) {
			return 0;
		}
		int sign = timeZone.startsWith("-") ? -1 : 1;
		timeZone = timeZone.substring(1);

		String[] numbers = timeZone.split("[:]");

		if (numbers.length != 2) {
			return 0;
		}

		try {
			// Converts hours to minutes, seconds and then milliseconds: "+05:30" gives 5*60+30 =
			// 330, then 19800, then 19,800,000.
			int minutes = Integer.parseInt(numbers[0]);
			minutes *= 60;
			minutes += Integer.parseInt(numbers[1]);
			minutes *= 60;
			minutes *= 1000;

			return (sign > 0) ? minutes : -minutes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * This method also supports minute resolution if you happen to have such a
	 * device for whatever reason
	 */
	public static String getTimeZone(int offset) {
		// Division to whole minutes truncates toward zero, and the result is then split into hours
		// and minutes. For example, -19,800,000 gives -330, sign '-', "05" and "30", so "-05:30".
		char sign = '+';

		offset /= 60000;

		if (offset < 0) {
			sign = '-';
			offset = -offset;
		}

		StringBuilder buf = new StringBuilder(6);

		buf.append(sign);

		appendNumber(buf, 2, offset / 60);

		buf.append(':');

		appendNumber(buf, 2, offset % 60);

		return buf.toString();
	}

	private static void appendNumber(StringBuilder buf, int count, int value) {
		String string = Integer.toString(value);

		// Pads with leading zeros up to count digits; a longer number is appended whole.
		for (int i = 0, c = count - string.length(); i < c; i++) {
			buf.append('0');
		}

		buf.append(string);
	}

	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset leaves out daylight saving, so the result is the zone's standard offset.
		return getTimeZone(tz.getRawOffset());
	}

	public static int getIndexOfTimeZone(String timeZone) {
		// Converts to seconds to match the table, and the first equal entry wins, so "+01:00"
		// gives 38. A malformed string parses to 0 and gives 34, while an offset absent from the
		// table gives 0.
		int timeZoneOffset = getOffset(timeZone) / 1000;
		for (int i = 0; i < sOffsetArray.length; i++) {
			if (timeZoneOffset == sOffsetArray[i])
				return i;
		}
		return 0;
	}

	private static final int[] sOffsetArray = new int[] { -86400, -43200, -39600,
			-39600, -36000, -32400, -28800, -28800, -25200, -25200, -25200,
			-21600, -21600, -21600, -21600, -18000, -18000, -18000, -16200,
			-14400, -14400, -14400, -14400, -14400, -12600, -10800, -10800,
			-10800, -10800, -10800, -7200, -7200, -3600, -3600, 0, 0, 0, 0,
			3600, 3600, 3600, 3600, 3600, 3600, 7200, 7200, 7200, 7200, 7200,
			7200, 7200, 7200, 7200, 10800, 10800, 10800, 10800, 14400, 14400,
			14400, 14400, 14400, 16200, 18000, 18000, 18000, 19800, 19800,
			20700, 21600, 21600, 21600, 23400, 25200, 25200, 28800, 28800,
			28800, 28800, 28800, 28800, 32400, 32400, 32400, 34200, 34200,
			36000, 36000, 36000, 36000, 36000, 39600, 39600, 43200, 43200, 43200,
			46800 };

}
