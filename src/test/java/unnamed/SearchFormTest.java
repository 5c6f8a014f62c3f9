package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The search form (screen 8) with its region (10) and category (11) pickers, the request
 * (14), the results ten a page (13) and the area chooser (12), against the stand-in's places.
 */
public class SearchFormTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
        h.startToMenu();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** The rows shown, without the title. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>(Arrays.asList(h.text().split("\n")));
        rows.remove(0);
        return rows;
    }

    /** Moves the list cursor to the row with this text and presses FIRE. */
    private void choose(String row) {
        int index = rows().indexOf(row);
        assertTrue(row + " in " + rows(), index >= 0);
        Object list = h.current();
        while (((Integer) MidletHarness.call(list, "getSelectedIndex")).intValue() > index) {
            h.up();
        }
        while (((Integer) MidletHarness.call(list, "getSelectedIndex")).intValue() < index) {
            h.down();
        }
        h.fire();
    }

    /** On the results, moves to row n (0 = first row) and selects it; another page is drawn at once. */
    private void select(int row) {
        for (int i = 0; i < row; i++) {
            h.down();
        }
        h.painted("the page", h::fire);
    }

    @Test
    public void nameSearchComesInPagesOfTen() {
        // 21 places of the stand-in have a "u" in their name; a new search asks for 20
        h.search("u");
        List<String> first = rows();
        assertEquals(11, first.size());
        assertEquals(h.string(56), first.get(10));
        select(10);
        List<String> second = rows();
        assertEquals(12, second.size());
        assertEquals(h.string(55), second.get(0));
        assertEquals(h.string(57), second.get(11));
        assertEquals(20, h.call(h.get("AppState.instance.currentRequest"), "getLoadedCount"));
        // "more results" loads the rest through the request screen
        select(11);
        Object request = h.get("AppState.instance.currentRequest");
        MidletHarness.waitFor("the rest of the results", () -> h.screenId() == 13
                && Integer.valueOf(21).equals(h.call(request, "getLoadedCount")));
        h.waitScreen(13);
        List<String> third = rows();
        assertEquals(Arrays.asList(h.string(55)), third.subList(0, 1));
        assertEquals(2, third.size());
        List<String> names = new ArrayList<String>(first.subList(0, 10));
        names.addAll(second.subList(1, 11));
        names.add(third.get(1));
        for (String name : names) {
            assertTrue(name, java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFD)
                    .toLowerCase().indexOf('u') >= 0);
        }
        assertEquals(21, new java.util.HashSet<String>(names).size());
        // previous page goes back over the loaded results
        select(0);
        assertEquals(second.subList(0, 11), rows().subList(0, 11));
        assertEquals(h.string(56), rows().get(11));
        h.command(h.string(120));
        h.waitScreen(8);
    }

    @Test
    public void categorySearchInTheChosenRegion() {
        h.menu(0, 8);
        h.left();
        assertEquals(h.string(50), h.title());
        h.fire();
        h.waitScreen(11);
        List<String> categories = rows();
        List<String> sorted = new ArrayList<String>(categories);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, categories);
        choose("Museum");
        h.waitScreen(8);
        // the region link: none of the places lies in Slovakia
        chooseRegion("Slovensko");
        assertTrue(rows().containsAll(Arrays.asList("Museum", "Slovensko")));
        h.command(h.string(130));
        h.waitTitle(h.string(74));
        assertEquals(h.string(76), rows().get(0));
        h.command(h.string(120));
        h.waitScreen(8);
        chooseRegion("Česká republika");
        h.command(h.string(130));
        h.waitScreen(13);
        assertEquals(Arrays.asList("Kafkovo muzeum", "Muzeum hlavního města Prahy", "Národní muzeum",
                "Národní technické muzeum", "Židovské muzeum"), rows());
    }

    /** From the search form's first row: the region link (the fifth row), then the region named. */
    private void chooseRegion(String name) {
        for (int i = 0; i < 4; i++) {
            h.down();
        }
        h.fire();
        h.waitScreen(10);
        choose(name);
        h.waitScreen(8);
    }

    @Test
    public void theChosenRegionIsKeptOverARestart() throws Exception {
        h.menu(0, 8);
        h.left();
        chooseRegion("Slovensko");
        h.exit();
        h.startToMenu();
        h.menu(0, 8);
        h.left();
        assertTrue(rows().toString(), rows().contains("Slovensko"));
    }

    @Test
    public void ambiguousCityGoesThroughTheAreaChooser() {
        h.menu(0, 8);
        // the name is refused while both it and the city are empty
        h.command(h.string(130));
        h.waitTitle(h.string(74));
        assertTrue(h.text().contains(h.string(22)));
        h.command("OK");
        MidletHarness.waitFor("the form again", () -> h.screenId() == 8 && h.title().equals(h.string(49)));
        assertEquals(null, h.get("AppState.instance.currentRequest"));

        searchAmbiguousCity(h);
        assertEquals(Arrays.asList("Lhota, okres Kladno", "Lhota, okres Praha-východ"), rows());
        choose("Lhota, okres Kladno");
        h.waitScreen(13);
        assertEquals(Arrays.asList("Pošta Lhota"), rows());
        h.command(h.string(120));
        h.waitScreen(8);
        assertTrue(rows().contains("Lhota (Kladno)"));
    }

    /** From the search form: "Pošta" in "Lhota", a city of two areas, which opens the area chooser. */
    static void searchAmbiguousCity(MidletHarness h) {
        h.edit("Pošta");
        h.down();
        h.down();
        h.edit("Lhota");
        h.command(h.string(130));
        h.waitScreen(12);
    }
}
