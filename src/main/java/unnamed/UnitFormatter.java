/*
 * Turns speeds, distances, durations, clock times, binary angles, URLs and over-wide text into
 * display values. Speed and distance take their units from AppState.getInstance().units, where 0
 * selects metric and 1 or 2 imperial units, and they round through roundTo. ellipsize and hostOf
 * hand their strings over through a Slots entry that the public method reads and then nulls.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;

import misc.Slots;

public final class UnitFormatter {


	private static int roundTo(int value, int step) {
		// Rounds half up for non-negative values: roundTo(1234, 100) is 1200 and roundTo(1250,
		// 100) is 1300.
		return (value + step / 2) / step * step;
	}

	public static final void appendSpeed(int knots, StringBuffer buffer) {
		if (knots <= 0) {
			knots = 0;
		}

		// Negative speeds are clamped to 0 first. 10 knots gives 18 km/h, or 11 mph in units 1 and
		// 2, and any other units value appends nothing.
		switch(AppState.getInstance().units) {
		case 0:
			buffer.append((int)(knots * 1.8520043D));
			buffer.append(" km/h");
			return;
		case 1:
		case 2:
			buffer.append((int)(knots * 1.1507788D));
			buffer.append(" mph");
		default:
		}
	}

	public static final int knotsToMps(int knots) {
		// Truncates toward zero, e.g. 10 knots gives 5 m/s.
		return (int)(0.5144456388888888D * knots);
	}

	public static final void appendDistance(int meters, StringBuffer buffer) {
		switch(AppState.getInstance().units) {
		case 1:
			appendYards(meters, buffer);
			break;
		case 2:
			appendImperialDistance(meters, buffer);
			break;
		default:
			appendMetricDistance(meters, buffer);
		}
	}

	public static final void appendSpeedText(String text, StringBuffer buffer) {
		if (AppState.getInstance().units == 0) {
			appendKmhText(text, buffer);
		} else {
			appendMphText(text, buffer);
		}

	}

	private static void appendImperialDistance(int meters, StringBuffer buffer) {
		// amount is in hundredths of a mile: 5000 m gives 310 and shows as 3.1 mi, while 20000 m
		// gives 1243, rounded to 1200, and shows as 12 mi.
		int amount = meters * 100 / 1609;
		int miles;
		if (amount > 1000) {
			miles = roundTo(amount, 100) / 100;
			buffer.append(miles);
			buffer.append(" mi");
		} else if (amount > 15) {
			amount = roundTo(amount, 10);
			buffer.append(amount / 100);
			buffer.append(".");
			buffer.append(amount % 100 / 10);
			buffer.append(" mi");
		} else {
			// At 0.15 mi or less the distance is shown in feet, with coarser steps as it grows:
			// 100 m gives 328 ft, rounded to the nearest 10 as 330 ft.
			amount = meters * 328 / 100;
			if (amount >= 600) {
				buffer.append(roundTo(amount, 50));
			} else if (amount >= 400) {
				buffer.append(roundTo(amount, 25));
			} else if (amount >= 200) {
				buffer.append(roundTo(amount, 10));
			} else if (amount >= 100) {
				buffer.append(roundTo(amount, 5));
			} else {
				buffer.append(amount);
			}

			buffer.append(" ft");
		}

	}

	private static void appendYards(int meters, StringBuffer buffer) {
		int amount = meters * 100 / 1609;
		int miles;
		if (amount > 1000) {
			miles = roundTo(amount, 100) / 100;
			buffer.append(miles);
			buffer.append(" mi");
		} else if (amount > 50) {
			amount = roundTo(amount, 10);
			buffer.append(amount / 100);
			buffer.append(".");
			buffer.append(amount % 100 / 10);
			buffer.append(" mi");
		} else {
			// The yard branch covers up to 0.5 mi: 500 m gives 31 hundredths, then 545 yds,
			// rounded to 550 yds.
			amount = meters * 109 / 100;
			if (amount >= 200) {
				buffer.append(roundTo(amount, 10));
			} else if (amount >= 50) {
				buffer.append(roundTo(amount, 5));
			} else {
				buffer.append(amount);
			}

			buffer.append(" yds");
		}

	}

	private static void appendMetricDistance(int meters, StringBuffer buffer) {
		if (meters < 10) {
			buffer.append(meters);
			buffer.append(" m");
		} else if (meters < 100) {
			buffer.append(roundTo(meters, 5));
			buffer.append(" m");
		} else if (meters + 5 < 1000) {
			buffer.append(roundTo(meters, 10));
			buffer.append(" m");
		} else if (meters + 50 < 10000) {
			// tenths counts tenths of a kilometre: 1234 m rounds to 1200, so tenths is 12 and the
			// text is 1.2 km.
			int tenths = roundTo(meters, 100) / 100;
			buffer.append(tenths / 10);
			buffer.append(".");
			buffer.append(tenths % 10);
			buffer.append(" km");
		} else {
			buffer.append(roundTo(meters, 1000) / 1000);
			buffer.append(" km");
		}

	}

	private static void appendKmhText(String text, StringBuffer buffer) {
		// Text 12.34 parses to 1234 and gives 1234 * 36 / 1000 = 44 km/h; the mph path gives 1234
		// * 223 / 10000 = 27 mph.
		buffer.append(parseDecimal(text) * 36 / 1000);
		buffer.append(" km/h");
	}

	private static void appendMphText(String text, StringBuffer buffer) {
		buffer.append(parseDecimal(text) * 223 / 10000);
		buffer.append(" mph");
	}

	public static final double binaryAngleToRadians(int angle) {
		double fullCircle = 6.283185307179586D;
		double binaryCircle = 4.294967296E9D;
		// A full turn is 2^32 units, so 1073741824 maps to pi/2.
		return fullCircle * (angle / binaryCircle);
	}

	public static final int radiansToBinaryAngle(double radians) {
		double binaryCircle = 4.294967296E9D;
		double fullCircle = 6.283185307179586D;
		return (int)(radians * binaryCircle / fullCircle);
	}

	// Reads the leading number, keeping at most two decimal places (not padded).
	private static int parseDecimal(String text) {
		int total = 0;
		boolean seenPoint = false;
		int scale = 100;

		// Parsing stops at the first character that is neither a digit nor a point: 12.345 yields
		// 1234, 12.3 yields 123, and empty text gives 0.
		for(int index = 0; index < text.length(); ++index) {
			char ch;
			if (!Character.isDigit(ch = text.charAt(index))) {
				if (ch != '.') {
					break;
				}

				seenPoint = true;
			} else {
				total = total * 10 + Character.digit(ch, 10);
				if (seenPoint && (scale /= 10) == 1) {
					return total;
				}
			}
		}

		return total;
	}

	public static final void appendDuration(int seconds, StringBuffer buffer) {
		// Hours are neither padded nor capped: 3725 seconds gives 1:02:05.
		int hours = seconds / 3600;
		int minutes = (seconds - hours * 3600) / 60;
		int secs = seconds - hours * 3600 - minutes * 60;
		buffer.append(hours);
		buffer.append(':');
		if (minutes < 10) {
			buffer.append('0');
		}

		buffer.append(minutes);
		buffer.append(':');
		if (secs < 10) {
			buffer.append('0');
		}

		buffer.append(secs);
	}

	public static final void appendDateTime(long millis, StringBuffer buffer) {
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTime(new Date(millis));
		buffer.append(DateFormatter.format(calendar));
		buffer.append(' ');
		appendClock(calendar, buffer, true);
	}

	/**
	 * The clock is 24-hour and zero-padded.
	 */
	private static void appendClock(Calendar calendar, StringBuffer buffer, boolean withSeconds) {
		int field;
		if ((field = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
			buffer.append('0');
		}

		buffer.append(field);
		buffer.append(':');
		if ((field = calendar.get(Calendar.MINUTE)) < 10) {
			buffer.append('0');
		}

		buffer.append(field);
		if (withSeconds) {
			buffer.append(':');
			if ((field = calendar.get(Calendar.SECOND)) < 10) {
				buffer.append('0');
			}

			buffer.append(field);
		}

	}

	public static final void appendTimeOfDay(long millis, StringBuffer buffer, boolean withSeconds) {
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTime(new Date(millis));
		appendClock(calendar, buffer, withSeconds);
	}

	public static final String ellipsize(String text, int maxWidth, Font font) {
		int index = ellipsizeIndex(text, maxWidth, font);
		String result = (String)Slots.slots[index];
		Slots.slots[index] = null;
		return result;
	}

	private static final int ellipsizeIndex(String text, int maxWidth, Font font) {
		String output;
		if (text != null && font != null) {
			String ellipsis = "...";
			int ellipsisWidth = font.stringWidth(ellipsis);
			char[] chars = text.toCharArray();
			int length = chars.length;
			int fullWidth = font.charsWidth(chars, 0, length);
			if (fullWidth > maxWidth) {
				// Characters are dropped from the end until the rest plus the ellipsis fits
				// maxWidth, and if none fit the result is the ellipsis alone; null text or a null
				// font yields an empty string.
				do {
					--length;
				} while(length > 0 && font.charsWidth(chars, 0, length) > maxWidth - ellipsisWidth);
				StringBuffer buffer;
				(buffer = new StringBuffer(length + 3)).append(chars, 0, length);
				buffer.append(ellipsis);
				output = buffer.toString();
			} else {
				output = text;
			}
		} else {
			output = "";
		}

		return Slots.stash(output);
	}

	public static final String hostOf(String url) {
		int index = hostOfIndex(url);
		String host = (String)Slots.slots[index];
		Slots.slots[index] = null;
		return host;
	}

	private static final int hostOfIndex(String url) {
		int start;
		// skip the "//" that follows the scheme
		if ((start = url.indexOf("/")) != -1) {
			start += 2;
		} else {
			start = 0;
		}

		// The host ends at the path, or before it at the port.
		int path;
		if ((path = url.indexOf("/", start)) == -1) {
			path = url.length();
		}
		int end;
		// A colon counts only before the path, so one inside the path does not cut the host short.
		if ((end = url.indexOf(":", start)) == -1 || end > path) {
			end = path;
		}

		return Slots.stash(url.substring(start, end));
	}
}
