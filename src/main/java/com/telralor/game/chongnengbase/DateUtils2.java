/*
 * Converts between epoch milliseconds, date patterns and Calendar values in the default time zone.
 * Parsing never reads a date from its input: parseDateParts renders the current time with the
 * given SimpleDateFormat pattern and splits out the digit groups. parseCalendar turns those groups
 * into a Calendar, and formatDate, parseMillis and compareDates build on it. When the groups
 * cannot be split, parseCalendar falls back to the current time.
 */
package com.telralor.game.chongnengbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils2 {
	public static String formatMillis(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		String date = String.format("%04d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		return date;
	}

	public static String formatDate(String strMillis) {
		// Passes the same string as both the source pattern and the output pattern, with no day
		// shift.
		return formatDate(strMillis, strMillis, 0);
	}

	public static String formatDate(String strMillis, int day) {
		return formatDate(strMillis, strMillis, day);
	}

	public static String formatDate(String strMillis, String pattern) {
		return formatDate(strMillis, pattern, 0);
	}

	public static String formatDate(String strSrcMillis, String pattern, int day) {
		String strMillis = strSrcMillis;
		if (strMillis == null || strMillis.length() == 0) {
			strMillis = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Calendar c = parseCalendar(strMillis);
		if (c == null) {
			c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
		}
		SimpleDateFormat pattern2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strOld = pattern2.format(c.getTime());
		if (day != 0) {
			Calendar oc = Calendar.getInstance();
			// The 24L makes the product long before it grows, so large offsets do not overflow
			// int; day = -1 moves back 86,400,000 ms, a fixed span rather than a calendar day.
			oc.setTimeInMillis(c.getTimeInMillis() + day * 24L * 3600 * 1000);
			c = oc;
		}
		return sdf.format(c.getTime());
	}

	// Formats the current time with the given pattern and splits the digit groups into
	// year, month, day, hour, minute, second and millisecond.
	private static int[] parseDateParts(String strMillis) {
		if (strMillis != null && strMillis.length() != 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat(strMillis);
			strMillis = sdf.format(c.getTime());
		} else {
			return null;
		}

		// Seven slots: year, month, day, hour, minute, second, millisecond, with unfilled ones
		// left 0. Groups are placed by position, so the pattern must list its fields in that
		// order.
		int[] parts = new int[7];
		int pos = 0;
		int nBegin = -1;
		int nEnd = -1;
		int nIdx = 0;
		int nLen = strMillis.length();
		while (nIdx < nLen && pos < parts.length) {
			boolean bGood = false;
			char c = strMillis.charAt(nIdx);
			if (c >= '0' && c <= '9') {
				if (nBegin == -1) {
					nBegin = nIdx;
				} else if (nIdx == nLen - 1) {
					bGood = true;
					nEnd = nIdx + 1;
				}
			} else {
				if (nBegin >= 0 && nIdx > nBegin) {
					bGood = true;
					nEnd = nIdx;
				}
			}

			if (bGood) {
				int nDigs = nEnd - nBegin;
				// A first run of 8 to 17 digits is split as a compact stamp: 4 year digits, 2
				// month, 2 day, then up to three 2-digit pairs, and three or more digits left
				// after the seconds become the millisecond. A 14-digit run splits 4+2+2+2+2+2 into
				// six slots, leaving none for milliseconds.
				if (pos == 0) {
					if (nDigs >= 8 && nDigs <= 17) {
						parts[pos++] = Integer.parseInt(strMillis.substring(nBegin, nBegin + 4));
						parts[pos++] = Integer.parseInt(strMillis.substring(nBegin + 4, nBegin + 6));
						parts[pos++] = Integer.parseInt(strMillis.substring(nBegin + 6, nBegin + 8));
						nBegin += 8;
						nDigs = nDigs - 8;
						for (int i = 0; i < 3; i++) {
							if (nDigs < 2) {
								break;
							}
							parts[pos++] = Integer.parseInt(strMillis.substring(nBegin, nBegin + 2));
							nBegin += 2;
							nDigs = nDigs - 2;
						}
						if (nDigs < 3 || pos != 6) {
						} else {
							parts[pos++] = Integer.parseInt(strMillis.substring(nBegin, nEnd));
						}
					} else {
						parts[pos++] = Integer.parseInt(strMillis.substring(nBegin, nEnd));
					}
				} else {
					// After the first slot, a run longer than four digits rejects the whole
					// string.
					if (nDigs > 4) {
						return null;
					}
					parts[pos++] = Integer.parseInt(strMillis.substring(nBegin, nEnd));
				}
				nBegin = -1;
			}

			nIdx++;
		}

		if (pos < 3)
			return null;

		if (parts[3] > 24)
			return null;
		if (parts[4] > 60)
			return null;
		if (parts[5] > 60)
			return null;

		return parts;
	}

	public static Calendar parseCalendar(String strMillis) {
		Calendar c = Calendar.getInstance();
		int[] parts = parseDateParts(strMillis);
		if (parts == null) {
			c.setTimeInMillis(System.currentTimeMillis());
			return c;
		}

		// All seven fields are overwritten, so a pattern of only year, month and day yields today
		// at 00:00:00.000.
		c.set(Calendar.YEAR, parts[0]);
		c.set(Calendar.MONTH, parts[1] - 1);
		c.set(Calendar.DAY_OF_MONTH, parts[2]);
		c.set(Calendar.HOUR_OF_DAY, parts[3]);
		c.set(Calendar.MINUTE, parts[4]);
		c.set(Calendar.SECOND, parts[5]);
		c.set(Calendar.MILLISECOND, parts[6]);

		return c;
	}

	public static long parseMillis(String strMillis) {
		Calendar c = parseCalendar(strMillis);
		if (c == null) {
			return 0;
		}

		return c.getTimeInMillis();
	}

	public static int compareDates(String szDate1, String szDate2) {
		int[] parts1 = DateUtils2.parseDateParts(szDate1);
		int[] parts2 = DateUtils2.parseDateParts(szDate2);

		// Non-null arrays always hold seven entries, so the loop compares from year down. A null
		// side counts as length 0 and ranks below a parsed one, and two null sides compare equal.
		int len1 = (parts1 == null) ? 0 : parts1.length;
		int len2 = (parts2 == null) ? 0 : parts2.length;
		int maxLen = Math.min(len1, len2);
		for (int i = 0; i < maxLen; ++i) {
			if (parts1[i] < parts2[i]) {
				return -1;
			} else if (parts1[i] > parts2[i]) {
				return 1;
			}
		}

		if (len1 > len2) {
			return 1;
		} else if (len1 == len2) {
			return 0;
		}

		return -1;
	}
}
