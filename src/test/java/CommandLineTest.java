import static org.junit.jupiter.api.Assertions.assertEquals;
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
        String[] command = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), "CLH_DPC"};
        ProcessBuilder builder = new ProcessBuilder(command).directory(tmp.toFile()).redirectErrorStream(true);
        for (String arg : args) {
            builder.command().add(arg);
        }
        Process process = builder.start();
        byte[] output = process.getInputStream().readAllBytes();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "main does not end");
        assertEquals(0, process.exitValue());
        return new String(output);
    }

    @Test
    void converts_a_roster_pdf_into_an_ics_file() throws Exception {
        File dir = TestFiles.working_folder(tmp.toFile());
        TestFiles.pdf(new File(dir, "plan.pdf"), TestFiles.HEAD, new String[] {
            "Fri01 C/I MUC 0540", "LH 1234 MUC 0640 0745 FRA CR9", "C/O 0805 FRA", "Block time 01:05"});

        String output = run("plan.pdf", "plan.ics");

        assertTrue(output.contains("plan.ics geschrieben."), output);
        String ics = TestFiles.read(new File(dir, "plan.ics"));
        assertTrue(ics.contains("SUMMARY:C/I: MUC \r\nDESCRIPTION:Check-In in München\r\n"), ics);
        assertTrue(ics.contains("DTSTART:20240301T064000Z\r\nDTEND:20240301T074500Z\r\nSUMMARY:LH 1234: MUC-FRA\r\n"), ics);
        assertTrue(ics.contains("DESCRIPTION:Check-Out in Frankfurt\r\nLOCATION:Frankfurt\r\n"), ics);
        assertTrue(ics.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n"), ics);
    }
}
