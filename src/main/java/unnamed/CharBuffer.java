/*
 * Holds characters in a growable array and treats the slice from start (inclusive) to end
 * (exclusive) as the current value, so callers can narrow, restore and reset the view without
 * copying. append writes at end and grows the array when needed. skip, slice and trim move the
 * bounds in place and return this for chaining. matches, indexOfAny, the two parsers, indexOf and
 * toString read only the current range. compareIgnoreCase is a static helper that needs no buffer
 * state.
 */
package unnamed;

/**
 Growable character buffer with a current range [start, end).
 */
public final class CharBuffer {
    public char[] buffer;
    public int start;
    public int end;
    
    public CharBuffer(int size) {
        buffer = new char[size];
        start = 0;
        end = 0;
    }

    public final void reset() {
        start = end = 0;
    }

    /**
     * Sets both bounds absolutely, with no checks, so a caller can save start and end, narrow the
     * range, then put them back.
     */
    public final void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final CharBuffer skip(int n) {
        start += n;
        return this;
    }

    /**
     * offset is relative to the current start, and end is then placed length characters after the
     * new start; e.g. range [10,30) with slice(2,5) becomes [12,17).
     */
    public final CharBuffer slice(int offset, int length) {
        start += offset;
        end = start + length;
        return this;
    }

    /**
     * Grows once cap reaches the array length, to cap*4/3+4; e.g. cap 16 with length 16 gives
     * 16*4/3 = 21, plus 4, a new length of 25, and the old contents are copied over.
     */
    private void ensureCapacity(int cap) {
        if (cap >= buffer.length) {
            final char[] newBuff = new char[(cap*4/3 +4)];
            System.arraycopy(buffer, 0, newBuff, 0, buffer.length);
            buffer = newBuff;
        }
    }

    public final void append(char c) {
        // end is the index about to be written, so passing it grows the array exactly when it is
        // full.
        ensureCapacity(end);
        buffer[end++] = c;
    }

    /**
     Tests if the expectedValue matches the current range.
     */
    public final boolean matches(String expectedValue) {
        if (expectedValue == null) {
            return false;
        } else {
            // i starts at the range length and the loop compares backwards from end; e.g. range
            // "abc" against "abc" checks c, then b, then a.
            int i = end - start;
            if (expectedValue.length() == i) {
                int pos = end;
                while (i > 0) {
                    i--;
                    if (expectedValue.charAt(i) != buffer[--pos]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     Returns the last index in the target array whose value matches
     the current range, or -1.
     */
    public final int indexOfAny(String[] targetArray) {
        if (targetArray == null) {
            return -1;
        }
        // Scans from the last element down, so when two entries match, the higher index wins; null
        // entries never match because matches returns false for null.
        for (int i = targetArray.length; i-- != 0;) {
            if (this.matches(targetArray[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Tests if the current range equals "true" */
    public final boolean isTrue() {
        return matches("true");
    }

    public final int parseDecimal() throws NumberFormatException {
        if (end == 0) {
            throw new NumberFormatException();
        }
        int result = 0;
        boolean negative = false;
        // Only this local copy is advanced, so parsing leaves the range itself unchanged.
        int start = this.start;
        if (buffer[start] == '-') {
            negative = true;
            start++;
        }

        int digit;
        while (start != end) {
            if ((digit = Character.digit(buffer[start++], 10)) < 0) {
                throw new NumberFormatException();
            }
            // result*10 is built as (result<<3)+(result<<1), that is 8r+2r; e.g. "-42" gives 4,
            // then 40+2 = 42, negated to -42.
            if (result == 0) {
                result = digit;
            } else {
                // shl, add shl
                result = (result << 3) + (result << 1) + digit;
            }
        }
        return negative ? -result : result;
    }

    public final int parseHex() throws NumberFormatException {
        if (end == 0) {
            throw new NumberFormatException();
        }
        int result = 0;
        boolean negative = false;
        int start = this.start;
        if (buffer[start] == '-') {
            negative = true;
            start++;
        }

        int digit;
        while (start != end) {
            if ((digit = Character.digit(buffer[start++], 16)) < 0) {
                throw new NumberFormatException();
            }
            if (result == 0) {
                result = digit;
            } else {
                // Each hex digit shifts in four bits; e.g. "1f" gives 1, then 16+15 = 31.
                // Character.digit accepts both upper- and lower-case letters.
                result = (result << 4) + digit;
            }
        }
        return negative ? -result : result;
    }

    public final int length() {
        return end - start;
    }

    public final char charAt(int i) {
        return buffer[start + i];
    }

    public final String toString() {
        // When end is 0, the result is the empty string.
        return end != 0 ? new String(buffer, start, end - start): "";
    }

    public static final int compareIgnoreCase(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // null compares as equal
            return 0;
        } else {
            // only compare up to their shortest length
            int l1 = s1.length();
            int l2 = s2.length();
            for (int i = 0; i < l1 && i < l2; ++i) {
                char c1 = s1.charAt(i);
                char c2 = s2.charAt(i);
                if (c1 != c2) {
                    c1 = Character.toUpperCase(c1);
                    c2 = Character.toUpperCase(c2);
                    if (c1 != c2) {
                        c1 = Character.toLowerCase(c1);
                        c2 = Character.toLowerCase(c2);
                        if (c1 != c2) {
                            // The difference is taken between the lower-cased forms, so callers
                            // should rely only on its sign.
                            return c1 - c2;
                        }
                    }
                }
            }
            // When one string is a prefix of the other, ignoring case, the lengths decide; e.g.
            // "abc" against "ABCD" gives 3-4 = -1.
            return l1 - l2;
        }
    }

    public final int indexOf(char match) {
        for (int index = start; index < end; index++) {
            if (buffer[index] == match) {
                // The offset is relative to start, ready to pass to slice(0, offset).
                return index-start;
            }
        }
        return -1;
    }

    public final CharBuffer trim() {
        // Trailing characters <= ' ' (spaces and control characters) are cut first, while the range
        // is non-empty. Leading ones are cut only while the range is non-empty.
        while (end > start && buffer[end - 1] <= ' ') {
            end--;
        }
        if (end > start) {
            while (buffer[start] <= ' ') {
                start++;
            }
        }
        return this;
    }
}
