/*
 * Reads Dienste.txt from the working directory once, at construction, and stores each abbreviation
 * with a joined "short;long" value in a shared table. Both getters split that value again to
 * answer a lookup, and fall back to the abbreviation itself when it is unknown.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Dienste {

    Hashtable h = new Hashtable();

    /* Abkürzungen für Dienste
     *
     * Einlesen der Kürzel für die Diesnte aus einer Textdatei.
     *
     */
    public Dienste() {
        String name = "Dienste.txt";
        File fi = new File(System.getProperty("user.dir") + "/" + name);
        try (BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(fi), "UTF8"))) {
            String line;
            String[] elements;

            while ((line = f.readLine()) != null) {
                elements = line.split(";");
                // Only lines with exactly three fields and no leading "#" are stored. split drops
                // trailing empty fields, so "AB;Kurz;" counts as two fields and is skipped.
                if (elements.length == 3 && !elements[0].startsWith("#")) {
                    h.put(elements[0], elements[1] + ";" + elements[2]); }
            }
        } catch (Exception e) {
            System.out.println("Fehler beim Einlesen der Datei Dienste.txt");
        }
    }

    public String get_short_description(String abbreviation) {
        String s;

        if (h.containsKey(abbreviation)) {
            s = "" + h.get(abbreviation);
            s = s.split(";")[0];
        } else {
            s = abbreviation;
        }

        return s;
    }

    public String get_long_description(String abbreviation) {
        String s;

        if (h.containsKey(abbreviation)) {
            s = "" + h.get(abbreviation);
            // Index 1 always exists because a stored third field is never empty. For example,
            // "AB;Kurz;Lang" stores "Kurz;Lang", which yields "Lang".
            s = s.split(";")[1];
        } else {
            s = abbreviation;
        }

        return s;
    }
}
