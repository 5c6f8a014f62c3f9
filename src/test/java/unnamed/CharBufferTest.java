package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The number and range rules the reply parser reads attribute values with. */
public class CharBufferTest {

    private static CharBuffer of(String s) {
        CharBuffer b = new CharBuffer(4);
        for (int i = 0; i < s.length(); i++) {
            b.append(s.charAt(i));
        }
        return b;
    }

    @Test
    public void parsesSignedDecimalAndHexNumbers() {
        assertEquals(597568426, of("597568426").parseDecimal());
        assertEquals(-210, of("-210").parseDecimal());
        assertEquals(255, of("ff").parseHex());
        assertEquals(-0x1A, of("-1a").parseHex());
    }

    @Test(expected = NumberFormatException.class)
    public void refusesANonDigit() {
        of("12x").parseDecimal();
    }

    @Test(expected = NumberFormatException.class)
    public void refusesAnEmptyValue() {
        new CharBuffer(4).parseDecimal();
    }

    @Test
    public void narrowsItsRangeForSliceTrimAndMatch() {
        CharBuffer b = of("<a> 42 </a>");
        b.slice(3, 4).trim();
        assertEquals("42", b.toString());
        assertEquals(42, b.parseDecimal());
        assertTrue(b.matches("42"));
        assertFalse(b.matches("4"));
        assertEquals(1, b.indexOf('2'));
    }

    @Test
    public void findsTheLastMatchingNameAndTheTrueFlag() {
        assertEquals(2, of("lat").indexOfAny(new String[] { "lat", "lon", "lat" }));
        assertEquals(-1, of("x").indexOfAny(new String[] { "lat", "lon" }));
        assertTrue(of("true").isTrue());
        assertFalse(of("True").isTrue());
    }
}
