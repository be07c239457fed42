/*
 * Converts a crew duty-plan PDF into an iCalendar (.ics) file, and optionally a CSV of flight
 * legs, either from a small Swing window or from the command line. decodeFile must run first: it
 * extracts the PDF text with PDFBox, reads the header values (base, TLC, name, period) and stores
 * the roster table text in decodedDP, together with hotel, crew and deadhead file-key maps.
 * encodeFile then reads those fields and walks the roster lines day by day. It matches each line
 * against a series of line patterns and appends one VEVENT per recognised duty. The checkboxes and
 * the alarm spinner decide which events and properties are written. readClipboard separately turns
 * copied contact rows into a CSV file.
 */
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Acts as the single ActionListener for every button; actionPerformed tells the buttons apart by
 * the action command string each one is given in the constructor.
 */
public class CLH_DPC implements ActionListener {

	/**
	 * Shown in the window's version label and appended to the PRODID line of every generated
	 * calendar.
	 */
	final static String VERSION = "1.33";
	
    JFrame frame;
    JPanel panel;
    
    JButton openB;
    JButton saveB;
    JButton updateB;
    JButton clipboardB;
    
    /**
     * All checkboxes start disabled; enableVisuals unlocks them once a plan has been decoded.
     * encodeFile reads their selection state while writing, also in command-line mode where they
     * keep their defaults.
     */
    JCheckBox csvB;
    JCheckBox no_dutyB;
    JCheckBox no_offB;
    JCheckBox use_ms_outlook_busy_state_B;
    JCheckBox all_day_office_B;

    JLabel nameL;
    JLabel tlcL;
    JLabel stationierungL;
    JLabel zeitraumL;
    JLabel versionL;
    
    /**
     * Roster table rows collected by decodeFile, joined with newlines, with repeated page headers
     * removed; encodeFile splits this text again into zeilen.
     */
    String decodedDP = "";
    
    /**
     * Header values parsed by decodeFile. They are never reset, so a later PDF that lacks one of
     * the marker lines keeps the value from the previous plan, or null if none was decoded.
     */
    String tlc;
    String name;
    String dutyPeriod;
    String base;
    /**
     * Start-of-period day, month and year as text, set by encodeFile from dutyPeriod; the month is
     * zero-padded to two digits.
     */
    String tagS, monatS, jahrS;
    
    DreiLetterCode dlc = new DreiLetterCode();
    IATA iata = new IATA();
    
    /**
     * Shared line list: it holds the raw PDF lines during decodeFile and is replaced by the split
     * decodedDP lines at the start of encodeFile.
     */
    ArrayList zeilen;
    /**
     * Maps '<day token> <carrier> <number>', e.g. 'Tue07 LH 1234', to 'cockpit codes;cabin codes',
     * each group a comma-separated list of three-letter codes; rebuilt on every decodeFile call.
     */
    HashMap crew = new HashMap();
    /**
     * Maps 'day_carrier_number', e.g. 'Tue07_LH_1234', to a six-character deadhead file key.
     */
    HashMap file_keys;
    /**
     * crewS holds the crew text last built by create_crew_list; eod holds the period start as a
     * midnight UTC-style stamp.
     */
    String crewS = "", tagBS = "", eod="";
    
    /**
     * Maps a hotel code such as H1 to its descriptive text, with continuation lines joined by
     * single spaces.
     */
    HashMap hotels;

    /**
     * Persists the last open directory, the last save directory and the alarm lead time under the
     * keys open, save and warn.
     */
    Preferences prefs = Preferences.userRoot().node("/de/dpcuser");
    
    /**
     * CSV text accumulated per flight leg; it is reset at the start of encodeFile and again after
     * the CSV file has been written.
     */
    String csv_data;
    /**
     * Fourteen crew slots that create_crew_list fills as alternating code and name, so seven
     * people fit; encodeFile copies them into every CSV row.
     */
    String[] members = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    Boolean keine_flugdienste = false, office_all_day = false;
    /**
     * Duty codes treated as office work: they are written with a FREE busy status and, if
     * all_day_office_B is selected, as all-day events.
     */
    List<String> office_duties = Arrays.asList("BCC", "BCM", "BCZ", "BFC", "BFE", "BKC", "BKE", "BK3", "BKX", "BPC", "BPM", "BPP", "BPZ", "BTC", "BTE",  "KFC", "KFE", "KKC",  "KKE", "KTC", "KTE", "ZZC", "ZZM", "BCA", "BPQ", "LKC", "LKE", "BT3");
    List<String> schwaig_office_duties = Arrays.asList("SCA", "SF3", "SFC", "SFE", "SK3", "SKC", "SKE", "SSF", "ST3", "STC", "STE");
    /**
     * Codes counted as days off: such events are left out when no_offB is selected and get an
     * out-of-office status when the busy-state option is on.
     */
    List<String> day_off_duties = Arrays.asList("O", "OW", "RO", "RX", "EO", "EOJ", "Q", "X", "FZ", "FZA", "U", "SU", "VS", "T", "ELZ", "AU", "ZUF", "KD", "KUR");
    
    Transpo transpo = new Transpo();
    Dienste dienste = new Dienste();
    
    JLabel spinnerL;
    JSpinner warnBeforeCI;
    
    /**
     * Formats a date as a US weekday abbreviation plus a two-digit day of month, the same token
     * shape used at the start of file_keys keys, so deadhead lookups can rebuild a key from
     * dt_begin.
     */
    SimpleDateFormat fmt = new SimpleDateFormat("EEEdd", Locale.US);
    
    /**
     * Matches a timed non-flight duty: an optional day token, a duty code of two or more word
     * characters, an optional R marker, a three-letter location, then begin and end as HHMM. For
     * example, 'Tue07 BKC MUC 0800 1600' yields duty BKC, location MUC, begin 0800 and end 1600.
     */
    String GENERIC_DUTY = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>\\w{2,})\\s+(?<requested>R\\s+)?(?<location>[A-Z]{3})\\s+(?<begin>\\d{4})\\s+(?<end>\\d{4}) *(?<rest>.+)?";
    
    /**
     * Builds the whole window with absolute positions on a null-layout panel. With visual false
     * the widgets are still created, because encodeFile reads their state in command-line mode,
     * but the frame is not shown.
     */
    public CLH_DPC(Boolean visual) {
    	frame = new JFrame ("CLH-DienstPlanConverter - www.dienstplan-tool.example");
    	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	frame.setPreferredSize(new Dimension(500, 270));
        frame.pack();
        
        panel = new JPanel(null);
    	frame.setContentPane(panel);
        
    	
        openB = new JButton("PDF-Plan Öffnen");
        openB.setBounds(10, 15 , 180, 50);
        openB.setActionCommand("open");
        openB.addActionListener(this);
        panel.add(openB);
        
        saveB = new JButton("ics-Datei speichern");
        saveB.setBounds(10, 80 , 180, 50);
        saveB.setActionCommand("save");
        saveB.addActionListener(this);
        // Saving needs decoded plan data, so this button stays off until enableVisuals runs.
        saveB.setEnabled(false);
        panel.add(saveB);
        
        clipboardB = new JButton("Kontakte aus Clipboard");
        clipboardB.setToolTipText("Im CIT auf 'Kontaktliste' -> Klick in Kontaktliste -> <STRG>+A bzw. <CMD>+A -> <STRG>+C bzw. <CMD>+C -> dann auf diesen Button klicken");
        clipboardB.setBounds(10, 140 , 180, 30);
        clipboardB.setActionCommand("clipboard");
        clipboardB.addActionListener(this);
        clipboardB.setEnabled(true);
        clipboardB.setVisible(true);
        panel.add(clipboardB);
        
        updateB = new JButton("neue Version suchen");
        updateB.setBounds(10, 175, 160, 30);
        updateB.setActionCommand("check");
        updateB.addActionListener(this);
        updateB.setEnabled(true);
        updateB.setVisible(true);
        panel.add(updateB);
        
        versionL = new JLabel("Version: " + VERSION);
        versionL.setBounds(30, 210, 250, 20);
        versionL.setEnabled(false);
        panel.add(versionL);
        
        nameL = new JLabel("Name: ");
        nameL.setEnabled(false);
        nameL.setBounds(220, 15, 250, 20);
        panel.add(nameL);
        
        tlcL = new JLabel("TLC: ");
        tlcL.setEnabled(false);
        tlcL.setBounds(220, 35, 250, 20);
        panel.add(tlcL);
        
        stationierungL = new JLabel("Stationierung: ");
        stationierungL.setEnabled(false);
        stationierungL.setBounds(220, 55, 250, 20);
        panel.add(stationierungL);
        
        zeitraumL = new JLabel("Zeitraum: ");
        zeitraumL.setEnabled(false);
        zeitraumL.setBounds(220, 75, 250, 20);
        panel.add(zeitraumL);

        csvB = new JCheckBox("csv-Datei erstellen");
        csvB.setEnabled(false);
        csvB.setSelected(false);
        csvB.setToolTipText("Flugdienste werden in einer csv-Datei gespeichert, etwa zum Import in eine Flugbuchsoftware");
        csvB.setBounds(220, 100, 250, 20);
        panel.add(csvB);
        
        no_dutyB = new JCheckBox("Flugdienste nicht exportieren");
        no_dutyB.setEnabled(false);
        no_dutyB.setSelected(false);
        no_dutyB.setToolTipText("Aktuell DEAKTIVIERT. Bitte meldet euch, falls diese Funktionalität weiterhin gewünscht ist!");
        no_dutyB.setBounds(220, 120, 250, 20);
        panel.add(no_dutyB);
        
        no_offB = new JCheckBox("Freie Tage nicht exportieren");
        no_offB.setEnabled(false);
        no_offB.setSelected(false);
        no_offB.setToolTipText("Off, Teilzeit und Urlaub erscheinen nicht im Kalender");
        no_offB.setBounds(220, 140, 250, 20);
        panel.add(no_offB);
        
        use_ms_outlook_busy_state_B = new JCheckBox("Outlook busy states hinterlegen");
        use_ms_outlook_busy_state_B.setEnabled(false);
        use_ms_outlook_busy_state_B.setSelected(false);
        use_ms_outlook_busy_state_B.setToolTipText("Mit dieser Option erscheinen Nicht-Büro- und Flugdienste in Outlook als beschäftigt");
        use_ms_outlook_busy_state_B.setBounds(220, 160, 250, 20);
        panel.add(use_ms_outlook_busy_state_B);
        
        all_day_office_B = new JCheckBox("Bürodienste ganztägig exportieren");
        all_day_office_B.setEnabled(false);
        all_day_office_B.setSelected(false);
        all_day_office_B.setToolTipText("Bürodienste werden unabhängig von der hinterlegten Dienstplanzeit als Ganztagesereignisse exportiert");
        all_day_office_B.setBounds(220, 180, 250, 20);
        panel.add(all_day_office_B);
        
        spinnerL = new JLabel("C/I- und S/U-Hinweis:");
        spinnerL.setEnabled(false);
        spinnerL.setToolTipText("C/I und S/U warnen ggf. die entsprechenden Minuten vorher");
        spinnerL.setBounds(220, 210, 160, 20);
        panel.add(spinnerL);
        	
        // '--' means no alarm; any other entry is used verbatim as the minute count in the VALARM
        // trigger.
        String[] possibleTimes = {"--", "15", "30", "45", "60", "75", "90"};
        SpinnerModel model = new SpinnerListModel(possibleTimes);
        warnBeforeCI = new JSpinner(model);
        warnBeforeCI.setEditor(new JSpinner.DefaultEditor(warnBeforeCI));
        warnBeforeCI.setToolTipText("C/I und S/U warnen ggf. die entsprechenden Minuten vorher");
        warnBeforeCI.setEnabled(false);
        warnBeforeCI.setBounds(390, 210, 50, 20);
       	// Restores the lead time that was stored on the last successful save, defaulting to no
       	// alarm.
       	warnBeforeCI.setValue(prefs.get("warn", "--"));
        panel.add(warnBeforeCI);
      
        
        if (visual) {
        	frame.setVisible(true);
        }
    }

    /**
     * Splits on LF or CRLF. String.split drops trailing empty strings, so blank lines at the end
     * of the text do not become entries.
     */
    public ArrayList create_array_list(String extracted_text) {
    	String[] zeilen = extracted_text.split("\\r?\\n");

    	ArrayList zeilen_array_list = new ArrayList();
    	for (int i = 0; i < zeilen.length; i++) {
    		zeilen_array_list.add(zeilen[i]);
    	}
    	return zeilen_array_list;
    }    
    
    /**
     * Formats the calendar's own field values as YYYYMMDDTHHMM00Z, with the fields taken as they
     * are and the seconds fixed at 00. For example, month field 2, day 5 and 06:40 produce
     * …0305T064000Z.
     */
    public static String create_ical_datetime(GregorianCalendar cal) {
    	return String.format("%s%02d%02dT%02d%02d00Z", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }
    
    /**
     * Date-only YYYYMMDD form, used for VALUE=DATE all-day events.
     */
    public static String create_ical_date(GregorianCalendar cal) {
    	return String.format("%s%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));    	
    }
    
    /**
     * Looks up the leg under '<day token> <flight number>', the key shape decodeFile stores, e.g.
     * 'Tue07 LH 1234'. It refills members with code/name pairs and returns the description text:
     * the cockpit group comes first and the cabin group (after ';') second. A name of three
     * characters or fewer is shown without the code in brackets. The \\n sequences are literal
     * backslash-n, the iCalendar escape for a line break inside a DESCRIPTION value.
     */
    public String create_crew_list(String flight_number, String last_date_string) {
    	// A leg without an entry gets no crew text and empty crew columns.
    	crewS = "";
    	for (int j = 0; j < 14; j++) {
    		members[j] = "";
    	}
    	if (!crew.isEmpty() && crew.containsKey(last_date_string + " " + flight_number)) {
    		System.out.println(crew);
    		String[] c;
    		Integer i = 0;
    		crewS = "Cockpit:\\n";
    		c = ((String) crew.get(last_date_string + " " + flight_number)).split(";");
    		for (String temp : c[0].split(",")) {
    			crewS += dlc.getName(temp);
    			if (dlc.getName(temp).length() > 3) {
    				crewS += " (" + temp + ")\\n";
    			} else {
    				crewS += "\\n";
    			}
    			// The code goes to an even slot and the name to the odd slot after it. Because i
    			// wraps at 14, an eighth person overwrites the first pair.
    			members[(i++) % 14] = temp;
    			members[(i) % 14] = dlc.getName(temp);
    			// The substring ends one character before the '+', dropping the '+' and the
    			// character in front of it; e.g. 'Name +X' becomes 'Name'.
    			if (members[(i) % 14].contains("+")) {
    				members[(i) % 14] = members[(i) % 14].substring(0, members[(i) % 14].indexOf("+") - 1);
    			}
    			i++;
    		}		
    		
    		crewS += "Kabine:\\n";
    		// Without a ';' in the stored entry there is no cabin group, and only the 'Kabine:'
    		// heading is added.
    		if (c.length > 1) {
    			for (String temp : c[1].split(",")) {
    				crewS += dlc.getName(temp);
    				if (dlc.getName(temp).length() > 3) {
    					crewS += " (" + temp + ")\\n";
    				} else {
    					crewS += "\\n";    				
    				}
    				members[(i++) % 14] = temp;
    				members[(i) % 14] = dlc.getName(temp);
    				if (members[(i) % 14].contains("+")) {
    					members[(i) % 14] = members[(i) % 14].substring(0, members[(i) % 14].indexOf("+") - 1);
    				}
    				i++;
    			}		
    		}
    		if (crewS.endsWith(", ")) {
    			crewS = crewS.substring(0, crewS.length()-2); 
    		}
    	}
		return crewS;
    }
    
    /**
     * Exact, case-sensitive comparison against the five trailing section titles; every section
     * parser in decodeFile stops at the next line that passes this test.
     */
    public boolean isSectionHeader(String s) {
        String[] SectionNames = {"Hotels", "Crew Information on Leg", "Recurrent Training / Checks", "Additional Summary", "File-Key for Deadhead"};

        for(String element : SectionNames) {
            if(s.equals(element)) {
                return true;
            }
        }
        return false;
    }
     
    /**
     * Prints each key/value pair to standard output; the keys are cast to String, so the map must
     * have only String keys.
     */
    public void print_hashtable(HashMap map) {
    	Set keys = map.keySet();
    	Iterator iterator = keys.iterator();
    	while( iterator.hasNext()) {
    		String k = (String) iterator.next();
    		System.out.println(k + ": " + map.get(k));
    	}
    	
    }

	/**
	 * Returns false only when the PDF cannot be loaded or read; a PDF without the expected markers
	 * still returns true. The scans below share one index i, so each search resumes where the
	 * previous one stopped. The header markers must therefore appear in this order: crew path
	 * line, plan title, period line, column header.
	 */
	public boolean decodeFile(File datei) {
    	String text = "";
    	
    	try (PDDocument pdf = PDDocument.load(datei)) {
    		PDFTextStripper stripper = new PDFTextStripper();
    		text = stripper.getText(pdf);
    	} catch(IOException e) {
    		System.err.println("Schreib-/Leseprobleme!");
    		return false;
    	}
    	
    	zeilen = create_array_list(text);
    	
    	int i = 0;
        decodedDP = "";
    	
        for (; i < zeilen.size(); i++) {
    		String line = (String) zeilen.get(i);
    		// Base and TLC come from fixed offsets, characters 0-2 and 12-14 of the marker line,
    		// so the line layout in front of the path must not shift.
    		if (Pattern.matches(".*(CLH|LHX)/CREW/[A-Z]{3}/.*", line)) {
    			base = line.substring(0, 3);
    			tlc = line.substring(12, 15);
    			break;
    		}
    	}
    	    	
    	for (; i < zeilen.size(); i++) {
    		String line = (String) zeilen.get(i);
    		if (Pattern.matches("Individual duty plan.* NetLine.*", line)) {
    			// The name is the text between 'for ' and the character just before the marker
    			// word that follows it on the title line.
    			int pos = line.indexOf("NetLine") - 1;
    			name = line.substring(line.indexOf("for ") + 4, pos);
    			break;
    		}
    	}
    	
    	for (; i < zeilen.size(); i++) {
    		String line = (String) zeilen.get(i);
    		if (Pattern.matches("Period: [0-9]{2}[A-Z][a-z]{2}[0-9]{2} - [0-9]{2}[A-Z][a-z]{2}[0-9]{2}.*", line)) {
    			// Takes the 17 characters after 'Period: ', shaped 'DDMmmYY - DDMmmYY'; encodeFile
    			// reads the day, month and year from the first seven.
    			dutyPeriod = line.substring(8, 25);
    			break;
    		}
    	}
        
        for (; i < zeilen.size(); i++) {
        	String line = (String) zeilen.get(i);
        	if (Pattern.matches("date H duty R dep arr AC info.*", line)) {
        		// The increment skips the column header itself, so collection starts on the first
        		// roster row.
        		i++;
        		break;
        	}
        }
        
        // Collects roster rows until the block-time or flight-time totals line that ends the
        // table.
        for (; i < zeilen.size(); i++) {
        	String line = (String) zeilen.get(i);
        	
        	if (Pattern.matches("Block time.*", line) || Pattern.matches("Flight time.*", line)) {
        		break;
        	}
        	
        	// A plan title inside the table marks a new page. The inner loop jumps past that
        	// page's column header so that page headers are not copied into decodedDP.
        	if (Pattern.matches("Individual duty plan.* NetLine.*", line)) {
            	for (; i < zeilen.size(); i++) {
                	line = (String) zeilen.get(i);
                	if (Pattern.matches("date H duty R dep arr AC info.*", line)) {
                		i++;
                		break;
                	}
                }        		
        	}
        	
        	// The line is re-read because the page skip may have moved i, and the totals check is
        	// repeated for the same reason.
        	if (i >= zeilen.size()) {
        		break;
        	}
        	line = (String) zeilen.get(i);

        	if (Pattern.matches("Block time.*", line) || Pattern.matches("Flight time.*", line)) {
        		break;
        	}

        	decodedDP = decodedDP + line + "\n";
        } 
        
        // Everything after the totals line, with page headers removed the same way, is kept in
        // roster_end for the section parsers below.
        ArrayList roster_end = new ArrayList();
        
        for (; i < zeilen.size(); i++) {
        	String line = (String) zeilen.get(i);

        	if (Pattern.matches("Individual duty plan.* NetLine.*", line)) {
            	for (; i < zeilen.size(); i++) {
                	line = (String) zeilen.get(i);
                	if (Pattern.matches("date H duty R dep arr AC info.*", line)) {
                		i++;
                		break;
                	}
                }        		
        	}

        	if (i >= zeilen.size()) {
        		break;
        	}

        	line = (String) zeilen.get(i);
            roster_end.add(line);
        } 
        
        hotels = new HashMap();
        
        // Each section search restarts at 0, so sections may come in any order. If the 'Hotels'
        // title is missing, i ends at the size of the list and no hotel is stored.
        for (i = 0; i < roster_end.size(); i++) {
    		String line = (String) roster_end.get(i);
    		if (line.equals("Hotels")) {
    			i++;
    			System.out.println("Da isses");
    			break;
    		}
        }
                
        // A hotel entry has 'H' plus digits in its first three characters, e.g. 'H1 ' or 'H12'.
        // Following lines are appended as continuation until a new entry, a section title, or a
        // line of two characters or fewer appears. The key is the first space-separated token and
        // the value is the rest of the line.
        for (int j = 0; i < roster_end.size(); i++) {
    		String line = (String) roster_end.get(i);
    		if (isSectionHeader(line)) {
    			break;
    		}
    		if (line.length() > 2 && Pattern.matches("H\\d+.", line.substring(0, 3))) {
    			String key, value;
    			String additional_line = "";
    			j = i + 1;
    			while(j < roster_end.size() && !isSectionHeader((String)roster_end.get(j)) && ((String)roster_end.get(j)).length() > 2 && !Pattern.matches("H\\d+.", ((String)roster_end.get(j)).substring(0, 3))) {
    				// 'Vorschau' lines are left out of the hotel text.
    				if (!((String)roster_end.get(j)).trim().equals("Vorschau") && ((String)roster_end.get(j)).length() > 0) {
    					additional_line = additional_line + " " + ((String)roster_end.get(j)); 
    				}
    				j++;
    			}
    			key = line.split(" ", 2)[0];
    			value = line.split(" ", 2)[1] + additional_line;
    			hotels.put(key, value);
    		}
    	}
    	
        crew = new HashMap();
        
        for (i = 0; i < roster_end.size(); i++) {
    		String line = (String) roster_end.get(i);
    		
    		if (line.equals("Crew Information on Leg")) {
    			i++;
    			break;
    		}
        }
        
        String key = "";
        String value = "";
        
        for( ; i < roster_end.size(); i++) {
    		String line = (String) roster_end.get(i);
    		
    		if (isSectionHeader(line)) {
    			break;
    		}
    		
    		// A leg line starts with a day token, and its first three space-separated tokens form
    		// the key; e.g. 'Tue07 LH 1234 …' gives 'Tue07 LH 1234', which create_crew_list
    		// rebuilds later.
    		if (Pattern.matches("[A-Z][a-z]{2}[0-9]{2} .+", line)) {
    			key = line.split(" ", 4)[0] + " " + line.split(" ", 4)[1] + " " + line.split(" ", 4)[2];
    			value = "";
    			// Each following line, up to the next leg or section, that contains a ':' adds one
    			// ';'-terminated group. The text after the first ':' is split on commas, and the
    			// first three characters of each trimmed entry are kept. Example: 'Cockpit: AAA x,
    			// BBB y' adds 'AAA,BBB;'.
    			for (int j = i + 1; j < roster_end.size() && !isSectionHeader((String) roster_end.get(j)) && !Pattern.matches("[A-Z][a-z]{2}[0-9]{2} .+", (String)roster_end.get(j)); j++) {
    				String[] splitted_line = ((String) roster_end.get(j)).split(":");
    				if (splitted_line.length > 1) {
    					String[] second_part = splitted_line[1].split(",");
        				for(String element : second_part) {
        					value += element.trim().substring(0, 3);
        					value += ",";
        				}
        				value = value.substring(0, value.length() - 1);
        				value += ";";
    				}
    			}
    			// The final ';' is removed, so a two-group entry reads 'AAA,BBB;CCC,DDD'.
    			if (value != null && value.length() > 0 && value.endsWith(";")) {
    				value = value.substring(0, value.length() - 1);
    			}
    			crew.put(key, value.trim());
    		}
        }
        
        // file keys
        
        file_keys = new HashMap();
        Boolean found_file_keys = false;
        
        for (i = 0; i < roster_end.size(); i++) {
    		String line = (String) roster_end.get(i);
    		if (line.equals("File-Key for Deadhead")) {
    			found_file_keys = true;
    			i++;
    			break;	
    		}
    	}
        
        if (found_file_keys) {
			for (; i < roster_end.size(); i++) {
				String line = (String) roster_end.get(i);
				if (isSectionHeader(line)) {
					break;
				}
				if (line.length() > 10) {
					// Keeps a deadhead row only when the text after the destination is exactly one
					// six-character token; a longer tail stops the whole scan. The key joins the
					// day token, carrier and number with underscores, e.g. 'Tue07_LH_1234', the
					// same form encodeFile rebuilds from fmt and the flight number.
					if(Pattern.matches("^[A-Z][a-z]{2}\\d{2} [A-Z]{2} \\d{2,4} [A-Z]{3} \\d{4} \\d{4} [A-Z]{3} \\S{6}.*", line)) {
						String[] result = line.split(" ", 8);
						if (result[7].length() != 6) {
							break;
						}
						file_keys.put(result[0] + "_" +  result[1] + "_" + result[2], result[7]);
					}
				}
			}
        	System.out.println(Arrays.asList(file_keys));
        	// Both branches return true; a plan without a file-key section simply leaves file_keys
        	// empty.
        	return true;
        } else {
        	return true;
        }
    }
       
    /**
     * Looks at the five lines after current_pos (current_pos+1 through current_pos+5) and returns
     * the first line matching GENERIC_DUTY, or an empty string if none matches; the Briefing
     * branch uses it to end at the next duty's start.
     */
    public String search_next_generic_duty(ArrayList zeilen, Integer current_pos) {
    	Integer last_line = current_pos + 5;    	
    	current_pos += 1;
    	while (current_pos < zeilen.size() && current_pos <= last_line) { 
    		if (Pattern.matches(GENERIC_DUTY, zeilen.get(current_pos).toString())) {
    			return zeilen.get(current_pos).toString();
    		}
    		current_pos += 1;
    	}
    	return "";
    }
    
    /**
     * Scans from current_pos itself through current_pos+max_depth inclusive, so max_depth 10
     * covers 11 lines, and returns the HH:MM of the first '[identifier HH:MM]' found, or an empty
     * string. Because the '[' is part of the pattern, 'FDP' does not match inside '[mFDP …]'.
     */
    public String find_next_time_identifier(String identifier, ArrayList zeilen, Integer current_pos, Integer max_depth) {
    	String SearchPattern = "\\[" + identifier + " (?<time>\\d{2}:\\d{2})\\]";
    	Pattern compiled_pattern = Pattern.compile(SearchPattern);
    	Integer last_line = current_pos + max_depth;

    	while (current_pos < zeilen.size() && current_pos <= last_line) {
    		String current_line = zeilen.get(current_pos).toString();
    		Matcher matcher = compiled_pattern.matcher(current_line);
    		if (matcher.find()) {
    			return matcher.group("time");
    		}
    		current_pos += 1;
    	}
    	return "";
    }
    
    /**
     * Needs a prior successful decodeFile, because it reads dutyPeriod, decodedDP, crew, hotels,
     * file_keys and tlc. It writes the ICS file to datei and, when csvB is selected, a CSV next to
     * it. It returns false if either write fails; the ICS file is written first, so it remains on
     * disk even when the CSV write fails.
     */
    public boolean encodeFile(File datei) {
    	int tag = 0, monat = 1;
    	int current_pos = 0;
    	
    	String[] monate = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    	int jahr;
    	
    	// The period starts as DDMmmYY. Digits 5-6 plus 2000 give the year. Characters 2-4 are
    	// looked up in monate, so Mar gives 3, padded to '03'. Digits 0-1 give the day. An
    	// unmatched month name leaves monat at 1.
    	jahr = 2000 + Integer.parseInt(dutyPeriod.substring(5, 7));
    	jahrS = Integer.toString(jahr);
    	
    	for (int i = 0; i < 12; i++) {
    		if (dutyPeriod.substring(2, 5).equals(monate[i])) {
    			monat = i + 1;
    		}
    	}
    	
    	monatS= Integer.toString(monat);
    	if (monat < 10) monatS = "0" + monatS;
    	
    	tagS = dutyPeriod.substring(0, 2);
    	tag = Integer.parseInt(tagS);
    	
    	eod = jahrS + monatS + tagS + "T000000Z";
    	
    	csv_data = "Date,Flight #,From,To,Out,In,Type,Crew1,Crew2,Crew3,Crew4,Crew5,Crew6\n";
    	
    	zeilen = create_array_list(decodedDP);
    	
    	// Check-in length in minutes per departure station; any station not listed gets 60
    	// minutes.
    	Map<String, Integer> Checkin_length = new HashMap<String, Integer>();
    	Checkin_length.put("MUC", 80);
    	Checkin_length.put("FRA", 80);
    	Checkin_length.put("CGN", 70);
    	Checkin_length.put("DUS", 70);
    	Checkin_length.put("HAM", 70);
    	Checkin_length.put("STR", 70);
    	Checkin_length.put("TXL", 70);

    	
    	// Every property line ends in CRLF, the line ending iCalendar requires.
    	String output = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//www.dienstplan-tool.example//DPC//EN//" + VERSION + "\r\nX-WR-CALNAME:Dienstplan\r\nX-WR-TIMEZONE:Europe/Berlin\r\nCALSCALE:GREGORIAN\r\nMETHOD:PUBLISH\r\n";
    	    	
    	// dt_begin tracks the current roster day, starting from the first day of the period.
    	// dt_end starts one minute later and is re-cloned from dt_begin on every dated line.
    	GregorianCalendar dt_begin = new GregorianCalendar(jahr, monat-1, tag, 0, 0);
    	GregorianCalendar dt_end = new GregorianCalendar(jahr, monat-1, tag, 0, 1);
    	GregorianCalendar now = new GregorianCalendar();
    	
    	// DTSTAMP zwei Stunden in die Vergangenheit
    	now.add(GregorianCalendar.HOUR, -2);
    	// The DTSTAMP is computed once, so every event in the file shares the same stamp.
    	String DTStamp = create_ical_datetime(now);
    	
    	String last_date_string = "";

    	while (current_pos < zeilen.size()) {
			String current_line = zeilen.get(current_pos).toString();

			// When a dated line carries a different day, dt_begin advances by exactly one day and
			// resets to midnight. The roster is therefore expected to list consecutive days. A gap
			// is only reported on standard output, and dt_begin stays one day ahead of the line.
			// Example: current day 7 and line 'Wed08 …' move to day 8.
			if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}).*", current_line)) {
				String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}).*";
				Pattern compiled_pattern = Pattern.compile(pattern);
				Matcher matcher = compiled_pattern.matcher(current_line);
				if (matcher.find()) {
					if (Integer.parseInt(matcher.group("date").substring(3, 5)) != dt_begin.get(Calendar.DAY_OF_MONTH)) {
						dt_begin.add(Calendar.DAY_OF_MONTH, 1);
						dt_begin.set(Calendar.HOUR_OF_DAY, 0);
						dt_begin.set(Calendar.MINUTE, 0);
						if (Integer.parseInt(matcher.group("date").substring(3, 5)) != dt_begin.get(Calendar.DAY_OF_MONTH)) {
							System.out.println("Major date error encountered - date missing!");
							System.out.println(matcher.group("date") + " vs " + (dt_begin.get(Calendar.DAY_OF_MONTH)));
							System.out.println();
						}
					}
					dt_end = (GregorianCalendar)  dt_begin.clone();
					last_date_string = matcher.group("date");
				}
			}

			// This check-in test stands apart from the branch chain below, so the same line is
			// still run through the C/O test and the later branches.
			if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>C/I)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?", current_line) ) {
				String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>C/I)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?";
				Pattern compiled_pattern = Pattern.compile(pattern);
				Matcher matcher = compiled_pattern.matcher(current_line);
				if (matcher.find()) {
					String duty_time = "";
					
					// FDP and mFDP values found in the following lines go into the summary as
					// '[FDP/mFDP]' only when both are present.
					if (!find_next_time_identifier("FDP", zeilen, current_pos, 10).isEmpty() && !find_next_time_identifier("mFDP", zeilen, current_pos, 10).isEmpty()) {
						duty_time = "[" + find_next_time_identifier("FDP", zeilen, current_pos, 10) + "/" + find_next_time_identifier("mFDP", zeilen, current_pos, 10) + "]"; 
					}

					dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("begin").substring(0, 2)));
					dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("begin").substring(2, 4)));
					dt_end = (GregorianCalendar)  dt_begin.clone();
					
					// Example: check-in at 0540 in a 70-minute station gives an event from 05:40
					// to 06:50; dt_end keeps that end for later branches.
					if (Checkin_length.containsKey(matcher.group("location"))) {
						dt_end.add(Calendar.MINUTE, Checkin_length.get(matcher.group("location")));						
					} else {
						dt_end.add(Calendar.MINUTE, 60);
					}

					if (!no_dutyB.isSelected()) {
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    		output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		output += "SUMMARY:C/I: " + matcher.group("location") + " " + duty_time + "\r\n";
			    		output += "DESCRIPTION:Check-In in " + iata.getLocation(matcher.group("location")) + "\r\n";
			    		output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";
			    		// A spinner value of '30' produces TRIGGER:-PT30M, an alarm 30 minutes
			    		// before DTSTART.
			    		if (!warnBeforeCI.getValue().equals("--")) {
			    			output += "BEGIN:VALARM\r\n";
			    			output += "TRIGGER:-PT" + warnBeforeCI.getValue() + "M\r\n";
			    			output += "ACTION:DISPLAY\r\nDESCRIPTION:Dienst beginnt bald\r\nEND:VALARM\r\n";
			    		}
						if (use_ms_outlook_busy_state_B.isSelected()) {
							output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";
						}
			    		output += "END:VEVENT\r\n";
		    		}
				}
			}
			
			// C/O only carries an end time, so the event is drawn as the 15 minutes before it on
			// dt_end's current day. From here on the tests form one else-if chain, so a line
			// produces at most one of the following events, and the order of the patterns decides
			// which branch handles it.
			if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>C/O)\\s+(?<end>\\d{4})\\s+(?<location>[A-Z]{3})(?<rest> .+)?", current_line) ) {
				String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>C/O)\\s+(?<end>\\d{4})\\s+(?<location>[A-Z]{3})(?<rest> .+)?";
				Pattern compiled_pattern = Pattern.compile(pattern);
				Matcher matcher = compiled_pattern.matcher(current_line);

				if (matcher.find()) {
					dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("end").substring(0, 2)));
					dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("end").substring(2, 4)));
					GregorianCalendar temp_dt_begin = (GregorianCalendar) dt_end.clone();
					temp_dt_begin.add(Calendar.MINUTE, -15);
					if (!no_dutyB.isSelected()) {
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART:" + create_ical_datetime(temp_dt_begin) + "\r\n";
			    		output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		output += "SUMMARY:C/O: " + matcher.group("location") + "\r\n";
			    		output += "DESCRIPTION:Check-Out in " + iata.getLocation(matcher.group("location")) + "\r\n";
			    		output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";
						if (use_ms_outlook_busy_state_B.isSelected()) {
							output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";
						}
			    		output += "END:VEVENT\r\n";
		    		}
				}
			} else 
		    	// Generische, nicht-fluegliche Dienste
		    	if (Pattern.matches(GENERIC_DUTY, current_line)) {
		    		Pattern compiled_pattern = Pattern.compile(GENERIC_DUTY);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
			    		dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("begin").substring(0, 2))); 
			    		dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("begin").substring(2, 4))); 
			    		dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("end").substring(0, 2)));
			    		dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("end").substring(2, 4)));
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		// Office duties get a FREE busy status whether or not
			    		// use_ms_outlook_busy_state_B is set; other generic duties get BUSY only
			    		// when that box is selected.
			    		if (office_duties.contains(matcher.group("duty"))) {
			    			output += "SUMMARY:" + dienste.get_short_description(matcher.group("duty")) + " - " + matcher.group("location") + "\r\n";
    						output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
    	    				output += "X-MICROSOFT-CDO-BUSYSTATUS:FREE\r\n";
			    			if (all_day_office_B.isSelected()) {
			    				output += "DTSTART;VALUE=DATE:" + create_ical_date(dt_begin) + "\r\n";
			    				output += "DURATION:P1D\r\n";
			    			} else {
			    				output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    				output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    			}
			    		} else {
			    			output += "SUMMARY:" + dienste.get_short_description(matcher.group("duty")) + "\r\n";
    	    				if (use_ms_outlook_busy_state_B.isSelected()) {
    	    					output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
        	    				output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";			    				
    	    				}
			    			output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    			output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		}
			    		output += "DESCRIPTION:" + dienste.get_long_description(matcher.group("duty")) + "\r\n";
			    		output += "LOCATION:" + matcher.group("location") + "\r\n";
			    		output += "END:VEVENT\r\n";
		    		}
		    	} else 

		    	// Dienste mit Reise
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<flightnumber>(C\\/)?(LH|EW|VL)\\s+\\d+ ?[FT]?)\\s+(?<TourBegan>/\\d{2}\\s+)?(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3})\\s+(?<fleet>\\w+)(?<additionals>.+)?", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<flightnumber>(C\\/)?(LH|EW|VL)\\s+\\d+ ?[FT]?)\\s+(?<TourBegan>/\\d{2}\\s+)?(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3})\\s+(?<fleet>\\w+)(?<additionals>.+)?";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
			    		dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STD").substring(0, 2))); 
			    		dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STD").substring(2, 4))); 
			    		dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STA").substring(0, 2)));
			    		dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STA").substring(2, 4)));
			    		// An arrival earlier than the departure means the leg crosses midnight;
			    		// STD 2330 and STA 0045 put DTEND at 00:45 on the next day.
			    		if (dt_begin.getTimeInMillis() > dt_end.getTimeInMillis()) {
			    			dt_end.add(Calendar.DAY_OF_MONTH, 1);
			    			System.out.println("We've got a date change!");
			    		}
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		if (use_ms_outlook_busy_state_B.isSelected()) {
							output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";
						}
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    		output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		output += "SUMMARY:" + matcher.group("flightnumber") + ": " + matcher.group("departure") + "-" + matcher.group("destination") + "\r\n";
						String additionals = matcher.group("additionals") != null ? matcher.group("additionals") : "";
			    		// The description joins the fleet, the leg times and create_crew_list's
			    		// text with literal \\n escapes; the create_crew_list call also refills
			    		// members for the CSV row below.
			    		output += "DESCRIPTION:" + matcher.group("fleet") + "\\n" + matcher.group("departure") + " " + matcher.group("STD") + " " + matcher.group("STA") + " " + matcher.group("destination") + additionals + "\\n" + create_crew_list(matcher.group("flightnumber"), last_date_string) + "\r\n";
			    		output += "END:VEVENT\r\n";
			    		
			    		// csv
			    		
			    		String[] csv_members = members.clone();
		    			for (int i = 0; i < 14; i++) {
		    				if (csv_members[i].contains("[")) {
		    					csv_members[i] = csv_members[i].substring(0, csv_members[i].indexOf("[") - 1);
		    				}
		    			}		    			
			    		
						// The row date is D.M.YYYY without zero padding. It is followed by the
						// flight number, stations, times, fleet and all 14 member slots.
						csv_data += dt_begin.get(Calendar.DATE) + "." 
								+ (dt_begin.get(Calendar.MONTH) + 1) + "." + dt_begin.get(Calendar.YEAR) + "," 
								+ matcher.group("flightnumber") + "," 
								+ matcher.group("departure") + "," 
								+ matcher.group("destination") + "," 
								+ matcher.group("STD") + "," 
								+ matcher.group("STA") + "," 
								+ matcher.group("fleet") + ","
								+ csv_members[0] + ","
								+ csv_members[1] + ","
								+ csv_members[2] + ","
								+ csv_members[3] + ","
								+ csv_members[4] + ","
								+ csv_members[5] + ","
								+ csv_members[6] + ","
								+ csv_members[7] + ","
								+ csv_members[8] + ","
								+ csv_members[9] + ","
								+ csv_members[10] + ","
								+ csv_members[11] + ","
								+ csv_members[12] + ","
								+ csv_members[13] + "\n";
			    		
		    		} 
		    	} else

		    	// Deadhead
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<flightnumber>DH/\\w{2,3}\\s+\\d+ ?[FT]?)\\s+(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3}).*", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<flightnumber>DH/\\w{2,3}\\s+\\d+ ?[FT]?)\\s+(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3}).*";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
		    			// The lookup uses only the day of dt_begin: fmt gives the day token, and
		    			// 'DH/LH 1234' becomes 'LH_1234', so the key is e.g. 'Tue07_LH_1234'. If
		    			// no key matches, the description reads 'Nicht gefunden.'.
		    			Object file_key = file_keys.get(fmt.format(dt_begin.getTime()) + "_" +  matcher.group("flightnumber").replace("DH/", "").replace(" ", "_"));
		    			String file_key_string = "Nicht gefunden.";
		    			if (file_key != null) {
		    				file_key_string = file_key.toString();
		    			}
			    		dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STD").substring(0, 2))); 
			    		dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STD").substring(2, 4))); 
			    		dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STA").substring(0, 2)));
			    		dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STA").substring(2, 4)));
			    		if (dt_begin.getTimeInMillis() > dt_end.getTimeInMillis()) {
			    			dt_end.add(Calendar.DAY_OF_MONTH, 1);
			    			System.out.println("We've got a date change!");
			    		}
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		if (use_ms_outlook_busy_state_B.isSelected()) {
							output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";
						}
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    		output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		output += "SUMMARY:" + matcher.group("flightnumber") + ": " + matcher.group("departure") + "-" + matcher.group("destination") + "\r\n";
			    		output += "DESCRIPTION:File Key: " + file_key_string + "\r\n";
			    		output += "LOCATION:" + iata.getLocation(matcher.group("departure")) + "\r\n";
			    		output += "END:VEVENT\r\n";
		    		} 
		    	} else


		    	
		    	// Transportation
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<transport>\\w+)\\s+(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3}).*", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<transport>\\w+)\\s+(?<requested>R\\s+)?(?<departure>[A-Z]{3})\\s+(?<STD>\\d{4})\\s+(?<STA>\\d{4})\\s+(?<destination>[A-Z]{3}).*";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
			    		dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STD").substring(0, 2))); 
			    		dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STD").substring(2, 4))); 
			    		dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("STA").substring(0, 2)));
			    		dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("STA").substring(2, 4)));
			    		if (dt_begin.getTimeInMillis() > dt_end.getTimeInMillis()) {
			    			dt_end.add(Calendar.DAY_OF_MONTH, 1);
			    			System.out.println("We've got a date change!");
			    		}
			    		output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		if (use_ms_outlook_busy_state_B.isSelected()) {
							output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";
						}
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
			    		output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
			    		output += "SUMMARY:" + matcher.group("transport") + ": " + matcher.group("departure") + "-" + matcher.group("destination") + "\r\n";
			    		output += "DESCRIPTION:" + matcher.group("departure") + " " + matcher.group("STD") + " " + matcher.group("STA") + " " + matcher.group("destination") + "\\n\r\n";
			    		output += "LOCATION:" + iata.getLocation(matcher.group("departure")) + "\r\n";
			    		output += "END:VEVENT\r\n";
		    		} 
		    	} else
		    	
				    	// Dienste ohne Flugbezug (Gueltig fuer ganztaegige Events)
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2})\\s+(?<duty>\\w+)\\s+(?<requested>R\\s+)?(?<location>[A-Z]{3})$", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2})\\s+(?<duty>\\w+)\\s+(?<requested>R\\s+)?(?<location>[A-Z]{3})$";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
		    			// The event is written unless no_offB is selected and the code is in
		    			// day_off_duties; e.g. with the box set, 'O' is skipped, while a code not
		    			// in the list is still exported.
		    			if (!no_offB.isSelected() || (no_offB.isSelected() && !day_off_duties.contains(matcher.group("duty")))) {
				    		output += "BEGIN:VEVENT\r\n";
				    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
				    		output += "DTSTAMP:" + DTStamp + "\r\n";
				    		output += "DTSTART;VALUE=DATE:" + create_ical_date(dt_begin) + "\r\n";
				    		output += "DURATION:P1D\r\n";
				    		output += "SUMMARY:" + dienste.get_short_description(matcher.group("duty")) + "\r\n";
				    		output += "DESCRIPTION:" + dienste.get_long_description(matcher.group("duty")) + "\r\n";
				    		output += "LOCATION:" + matcher.group("location") + "\r\n";
		    	            if (day_off_duties.contains(matcher.group("duty")) && use_ms_outlook_busy_state_B.isSelected()) {
		    	            	output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
								output += "X-MICROSOFT-CDO-BUSYSTATUS:OOF\r\n";
		    				}
				    		output += "END:VEVENT\r\n";
		    			}
		    		}
		    	} else

		    	
		    	// Dienste ohne Flugbezug (Gueltig fuer ganztaegige Events): Ohne Angabe des Ortes		    	
		    	if (Pattern.matches("^(?<duty>\\w+)\\s*$", current_line ) & !Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2})", current_line)) {
		    		String pattern = "^(?<duty>\\w+)\\s*$";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
		    			output += "BEGIN:VEVENT\r\n";
			    		output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
			    		output += "DTSTAMP:" + DTStamp + "\r\n";
			    		output += "DTSTART;VALUE=DATE:" + create_ical_date(dt_begin) + "\r\n";
			    		output += "DURATION:P1D\r\n";
			    		output += "SUMMARY:" + dienste.get_short_description(matcher.group("duty")) + "\r\n";
			    		output += "DESCRIPTION:" + dienste.get_long_description(matcher.group("duty")) + "\r\n";
		    			output += "END:VEVENT\r\n";
		    		}
		    	} else

		    	
		    	// Ankunftshotel
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<hotel>H\\d+)\\s+(?<location>[A-Z]{3})$", current_line)) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<hotel>H\\d+)\\s+(?<location>[A-Z]{3})$";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
		    			GregorianCalendar hotel_end = (GregorianCalendar) dt_end.clone(); 
		    			hotel_end.add(Calendar.HOUR_OF_DAY, 1);
		    			if (dt_end.getTimeInMillis() > hotel_end.getTimeInMillis()) {
		    				hotel_end.add(Calendar.DAY_OF_MONTH, 1);
		    				System.out.println("We've got a date change for the hotel!");
		    			}
		    			String description = matcher.group("hotel") + "\\n";
		    			if (hotels.containsKey(matcher.group("hotel"))) {
		    				description += hotels.get(matcher.group("hotel")).toString();
		    			} else {
		    				System.out.println("Hotel not found.");
		    			}
		    			// The transport phone is added only when transpo returns a non-empty value
		    			// for the station.
		    			if (!transpo.get_phone(matcher.group("location")).equals("")) {
		    				description += "\\n\\nTransport durch " + transpo.get_phone(matcher.group("location").trim());
		    			}
		    			output += "BEGIN:VEVENT\r\n";
		    			output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
		    			output += "DTSTAMP:" + DTStamp + "\r\n";
		    			output += "DTSTART:" + create_ical_datetime(dt_end) + "\r\n";
		    			output += "DTEND:" + create_ical_datetime(hotel_end) + "\r\n";
		    			output += "SUMMARY:>> Hotel: " + matcher.group("location") + " <<\r\n";
		    			output += "DESCRIPTION:" + description + "\r\n";
		    			output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";
		    			output += "END:VEVENT\r\n";
		    		}
		    	} else
		    	
		    	// S/U
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>S/U)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>S/U)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
 	    				dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("begin").substring(0, 2)));
			    		dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("begin").substring(2, 4)));
			    		dt_end = (GregorianCalendar) dt_begin.clone();
		    			dt_end.add(Calendar.MINUTE, 45);
		    			output += "BEGIN:VEVENT\r\n";
		    			output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
		    			output += "DTSTAMP:" + DTStamp + "\r\n";
		    			output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
		    			output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
						output += "SUMMARY:S/U: " + matcher.group("location") + "\r\n";
						output += "DESCRIPTION:Check-In in " + iata.getLocation(matcher.group("location")) + "\r\n";
						output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";
			    		if (!warnBeforeCI.getValue().equals("--")) {
			    			output += "BEGIN:VALARM\r\n";
			    			output += "TRIGGER:-PT" + warnBeforeCI.getValue() + "M\r\n";
			    			output += "ACTION:DISPLAY\r\nDESCRIPTION:Dienst beginnt bald\r\nEND:VALARM\r\n";
			    		}
						if (use_ms_outlook_busy_state_B.isSelected()) {
			    			output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";			    				
						}
			    		output += "END:VEVENT\r\n";
		    		}
		    			    		
		    	} else
		    		
				    	// Briefing
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>Briefing)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>Briefing)\\s+(?<location>[A-Z]{3})\\s+(?<begin>\\d{4}) *(?<rest>.+)?";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
 	    				dt_begin.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("begin").substring(0, 2)));
		    			dt_begin.set(Calendar.MINUTE, Integer.parseInt(matcher.group("begin").substring(2, 4)));
		    			dt_end = (GregorianCalendar) dt_begin.clone();
		    			if (!search_next_generic_duty(zeilen, current_pos).equals("")) {
		    				String next_generic_duty = search_next_generic_duty(zeilen, current_pos);
		    				System.out.println(next_generic_duty);
		    				Matcher next_duty_matcher = Pattern.compile(GENERIC_DUTY).matcher(next_generic_duty);
		    				// find fills the named groups; the line already matched GENERIC_DUTY
		    				// in search_next_generic_duty, so this call succeeds.
		    				next_duty_matcher.find();
		    				dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(next_duty_matcher.group("begin").substring(0, 2)));
		    				dt_end.set(Calendar.MINUTE, Integer.parseInt(next_duty_matcher.group("begin").substring(2, 4)));
		    			} else {
		    				dt_end.add(Calendar.MINUTE, 75);		    				
		    			}
		    			
		    			output += "BEGIN:VEVENT\r\n";
		    			output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
		    			output += "DTSTAMP:" + DTStamp + "\r\n";
		    			output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
		    			output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
						output += "SUMMARY:Briefing: " + matcher.group("location") + "\r\n";
						output += "DESCRIPTION:Briefing in " + iata.getLocation(matcher.group("location")) + "\r\n";
						output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";
			    		if (!warnBeforeCI.getValue().equals("--")) {
			    			output += "BEGIN:VALARM\r\n";
			    			output += "TRIGGER:-PT" + warnBeforeCI.getValue() + "M\r\n";
			    			output += "ACTION:DISPLAY\r\nDESCRIPTION:Briefing beginnt bald!\r\nEND:VALARM\r\n";
			    		}
			    		if (use_ms_outlook_busy_state_B.isSelected()) {
			    			output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";			    				
			    		}	    			
		    			output += "END:VEVENT\r\n";
		    		}
		    	} else

		    	
		    	// Debriefing
		    	if (Pattern.matches("^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>Debriefing)\\s+(?<end>\\d{4})\\s+(?<location>[A-Z]{3}) *(?<rest>.+)?", current_line ) ) {
		    		String pattern = "^(?<date>[A-Z][a-z]{2}\\d{2}\\s+)?(?<duty>Debriefing)\\s+(?<end>\\d{4})\\s+(?<location>[A-Z]{3}) *(?<rest>.+)?";
		    		Pattern compiled_pattern = Pattern.compile(pattern);
		    		Matcher matcher = compiled_pattern.matcher(current_line);
		    		if (matcher.find()) {
		    			dt_begin = (GregorianCalendar) dt_end.clone();
		    			dt_end = (GregorianCalendar) dt_begin.clone();
		    			
		    			dt_end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group("end").substring(0, 2)));
		    			dt_end.set(Calendar.MINUTE, Integer.parseInt(matcher.group("end").substring(2, 4)));
		    			
		    			output += "BEGIN:VEVENT\r\n";
		    			output += "UID:" + UUID.randomUUID().toString() + "@lh-cityline.de\r\n";
		    			output += "DTSTAMP:" + DTStamp + "\r\n";
		    			output += "DTSTART:" + create_ical_datetime(dt_begin) + "\r\n";
		    			output += "DTEND:" + create_ical_datetime(dt_end) + "\r\n";
						output += "SUMMARY:Debriefing: " + matcher.group("location") + "\r\n";
						output += "DESCRIPTION:Debriefing in " + iata.getLocation(matcher.group("location")) + "\r\n";
						output += "LOCATION:" + iata.getLocation(matcher.group("location")) + "\r\n";			
						if (use_ms_outlook_busy_state_B.isSelected()) {
			    			output += "ORGANIZER:mailto:" + tlc + "@lh-cityline.de\r\n";
							output += "X-MICROSOFT-CDO-BUSYSTATUS:BUSY\r\n";			    				
						}
						output += "END:VEVENT\r\n";
		    		}
		    	}
	    	
		    	// The position advances exactly one line per iteration; the helper searches above
		    	// only look ahead and never move it.
		    	current_pos += 1;
		    }
    	   
    	output += "END:VCALENDAR\r\n";
    	
        // FileOutputStream replaces an existing file, and the text is written as UTF-8.
        File ics_file = new File(datei.getAbsoluteFile().toString());
        try (
            Writer out = new BufferedWriter(new OutputStreamWriter(
                  new FileOutputStream(ics_file), "UTF8"))) {
            out.append(output);
            out.flush();
        } catch (IOException e) {
        	System.err.println("Konnte Datei nicht erstellen");
        	System.out.println(e.getMessage());
        	return false;
        }
        
        // csv-Datei speichern
        
        if (csvB.isSelected()) {
        	// The CSV path is the ICS path with '.ics' replaced by '.csv'.
        	File csv_file = new File(datei.getAbsoluteFile().toString().replace(".ics", ".csv"));
	        try (
	            Writer csv_writer = new BufferedWriter(new OutputStreamWriter(
	                new FileOutputStream(csv_file), "UTF8"))) {
	        	csv_writer.append(csv_data);
	            csv_writer.flush();
	        } catch (IOException e) {
	        	System.err.println("Konnte Datei nicht erstellen");
	        	System.out.println(e.getMessage());
	        	return false;
	        }
	        // Resetting here keeps a second save from the same window from repeating rows;
	        // encodeFile also resets the data at its start.
	        csv_data = "Date,Flight #,From,To,Out,In,Type,Crew1,Crew2,Crew3,Crew4,Crew5,Crew6\n";
        }

        return true;
    }
       
	/**
	 * Shows the decoded header values and unlocks saving and the export options; no_dutyB stays
	 * disabled here as well.
	 */
	public void enableVisuals() {
		saveB.setEnabled(true);
		nameL.setText("Name: " + name);
		nameL.setEnabled(true);
		tlcL.setText("TLC: " + tlc);
		tlcL.setEnabled(true);
		stationierungL.setText("Stationierung: " + base);
		stationierungL.setEnabled(true);
		zeitraumL.setText("Zeitraum: " + dutyPeriod);
		zeitraumL.setEnabled(true);
		csvB.setEnabled(true);
		no_dutyB.setEnabled(false);
		no_offB.setEnabled(true);
		use_ms_outlook_busy_state_B.setEnabled(true);
		all_day_office_B.setEnabled(true);
		spinnerL.setEnabled(true);
		warnBeforeCI.setEnabled(true);
	}	

	/**
	 * Returns the window to its start state after a failed decode, so saving is locked until
	 * another plan is decoded.
	 */
	public void disableVisuals() {
		saveB.setEnabled(false);
		nameL.setText("Name: ");
		nameL.setEnabled(false);
		tlcL.setText("TLC: ");
		tlcL.setEnabled(false);
		stationierungL.setText("Stationierung: ");
		stationierungL.setEnabled(false);
		zeitraumL.setText("Zeitraum: ");
		zeitraumL.setEnabled(false);
		csvB.setEnabled(false);
		no_dutyB.setEnabled(false);
		no_offB.setEnabled(false);
		use_ms_outlook_busy_state_B.setEnabled(false);
		all_day_office_B.setEnabled(false);
		spinnerL.setEnabled(false);
		warnBeforeCI.setEnabled(false);
	}	

	/**
	 * Reads text from the system clipboard and keeps rows with exactly eight tab-separated fields,
	 * skipping the header row whose first field is 'TLC'. Fields one to seven are trimmed and
	 * joined with commas. The eighth has its spaces and hyphens removed, e.g. '0 12-34' becomes
	 * '01234'. Rows are written to Kollegen.csv in the working directory, replacing that file.
	 * Clipboard content that is not text is ignored without a message.
	 */
	public void readClipboard() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			Transferable t = cb.getContents(null);
			if(t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String data = (String)t.getTransferData(DataFlavor.stringFlavor);
				String[] lines = data.split("\\r?\\n");
				String[] elements;
				String contacts_data = "";
				int count = 0;
				for (String line : lines ) {
					elements = line.split("\\t");
					if ( elements.length == 8 && !elements[0].equals("TLC")) {
						count += 1;
						for (int j = 0; j < 8; j++) {
							if (j < 7) {
								contacts_data += elements[j].trim() + ",";
							} else {
								contacts_data += elements[j].replaceAll(" ", "").replaceAll("-", "") + "\n";
							}
						}
					}	
				}
				if (count > 0) {
					File contacts_file = new File("Kollegen.csv");
					try (
							Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contacts_file), "UTF8"))) {
						out.append(contacts_data);
						out.flush();
					} catch (IOException e) {
						System.err.println("Konnte Datei 'Kollegen.csv' nicht erstellen.");
						System.out.println(e.getMessage());
					}
					// A new DreiLetterCode instance replaces the old one after the file has been
					// written and before the next conversion looks up crew names.
					dlc = new DreiLetterCode();
					JOptionPane.showMessageDialog(frame, "Es wurden " + count + " Kontakte gefunden.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(frame, "Es wurden keine Kontakte in der Zwischenablage gefunden!\nBitte im CIT die 'Kontaktliste' aufrufen, rechts im Fenster einmal linksklicken,\n<STRG>+A bzw. <CMD>+A und anschließend <STRG>+C bzw. <CMD>+C drücken\nund anschließend noch einmal im DPC auf 'Kontakte aus Clipboard' klicken.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (UnsupportedFlavorException | IOException ex) {
			System.out.println("");
		}
	}
	

	/**
	 * Opens the download page in the default browser when the platform supports browsing;
	 * otherwise nothing happens, and any failure is only printed.
	 */
	public void checkUpdate() {
		try {
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI("https://www.dienstplan-tool.example/pages/downloads.html"));
			}
		} catch(Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Dispatches on the four action commands set in the constructor: open, save, check and
	 * clipboard.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String temp = e.getActionCommand();
		
		if (temp.equals("open")) {
			// PDF auswaehlen	   
			FileDialog openFD = new FileDialog(frame, "Bitte PDF-Datei auswaehlen");
			openFD.setDirectory(prefs.get("open", ""));
			// Only files accepted by PDFFilter are listed, and the dialog starts in the directory
			// remembered under 'open'.
			openFD.setFilenameFilter((dir, file_name) -> new PDFFilter().accept(new File(dir, file_name)));
			openFD.setVisible(true);
			if (openFD.getFile() != null) {
				File pdf_file = new File(openFD.getDirectory(), openFD.getFile());
				if(decodeFile(pdf_file)) {
					enableVisuals();
					// The directory is remembered only after a successful decode.
					prefs.put("open", pdf_file.getParent());
				} else {
					disableVisuals();
					JOptionPane.showMessageDialog(frame, "Es ist ein Fehler aufgetreten.\nBitte die Datei kontrollieren und\nauf dienstplan-tool.example nach einem Update suchen.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
			openFD.dispose();
		} else 
		if (temp.equals("save")) {
			// ICS speichern   
			FileDialog saveFD = new FileDialog(frame, "Bitte Speicherort auswählen", FileDialog.SAVE);
			saveFD.setDirectory(prefs.get("save", ""));
			// Suggests '<TLC> - <period>.ics' with a trailing space, which is removed below if the
			// dialog returns the name unchanged.
			saveFD.setFile(tlc + " - " + dutyPeriod + ".ics ");
			saveFD.setVisible(true);
			if (saveFD.getFile() != null) {
				String filename = saveFD.getFile();
				if (filename.endsWith(" ")) {
					filename = filename.substring(0, filename.length() - 1);
				}
				File ics_file = new File(saveFD.getDirectory(), filename);
				if (encodeFile(ics_file)) {
					prefs.put("save", ics_file.getParent());
					// The directory and the alarm setting are stored only after a successful
					// write; the constructor restores the alarm setting next time.
					prefs.put("warn", warnBeforeCI.getValue().toString());
					JOptionPane.showMessageDialog(frame, "Die Datei wurde erfolgreich geschrieben.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(frame, "Beim Schreiben der Datei ist ein Fehler aufgetreten.\nBitte auf dienstplan-tool.example nach einem Update suchen.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
			saveFD.dispose();
		}
		else
		if (temp.equals("check")) {
			checkUpdate();
		} else 
		if (temp.equals("clipboard")) {
			readClipboard();
		}			 
	} 

    /**
     * The constructor registers the new instance as listener on every button, so no reference
     * needs to be kept here.
     */
    static void createAndShowGUI() {
    	new CLH_DPC(true);
    }

    /**
     * Two arguments run a conversion without a window (PDF path, then ICS path) and exit. No
     * arguments start the GUI on the event-dispatch thread. Any other count prints usage and
     * returns without opening a window.
     */
    public static void main(String[] args) {
    	// Selects the KCMS colour-management provider through a system property before any imaging
    	// code runs.
    	System.setProperty( "sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider" );
        if (args.length > 0 && args.length != 2) {
        	System.out.println("Der DPC kann auch von der Kommandozeile aufgerufen werden.");
        	System.out.println("Es müssen exakt 2 Parameter angegeben werden: Quell-PDF und Ziel-ICS, also etwa:");
        	System.out.println("java -jar CLH-DPC.jar Dienstplan.pdf Kalenderdatei.ics");
        } else if (args.length == 2) {
        	System.out.println("Öffne " + args[0] + "...");
        	File pdf_file = new File(args[0]);
        	File ics_file = new File(args[1]);
        	CLH_DPC converter = new CLH_DPC(false);
        	// A failed decode skips encoding; the process exits with status 0 in every case, so
        	// success shows only in the printed messages.
        	if(converter.decodeFile(pdf_file)) {
        		System.out.println("Extrahiere Text...");
        		if (converter.encodeFile(ics_file)) {
        			System.out.println(args[1] + " geschrieben.");
        		}
        	}
        	System.exit(0);
        } else {
	        //Schedule a job for the event-dispatching thread:
	        //creating and showing this application's GUI.
	        SwingUtilities.invokeLater(new Runnable() {
	            @Override
	            public void run() {
	                createAndShowGUI();
	            }
	        });
        }
    }
}
