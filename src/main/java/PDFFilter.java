import java.io.File;

import javax.swing.filechooser.FileFilter;

/* Filtert die Dateien für den FileChooser.
 * Folgende Dateien werden erlaubt:
 *                                  .PDF
 *                                  .pdf
 */

class PDFFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String file_name = f.getName();
        String ext = null;
        int i = file_name.lastIndexOf('.');
        // The dot must be neither the first nor the last character. That rejects ".pdf" and "file.".
        if (i > 0 &&  i < file_name.length() - 1) {
            // Lower-casing makes the check case-insensitive, so "x.Pdf" passes as well.
            ext = file_name.substring(i + 1).toLowerCase();
        }
        if (ext != null) {
            if (ext.equals("pdf") || ext.equals("PDF")) {
                    return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "PDF-Dateien";
    }
}
