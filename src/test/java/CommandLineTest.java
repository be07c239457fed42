/*
 * Runs the program's main class as a separate Java process in a temporary folder set up by
 * TestFiles.working_folder, then checks what it prints and which calendar file it leaves behind.
 * Every test goes through run, which waits for the child, requires exit code 0 and returns the
 * combined standard output and error text. The cases cover a full PDF-to-calendar conversion, an
 * input path that cannot be read, and a wrong number of arguments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineTest {
    @TempDir
    Path tmp;

    /** Runs main with the arguments in a child JVM whose working folder is tmp; gives its output. */
    String run(String... args) throws Exception {
        File dir = TestFiles.working_folder(tmp.toFile());
        File output = new File(dir, "output.txt");
        // The child uses the same Java installation and class path as the test, so it finds the
        // program and its libraries. Error output is merged into the same file that run reads
        // back.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "CLH_DPC").directory(dir).redirectErrorStream(true).redirectOutput(output);
        for (String arg : args) {
            builder.command().add(arg);
        }
        Process process = builder.start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // The child is killed whether or not it ended, so a hung run cannot outlive the test, and
        // only then is the timeout asserted.
        process.destroyForcibly();
        assertTrue(ended, "main does not end");
        // Exit code 0 is required even for the unreadable-file and usage cases below.
        assertEquals(0, process.exitValue());
        return TestFiles.read(output);
    }

    @Test
    void converts_a_roster_pdf_into_an_ics_file() throws Exception {
        TestFiles.pdf(tmp.resolve("plan.pdf").toFile(), TestFiles.HEAD, new String[] {
            "Fri01 C/I MUC 0540", "LH 1234 MUC 0640 0745 FRA CR9", "C/O 0805 FRA", "Block time 01:05"});

        String output = run("plan.pdf", "plan.ics");

        assertTrue(output.contains("plan.ics geschrieben."), output);
        String ics = TestFiles.read(tmp.resolve("plan.ics").toFile());
        assertTrue(ics.contains("SUMMARY:C/I: MUC \r\nDESCRIPTION:Check-In in München\r\n"), ics);
        // The leg 0640–0745 in the roster appears as 064000Z–074500Z, since the period header is
        // marked UTC.
        assertTrue(ics.contains("DTSTART:20240301T064000Z\r\nDTEND:20240301T074500Z\r\nSUMMARY:LH 1234: MUC-FRA\r\n"), ics);
        assertTrue(ics.contains("DESCRIPTION:Check-Out in Frankfurt\r\nLOCATION:Frankfurt\r\n"), ics);
        assertTrue(ics.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n"), ics);
    }

    @Test
    void ends_without_a_calendar_when_the_pdf_cannot_be_read() throws Exception {
        String output = run("missing.pdf", "plan.ics");

        // Without a readable PDF the program never reports text extraction and writes no calendar.
        assertFalse(output.contains("Extrahiere Text"), output);
        assertFalse(tmp.resolve("plan.ics").toFile().exists());
    }

    @Test
    void prints_the_usage_for_another_count_of_arguments() throws Exception {
        String output = run("plan.pdf");

        // One argument instead of two prints the usage line and stops before extraction.
        assertTrue(output.contains("java -jar CLH-DPC.jar Dienstplan.pdf Kalenderdatei.ics"), output);
        assertFalse(output.contains("Extrahiere Text"), output);
    }
}
