/*
 * Loads IATA.csv from the working directory into a table from code to city when the object is
 * built. getLocation answers from that table and returns the code unchanged when it has no entry.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class IATA {
    // Externe Hilfsdatei wird verwendet "IATA.csv"
    /*
     *  Format: {IATACODE};{Stadt}
     */
    Hashtable h = new Hashtable();

    public IATA(){
        // Einlesen der IATA-Codes aus einer cvs

        String name = "IATA.csv";
        try {
            File fi = new File(System.getProperty("user.dir") + "/" + name);
            BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(fi), "UTF8"));
            String line;
            String[] elements;

            while ((line = f.readLine()) != null) {
                elements = line.split(";");
                // Only lines with exactly two semicolon fields are stored. A later line with the
                // same code replaces the earlier one.
                if (elements.length == 2) {
                    h.put(elements[0], elements[1]); }
            }
            f.close();
        } catch (IOException e) {
            // Lines read before an I/O error stay in the table.
            System.out.println("Error reading IATA.csv.");
        }
    }

    public String getLocation(String code) {
        String s;
        if (h.containsKey(code)) {
            s = "" + h.get(code);
        } else {
            s = code;
        }
        return s;
    }
}
