/*
 * Builds a two-page roster PDF from TestFiles.HEAD and sample duty lines, and decodes it into a
 * fresh CLH_DPC before each test. The tests then check the header labels, the hotel, crew and
 * file-key maps, and the calendar and CSV that encodeFile writes. Each test relies on decodeFile
 * having run first, since encodeFile only works from what decoding stored. The save options are
 * set through the same buttons and spinner the window uses, so the tests follow the same path as
 * the save handler. encode strips the lines that change on every run and normalises line ends, so
 * whole calendars can be compared as text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** decodeFile and encodeFile, as the open and save handlers call them. */
class RosterTest {
    /**
     * A token such as Fri01 starts a day, and the lines after it belong to that day. The bracketed
     * FDP and mFDP values end up in the check-in summary as [10:30/12:00].
     */
    static final String[] PAGE_1 = {
        "Fri01 C/I MUC 0540 [FDP 10:30] [mFDP 12:00]",
        "LH 1234 MUC 0640 0745 FRA CR9",
        "DH/LH 1240 FRA 0900 1000 MUC",
        "B MUC 1030 1100 HAM",
        "LH 1236 HAM 2250 0035 FRA CR9",
        "C/O 0050 FRA",
        "H12 FRA",
        "Sat02 U MUC",
        "Sun03 S/U MUC 0500",
        "Mon04 Briefing MUC 0800",
        "BCC MUC 0900 1600",
        "Debriefing 1700 MUC"};
    /**
     * The second page repeats the page header, continues the duty days, and then lists hotels,
     * crew per leg and deadhead file keys. These sections fill the hotels, crew and file_keys
     * maps.
     */
    static final String[] PAGE_2 = {
        "Individual duty plan for John Doe NetLine/Crew",
        "date H duty R dep arr AC info",
        "Tue05 SB1 FRA 0600 0700",
        "RES",
        "Wed06 LH 1250 MUC 0700 0800 FRA CR9",
        "DH/LH 1242 FRA 1900 2000 MUC",
        "Thu07 Briefing MUC 0800",
        "Block time 12:00",
        "Hotels",
        "H12 Hotel Mitte",
        "Am Markt 1",
        "Crew Information on Leg",
        "Fri01 LH 1234 MUC FRA",
        "CP: AAA Anna, BBB Bob",
        "CA: CCC Carl",
        "File-Key for Deadhead",
        "Fri01 LH 1240 FRA 0900 1000 MUC ABC123"};

    @TempDir
    Path tmp;
    CLH_DPC dpc;

    @BeforeEach
    void open_roster() throws Exception {
        TestFiles.working_folder(tmp.toFile());
        dpc = new CLH_DPC(false);
        // "--" turns the check-in reminder off, so the expected calendar has no VALARM blocks.
        // applies_the_save_options sets 30 instead to get them.
        dpc.warnBeforeCI.setValue("--");
        // The header lines go first on page 1, so name, code, base and period are read before the
        // duties.
        String[] page_1 = new String[TestFiles.HEAD.length + PAGE_1.length];
        System.arraycopy(TestFiles.HEAD, 0, page_1, 0, TestFiles.HEAD.length);
        System.arraycopy(PAGE_1, 0, page_1, TestFiles.HEAD.length, PAGE_1.length);
        assertTrue(dpc.decodeFile(TestFiles.pdf(tmp.resolve("plan.pdf").toFile(), page_1, PAGE_2)));
    }

    String encode() throws Exception {
        File ics = tmp.resolve("plan.ics").toFile();
        assertTrue(dpc.encodeFile(ics));
        // UID and DTSTAMP differ from run to run, so their lines are removed. CRLF becomes LF to
        // match the text blocks.
        return TestFiles.read(ics).replaceAll("(UID|DTSTAMP):.*\r\n", "").replace("\r\n", "\n");
    }

    @Test
    void reads_header_and_sections() throws Exception {
        // The labels and buttons are read only after enableVisuals has run.
        dpc.enableVisuals();

        assertEquals("Name: John Doe", dpc.nameL.getText());
        // Both the code ABC and the base MUC come from the first header line, MUCCLH/CREW/ABC/.
        assertEquals("TLC: ABC", dpc.tlcL.getText());
        assertEquals("Stationierung: MUC", dpc.stationierungL.getText());
        assertEquals("Zeitraum: 01Mar24 - 31Mar24", dpc.zeitraumL.getText());
        assertTrue(dpc.saveB.isEnabled() && dpc.csvB.isEnabled() && dpc.warnBeforeCI.isEnabled());
        // The address line under the hotel heading is joined to the hotel name with a space.
        assertEquals("{H12=Hotel Mitte Am Markt 1}", dpc.hotels.toString());
        // Cockpit codes are joined by commas, and cabin codes follow a semicolon, keyed by day and
        // flight.
        assertEquals("{Fri01 LH 1234=AAA,BBB;CCC}", dpc.crew.toString());
        // The file-key map uses underscores in place of the spaces of the roster line.
        assertEquals("{Fri01_LH_1240=ABC123}", dpc.file_keys.toString());
    }

    @Test
    void refuses_a_file_that_is_no_pdf() throws Exception {
        File text = tmp.resolve("text.pdf").toFile();
        TestFiles.write(text, "kein PDF");

        // A file with a .pdf name but no PDF content makes decodeFile return false.
        assertFalse(dpc.decodeFile(text));
    }

    @Test
    void writes_one_event_per_roster_line() throws Exception {
        // LH 1236 leaves at 2250 and lands at 0035, so DTEND falls on the next day. C/O then runs
        // from 0035 to the 0050 check-out time, and the hotel event starts at 0050 with the
        // Transpo number for FRA. U and BCC take their texts from Dienste, while RES keeps its
        // code. The 1242 deadhead has no file key and gets the fallback text. Only LH 1234 has
        // crew lines.
        assertEquals("""
            BEGIN:VCALENDAR
            VERSION:2.0
            PRODID:-//www.dienstplan-tool.example//DPC//EN//1.33
            X-WR-CALNAME:Dienstplan
            X-WR-TIMEZONE:Europe/Berlin
            CALSCALE:GREGORIAN
            METHOD:PUBLISH
            BEGIN:VEVENT
            ORGANIZER:mailto:ABC@lh-cityline.de
            DTSTART:20240301T054000Z
            DTEND:20240301T070000Z
            SUMMARY:C/I: MUC [10:30/12:00]
            DESCRIPTION:Check-In in München
            LOCATION:München
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240301T064000Z
            DTEND:20240301T074500Z
            SUMMARY:LH 1234: MUC-FRA
            DESCRIPTION:CR9\\nMUC 0640 0745 FRA\\nCockpit:\\nAAA\\nBBB\\nKabine:\\nCCC\\n
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240301T090000Z
            DTEND:20240301T100000Z
            SUMMARY:DH/LH 1240: FRA-MUC
            DESCRIPTION:File Key: ABC123
            LOCATION:Frankfurt
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240301T103000Z
            DTEND:20240301T110000Z
            SUMMARY:B: MUC-HAM
            DESCRIPTION:MUC 1030 1100 HAM\\n
            LOCATION:München
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240301T225000Z
            DTEND:20240302T003500Z
            SUMMARY:LH 1236: HAM-FRA
            DESCRIPTION:CR9\\nHAM 2250 0035 FRA\\n
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240302T003500Z
            DTEND:20240302T005000Z
            SUMMARY:C/O: FRA
            DESCRIPTION:Check-Out in Frankfurt
            LOCATION:Frankfurt
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240302T005000Z
            DTEND:20240302T015000Z
            SUMMARY:>> Hotel: FRA <<
            DESCRIPTION:H12\\nHotel Mitte Am Markt 1\\n\\nTransport durch +49 69 123
            LOCATION:Frankfurt
            END:VEVENT
            BEGIN:VEVENT
            DTSTART;VALUE=DATE:20240302
            DURATION:P1D
            SUMMARY:Urlaub
            DESCRIPTION:Erholungsurlaub
            LOCATION:MUC
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240303T050000Z
            DTEND:20240303T054500Z
            SUMMARY:S/U: MUC
            DESCRIPTION:Check-In in München
            LOCATION:München
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240304T080000Z
            DTEND:20240304T090000Z
            SUMMARY:Briefing: MUC
            DESCRIPTION:Briefing in München
            LOCATION:München
            END:VEVENT
            BEGIN:VEVENT
            SUMMARY:Büro - MUC
            ORGANIZER:mailto:ABC@lh-cityline.de
            X-MICROSOFT-CDO-BUSYSTATUS:FREE
            DTSTART:20240304T090000Z
            DTEND:20240304T160000Z
            DESCRIPTION:Bürodienst
            LOCATION:MUC
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240304T160000Z
            DTEND:20240304T170000Z
            SUMMARY:Debriefing: MUC
            DESCRIPTION:Debriefing in München
            LOCATION:München
            END:VEVENT
            BEGIN:VEVENT
            SUMMARY:SB1
            DTSTART:20240305T060000Z
            DTEND:20240305T070000Z
            DESCRIPTION:SB1
            LOCATION:FRA
            END:VEVENT
            BEGIN:VEVENT
            DTSTART;VALUE=DATE:20240305
            DURATION:P1D
            SUMMARY:RES
            DESCRIPTION:RES
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240306T070000Z
            DTEND:20240306T080000Z
            SUMMARY:LH 1250: MUC-FRA
            DESCRIPTION:CR9\\nMUC 0700 0800 FRA\\n
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240306T190000Z
            DTEND:20240306T200000Z
            SUMMARY:DH/LH 1242: FRA-MUC
            DESCRIPTION:File Key: Nicht gefunden.
            LOCATION:Frankfurt
            END:VEVENT
            BEGIN:VEVENT
            DTSTART:20240307T080000Z
            DTEND:20240307T091500Z
            SUMMARY:Briefing: MUC
            DESCRIPTION:Briefing in München
            LOCATION:München
            END:VEVENT
            END:VCALENDAR
            """, encode());
        // No CSV is written unless csvB is selected.
        assertFalse(tmp.resolve("plan.csv").toFile().exists());
    }

    @Test
    void applies_the_save_options() throws Exception {
        dpc.csvB.setSelected(true);
        dpc.use_ms_outlook_busy_state_B.setSelected(true);
        dpc.all_day_office_B.setSelected(true);
        dpc.warnBeforeCI.setValue("30");
        String ics = encode();

        // C/I, S/U and both briefings
        assertEquals(4, ics.split("LOCATION:München\nBEGIN:VALARM\nTRIGGER:-PT30M\n").length - 1, ics);
        // With the busy-state option, a flight is marked busy.
        assertTrue(ics.contains("X-MICROSOFT-CDO-BUSYSTATUS:BUSY\nDTSTART:20240301T064000Z\n"), ics);
        // A vacation day gets the out-of-office state along with an organizer.
        assertTrue(ics.contains("SUMMARY:Urlaub\nDESCRIPTION:Erholungsurlaub\nLOCATION:MUC\nORGANIZER:mailto:ABC@lh-cityline.de\nX-MICROSOFT-CDO-BUSYSTATUS:OOF\n"), ics);
        // all_day_office turns the 0900–1600 office duty into a free all-day event.
        assertTrue(ics.contains("X-MICROSOFT-CDO-BUSYSTATUS:FREE\nDTSTART;VALUE=DATE:20240304\nDURATION:P1D\n"), ics);
        // Only flights operated as crew get a row, so the deadheads and the bus leg are left out.
        // Each crew code appears twice, and rows are padded with empty fields.
        assertEquals("""
            Date,Flight #,From,To,Out,In,Type,Crew1,Crew2,Crew3,Crew4,Crew5,Crew6
            1.3.2024,LH 1234,MUC,FRA,0640,0745,CR9,AAA,AAA,BBB,BBB,CCC,CCC,,,,,,,,
            1.3.2024,LH 1236,HAM,FRA,2250,0035,CR9,,,,,,,,,,,,,,
            6.3.2024,LH 1250,MUC,FRA,0700,0800,CR9,,,,,,,,,,,,,,
            """, TestFiles.read(tmp.resolve("plan.csv").toFile()));

        dpc.no_offB.setSelected(true);
        // no_offB leaves the vacation day out of the calendar.
        assertFalse(encode().contains("SUMMARY:Urlaub"));
    }
}
