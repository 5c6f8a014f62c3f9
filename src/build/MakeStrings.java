import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Build step: turns a readable string table (one string a line, line n+1 holds string n, "\n" for a line break)
 * into the resource GuideAssets.loadStrings reads: the strings written one after another with writeUTF.
 * Run by Maven as: java src/build/MakeStrings.java <text file> <resource file>
 */
public class MakeStrings {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
             DataOutputStream data = new DataOutputStream(new FileOutputStream(out))) {
            for (String line; (line = in.readLine()) != null;) {
                data.writeUTF(line.replace("\\n", "\n"));
            }
        }
    }
}
