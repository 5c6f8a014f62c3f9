/*
 * Splits strings on a delimiter and wraps text into lines that fit a pixel width, with the first
 * line allowed a different width from the lines after it. Wrapping measures the whole text first;
 * text wider than that is cut at newlines, and any line still too wide goes to splitWords.
 * splitWords guesses how many characters fit from the average character width and then backs up to
 * a space. Both public methods hand their arrays back through a Slots index that they clear after
 * reading.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import misc.Slots;

public final class TextUtil {
	public static final String[] split(String text, char delimiter) {
		// the result is handed back through a shared slot array
		int slot = splitToSlot(text, delimiter);
		Object[] slots = Slots.slots;
		String[] result = (String[]) slots[slot];
		slots[slot] = null;
		return result;
	}
	
	/**
	 * Delimiters at the edges or next to each other yield empty strings, so "a,,b" on ',' gives
	 * "a", "", "b" and "a," gives "a", "". Text with no delimiter comes back as a one-element
	 * array holding the same string.
	 */
	private static final int splitToSlot(String text, char delimiter) {
		char[] buffer = text.toCharArray();
		int start = 0;
		ObjectList collector = null;
		for (int i = 0; i < buffer.length; i++) {
			char c;
			if ((c = buffer[i]) == delimiter) {
				if (collector == null) {
					collector =  new ObjectList();
				}
				collector.add(new String(buffer, start, i - start));
				start = i + 1;
			}
		}
		String[] result;
		if (collector == null) {
			result = new String[] { text };
		} else {
			collector.add(new String(buffer, start, buffer.length - start));
			result = (String[]) collector.toArray(new String[collector.size]);
		}
		return Slots.stash(result);
	}
	
	public static final String[] wrap(String text, Font font, int firstLineWidth, int indentedWidth) {
		int slot = wrapToSlot(text, font, firstLineWidth, indentedWidth);
		Object[] slots = Slots.slots;
		String[] result = (String[]) slots[slot];
		slots[slot] = null;
		return result;
	}
	
	private static final int wrapToSlot(String text, Font font, int firstLineWidth, int indentedWidth) {
		String[] result;
		// A width of zero or less returns the text as a single unwrapped line.
		if (firstLineWidth <= 0 || indentedWidth <= 0) {
			result = new String[] { text };
		} else {
			boolean newline = text.indexOf('\n') != -1;
			int width;
			// When the whole text fits the first-line width, it is split only at its newlines,
			// with no width checks on the pieces.
			if ((width = font.stringWidth(text)) <= firstLineWidth) {
				if (newline) {
					result = split(text, '\n');
				} else {
					result = new String[] { text };
				}
			} else {
				ObjectList collector = new ObjectList();
				if (!newline) {
					splitWords(text, font, width, firstLineWidth, indentedWidth, collector);
				} else {
					char[] buffer = text.toCharArray();
					int start = 0;
					for (int i = 0; i < buffer.length; i++) {
						char c;
						if ((c = buffer[i]) != '\n' && i != buffer.length - 1) {
							continue;
						}
						String line = null;
						if (i == buffer.length - 1) {
							line = new String(buffer, start, i + 1 - start);
						} else {
							line = new String(buffer, start, i - start);
						}
						if ((width = font.stringWidth(line)) <= firstLineWidth) {
							collector.add(line);
						} else {
							splitWords(line, font, width, firstLineWidth, indentedWidth, collector);
						}
						start = i + 1;
						// After the first line, every later line is measured against
						// indentedWidth.
						firstLineWidth = indentedWidth;
					}
				}
				result = (String[]) collector.toArray(new String[collector.size]);
			}
		}
		return Slots.stash(result);
	}
	
	public static final void splitWords(String text, Font font, int width, int firstLineWidth, int indentedWidth, ObjectList collector) {
		try {
			char[] buffer = text.toCharArray();
			// average character width in hundredths of a pixel
			int avgCharWidth = width * 100 / buffer.length;
			int start = 0;
			while (true) {
				int fitting;
				int end;
				// A line holds at least one character, so a width narrower than one still moves on.
				if ((end = (fitting = Math.max(1, firstLineWidth * 100 / avgCharWidth)) + start) >= buffer.length) {
					collector.add(new String(buffer, start, buffer.length - start));
					break;
				}
				// Backs up from the estimated end to the nearest space; if none lies after start,
				// the line is cut at the estimate, mid-word.
				while (buffer[end] != ' ') {
					if (--end < start) {
						end = fitting + start;
						break;
					}
				}
				collector.add(new String(buffer, start, end - start));
				// Skips the space or tab at the break; after a mid-word cut, the next line starts
				// with the cut character.
				if (buffer[end] == ' ' || buffer[end] == '\t') {
					start = end + 1;
				} else {
					start = end;
				}
				firstLineWidth = indentedWidth;
			}
		} catch (ArithmeticException e) {
			System.out.println(new StringBuffer().append("unable to split: ").append(e).toString());
			e.printStackTrace();
			System.out.println(new StringBuffer().append("complete width=").append(width).append(" number of chars=").append(text.length()).toString());
		}
	}
}
