package misc;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The slot table the start-up's threads share: a failed sound player stashes null while another thread stashes a string. */
public class SlotsTest {

    @Test
    public void aStashedNullStaysNullWhenAnotherValueIsStashed() {
        int none = Slots.stash(null);
        int text = Slots.stash("player");
        Object player = Slots.slots[none];
        Slots.slots[text] = null;
        assertNull(player);
    }
}
