/*
 * Runs each job of the application end to end through Benutzer: it starts the app on the event
 * dispatch thread, drives it with menu clicks, key codes and mouse events, and answers dialogs
 * from answers queued beforehand. Results are checked on the model (the schueler list and the
 * lnMaxBE and lnAvgBE rows), on the window title, and on files in a per-test temporary directory.
 * PDFs are checked through PDFBox text extraction and content-stream parsing. Before each test the
 * queues and the dravino.ini beside the classes are cleared. After it, all windows are disposed,
 * and the test fails if a queued answer went unused or an unexpected dialog appeared; each test is
 * limited to 60 seconds.
 */
package dravino;

import static dravino.Benutzer.antworte;
import static dravino.Benutzer.finde;
import static dravino.Benutzer.fenster;
import static dravino.Benutzer.klick;
import static dravino.Benutzer.mausklick;
import static dravino.Benutzer.meldungen;
import static dravino.Benutzer.starte;
import static dravino.Benutzer.taste;
import static dravino.Benutzer.tue;
import static dravino.Benutzer.zeichne;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Ein Test je Job aus jobs.md, ausgefuehrt wie vom Benutzer: Menue, Tasten, Maus, Dialoge. */
@Timeout(60)
class JobsTest {

    /**
     * Saved exam used by most tests: the title line, the print settings, the structure with two
     * grades weighted 2 and 1, each with its 16 boundaries, and three students whose results
     * follow the structure, with | between parts and + between grades. The leading + marks Adler
     * as a guest. Zander's first grade sums 2.0+5.5+4.0+2.0 = 13.5 BE.
     */
    static final String KLAUSUR = "Klausur|N\n15,0,1,2\n"
            + "Übersetzung | 2 | 2.5;3.5;4.5;5.5;6.0;6.5;7.5;8.0;9.0;9.5;10.0;11.0;11.5;12.5;13.5;14.0"
            + " = A : 1 # 2.0, 2 # 6.0 | B : 1 # 4.0, 2 # 2.0"
            + " + Zusatz | 1 | 0.5;0.5;1.5;1.5;1.5;2.5;2.5;2.5;3.0;3.0;3.0;4.0;4.0;4.0;5.0;5.0 = 1 # 1.0, 2 # 4.0\n"
            + "Zander, Anna~2.0,5.5|4.0,2.0+1.0,3.0\n"
            + "Özdemir, Björn~1.0,7.0|3.0,1.0+1.0,4.0\n"
            + "+Adler, Carla~2.0,6.0|1.0,0.0+0.0,2.0\n";

    /**
     * JUnit creates a fresh directory for each test, so names such as klausur.aln never collide
     * between tests.
     */
    @TempDir
    Path tmp;
    Dravino d;
    /**
     * dravino.ini in the location derived in vorher; job13 and job22 read it.
     */
    File ini;

    @BeforeEach
    void vorher() {
        // The queues in Benutzer are static and outlive a test, so leftovers from a failed test
        // are discarded here.
        Benutzer.antworten.clear();
        meldungen.clear();
        // Location of the compiled Dravino classes; the ini goes where the path is cut at its last
        // slash, e.g. /x/app.jar gives /x, while a directory path ending in a slash gives that
        // directory itself.
        String pfad = Dravino.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        ini = new File(pfad.substring(0, pfad.lastIndexOf("/")), "dravino.ini");
        // Deleted so each test starts without saved settings or recent files.
        ini.delete();
    }

    @AfterEach
    void nachher() {
        // Disposal runs on the event dispatch thread like every other UI change, and also closes
        // dialogs and frames the test left open.
        tue(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        ini.delete();
        // Every queued answer must have been consumed: a leftover means an expected question never
        // appeared.
        assertTrue(Benutzer.antworten.isEmpty(), "nicht gefragt: " + Benutzer.antworten);
        // Benutzer prefixes unanswered or wrongly answered dialogs with unerwartet; any such entry
        // fails the test and lists all messages.
        assertFalse(meldungen.stream().anyMatch(m -> m.startsWith("unerwartet")), meldungen.toString());
    }

    File datei(String name, String text) throws IOException {
        Path p = tmp.resolve(name);
        // Files.writeString encodes as UTF-8, which the umlauts in KLAUSUR need.
        Files.writeString(p, text);
        return p.toFile();
    }

    /** Startet Dravino mit der Klausur (2 Noten, Gewichte 2 und 1, Gastschuelerin) */
    Dravino klausur() throws IOException {
        // Opened directly with openAln rather than through the menu, so no file chooser answer is
        // needed.
        d = starte();
        File f = datei("klausur.aln", KLAUSUR);
        tue(() -> d.openAln(f.getPath()));
        return d;
    }

    /**
     * Student sch, grade n, part t, task a, all zero-based; aufgabe(d, 1, 0, 0, 3) is the fourth
     * task in the first part of the first grade of the second student.
     */
    static Aufgabe aufgabe(Dravino d, int sch, int n, int t, int a) {
        return d.schueler.get(sch).ln.noten.get(n).teile.get(t).aufgaben.get(a);
    }

    static List<String> namen(Dravino d) {
        List<String> l = new ArrayList<>();
        d.schueler.forEach(s -> l.add(s.name));
        return l;
    }

    /**
     * Extracted text of the whole document; tests only look for substrings, since the layout
     * decides spacing and line breaks.
     */
    static String text(File pdf) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /**
     * PDFTextStripper counts pages from one, so seite(pdf, 1) is the first page.
     */
    static String seite(File pdf, int seite) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper s = new PDFTextStripper();
            s.setStartPage(seite);
            s.setEndPage(seite);
            return s.getText(doc);
        }
    }

    static int seiten(File pdf) throws IOException {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return doc.getNumberOfPages();
        }
    }

    @Test
    void job01_start() {
        // Started through main as a real launch would be; the instance is then taken from the
        // showing MainFrame, the last one found if there were several.
        tue(() -> Dravino.main(new String[0]));
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                d = ((MainFrame) f).dravino;
            }
        }
        assertEquals("Neu - Dravino", d.mf.getTitle());
        // Default structure: one grade, weight 1, six tasks worth 2+3+3+3+2+2 = 15 BE, with 16
        // boundaries ending at 15.0.
        assertEquals(" | 1 | 2.5;3.5;4.5;5.5;6.5;7.0;8.0;8.5;9.5;10.0;11.0;11.5;12.5;13.0;14.0;15.0"
                + " = 1 # 2.0, 2 # 3.0, 3 # 3.0, 4 # 3.0, 5 # 2.0, 6 # 2.0", d.lnMaxBE.outInfoString());
        assertEquals(List.of("Beispiel, Bernd", "Muster, Martina"), namen(d));
        BufferedImage bild = zeichne(d);
        assertEquals(1, d.mf.top.needZeilen);
        assertTrue(d.mf.left.breite > 0);
        // Zeilen der Schueler: leere weisse Aufgabenfelder unter den Kopfzeilen
        java.awt.geom.Rectangle2D r = aufgabe(d, 1, 0, 0, 5).clickBereich;
        // Centre-panel coordinates are shifted by the panel's position into content-pane image
        // coordinates; the centre of the sixth task of the second student must be plain white.
        assertEquals(Color.WHITE.getRGB(), bild.getRGB(d.mf.center.getX() + (int) r.getCenterX(), d.mf.center.getY() + (int) r.getCenterY()));
        assertEquals(2 * d.d.H_ZEILE + d.d.PAD, d.mf.bottom.getHeight());
    }

    @Test
    void job02_ergebnisseEingeben() {
        d = starte();
        taste(d, VK_2, VK_COMMA, VK_COMMA);    // das zweite Komma nimmt die Haelfte zurueck
        assertEquals(2f, aufgabe(d, 0, 0, 0, 0).ergebnis);
        taste(d, VK_COMMA);                    // Aufgabe 1 (max 2): 2,5
        taste(d, VK_ENTER, VK_1, VK_2, VK_BACK_SPACE); // Aufgabe 2: 12 -> 1
        Aufgabe a1 = aufgabe(d, 0, 0, 0, 0);
        assertEquals(2.5f, a1.ergebnis);
        // 2.5 exceeds the task maximum of 2; the value is kept and the error flag is set instead.
        assertTrue(a1.error);
        assertEquals(1f, aufgabe(d, 0, 0, 0, 1).ergebnis);
        Note n = d.schueler.get(0).ln.noten.get(0);
        // Sum 2.5 + 1 = 3.5 BE; the default boundaries begin 2.5, 3.5, 4.5, so 3.5 reaches index 1
        // and gives 1 point.
        assertEquals(3.5f, n.getSum());
        assertEquals(1f, n.punkte);
        assertEquals(5f, n.schulnote);
        // The average row shows 2.5, so the empty entry of the second student is not averaged in
        // as zero.
        assertEquals(2.5f, d.lnAvgBE.noten.get(0).teile.get(0).aufgaben.get(0).ergebnis);
        assertEquals("*Neu - Dravino", d.mf.getTitle());
        // Clears the selected task, the second one after Enter moved on; the remaining 2.5 BE only
        // reach boundary 0, hence 0 points.
        taste(d, VK_DELETE);
        assertTrue(aufgabe(d, 0, 0, 0, 1).isEmpty);
        assertEquals(0f, n.punkte);
        // Down moves to the second student, Left back to the first task.
        taste(d, VK_DOWN, VK_LEFT, VK_3);
        assertEquals(3f, aufgabe(d, 1, 0, 0, 0).ergebnis);
        BufferedImage bild = zeichne(d);
        java.awt.geom.Rectangle2D r = a1.clickBereich;
        // Sampled two pixels inside the top-left corner of the task with the error, so the cell
        // border is avoided.
        assertEquals(d.d.BG_ERROR.getRGB(), bild.getRGB(d.mf.center.getX() + (int) r.getX() + 2, d.mf.center.getY() + (int) r.getY() + 2));
    }

    @Test
    void job03_mitDerMausAuswaehlen() {
        d = starte();
        zeichne(d);
        mausklick(d.mf.center, aufgabe(d, 1, 0, 0, 3).clickBereich);
        assertEquals(1, d.selSchueler);
        assertEquals(3, d.selAufgabe);
        taste(d, VK_2);
        assertEquals(2f, aufgabe(d, 1, 0, 0, 3).ergebnis);
        // A click half a row down in the name list hits the first row and selects the first
        // student.
        mausklick(d.mf.left, 10, d.d.H_ZEILE / 2);
        assertEquals(0, d.selSchueler);

        // Two parts A and B; the window is repainted before clicking part B's header area, which
        // makes part index 1 active.
        tue(() -> d.inputStruktur("A : 1#2, 2#3 | B : 1#4"));
        zeichne(d);
        mausklick(d.mf.top, d.lnMaxBE.noten.get(0).teile.get(1).clickBereich);
        assertEquals(1, d.aktiverTeil);
        zeichne(d);
        // First task of part B for the second student.
        mausklick(d.mf.center, aufgabe(d, 1, 0, 1, 0).clickBereich);
        taste(d, VK_4);
        assertEquals(4f, aufgabe(d, 1, 0, 1, 0).ergebnis);
    }

    @Test
    void job04_neu() {
        d = starte();
        tue(() -> d.inputStruktur("A : 1#2 | B : 1#4"));
        // Declining the question asked by Neu keeps the structure 2.0|4.0; accepting it resets to
        // the default six tasks and sample students.
        antworte(JOptionPane.NO_OPTION);
        klick(d, "Neu");
        assertEquals("2.0|4.0", d.lnMaxBE.outStructure());
        antworte(JOptionPane.YES_OPTION);
        klick(d, "Neu");
        assertEquals("2.0,3.0,3.0,3.0,2.0,2.0", d.lnMaxBE.outStructure());
        assertEquals(List.of("Beispiel, Bernd", "Muster, Martina"), namen(d));
        assertEquals("Neu - Dravino", d.mf.getTitle());
    }

    @Test
    void job05_speichern() throws IOException {
        d = starte();
        // The first student's first two tasks get 2 and 4, saved as 2.0,4.0 followed by four empty
        // fields.
        taste(d, VK_2, VK_ENTER, VK_4);
        // The answer has no extension; the file is written as arbeit.aln.
        antworte(tmp.resolve("arbeit").toFile());
        klick(d, "Speichern unter");
        Path aln = tmp.resolve("arbeit.aln");
        List<String> zeilen = Files.readAllLines(aln);
        // Saved layout: title with N, print settings, structure line, then one line per student
        // with the name, ~ and the task results, leaving missing ones empty.
        assertEquals("Neu|N", zeilen.get(0));
        assertEquals("15,0,1,2", zeilen.get(1));
        assertEquals(d.lnMaxBE.outInfoString(), zeilen.get(2));
        assertEquals("Beispiel, Bernd~2.0,4.0,,,,", zeilen.get(3));
        assertEquals("Muster, Martina~,,,,,", zeilen.get(4));
        // Saving removes the change marker * from the title.
        assertEquals("Neu - Dravino", d.mf.getTitle());

        taste(d, VK_DOWN, VK_1);
        klick(d, "Speichern");        // Strg+S: ohne Dialog in dieselbe Datei
        // Down kept the task column, so Muster's second task holds 1.0.
        assertEquals("Muster, Martina~,1.0,,,,", Files.readAllLines(aln).get(4));

        taste(d, VK_2);
        // Its parent directory does not exist, so saving fails with a recorded message and the
        // title keeps the marker from the 2 typed before.
        File fehlt = tmp.resolve("fehlt").resolve("arbeit.aln").toFile();
        antworte(fehlt);
        klick(d, "Speichern unter");
        assertEquals(List.of(fehlt + " konnte nicht gespeichert werden!"), meldungen);
        assertEquals("*Neu - Dravino", d.mf.getTitle());
    }

    @Test
    void job06_oeffnenUndZuletztGeoeffnet() throws IOException {
        d = starte();
        File f = datei("klausur.aln", KLAUSUR);
        antworte(f);
        klick(d, "Öffnen");
        assertEquals("Klausur - Dravino", d.mf.getTitle());
        Note n = d.lnMaxBE.noten.get(0);
        assertEquals("Übersetzung", n.bez);
        assertEquals(2, n.gewichtung);
        // The boundaries come from the file, not the defaults.
        assertEquals(13.5f, n.grenzBE[14]);
        assertEquals(14f, d.schueler.get(0).ln.noten.get(0).punkte); // 13,5 BE: Grenze aus der Datei
        // Compared with a tolerance, because 4/3 has no exact float value.
        assertEquals(4f / 3, d.schueler.get(0).ln.schulnote, 1e-5);
        assertTrue(d.schueler.get(2).isGast);
        // The print settings are read from the second file line.
        assertEquals("15,0,1,2", d.druck.outSettings());

        // gespeichert kommt alles wieder genauso heraus
        File kopie = tmp.resolve("kopie.aln").toFile();
        antworte(kopie);
        klick(d, "Speichern unter");
        // Saving reproduces the loaded text exactly, including umlauts and the guest marker.
        assertEquals(KLAUSUR, Files.readString(kopie.toPath()));

        // Recent files, newest first: the save-as target precedes the opened file.
        assertEquals(List.of(kopie.getPath(), f.getPath()), d.lastFiles);
        // Nothing changed since saving, so Neu asks nothing and needs no answer.
        klick(d, "Neu");
        // Recent files are menu items labelled with their full path, so klick finds them by path.
        klick(d, f.getPath());                  // Zuletzt geöffnet
        assertEquals("Klausur - Dravino", d.mf.getTitle());
        assertEquals(3, d.schueler.size());

        // nach dem Neustart
        tue(() -> d.saveINI());
        tue(() -> d.mf.dispose());
        d = starte();
        // Reopening f from the recent list moved it to the front, and the restarted instance reads
        // that order back from the ini.
        assertEquals(List.of(f.getPath(), kopie.getPath()), d.lastFiles);

        // Opening a missing path only shows a message, which Benutzer records.
        tue(() -> d.openAln(tmp.resolve("fehlt.aln").toString()));
        assertEquals(List.of(tmp.resolve("fehlt.aln") + " nicht vorhanden!"), meldungen);
    }

    @Test
    void job07_pdfEinstellungen() throws IOException {
        klausur();
        klick(d, "PDF Einstellungen");
        Window f = fenster("PDF Einstellungen");
        tue(() -> {
            // All dialog changes happen in one event-dispatch task; Speichern closes the window,
            // which is why it is no longer displayable.
            finde(f, JSpinner.class, null).setValue(20);
            finde(f, JRadioButton.class, "Querformat").doClick(0);
            finde(f, JRadioButton.class, "Klein").doClick(0);
            finde(f, JRadioButton.class, "Ohne Linie").doClick(0);
            finde(f, JButton.class, "Speichern").doClick(0);
        });
        assertFalse(f.isDisplayable());
        assertEquals("20,1,0,0", d.druck.outSettings());
        // The changed print settings are written as the second line on the next save.
        klick(d, "Speichern");
        assertEquals("20,1,0,0", Files.readAllLines(tmp.resolve("klausur.aln")).get(1));
        // The PDF is written next to the opened file with the same base name.
        klick(d, "PDF Gesamt");
        try (PDDocument doc = PDDocument.load(tmp.resolve("klausur.pdf").toFile())) {
            PDPage p = doc.getPage(0);
            // Landscape: the media box is wider than it is tall.
            assertTrue(p.getMediaBox().getWidth() > p.getMediaBox().getHeight());
        }
    }

    @Test
    void job08_pdfGesamt() throws IOException {
        klausur();
        klick(d, "PDF Gesamt");
        String t = text(tmp.resolve("klausur.pdf").toFile());
        // 13.5 and 1.33 are Zander's first-grade sum and overall grade.
        for (String s : List.of("Klausur", "Zander, Anna", "Özdemir, Björn", "Adler, Carla", "13.5", "1.33",
                "Notenschlüssel Übersetzung", "Notenschlüssel Zusatz", "Noten Ø", "Regelschüler")) {
            assertTrue(t.contains(s), s + " fehlt in\n" + t);
        }
        // ungespeichert: Datei wird erfragt
        tue(() -> d.mf.dispose());
        d = starte();
        antworte(tmp.resolve("neu").toFile());
        klick(d, "PDF Gesamt");
        assertTrue(text(tmp.resolve("neu.pdf").toFile()).contains("Beispiel, Bernd"));
    }

    /** Text der PDF nach Fuellfarbe: rot und gruen */
    static String[] farbText(File pdf) throws IOException {
        StringBuilder rot = new StringBuilder();
        StringBuilder gruen = new StringBuilder();
        try (PDDocument doc = PDDocument.load(pdf)) {
            // A plain PDFTextStripper does not track fill colours; adding the two non-stroking
            // colour operators lets the graphics state carry them. Each glyph is then sorted by
            // colour: red means three components starting 1, 0, and green means a first component
            // of 0 and a second above 0.7.
            PDFTextStripper s = new PDFTextStripper() {
                {
                    addOperator(new SetNonStrokingColorSpace());
                    addOperator(new SetNonStrokingColor());
                }

                @Override
                protected void processTextPosition(TextPosition t) {
                    float[] c = getGraphicsState().getNonStrokingColor().getComponents();
                    if (c.length == 3 && c[0] == 1f && c[1] == 0f) {
                        rot.append(t.getUnicode());
                    }
                    if (c.length == 3 && c[0] == 0f && c[1] > 0.7f) {
                        gruen.append(t.getUnicode());
                    }
                }
            };
            // getText drives processTextPosition for every glyph; its returned text is not needed.
            s.getText(doc);
        }
        return new String[] {rot.toString(), gruen.toString()};
    }

    @Test
    void job09_pdfGesamtVergleich() throws IOException {
        klausur();
        // im Vergleich hatte Zander in A1 weniger (1,0) und Özdemir in B2 mehr (1,5)
        antworte(datei("alt.aln", KLAUSUR.replace("Anna~2.0,", "Anna~1.0,").replace("3.0,1.0+", "3.0,1.5+")));
        klick(d, "PDF Gesamt Vergleich");
        String[] farben = farbText(tmp.resolve("klausur.pdf").toFile());
        assertEquals("27.513.51", farben[1]);   // Zander: A1, Summe A, Summe, Note (14 statt 13 Punkte)
        assertTrue(farben[0].startsWith("1412"), farben[0]); // Özdemir: B2, Summe B, Summe
        // No comparison data remains on the instance once the PDF is written.
        assertNull(d.schuelerVergl);
    }

    @Test
    void job09_vergleichMitAndererDatei() throws IOException {
        klausur();
        // Each comparison file differs in one respect: a task maximum, the rating system, or the
        // student count (Adler cut off). Each one is refused with a message, and no PDF is
        // written.
        antworte(datei("struktur.aln", KLAUSUR.replace("2 # 6.0", "2 # 5.0")));
        klick(d, "PDF Gesamt Vergleich");
        antworte(datei("punkte.aln", KLAUSUR.replace("Klausur|N", "Klausur|P")));
        klick(d, "PDF Gesamt Vergleich");
        antworte(datei("anzahl.aln", KLAUSUR.substring(0, KLAUSUR.indexOf("+Adler"))));
        klick(d, "PDF Gesamt Vergleich");
        antworte(tmp.resolve("fehlt.aln").toFile());
        klick(d, "PDF Gesamt Vergleich");
        assertEquals(List.of("Unterschiedliche Struktur!", "Unterschiedliches Bewertungssystem!",
                "Unterschiedliche Anzahl Schüler!", tmp.resolve("fehlt.aln") + " nicht vorhanden!"), meldungen);
        assertFalse(Files.exists(tmp.resolve("klausur.pdf")));
    }

    static int linien(File pdf) throws IOException {
        int n = 0;
        try (PDDocument doc = PDDocument.load(pdf)) {
            // Counts the PDF lineto operator l in the first page's content stream as a measure of
            // drawn lines.
            PDFStreamParser p = new PDFStreamParser(doc.getPage(0));
            p.parse();
            for (Object o : p.getTokens()) {
                if (o instanceof Operator && ((Operator) o).getName().equals("l")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void job10_pdfAufgabenteile() throws IOException {
        klausur();
        File pdf = tmp.resolve("klausur_teile.pdf").toFile();
        // The first run declines the question asked by PDF Aufgabenteile, the second accepts it;
        // accepting yields more line segments on the first page.
        antworte(JOptionPane.NO_OPTION);
        klick(d, "PDF Aufgabenteile");
        assertEquals(3, seiten(pdf));
        int ohne = linien(pdf);
        String t = seite(pdf, 2);
        assertTrue(t.contains("B") && t.contains("Zander, Anna") && t.contains("6"), t);
        antworte(JOptionPane.YES_OPTION);
        klick(d, "PDF Aufgabenteile");
        assertTrue(linien(pdf) > ohne);
    }

    @Test
    void job11_pdfSchuelerergebnisse() throws IOException {
        klausur();
        // One page per student in file order, each with only that student's results; Adler's page
        // is the third.
        klick(d, "PDF Schülerergebnisse");
        File pdf = tmp.resolve("klausur_serie.pdf").toFile();
        assertEquals(3, seiten(pdf));
        String t = seite(pdf, 1);
        assertTrue(t.contains("Zander, Anna") && t.contains("1.33") && t.contains("Notenschlüssel Zusatz"), t);
        assertFalse(t.contains("Özdemir"));
        t = seite(pdf, 3);
        assertTrue(t.contains("Adler, Carla") && t.contains("3.33"), t);
    }

    @Test
    void job12_information() {
        d = starte();
        klick(d, "Information");
        Window info = fenster("Info");
        assertNotNull(finde(info, javax.swing.JLabel.class, "Dravino"));
        tue(() -> finde(info, JButton.class, "OK").doClick(0));
        assertFalse(info.isDisplayable());
    }

    @Test
    void job13_beenden() throws IOException {
        d = starte();
        taste(d, VK_2);
        // Declining keeps the window open and writes no ini; accepting lets the application call
        // System.exit, which Benutzer's security manager turns into a SecurityException thrown
        // back through tue.
        antworte(JOptionPane.NO_OPTION);
        klick(d, "Beenden");
        assertTrue(d.mf.isShowing());
        assertFalse(ini.exists());
        antworte(JOptionPane.YES_OPTION);
        assertThrows(SecurityException.class, () -> klick(d, "Beenden"));
        assertEquals(List.of("VIEW=NORMAL"), Files.readAllLines(ini.toPath()));

        ini.delete();
        // With no unsaved changes, closing the window asks nothing and goes straight to exit,
        // again writing the ini first.
        tue(() -> d.setHasChanged(false));
        assertThrows(SecurityException.class,
                () -> tue(() -> d.mf.dispatchEvent(new WindowEvent(d.mf, WindowEvent.WINDOW_CLOSING))));
        assertTrue(ini.exists());
    }

    @Test
    void job14_bezeichnungAendern() throws IOException {
        d = starte();
        // Answer for the input dialog of Bezeichnung ändern; the new title carries the change
        // marker.
        antworte("Klausur 1");
        klick(d, "Bezeichnung ändern");
        assertEquals("*Klausur 1 - Dravino", d.mf.getTitle());
        antworte(tmp.resolve("k1.aln").toFile());
        klick(d, "Speichern unter");
        assertEquals("Klausur 1|N", Files.readAllLines(tmp.resolve("k1.aln")).get(0));
        klick(d, "PDF Gesamt");
        assertTrue(text(tmp.resolve("k1.pdf").toFile()).startsWith("Klausur 1"));
    }

    @Test
    void job15_namenLaden() throws IOException {
        klausur();
        taste(d, VK_2);
        antworte(JOptionPane.NO_OPTION);     // Änderungen verwerfen? Nein: die Ergebnisse bleiben
        klick(d, "Namen laden");
        assertEquals(3, d.schueler.size());
        // Answers in order: confirm loading, the file, its encoding and a final yes. The header
        // line and the one-field line do not appear, and the blank before Jörg is trimmed.
        antworte(JOptionPane.YES_OPTION, datei("utf8.csv", "Name;Vorname\nMüller; Jörg\nNurEinFeld\nÖzdemir;Björn\n"), "UTF-8", JOptionPane.YES_OPTION);
        klick(d, "Namen laden");
        assertEquals(List.of("Müller, Jörg", "Özdemir, Björn"), namen(d));
        // The new list starts without results; -1 is the sum of a grade with no entries.
        assertEquals(-1f, d.schueler.get(1).ln.noten.get(0).getSum());

        File iso = tmp.resolve("iso.txt").toFile();
        // Written as ISO-8859-1, so reading it as UTF-8 fails and only the matching encoding
        // yields the names.
        Files.write(iso.toPath(), "Weiß,Jürgen\nAdler,Carla\n".getBytes(StandardCharsets.ISO_8859_1));
        antworte(JOptionPane.YES_OPTION, iso, "UTF-8", JOptionPane.NO_OPTION);   // falsche Kodierung: Liste bleibt
        klick(d, "Namen laden");
        assertEquals(List.of("Müller, Jörg", "Özdemir, Björn"), namen(d));
        antworte(JOptionPane.YES_OPTION, iso, "ISO-8859-1", JOptionPane.NO_OPTION);
        klick(d, "Namen laden");
        assertEquals(List.of("Weiß, Jürgen", "Adler, Carla"), namen(d));

        antworte(JOptionPane.YES_OPTION, tmp.resolve("fehlt.csv").toFile(), "UTF-8", JOptionPane.NO_OPTION);
        klick(d, "Namen laden");
        // The wrong encoding and the missing file each end in a message and leave the list
        // unchanged, recorded in that order.
        assertEquals(List.of("Datei nicht lesbar (Kodierung?)!", "Datei nicht vorhanden!"), meldungen);
    }

    @Test
    void job16_namenSortieren() throws IOException {
        klausur();
        klick(d, "Namen alphabetisch sortieren");
        // The expected order places Özdemir after Zander.
        assertEquals(List.of("Adler, Carla", "Zander, Anna", "Özdemir, Björn"), namen(d));
        assertTrue(d.schueler.get(0).isGast);
        // Guest flags and results move with the names: Zander keeps 13.5 and Özdemir 1+7+3+1 = 12.
        assertEquals(13.5f, d.schueler.get(1).ln.noten.get(0).getSum());
        assertEquals(12f, d.schueler.get(2).ln.noten.get(0).getSum());
    }

    @Test
    void job17_gastschuelerstatus() throws IOException {
        klausur();
        assertEquals(1.5f, d.lnAvgBE.noten.get(0).teile.get(0).aufgaben.get(0).ergebnis); // Adler (Gast) zaehlt nicht
        klick(d, "Gastschülerstatus wechseln");                                          // Zander
        assertTrue(d.schueler.get(0).isGast);
        // Only Özdemir's 1.0 is averaged now.
        assertEquals(1f, d.lnAvgBE.noten.get(0).teile.get(0).aufgaben.get(0).ergebnis);
        assertEquals(1, d.lnMaxBE.noten.get(0).notenverteilung[13]);                      // nur Özdemir
        assertEquals(0, d.lnMaxBE.noten.get(0).notenverteilung[14]);
        // in der Namensliste grau: der dunkelste Punkt der Zeile ist grau, nicht schwarz
        BufferedImage bild = zeichne(d);
        int dunkel = 255;
        // The 2-pixel inset keeps the row borders out of the minimum.
        for (int x = 2; x < d.mf.left.breite - 2; x++) {
            for (int y = 2; y < d.d.H_ZEILE - 2; y++) {
                dunkel = Math.min(dunkel, new Color(bild.getRGB(d.mf.left.getX() + x, d.mf.left.getY() + y)).getGreen());
            }
        }
        assertTrue(dunkel >= 0x70 && dunkel <= 0x88, Integer.toHexString(dunkel));
        klick(d, "Speichern");
        // Zander's saved line, the fourth in the file, now starts with the + guest marker.
        assertTrue(Files.readAllLines(tmp.resolve("klausur.aln")).get(3).startsWith("+Zander, Anna~"));
        klick(d, "Gastschülerstatus wechseln");
        assertFalse(d.schueler.get(0).isGast);
        assertEquals(1.5f, d.lnAvgBE.noten.get(0).teile.get(0).aufgaben.get(0).ergebnis);
    }

    @Test
    void job18_aufbauFestlegen() {
        d = starte();
        taste(d, VK_2);
        klick(d, "Aufbau festlegen");
        Window f = fenster("Aufbau festlegen");
        tue(() -> {
            JTextArea ta = finde(f, JTextArea.class, null);
            assertEquals("1 # 2.0, 2 # 3.0, 3 # 3.0, 4 # 3.0, 5 # 2.0, 6 # 2.0", ta.getText());
            // Entered with loose spacing; the stored form uses one decimal and evenly spaced
            // separators.
            ta.setText("Übersetzung | 2 = A : 1#2 , 2#6 | B : 1#4, 2#2 + Zusatz | 1 = 1#1, 2#4");
            finde(f, JButton.class, "Übernehmen").doClick(0);
        });
        assertEquals("2.0,6.0|4.0,2.0+1.0,4.0", d.lnMaxBE.outStructure());
        assertEquals("Übersetzung | 2 = A : 1 # 2.0, 2 # 6.0 | B : 1 # 4.0, 2 # 2.0 + Zusatz | 1 = 1 # 1.0, 2 # 4.0",
                d.lnMaxBE.outAusdruck());
        // The new layout with two grades and named parts needs three header rows instead of one.
        assertEquals(3, d.mf.top.needZeilen);
        assertEquals(List.of("Beispiel, Bernd", "Muster, Martina"), namen(d));
        // Setting a structure discards the results, so the 2 typed before is gone.
        assertEquals(-1f, d.schueler.get(0).ln.noten.get(0).getSum());
        // Boundaries follow the new maxima: the first grade has 2+6+4+2 = 14 BE, the Zusatz grade
        // 1+4 = 5 BE.
        assertEquals(13f, d.lnMaxBE.noten.get(0).grenzBE[14]);
        assertEquals(4f, d.lnMaxBE.noten.get(1).grenzBE[11]);
        zeichne(d);

        // unveraendert uebernommen: derselbe Aufbau
        String vorher = d.lnMaxBE.outInfoString();
        klick(d, "Aufbau festlegen");
        tue(() -> finde(fenster("Aufbau festlegen"), JButton.class, "Übernehmen").doClick(0));
        assertEquals(vorher, d.lnMaxBE.outInfoString());
    }

    @Test
    void job19_assistent() {
        d = starte();
        // Answers the assistant's dialogs in order: the part names, the tasks and maxima of
        // Analysis, then those of Geometrie. The first maxima for a,b,c have the wrong count and
        // are reported, after which 1,2,1 is taken.
        antworte("Analysis, Geometrie", "1,2", "2,3", "a,b,c", "1,2", "1,2,1");
        klick(d, "Assistent für neuen Aufbau");
        assertEquals(List.of("Anzahl der Angaben stimmt nicht\nmit der Anzahl der Aufgaben überein!"), meldungen);
        assertEquals("Analysis : 1 # 2.0, 2 # 3.0 | Geometrie : a # 1.0, b # 2.0, c # 1.0", d.lnMaxBE.outAusdruck());
        assertEquals(2, d.mf.top.needZeilen);
        // Total 2+3+1+2+1 = 9 BE, which the top boundary equals.
        assertEquals(9f, d.lnMaxBE.noten.get(0).grenzBE[15]);
        zeichne(d);
    }

    @Test
    void job20_notenschluessel() {
        d = starte();
        // 2+3+3+3 = 11 BE; the default boundary at index 10 is 11.0, giving 10 points.
        taste(d, VK_2, VK_ENTER, VK_3, VK_ENTER, VK_3, VK_ENTER, VK_3);   // 11 BE
        Note n = d.schueler.get(0).ln.noten.get(0);
        Note max = d.lnMaxBE.noten.get(0);
        assertEquals(10f, n.punkte);
        // Cleared so the later title check proves that editing the key marks the document as
        // changed.
        tue(() -> d.setHasChanged(false));
        klick(d, "Notenschlüssel");
        SchluesselFrame sf = max.sf;
        assertTrue(sf.isShowing());
        // The click x is the centre of the block for that boundary, counted in half-BE steps from
        // maxBE at the left: with 15 BE and a boundary of 10, (15 - 10) / 0.5 = 10 blocks.
        SchluesselViewBlock b = finde(sf, SchluesselViewBlock.class, null);
        // Grenze fuer 9 Punkte (10 BE) anklicken
        mausklick(b, b.BLOCK / 2 + Math.round((b.maxBE - max.grenzBE[9]) / 0.5f) * b.BLOCK,
                (b.maxSteine + 3) * b.BLOCK + 20);
        assertEquals(9, b.selPunkte);
        // Keys go straight to the key frame's first listener, since Benutzer.taste only reaches
        // the main frame.
        KeyListener k = sf.getKeyListeners()[0];
        for (int i = 0; i < 3; i++) {   // nach links: mehr BE, aber nicht ueber die Grenze fuer 10 Punkte (11 BE)
            tue(() -> k.keyPressed(new KeyEvent(sf, KeyEvent.KEY_PRESSED, 0, 0, VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        }
        // Steps from 10 to 10.5, then 11.0, then stop at the 10-point boundary of 11.0; 11 BE now
        // reach only 9 points.
        assertEquals(11f, max.grenzBE[9]);
        assertEquals(9f, n.punkte);
        assertEquals("*Neu - Dravino", d.mf.getTitle());
        tue(() -> k.keyPressed(new KeyEvent(sf, KeyEvent.KEY_PRESSED, 0, 0, VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
        // One step right lowers it by 0.5 to 10.5, so 11 BE reach 10 points again.
        assertEquals(10.5f, max.grenzBE[9]);
        assertEquals(10f, n.punkte);
        assertTrue(max.outInfoString().contains(";10.5;11.0;"));
    }

    @Test
    void job21_notenpunkte() throws IOException {
        klausur();
        // Switching marks the document as changed and is saved as P in the first line.
        klick(d, "Notenpunkte verwenden");
        assertTrue(d.useNotenpunkte);
        assertEquals("*Klausur - Dravino", d.mf.getTitle());
        zeichne(d);
        klick(d, "Speichern");
        assertEquals("Klausur|P", Files.readAllLines(tmp.resolve("klausur.aln")).get(0));
        klick(d, "PDF Gesamt");
        String t = text(tmp.resolve("klausur.pdf").toFile());
        assertTrue(t.contains("Punkte Ø") && t.contains("13"), t);
        klick(d, "Notenpunkte verwenden");
        assertFalse(d.useNotenpunkte);
    }

    @Test
    void job22_darstellung() throws IOException {
        d = starte();
        // Each view size sets the row height: big 30, 150% 36, normal 24.
        klick(d, "Darstellung groß");
        assertEquals(30, d.d.H_ZEILE);
        zeichne(d);
        assertTrue(d.mf.center.getHeight() >= 2 * 30);
        tue(() -> d.saveINI());
        assertTrue(Files.readAllLines(ini.toPath()).contains("VIEW=BIG"));
        tue(() -> d.mf.dispose());
        // The restarted instance takes its view size from VIEW in the ini.
        d = starte();
        assertEquals(30, d.d.H_ZEILE);
        klick(d, "Darstellung 150%");
        assertEquals(36, d.d.H_ZEILE);
        klick(d, "Darstellung normal");
        assertEquals(24, d.d.H_ZEILE);
        zeichne(d);
        assertTrue(d.mf.center.getHeight() < 2 * 30);
    }
}
