package network365.management.sdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Class that extends java.util.Properties to modify the way
 * Properties objects are loaded and stored. The standard
 * properties object does not preserve whitespace, comments,
 * or the ordering of the properties in the original properties
 * file. This class saves all that information.
 */
public class PreservedProperties
extends Properties {
    /**
     * Entries in load order, one per comment, blank or key/value line. Only keys set through
     * setProperty are tracked here; entries added with put or putAll reach the table but are never
     * stored or listed.
     */
    private List props;
    private static byte[] newline;

    /**
     * Create new empty properties object
     *
     */
    public PreservedProperties() {
        super();
        props = new ArrayList();
    }


    /**
     * Create new properties object using defaults
     *
     * @param defaults defaults to use
     */
    public PreservedProperties(Properties defaults) {
        super(defaults);
        props = new ArrayList();
    }


    /**
     * Load properties object from an input stream
     *
     * @param inputStream stream to use
     *
     * @throws IOException if there is an error
     */
    public synchronized void load(InputStream inputStream)
                           throws IOException {
        // Read with the platform default charset; escapes and continuation lines are not
        // processed, so each physical line becomes one entry.
        BufferedReader rdr =
            new BufferedReader(new InputStreamReader(inputStream));
        String line = rdr.readLine();
        int idx;
        int val_idx;
        String key = null;
        char ch;

        while (line != null) {
            idx = skip_ws(line, 0);
            if (idx == -1) {
                new_ws(line);
            } else {
                ch = line.charAt(idx);
                if (ch == '#' || ch == '!') {

                    /* Keep comment lines as they are */
                    new_ws(line);
                } else {
                    // '=' wins over ':' wherever each appears, so "a:b=c" gives key "a:b" and
                    // value "c".
                    int pos = line.indexOf("=", idx);
                    if (pos == -1) {
                        pos = line.indexOf(":", idx);
                    }
                    if (pos == -1) {
                        // The line is dropped entirely, so store will not write it back.
                        System.out.println(
                            "Warning: malformed line ignored: '" + line +
                            "'");
                    } else {
                        // The key is trimmed but the value keeps trailing blanks: "  port = 80 "
                        // gives key "port" and value "80 ". A repeated key updates the first
                        // entry, so store writes it once, at its first position.
                        key = (line.substring(idx, pos)).trim();
                        val_idx = skip_ws(line, pos + 1);
                        if (val_idx == -1) {
                            setProperty(key, "");
                        } else {
                            setProperty(key,
                                        line.substring(val_idx == -1 ?
                                                           pos : val_idx));
                        }
                    }

                }
            }

            line = rdr.readLine();
        }
    }

    /**
     * Overridden here to save properties order and format when saving
     * properties object.
     *
     * @param outputStream output stream
     * @param header header string
     *
     * @throws IOException if there is an error
     */
    public synchronized void store(OutputStream outputStream, String header)
                           throws IOException {
        // Only one "# header" line precedes the entries, encoded with the platform default
        // charset.
        if (header != null) {
            outputStream.write("# ".getBytes());
            outputStream.write(header.getBytes());
            outputStream.write(newline);
        }

        PropEntry ent;
        for (Iterator itp = props.iterator(); itp.hasNext();) {
            ent = (PropEntry) itp.next();
            if (ent.is_ws()) {
                outputStream.write(ent.key().getBytes());
            } else {
                // Pairs are always written as key=value without escaping, so "port : 80" comes
                // back as "port=80".
                outputStream.write(ent.key().getBytes());
                outputStream.write("=".getBytes());
                outputStream.write(ent.value().getBytes());
            }
            outputStream.write(newline);
        }
    }


    /**
     * Overridden here to save properties order and format
     *
     * @param key key to put in to properties object
     * @param value value to put in to properties object
     *
     * @return returns the value replaced or null if put
     */
    public Object setProperty(String key, String value) {
        // An existing key is updated in place so its position is kept; a new key is appended.
        if (containsKey(key)) {
            replace_prop(key, value);
            return super.setProperty(key, value);
        } else {
            new_prop(key, value);
            return super.setProperty(key, value);
        }
    }


    /**
     * Overridden here so that a removed property is not stored again
     *
     * @param key key to remove from properties object
     *
     * @return returns the value removed or null
     */
    public synchronized Object remove(Object key) {
        PropEntry ent;
        for (Iterator itp = props.iterator(); itp.hasNext();) {
            ent = (PropEntry) itp.next();
            // Every pair entry with this key is removed; comment and blank entries are never
            // matched.
            if (!ent.is_ws() && ent.key().equals(key)) {
                itp.remove();
            }
        }
        return super.remove(key);
    }


    /**
     * Overridden here so that cleared properties are not stored again
     */
    public synchronized void clear() {
        props.clear();
        super.clear();
    }


    /**
     * Prints off stored values in properties to a print stream
     *
     * @param out print stream to dump data
     */
    public void list(PrintStream out) {
        PropEntry ent;
        for (Iterator itp = props.iterator(); itp.hasNext();) {
            ent = (PropEntry) itp.next();
            if (ent.is_ws()) {
                out.println(ent.key());
            } else {
                out.print(ent.key());
                out.print("=");
                out.println(ent.value());
            }
        }
    }

    /**
     * Prints off stored values in properties to a print writer
     *
     * @param out print writer to dump data
     */
    public void list(PrintWriter out) {
        PropEntry ent;
        for (Iterator itp = props.iterator(); itp.hasNext();) {
            ent = (PropEntry) itp.next();
            if (ent.is_ws()) {
                out.println(ent.key());
            } else {
                out.print(ent.key());
                out.print("=");
                out.println(ent.value());
            }
        }
    }

    /**
     * Returns the index of the first character that is neither space nor tab, or -1 if none comes
     * before the end or a line terminator. Other whitespace such as form feed counts as content.
     */
    private int skip_ws(String str, int start) {
        char ch;
        // A start equal to the length is allowed and falls through to -1; this is how "key=" gets
        // an empty value.
        if (start > str.length()) {
            return -1;
        }
        //check for whitespace till end of line
        String nlStr = new String(newline);
        for (int idx1 = start; idx1 < str.length(); idx1++) {
            ch = str.charAt(idx1);
            if (String.valueOf(ch).equals(nlStr) ||
                ch == '\r') {
                return -1;
            } else if ((ch != ' ') && (ch != '\t')) {
                return idx1;
            }
        }
        return -1;
    }

    private void new_prop(String key, String value) {
        PropEntry ent = new PropEntry();
        ent.add_nv(key, value);
        props.add(ent);
    }

    private void replace_prop(String key, String value) {
        PropEntry ent;
        for (Iterator itp = props.iterator(); itp.hasNext();) {
            ent = (PropEntry) itp.next();
            if (ent.key().equals(key)) {
                ent.set_value(value);
                return;
            }
        }
    }

    private void new_ws(String value) {
        PropEntry ent = new PropEntry();
        ent.add_ws(value);
        props.add(ent);
    }


    /**
     * For comment and blank lines the raw line text is held in key and value stays null.
     */
    class PropEntry {
        String key;
        String value;
        boolean ws;

        PropEntry() {
            ws = false;
        }

        public void add_nv(String key, String value) {
            ws = false;
            this.key = key;
            this.value = value;
        }

        public void add_ws(String value) {
            ws = true;
            this.key = value;
        }

        public String key() {
            return key;
        }

        public String value() {
            return value;
        }

        public void set_value(String value) {
            ws = false;
            this.value = value;
        }

        public boolean is_ws() {
            return ws;
        }
    }

    static {
        newline =
                System.getProperty("line.separator").getBytes();
    }
}
