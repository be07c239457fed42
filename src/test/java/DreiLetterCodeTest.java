/*
 * Places three colleague PDFs, and later a Kollegen.csv, in the working folder and checks what a
 * newly built DreiLetterCode answers and which vCards it writes. Construction reads these files,
 * and lookups ignore case. An entry from DATENBANK.PDF replaces one from CAB.PDF, and a CSV entry
 * replaces a DATENBANK one. Kollegen.vcf is rebuilt from the highest-ranking source present.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DreiLetterCodeTest {
    @TempDir
    Path tmp;

    @Test
    void takes_names_by_precedence_and_writes_the_vcards() throws Exception {
        File dir = TestFiles.working_folder(tmp.toFile());
        // CAB.PDF rows give code, surname, given name, phone and station. The result puts the
        // given name first and drops the spaces and slash from the phone.
        TestFiles.pdf(new File(dir, "CAB.PDF"), new String[] {"AAA Alpha Anna +49 151/1111111 MUC", "BBB Beta Bob +49 151/2222222 MUC"});
        // AAA repeats here in lower case with an asterisk, yet getName still returns the CAB
        // entry, and DDD is found only in this file.
        TestFiles.pdf(new File(dir, "FO.PDF.PDF"), new String[] {"aaa* Other Otto +49 151/3333333 FRA", "DDD Delta Dora +49 151/4444444 FRA"});
        // These rows carry given name and surname swapped, plus a rank and a year. Only these rows
        // make up the vCard file while no CSV exists.
        TestFiles.pdf(new File(dir, "DATENBANK.PDF"), new String[] {"Gamma Bert FO BBB* 2011 +49 151/5555555 HAM", "Kappa Carl CPT CCC 2012 +49 151/6666666 HAM"});

        DreiLetterCode pdfs = new DreiLetterCode();
        String vcards = TestFiles.read(new File(dir, "Kollegen.vcf"));

        assertEquals("Anna Alpha [MUC] +491511111111", pdfs.getName("aaa"));
        assertEquals("Dora Delta [FRA] +491514444444", pdfs.getName("DDD"));
        assertEquals("Bert Gamma [HAM] +491515555555", pdfs.getName("BBB"));
        // A code found in no source comes back unchanged.
        assertEquals("XYZ", pdfs.getName("XYZ"));
        assertEquals("""
            BEGIN:VCARD
            VERSION:3.0
            N:Gamma;Bert
            FN:Bert Gamma
            ORG:CLH FO 2011 BBB HAM
            CATEGORIES:CLH
            TEL;TYPE=WORK,VOICE:+491515555555
            END:VCARD
            """, vcards.substring(0, vcards.indexOf("END:VCARD") + 10));
        assertTrue(vcards.contains("FN:Carl Kappa\n") && !vcards.contains("Alpha"), vcards);

        TestFiles.write(new File(dir, "Kollegen.csv"), "CCC,Clara,Kay,3,CAB,FRA,MUC,+491517777777\nzu,kurz\n");
        DreiLetterCode all = new DreiLetterCode();
        vcards = TestFiles.read(new File(dir, "Kollegen.vcf"));

        assertEquals("Kay Clara [MUC] +491517777777", all.getName("CCC"));
        assertEquals("Bert Gamma [HAM] +491515555555", all.getName("BBB"));
        // ORG lists function, code, then the seventh and sixth CSV fields. The seventh field is
        // also the station shown by getName.
        assertTrue(vcards.contains("N:Kay;Clara\nFN:Clara Kay\nORG:CLH CAB CCC MUC FRA\n"), vcards);
        assertFalse(vcards.contains("Gamma"), vcards);
    }
}
