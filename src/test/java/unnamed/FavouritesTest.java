package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Favourites saved from a search result (screen 6), listed (1), shown (5), edited, deleted,
 * kept over a restart, and synchronised with the stand-in server at start-up (ServerTask 3).
 */
public class FavouritesTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** On the results, saves row n as a favourite under its own name; returns that name. */
    private String saveResult(int row) {
        for (int i = 0; i < row; i++) {
            h.down();
        }
        h.command(119);
        h.waitScreen(6);
        String name = h.text().split("\n")[2];
        h.command(h.string(130));
        h.waitScreen(13);
        return name;
    }

    /** The rows of the favourites list (screen 1), opened from the main menu. */
    private String favourites() {
        h.menu(4, 1);
        String text = h.text();
        return text.indexOf('\n') < 0 ? "" : text.substring(text.indexOf('\n') + 1);
    }

    @Test
    public void addListEditDeleteAndRestart() throws Exception {
        h.startToMenu();
        h.search("muzeum");
        String second = saveResult(2);
        // an empty name is refused and nothing is stored
        h.up();
        h.up();
        h.command(119);
        h.waitScreen(6);
        h.edit("");
        h.command(h.string(130));
        h.waitTitle(h.string(20));
        assertTrue(h.text().contains(h.string(22)));
        h.command(h.string(120));
        h.waitScreen(6);
        h.command(h.string(130));
        h.waitScreen(13);
        String first = h.text().split("\n")[1];
        assertTrue(first.compareTo(second) < 0);
        h.command(h.string(120));
        h.waitScreen(8);
        h.command(h.string(120));
        assertEquals(first + "\n" + second, favourites());

        // details (5), edit the description (6) and back to the details
        h.fire();
        h.waitScreen(5);
        h.command(119);
        h.waitScreen(6);
        h.down();
        h.down();
        h.edit("Open daily");
        h.command(h.string(130));
        h.waitScreen(5);
        assertEquals(h.string(23) + "\n" + first + "\nOpen daily", h.text().replace(h.string(0) + "\n", "")
                .replace(h.string(1) + "\n", ""));

        // delete asks first
        h.command(h.string(124));
        h.waitTitle(h.string(26));
        h.command(h.string(138));
        h.waitScreen(1);
        assertEquals(second, h.text().substring(h.text().indexOf('\n') + 1));
        h.command(h.string(120));

        h.startToMenu();
        assertEquals(second, favourites());
    }

    /** Posts a request to the stand-in as the phone's user (another phone of the same user). */
    private String post(String request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + h.port + "/wf").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request uin=\"" + h.get("RmsStorage.instance.userName")
                + "\" auth_token=\"" + h.get("RmsStorage.instance.password") + "\">" + request + "</request>")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }

    /** The favourites the server keeps for the user (asked with no known ids, so all come back). */
    private String serverFavourites() throws Exception {
        return post("<user_favorites_request transaction_id=\"tr9\"/>");
    }

    @Test
    public void syncSendsAddsAndAppliesServerChanges() throws Exception {
        h.startToMenu();
        h.search("muzeum");
        String phone = saveResult(0);
        h.command(h.string(120));
        h.waitScreen(8);
        h.command(h.string(120));
        // another phone of the user adds one on the server
        post("<user_favorites_request transaction_id=\"tr9\"><add_favorite_list><favorite name=\"Chata\""
                + " description=\"Lhota 12\" lat=\"601000000\" lon=\"169000000\"/></add_favorite_list></user_favorites_request>");

        h.startToMenu();
        assertTrue(serverFavourites().contains("name=\"" + phone + "\""));
        assertEquals("Chata\n" + phone, favourites());

        // deleted on the phone: a tombstone until the next sync, then gone on the server too
        h.fire();
        h.waitScreen(5);
        h.command(h.string(124));
        h.waitTitle(h.string(26));
        h.command(h.string(138));
        h.waitScreen(1);
        assertTrue(serverFavourites().contains("Chata"));
        h.command(h.string(120));
        // and one deleted by the other phone
        Matcher id = Pattern.compile("id=\"(\\d+)\" name=\"" + phone).matcher(serverFavourites());
        assertTrue(id.find());
        post("<user_favorites_request transaction_id=\"tr9\"><delete_favorite_id_list><ID>" + id.group(1)
                + "</ID></delete_favorite_id_list></user_favorites_request>");

        h.startToMenu();
        assertEquals("", favourites());
        assertTrue(!serverFavourites().contains("Chata"));
    }
}
