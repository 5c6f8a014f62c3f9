package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The number rules the reply parser reads values with; a malformed value is a protocol error. */
public class CharBufferTest {

    private static CharBuffer of(String s) {
        CharBuffer b = new CharBuffer(4);
        for (int i = 0; i < s.length(); i++) {
            b.append(s.charAt(i));
        }
        return b;
    }

    @Test
    public void parsesSignedDecimalNumbers() {
        assertEquals(597568426, of("597568426").parseDecimal());
        assertEquals(-210, of("-210").parseDecimal());
    }

    @Test(expected = NumberFormatException.class)
    public void refusesANonDigit() {
        of("12x").parseDecimal();
    }

    @Test(expected = NumberFormatException.class)
    public void refusesAnEmptyValue() {
        new CharBuffer(4).parseDecimal();
    }

    /** A style value of blanks alone trims to nothing, and blanks around a value go. */
    @Test
    public void trimsBlanks() {
        assertEquals(0, of("  ").trim().length());
        assertEquals("a", of(" a ").trim().toString());
    }
}
