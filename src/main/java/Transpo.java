/*
 * Loads Transpo.txt from the working directory into a table from station to phone number when the
 * object is built. get_phone answers from that table.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Transpo {
    // Externe Hilfsdatei wird verwendet "Transpo.txt"
    /*
     *  Format: {Stadt};{Tel-Nr}
     */
    Hashtable h = new Hashtable();

    public Transpo(){
        // Einlesen der Transpo-Telefonnummern
        String name = "Transpo.txt";
        try {
            File fi = new File(System.getProperty("user.dir") + "/" + name);
            BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(fi), "UTF8"));
            String line;
            String[] elements;

            while ((line = f.readLine()) != null) {
                elements = line.split(";");
                // Lines starting with "#" are treated as comments. A repeated station keeps the
                // last number read.
                if (elements.length == 2 && !elements[0].startsWith("#")) {
                    h.put(elements[0], elements[1]); }
            }
            f.close();
        } catch (Exception e) {
            // Any exception, including a missing file, is reported with a single message, and
            // lookups then fall back to the default.
            System.out.println("Fehler beim Einlesen der Datei Transpo.txt");
        }
    }
    public String get_phone(String station) {
        String s;

        if (h.containsKey(station)) {
            s = "" + h.get(station);
        } else {
            // Unlike the other lookup classes, an unknown station yields an empty string rather
            // than the input.
            s = "";
        }
        return s;
    }
}
