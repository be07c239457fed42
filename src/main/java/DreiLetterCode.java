/*
 * Builds a table from three-letter crew codes to a display string of name, bracketed code and
 * phone number, and collects vCard text for the same people. The constructor fills both from crew
 * PDFs in a fixed order, then from DATENBANK PDFs, then from Kollegen.csv, with each source able
 * to replace earlier entries or cards. At the end it writes the collected cards to Kollegen.vcf,
 * and getName answers lookups from the table afterwards.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class DreiLetterCode {
    /**
     * Values have the form "<a> <b> [<three letters>] <phone>", where the phone has its slashes
     * and spaces removed, so "+49 151/1234567" becomes "+491511234567".
     */
    private final HashMap h;
    private String vcard_data = "";

    /**
     * The arguments are numbered, so each of the seven values is given once and placed by
     * position. N takes %2$s;%1$s and FN takes %1$s %2$s, so in the vCard 3.0 order %2$s is the
     * family name.
     */
    private static final String vcard_template =
        "BEGIN:VCARD\n" +
        "VERSION:3.0\n" +
        "N:%2$s;%1$s\n" +
        "FN:%1$s %2$s\n" +
        "ORG:CLH %3$s %4$s %5$s %6$s\n" +
        "CATEGORIES:CLH\n" +
        "TEL;TYPE=WORK,VOICE:%7$s\n" +
        "END:VCARD\n";

    private void new_update_tlcs(String file_name) {
        File pdf_file = new File(file_name);

        String content = "";
        // Group 4 is the code used as the key, and it may be followed by an asterisk. Group 6 is
        // the phone, group 7 the three-letter value shown in brackets, and groups 3 and 5 only go
        // into the card's ORG line.
        Pattern crew_data = Pattern.compile("(\\S+?)\\s{1,}(.+?)\\s{1,}([A-Z]{2,3})\\s{1,}([A-Za-z]{3})\\*?\\s{1,}(\\S+)\\s{1,}(\\+49 151/\\d{7,})\\s{1,}([A-Z]{3})");
        Matcher match;
        String crew_string = "";

        try (PDDocument pdf = PDDocument.load(pdf_file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            content = stripper.getText(pdf);
        } catch (IOException e) {
            System.err.println("Schreib- Leseprobleme!");
        }

        // Clearing here drops every card gathered from the crew PDFs and from an earlier DATENBANK
        // file. If both DATENBANK names exist, only the cards of the last one read remain.
        vcard_data = "";
        // If the PDF could not be read, content is still "", so this loop sees one empty line and
        // adds nothing.
        for(String line: content.split("\n")) {
            match = crew_data.matcher(line);
            if (match.find()) {
                crew_string = match.group(2) + " " + match.group(1) + " [" + match.group(7) + "] " + match.group(6).replace("/", "").replace(" ", "");
                // put overwrites, so a DATENBANK entry replaces one already taken from a crew PDF
                // with the same code.
                h.put(match.group(4).toUpperCase(), crew_string);

                vcard_data += String.format(vcard_template,
                        match.group(2),
                        match.group(1),
                        match.group(3),
                        match.group(5),
                        match.group(4),
                        match.group(7),
                        match.group(6).replace("/", "").replace(" ", ""));
            }
        }
    }

    private void update_tlcs(String file_name) {
        File pdf_file = new File(file_name);

        String content = "";
        // Group 1 is the code and may be followed by any one character. Groups 2 and 3 are name
        // parts, group 4 is the phone and group 5 is the bracketed three-letter value.
        Pattern crew_data = Pattern.compile("([A-Za-z]{3}).?\\s{1,}(.+?)\\s{1,}(.+?)\\s{1,}(\\+49 151/\\d{7,})\\s{1,}([A-Z]{3})");
        Matcher match;
        String crew_string = "";
        /*
         *  Die eingelesenen PDFs können nach Functions getrennt werden.
         *  Hier wird die Function aus dem Dateinamen extrahiert.
         */
        String function = pdf_file.getName().split("\\.")[0];

        /* Libaray pdfbox zum auslesen der PDF-Datein
         */
        try (PDDocument pdf = PDDocument.load(pdf_file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            content = stripper.getText(pdf);
        } catch (IOException e) {
            System.err.println("Schreib- Leseprobleme!");
        }

        for(String line: content.split("\n")) {
            match = crew_data.matcher(line);
            if (match.find()) {
                crew_string = match.group(3) + " " + match.group(2) + " [" + match.group(5) + "] " + match.group(4).replace("/", "").replace(" ", "");
                // The first file that lists a code keeps it. Because the constructor reads CAB,
                // then FO, then CPT, a CAB entry wins over later ones.
                if (!h.containsKey(match.group(1).toUpperCase())) {
                    h.put(match.group(1).toUpperCase(), crew_string);
                }

                vcard_data += String.format(vcard_template,
                        match.group(3),
                        match.group(2),
                        function,
                        match.group(1),
                        match.group(5),
                        "",
                        match.group(4).replace("/", "").replace(" ", ""));
            }
        }
    }

    private void write_vcard_file(String current_dir){
        /* Speichert die vcards als UTF-8 in Kollegen.vcf.
         */

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(current_dir+"/Kollegen.vcf"), "UTF-8");
             BufferedWriter fout = new BufferedWriter(writer)) {
            fout.write(vcard_data);
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public DreiLetterCode() {
        /* Formatierung für Tel-Nummern
         * Durchsucht und formatiert die Daten aus den PDFs in Telefonnummern
         * und speichert diese mit dem TLC als Key ab.
         *
         * Speichert zusätzlich die vCards zu jedem TLC.
         */
        h = new HashMap();
        String current_dir = System.getProperty("user.dir");

        /* Folgendes sind abgespeckte PDFs zum TLC Search
         * Dazu gehört der TLC und die Telefonnummer
         */
        String[] file_names = {"CAB.PDF","CAB.PDF.PDF",
                               "FO.PDF","FO.PDF.PDF",
                               "CPT.PDF","CPT.PDF.PDF"};

        // Both the plain and the doubled ".PDF.PDF" name are tried, and files that are missing are
        // skipped without a message.
        for(String element: file_names) {
            File temp_file = new File(current_dir + "/" + element);
            if (temp_file.isFile()) {
                update_tlcs(temp_file.getAbsolutePath());
            }
        }

        /* Ordnet erweiterte PDFs ein in den Ablauf
         * Neuer Ablauf des Iterierens läuft über die gefunden PDFs
         */

        String[] new_file_names = {"DATENBANK.PDF", "DATENBANK.PDF.PDF"};

        for(String element: new_file_names) {
            File temp_file = new File(current_dir + "/" + element);
            if (temp_file.isFile()) {
                new_update_tlcs(temp_file.getAbsolutePath());
            }
        }
      
        /* Ruft Daten zu den TLCs aus der cvs
         *
         * 0: Code
         * 1: Vorname
         * 2: Nachname
         * 4: Function
         * 5: Staton
         * 6: Airport
         * 7: Tel-Nr
         */
        String kollegen_file_name = "Kollegen.csv";
        String[] elements;
        String line;
        String crew_string;
        try (BufferedReader f = new BufferedReader(
                    new FileReader(System.getProperty("user.dir") + "/" + kollegen_file_name))) {

            // The reset happens only after Kollegen.csv has opened. When it exists, the written
            // vCard file holds only its cards. When it does not, the cards from the PDFs are kept.
            vcard_data = "";

            while ((line = f.readLine()) != null) {
                elements = line.split(",");
                // A line needs exactly eight comma fields. Trailing empty fields are dropped by
                // split, so a line with an empty last column is skipped. Keys from here are stored
                // as written and are not upper-cased.
                if (elements.length == 8) {
                    crew_string = (elements[2] + " " + elements[1] + " [" + elements[6] + "] " + elements[7]);
                    // This put overrides any PDF entry for the same code. FileReader uses the
                    // platform's default charset here, unlike the UTF-8 readers used elsewhere.
                    h.put(elements[0], crew_string);

                    vcard_data += String.format(vcard_template,
                            elements[1],
                            elements[2],
                            elements[4],
                            elements[0],
                            elements[6],
                            elements[5],
                            elements[7]);
                }
            }

        } catch (IOException e) {
            System.out.println("Error reading Kollegen.csv.");
        }

        // Erstellen einer Vcard-Datei
        write_vcard_file(current_dir);
    }

    public String getName(String code) {
        String s;
        // The lookup is case-insensitive against the upper-cased PDF keys. An unknown code is
        // returned as given.
        if (h.containsKey(code.toUpperCase())) {
            s = "" + h.get(code.toUpperCase());
        } else {
            s = code;
        }
        return s;
    }
}
