package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The orders that the category list, the top regions and the task queue rest on. */
public class SortUtilTest {

    @Test
    public void sortsCategoriesByTheirShownLabel() {
        // GuideAssets builds each category as (key, label) and sorts the array.
        LabelPair[] categories = {
            new LabelPair("Train Station", "Train station"),
            new LabelPair("Restaurant", "Restaurant"),
            new LabelPair("Rent a car", "Car rental"),
        };
        SortUtil.sortArray(categories);
        assertEquals("Rent a car", categories[0].displayName);
        assertEquals("Restaurant", categories[1].displayName);
        assertEquals("Train Station", categories[2].displayName);
    }

    @Test
    public void sortsRegionsIgnoringCaseAndKeepsEqualOnesInOrder() {
        Vector v = new Vector();
        v.addElement(new SavedEntry(1, "first", "praha", null));
        v.addElement(new SavedEntry(2, "b", "Brno", null));
        v.addElement(new SavedEntry(3, "second", "PRAHA", null));
        SortUtil.sortVector(v);
        assertEquals("b", ((SavedEntry) v.elementAt(0)).title);
        assertEquals("first", ((SavedEntry) v.elementAt(1)).title);
        assertEquals("second", ((SavedEntry) v.elementAt(2)).title);
    }
}
