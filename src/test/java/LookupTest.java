/*
 * Each test first points user.dir at a temporary folder filled by TestFiles.working_folder, then
 * overwrites one lookup file there and builds the lookup, which reads that file when constructed.
 * The cases show that a line is kept only with exactly the expected number of semicolon-separated
 * fields. A key that is not found comes back unchanged from Dienste and IATA but as an empty
 * string from Transpo.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lookup files of the working folder, and the file filter of the open dialog. */
class LookupTest {
    @TempDir
    Path tmp;
    File dir;

    @BeforeEach
    void working_folder() throws Exception {
        dir = TestFiles.working_folder(tmp.toFile());
    }

    @Test
    void dienste_reads_lines_of_three_fields() throws Exception {
        TestFiles.write(new File(dir, "Dienste.txt"), "# Kürzel;Kurz;Lang\n#X;Kommentar;Text\nU;Urlaub;Erholungsurlaub\nABC;Kurz;\nR1;Reserve;Reserve;zu viel\n");
        Dienste dienste = new Dienste();

        assertEquals("Urlaub", dienste.get_short_description("U"));
        assertEquals("Erholungsurlaub", dienste.get_long_description("U"));
        // A line starting with # is not taken, even with three fields, so the key comes back as
        // its own description.
        assertEquals("#X", dienste.get_short_description("#X"));
        // A line whose last field is empty is not taken, so the long text falls back to the key.
        assertEquals("ABC", dienste.get_long_description("ABC"));
        // Four fields are too many, so R1 is unknown.
        assertEquals("R1", dienste.get_short_description("R1"));
    }

    @Test
    void iata_reads_lines_of_two_fields() throws Exception {
        TestFiles.write(new File(dir, "IATA.csv"), "MUC;München\n#XX;Kommentar\nFRA;Frankfurt;Main\n");
        IATA iata = new IATA();

        assertEquals("München", iata.getLocation("MUC"));
        // Unlike Dienste and Transpo, IATA keeps a line starting with #.
        assertEquals("Kommentar", iata.getLocation("#XX"));
        // Three fields are too many for IATA, so the code stands for itself.
        assertEquals("FRA", iata.getLocation("FRA"));
    }

    @Test
    void transpo_skips_comments_and_gives_nothing_for_unknown_stations() throws Exception {
        TestFiles.write(new File(dir, "Transpo.txt"), "#FRA;+49 1\nHAM;+49 40 1\nMUC;+49 89;1\n");
        Transpo transpo = new Transpo();

        assertEquals("+49 40 1", transpo.get_phone("HAM"));
        assertEquals("", transpo.get_phone("#FRA"));
        // A line with three fields is not taken, and an unknown station gives an empty string
        // rather than the key.
        assertEquals("", transpo.get_phone("MUC"));
    }

    @Test
    void pdf_filter_accepts_pdf_names_only() {
        PDFFilter filter = new PDFFilter();

        for (String name : new String[] {"plan.pdf", "PLAN.PDF", "plan.Pdf", "a.b.pdf"}) {
            assertTrue(filter.accept(new File(dir, name)), name);
        }
        // A bare ".pdf", a name ending in a dot, a later extension, and "pdf" without a dot are
        // all refused.
        for (String name : new String[] {".pdf", "plan.", "plan.pdf.txt", "pdf", "plan.pdfx"}) {
            assertFalse(filter.accept(new File(dir, name)), name);
        }
    }
}
