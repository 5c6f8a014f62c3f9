package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: the phone book
 * read from a UTF-8 text file, one contact a line: name|e-mail addresses|phone numbers, several
 * values of a field separated by commas. Empty lines and lines starting with # are skipped.
 */
final class FileContactList implements ContactList {

    private final Vector contacts = new Vector();

    FileContactList(String path) throws PIMException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() != 0 && !line.startsWith("#")) {
                        contacts.addElement(new FileContact(line));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("Cannot read the contacts file " + path + ": " + e.getMessage());
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    public void close() {
    }

    /**
     * One line of the file.
     */
    private static final class FileContact implements Contact {

        private final String[] names;
        private final String[] emails;
        private final String[] phones;

        FileContact(String line) {
            String[] parts = line.split("\\|", -1);
            names = values(parts, 0);
            emails = values(parts, 1);
            phones = values(parts, 2);
        }

        private static String[] values(String[] parts, int i) {
            Vector list = new Vector();
            if (i < parts.length) {
                String[] items = parts[i].split(",");
                for (int j = 0; j < items.length; j++) {
                    if (items[j].trim().length() != 0) {
                        list.addElement(items[j].trim());
                    }
                }
            }
            String[] result = new String[list.size()];
            list.copyInto(result);
            return result;
        }

        private String[] field(int field) {
            switch (field) {
                case FORMATTED_NAME:
                    return names;
                case EMAIL:
                    return emails;
                case TEL:
                    return phones;
                default:
                    throw new IllegalArgumentException("Unsupported field " + field);
            }
        }

        public int countValues(int field) {
            return field(field).length;
        }

        public String getString(int field, int index) {
            return field(field)[index];
        }
    }
}
