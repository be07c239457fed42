import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** Writes the roster PDFs and lookup files that the tests hand to the program. */
class TestFiles {
    /** The header lines of a roster page, as decodeFile reads them. */
    static final String[] HEAD = {"MUCCLH/CREW/ABC/ 2024", "Individual duty plan for John Doe NetLine/Crew", "Period: 01Mar24 - 31Mar24 (UTC)", "date H duty R dep arr AC info"};

    /** One page per array, one showText per line. */
    static File pdf(File file, String[]... pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (String[] lines : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    // Helvetica is a standard font with WinAnsi encoding, so showText rejects
                    // characters outside it. The roster lines therefore stay plain ASCII.
                    cs.setFont(PDType1Font.HELVETICA, 8);
                    cs.setLeading(10);
                    // A leading of 10 from y 770 puts each line on its own text line, about 77
                    // lines per page.
                    cs.newLineAtOffset(20, 770);
                    for (String line : lines) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    static void write(File file, String text) throws IOException {
        // UTF-8 is used both ways, so the umlauts in the lookup files do not depend on the
        // platform charset.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Makes dir the working folder of the lookups, with the lookup files the tests rely on. */
    static File working_folder(File dir) throws IOException {
        write(new File(dir, "IATA.csv"), "MUC;München\nFRA;Frankfurt\nHAM;Hamburg\n");
        write(new File(dir, "Dienste.txt"), "# Kürzel;Kurz;Lang\nU;Urlaub;Erholungsurlaub\nBCC;Büro;Bürodienst\n");
        write(new File(dir, "Transpo.txt"), "# Stadt;Tel-Nr\nFRA;+49 69 123\n");
        // This sets user.dir for code in this JVM. The value stays after the test, so WindowTest
        // resets it.
        System.setProperty("user.dir", dir.getAbsolutePath());
        return dir;
    }
}
