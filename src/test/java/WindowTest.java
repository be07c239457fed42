/*
 * Drives the Swing window and its handlers: the startup window, the open button's file dialog, and
 * reading contacts from the clipboard. wait_for polls all open windows until one of the requested
 * type is showing. answer looks for the message dialog on a separate task while the handler runs,
 * reads the dialog's text and disposes of it. Kollegen.csv is read and written relative to
 * user.dir. One test changes the stored alarm preference and restores it in finally.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The window and its handlers; Kollegen.csv and Kollegen.vcf land in the test's working folder. */
class WindowTest {
    /**
     * This relative file is where readClipboard's contacts are expected, and it is deleted before
     * the empty-clipboard case.
     */
    static final File KOLLEGEN = new File("Kollegen.csv");

    @BeforeEach
    void working_folder() {
        System.setProperty("user.dir", new File("").getAbsolutePath());
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about ten seconds, before failing.
     */
    static <T extends Window> T wait_for(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Runs the handler, closes the message dialog that it shows and gives that dialog's text. */
    static Object answer(Runnable handler) throws Exception {
        // The dialog is looked for on another thread, so it can be found and closed while
        // handler.run is still executing.
        CompletableFuture<Object> message = CompletableFuture.supplyAsync(() -> {
            try {
                JDialog dialog = wait_for(JDialog.class);
                // The first component of the dialog's content pane is taken to be the JOptionPane
                // that holds the message.
                Object text = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
                dialog.dispose();
                return text;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        handler.run();
        return message.get();
    }

    @Test
    void shows_the_window_with_the_saved_alarm() throws Exception {
        // The window reads its alarm setting from key "warn" of this node, so the old value is
        // kept and put back afterwards.
        Preferences prefs = Preferences.userRoot().node("/de/dpcuser");
        String saved = prefs.get("warn", "--");
        prefs.put("warn", "45");
        try {
            // The GUI is built on the event thread.
            SwingUtilities.invokeAndWait(CLH_DPC::createAndShowGUI);
            JFrame frame = wait_for(JFrame.class);
            List<String> texts = new ArrayList<>();
            Object alarm = null;
            for (Component c : frame.getContentPane().getComponents()) {
                // Collects button and label texts, with other components counted as empty, and
                // keeps the spinner's value.
                texts.add(c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : "");
                alarm = c instanceof JSpinner ? ((JSpinner) c).getValue() : alarm;
            }
            frame.dispose();

            assertTrue(frame.getTitle().startsWith("CLH-DienstPlanConverter"));
            assertTrue(texts.containsAll(List.of("PDF-Plan Öffnen", "ics-Datei speichern", "Kontakte aus Clipboard", "neue Version suchen",
                    "Name: ", "Zeitraum: ", "csv-Datei erstellen", "Freie Tage nicht exportieren", "C/I- und S/U-Hinweis:")), texts.toString());
            assertEquals("45", alarm);
        } finally {
            prefs.put("warn", saved);
        }
    }

    @Test
    void lists_only_pdfs_in_the_open_dialog() throws Exception {
        CLH_DPC dpc = new CLH_DPC(false);
        // The open handler runs on its own thread so the test can find the file dialog, take its
        // filter and close it. It then waits up to ten seconds for the handler to finish.
        Thread handler = new Thread(() -> dpc.actionPerformed(new ActionEvent(dpc.openB, 0, "open")));
        handler.start();
        FileDialog dialog = wait_for(FileDialog.class);
        FilenameFilter filter = dialog.getFilenameFilter();
        dialog.dispose();
        handler.join(10000);

        File folder = KOLLEGEN.getAbsoluteFile().getParentFile();
        assertTrue(filter.accept(folder, "Dienstplan.pdf"));
        assertFalse(filter.accept(folder, "Dienstplan.txt"));
        assertTrue(filter.accept(folder.getParentFile(), folder.getName()), "Ordner bleiben sichtbar");
    }

    @Test
    void writes_the_contacts_from_the_clipboard() throws Exception {
        CLH_DPC dpc = new CLH_DPC(false);
        // Tab-separated rows: the header row and the row without tabs are skipped, spaces around
        // fields are trimmed, and spaces and dashes are removed from phone numbers.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(
                "TLC\tVorname\tNachname\tRang\tFunktion\tStation\tFlughafen\tTelefon\n"
                + "AAA\tAnna\tAlpha\t1\tCAB\tMUC\tMUC\t+49 151-1111111\n"
                + "BBB\t Bob \tBeta\t2\tFO\tFRA\tFRA\t+49 151 2222222\n"
                + "keine Kontaktzeile\n"), null);

        assertEquals("Es wurden 2 Kontakte gefunden.", answer(dpc::readClipboard));
        assertEquals("AAA,Anna,Alpha,1,CAB,MUC,MUC,+491511111111\nBBB,Bob,Beta,2,FO,FRA,FRA,+491512222222\n", TestFiles.read(KOLLEGEN));
        // The contacts are available from dlc right after reading, and the code is looked up in
        // lower case.
        assertEquals("Beta Bob [FRA] +491512222222", dpc.dlc.getName("bbb"));
    }

    @Test
    void reports_a_clipboard_without_contacts() throws Exception {
        CLH_DPC dpc = new CLH_DPC(false);
        // Deleting the file first lets the last check show that nothing was written.
        KOLLEGEN.delete();
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("TLC\tVorname\nnur Text"), null);

        assertTrue(answer(dpc::readClipboard).toString().startsWith("Es wurden keine Kontakte in der Zwischenablage gefunden!"));
        assertFalse(KOLLEGEN.exists());
    }
}
