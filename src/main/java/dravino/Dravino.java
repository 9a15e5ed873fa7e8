/*
 * Runs a Swing tool that keeps each student's scores in BE per Aufgabe, Teil and Note, turns each
 * Note's sum into points and a school grade through that Note's threshold table, and keeps class
 * averages in a Leistungsnachweis of the same shape. Loading, editing and structure changes go
 * through update methods in a fixed order: thresholds first, then each Note's points, then the
 * weighted overall results, then averages over students not marked isGast. Data is stored as plain
 * text: a .aln file with a header, print settings, the maximum-BE line and one line per student,
 * plus dravino.ini beside the program for recent files and the view size. PDF output uses PDFBox;
 * the print methods set the shared PDF_* layout fields that every drawing helper reads, and header
 * drawing records each task cell's rectangle so the row writers can place values under it.
 */
package dravino;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class Dravino {
    /**
     * Recently used .aln paths, newest first; addLastFiles keeps at most five, and the list is
     * read from and written to the ini file.
     */
    LinkedList<String> lastFiles=new LinkedList<>();
    /**
     * Students in display and print order; each has its own Leistungsnachweis built from
     * lnStruktur, so its Note, Teil and Aufgabe indices line up with those of lnMaxBE.
     */
    ArrayList<Schueler> schueler=new ArrayList<>();
    /**
     * Students from a comparison file, set by openAlnVergleich and cleared again by
     * printPDFVergleich after printing; rows are matched to schueler by list index when they are
     * coloured.
     */
    ArrayList<Schueler> schuelerVergl=null;
    /**
     * Reference evaluation: its tasks hold the maximum BE, and each Note holds the thresholds
     * grenzBE, the weight gewichtung and the point distribution filled by the average methods.
     */
    Leistungsnachweis lnMaxBE;
    /**
     * Class averages in the same shape as a student's evaluation, computed from students not
     * marked isGast; -1 or isEmpty marks a value with no data.
     */
    Leistungsnachweis lnAvgBE;
    /**
     * Structure string from lnMaxBE.outStructure(); with true it builds the per-student and
     * average copies, and openAlnVergleich compares it to decide whether two files match.
     */
    String lnStruktur;
    MainFrame mf;
    Druck druck;
    int aktiverTeil = 0;
    int aktiveNote = 0;
    String bezeichnung = null;
    /**
     * Unsaved-changes flag; set only through setHasChanged so the leading '*' in the window title
     * stays in step with it.
     */
    boolean hasChanged = false;
    /**
     * Program folder with URL escapes decoded, found by loadINI and reused by saveINI.
     */
    String decodedPath = null;
    /**
     * Selection indices into students, Notes, Teile and Aufgaben; the *Selected methods read them
     * directly, so loading, a new evaluation and structure changes reset all of them to 0.
     */
    int selAufgabe = 0;
    int selNote = 0;
    int selTeil = 0;
    int selSchueler = 0;    
    /**
     * Tendency codes returned by getTendenz and drawn as plus or minus signs by schulnotePDF and
     * tendenzPDF.
     */
    static final int PLUS = 1;
    static final int MINUS = -1;
    static final int NEUTRAL = 0;    
    /**
     * Last path used in a file dialog, passed as the start location of the next one.
     */
    private String lastFile=null;
    /**
     * Target of speichern and base of derived PDF names; null until the evaluation has been saved
     * or opened.
     */
    String saveFile=null;
    /**
     * True when results are shown as points 0 to 15 (flag 'P' in the file), false for school
     * grades with tendency (flag 'N').
     */
    boolean useNotenpunkte=false;

    //PDF Ausgabe
    float PDF_WIDTH;
    /**
     * Page size in PDF units and in millimetres, set for each page by the print methods; mmX, mmY,
     * mmYo and y2mm convert between the two, so they give meaningful results only after a page has
     * been set up.
     */
    float PDF_HEIGHT;
    float PDF_WIDTH_MM;
    float PDF_HEIGHT_MM;
    /**
     * Layout sizes in millimetres: row height and the widths of task, Teil-sum and total columns.
     * The print methods reset them for the chosen output size, and breiteAnpassenPDF may enlarge
     * the column widths.
     */
    float PDF_ZEILE = 6f;
    /**
     * Font size read by every pdfText* helper; drawNotenschluesselPDF lowers it for the key and
     * restores it afterwards.
     */
    int PDF_FONT_SIZE = 11;
    int PDF_FONT_SIZE_NORMAL = 11;
    int PDF_FONT_SIZE_SMALL = 8;
    PDFont PDF_FONT;
    float PDF_AUFGABE = 8f;
    float PDF_AUFGABE_SUM = 8f;
    float PDF_GESAMT = 12f;
    /**
     * Alignment bit flags for pdfText: bits 0 and 1 pick the horizontal anchor and bits 2 to 4 the
     * vertical one, combined with |, e.g. TEXT_RIGHT|TEXT_BOTTOM is 0x12.
     */
    public static final int TEXT_LEFT = 0x00;
    public static final int TEXT_CENTER = 0x01;
    public static final int TEXT_RIGHT = 0x02;
    public static final int TEXT_TOP = 0x04;
    public static final int TEXT_MIDDLE = 0x08;
    public static final int TEXT_BOTTOM = 0x10;
    public static final int TEXT_MASK_H = 0x03;
    public static final int TEXT_MASK_V = 0x1C;

    Draw d;        
    /**
     * Number formats: at most one decimal for BE and percentages (12.0 prints as 12), two decimals
     * for average grades, and at least two integer digits for points (7 prints as 07); the decimal
     * separator follows the default locale.
     */
    DecimalFormat df = new DecimalFormat("###.#");
    DecimalFormat dfavgnote = new DecimalFormat("##.##");
    DecimalFormat dfp = new DecimalFormat("00.#");

    /**
     * Swaps every Swing default font for 16-point SansSerif before any component is built, so the
     * whole UI picks it up, then the constructor creates and shows the window.
     */
    public static void main(String[] args) {
        //setze ein vernünftiges Gui Zeichen-Look
        setUIFont (new javax.swing.plaf.FontUIResource("SansSerif",Font.PLAIN,16));
        // Selects the KCMS colour-management provider for Java2D through a system property, set
        // before any drawing takes place.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        //mache ein neues aln
        new Dravino();
    }
    /**
     * Returns the folder of the code source with a trailing slash: for a jar path the jar's
     * folder, for a class directory (whose path ends in '/') that directory itself. The result
     * keeps URL escapes such as %20, which loadINI decodes.
     */
    private String getExecutionPath() {
        String absolutePath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
        return absolutePath + "/";
    }
    /**
     * Renaming counts as a change, so callers that set the name while loading or starting up clear
     * the flag afterwards.
     */
    public void setBez(String bez) {
        bezeichnung = bez;
        setHasChanged(true);
    }

    /**
     * Repaints and invalidates the left, top, center and bottom components, then revalidates and
     * packs, so a layout change such as a different column count gets new sizes.
     */
    public void updateView() {
        //gehe durch alle Frames
        mf.left.repaint();
        mf.left.invalidate();
        mf.top.repaint();
        mf.top.invalidate();
        mf.center.repaint();
        mf.center.invalidate();
        mf.bottom.repaint();
        mf.bottom.invalidate();
        mf.revalidate();
        mf.pack();
    }
    
    /**
     * Fills the 16-entry threshold table of one Note: grenzBE[p] is the highest BE sum that still
     * gives p points, and p is reached once the sum exceeds grenzBE[p-1]. 15 points need at least
     * 95 % of the maximum, each lower point 5 % less down to 4 points at 40 %, then 3, 2 and 1
     * point at a third, four fifteenths and a fifth. Each bound is the half step just below that
     * share: for a maximum of 40, 95 % is 38, so grenzBE[14] is 37.5 and 15 points need 38 BE.
     */
    public void setAbiKey(Note n) {
        n.grenzBE = new float[16];
        float max = n.getSum();
        n.grenzBE[15] = max;
        n.grenzBE[14] = setGrenzeAb(max * 0.95f);
        n.grenzBE[13] = setGrenzeAb(max * 0.9f);
        n.grenzBE[12] = setGrenzeAb(max * 0.85f);
        n.grenzBE[11] = setGrenzeAb(max * 0.8f);
        n.grenzBE[10] = setGrenzeAb(max * 0.75f);
        n.grenzBE[9] = setGrenzeAb(max * 0.7f);
        n.grenzBE[8] = setGrenzeAb(max * 0.65f);
        n.grenzBE[7] = setGrenzeAb(max * 0.6f);
        n.grenzBE[6] = setGrenzeAb(max * 0.55f);
        n.grenzBE[5] = setGrenzeAb(max * 0.5f);
        n.grenzBE[4] = setGrenzeAb(max * 0.45f);
        n.grenzBE[3] = setGrenzeAb(max * 0.4f);
        n.grenzBE[2] = setGrenzeAb(max / 3);
        n.grenzBE[1] = setGrenzeAb(max * 4 / 15f);
        n.grenzBE[0] = setGrenzeAb(max * 0.2f);
        //prüfe defizite
        for (int punkte = 15; punkte > 0; punkte -= 3) {
            // Checks each band of three points (15 to 13, 12 to 10, down to 3 to 1): if it spans
            // fewer than three half-BE steps, the top and bottom point of the band get empty
            // ranges and the whole band maps to its middle point. For a maximum of 5, grenzBE[12]
            // is 4, a span of two half steps, so grenzBE[14] becomes 5 and grenzBE[13] becomes 4,
            // and 4.5 or 5 BE both give 14 points. drawNotenschluesselPDF uses the same test.
            if ((n.grenzBE[punkte] - n.grenzBE[punkte - 3]) / 0.5 < 3) {                
                n.grenzBE[punkte - 1] = n.grenzBE[punkte];
                n.grenzBE[punkte - 2] = n.grenzBE[punkte - 3];
            }
        }
    }

    /**
     * Rounds down to the half step at or below f: 7.3 gives 7, while 7.5 and 7.8 give 7.5.
     */
    public float setGrenzeBis(float f) {
        return (float) ((Math.floor(f) + 0.5 > f) ? Math.floor(f) : Math.floor(f) + 0.5);
    }

    /**
     * Returns the largest half step strictly below f: 8 gives 7.5, 8.2 and 8.5 give 8, and 8.7
     * gives 8.5, so a sum has to pass the result to reach the share f stands for.
     */
    public float setGrenzeAb(float f) {
        if (Math.floor(f) == f) {
            return f - 0.5f;
        }
        if (Math.floor(f) + 0.5 >= f) {
            return (float) Math.floor(f);
        }
        return (float) Math.floor(f) + 0.5f;
    }

    /**
     * Returns true when nothing is unsaved or when the user does not answer No; only NO_OPTION
     * returns false, so closing the dialog also lets the caller go on.
     */
    public boolean continueHasChanged() {
        if (hasChanged) {
            int res = JOptionPane.showConfirmDialog(null, "Änderungen verwerfen?", "Frage",
                    JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.NO_OPTION) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Pre-fills the current name; Cancel returns null and leaves both the name and the change flag
     * as they were.
     */
    public void askBezeichnung() {
        Object result = JOptionPane.showInputDialog(null,"Bezeichnung des Leistungsnachweises",
        		"Leistungsnachweis", JOptionPane.QUESTION_MESSAGE,
                null,null, bezeichnung);
        if (result != null) {
            setBez(result.toString());
        }
    }
    
    /**
     * For each Note of lnMaxBE, disposes its sf when it is visible and clears the reference;
     * callers run this before lnMaxBE is replaced.
     */
    public void closeSF(){
        if(lnMaxBE==null)return;
        for(Note n:lnMaxBE.noten){
            if(n.sf!=null&&n.sf.isVisible())n.sf.dispose();
            n.sf=null;
        }        
    }

    /**
     * Starts a fresh evaluation after the discard check: builds lnMaxBE from a built-in structure
     * string, gives each Note a default threshold table and each Teil a new click rectangle, adds
     * two sample students, resets the averages and the selection, and clears the change flag. It
     * also runs from the constructor before the window exists, which setHasChanged allows.
     */
    public void neueAln() {
        if (!continueHasChanged()) {
            return;
        }                
        closeSF();
        String s = "1#2,2#3,3#3,4#3,5#2,6#2";
        bezeichnung="Neu";
        saveFile=null;                       
        lnMaxBE=new Leistungsnachweis(s);
        for(Note n:lnMaxBE.noten){
            setAbiKey(n);
            for(Teil t:n.teile){
                t.clickBereich=new Rectangle();
            }
        }
        lnStruktur=lnMaxBE.outStructure();
        schueler.clear();
        selSchueler=0;
        selNote=0;
        selTeil=0;
        selAufgabe=0;
        schueler.add(new Schueler("Beispiel, Bernd",new Leistungsnachweis(lnStruktur,true)));
        schueler.add(new Schueler("Muster, Martina",new Leistungsnachweis(lnStruktur,true)));
        lnAvgBE=new Leistungsnachweis(lnStruktur,true);
        setHasChanged(false);
    }

    /**
     * Order matters: neueAln runs while no window exists, then the print settings and views are
     * created, setBez writes the title and setHasChanged(false) removes the '*' it adds, and
     * loadINI runs last because it may switch the view and fills the recent-files menu.
     */
    public Dravino() {
        //setze eine neue Dravino
        neueAln();
        //lade die Druckeinstellungen
        druck = new Druck(this);
        
        d = new Draw(this);
        mf = new MainFrame(this);
        setBez(bezeichnung);
        //setze die Daten zu unverändert
        setHasChanged(false);
        //lade dravino.ini        
        loadINI();
        mf.setVisible(true);
    }
    /**
     * Reads key=value lines from dravino.ini in the program folder: LASTFILE entries are appended
     * in file order, which saveINI writes newest first, and VIEW=BIG switches the view. A missing
     * or unreadable file leaves the list empty, and addLastFiles(null) then trims it to five and
     * rebuilds the menu.
     */
    public void loadINI() {
    	lastFiles.clear();
        try {
            decodedPath = URLDecoder.decode(this.getExecutionPath(), "UTF-8");
            File ini = new File(decodedPath + "dravino.ini");
            if (ini.exists()) {
                try (BufferedReader reader = Files.newBufferedReader(ini.toPath())) {
                    String[] split;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        split = line.split("=");
                        if (split[0].equals("LASTFILE")) {
                        	lastFiles.add(split[1]);
                        }
                        if(split[0].equals("VIEW")&&split[1].equals("BIG")){
                            mf.setViewBig();
                        }
                    }
                }
                catch (IOException x) {
                }
            }
        }
        catch (UnsupportedEncodingException ex) {
        }
        addLastFiles(null);
    }    
    
    /**
     * Replaces every UIManager default whose value is a FontUIResource with f; other defaults stay
     * as they are.
     */
    public static void setUIFont (FontUIResource f){
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
          Object key = keys.nextElement();
          Object value = UIManager.get (key);
          if (value instanceof javax.swing.plaf.FontUIResource)
            UIManager.put (key, f);
          }
    } 
    /**
     * Resolves the selected student's task through the four selection indices;
     * getMaxForSelectedAufgabe takes the task at the same Note, Teil and Aufgabe indices in
     * lnMaxBE, whose ergebnis holds the maximum BE.
     */
    public Aufgabe getSelectedAufgabe(){
        return schueler.get(selSchueler).ln.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe);
    }
    public float getMaxForSelectedAufgabe(){
        return lnMaxBE.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).ergebnis;
    }
    /**
     * Updates only the average cell of the selected task: the sum over students not marked isGast
     * is divided by the number of non-empty entries, and with no non-empty entry the average
     * becomes 0 and is marked empty.
     */
    public void calcAvgSelectedAufgabe(){
        float f=0;
        boolean allEmpty=true;
        int notEmpty=0;
        for(int i=0;i<schueler.size();i++){
            if(!schueler.get(i).isGast){
                f+=schueler.get(i).ln.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).ergebnis;            
                if(!schueler.get(i).ln.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).isEmpty){
                    allEmpty=false;
                    notEmpty++;
                }
            }
        }
        if(allEmpty)        {
            lnAvgBE.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).ergebnis=0f;
            lnAvgBE.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).isEmpty=true;
        }
        else{
            lnAvgBE.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).ergebnis=f/notEmpty;
            lnAvgBE.noten.get(selNote).teile.get(selTeil).aufgaben.get(selAufgabe).isEmpty=false;            
        }
    }
    /**
     * Computes the same average for every task, walking the structure of lnAvgBE and reading each
     * student's task at the same indices. Example: scores 4 and 6 and one empty entry give 10 / 2
     * = 5; students marked isGast are skipped entirely.
     */
    public void calcAvgAufgabeAll(){
        Note n;
        Teil t;
        Aufgabe a;
        float f=0;
        boolean allEmpty=true;
        int notEmpty=0;
        for(int in=0;in<lnAvgBE.noten.size();in++){
            n = lnAvgBE.noten.get(in);
            for(int it=0;it<n.teile.size();it++){
                t = n.teile.get(it);
                for(int ia=0;ia<t.aufgaben.size();ia++){
                    f=0;
                    allEmpty=true;
                    notEmpty=0;
                    for(int i=0;i<schueler.size();i++){
                        if(!schueler.get(i).isGast){
                            a=schueler.get(i).ln.noten.get(in).teile.get(it).aufgaben.get(ia);
                            if(!a.isEmpty){
                                f+=a.ergebnis;
                                allEmpty=false;
                                notEmpty++;
                            }
                        }
                    }
                    a = lnAvgBE.noten.get(in).teile.get(it).aufgaben.get(ia);
                    if(allEmpty)        {
                        a.ergebnis=0f;
                        a.isEmpty=true;
                    }
                    else{
                        a.ergebnis=f/notEmpty;
                        a.isEmpty=false;
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the selected Note's distribution (16 counters indexed by points, kept in lnMaxBE)
     * and averages points and grade over students not marked isGast whose points are not -1.
     * Example: 10 and 7 points with grades 2 and 3 give 8.5 points and grade 2.5.
     */
    public void calcAvgPunkteForSelected(){
        float f=0;
        float n=0;
        float p=0;
        boolean allEmpty=true;
        int notEmpty=0;
        lnMaxBE.noten.get(selNote).notenverteilung=new int[16];
        for(int i=0;i<schueler.size();i++){            
            if(!schueler.get(i).isGast){
                p=schueler.get(i).ln.noten.get(selNote).punkte;
                if(p!=-1f){                    
                    allEmpty=false;
                    notEmpty++;
                    f+=p;
                    n+=schueler.get(i).ln.noten.get(selNote).schulnote;
                    lnMaxBE.noten.get(selNote).notenverteilung[(int)p]++;
                }
            }
        }
        if(allEmpty)        {
            lnAvgBE.noten.get(selNote).punkte=-1f;
            lnAvgBE.noten.get(selNote).schulnote=-1f;
        }
        else{
            lnAvgBE.noten.get(selNote).punkte=f/notEmpty;
            lnAvgBE.noten.get(selNote).schulnote=n/notEmpty;
        }
    }    
    /**
     * Does the same as calcAvgPunkteForSelected for every Note; sums and counters are reset for
     * each Note and its distribution starts again from zero.
     */
    public void calcAvgPunkteAll(){
        float f=0;
        float n=0;
        float p=0;
        boolean allEmpty=true;
        int notEmpty=0;
        for(int in=0;in<lnMaxBE.noten.size();in++){
            lnMaxBE.noten.get(in).notenverteilung=new int[16];
            f=0;
            n=0;
            p=0;
            allEmpty=true;
            notEmpty=0;
            for(int i=0;i<schueler.size();i++){            
                if(!schueler.get(i).isGast){
                p=schueler.get(i).ln.noten.get(in).punkte;
                if(p!=-1f){
                        
                    allEmpty=false;
                    notEmpty++;
                    f+=p;
                    n+=schueler.get(i).ln.noten.get(in).schulnote;
                    lnMaxBE.noten.get(in).notenverteilung[(int)p]++;
                }
                }
            }
            if(allEmpty)        {
            lnAvgBE.noten.get(in).punkte=-1f;
            lnAvgBE.noten.get(in).schulnote=-1f;
            }
            else{
            lnAvgBE.noten.get(in).punkte=f/notEmpty;
            lnAvgBE.noten.get(in).schulnote=n/notEmpty;
            }
        }
    }    
    /**
     * Averages the overall points and grades set by the updateGesamtPunkte* methods over students
     * not marked isGast that have an overall result.
     */
    public void calcAvgGesamtnote(){
        float f=0;
        float n=0;
        float p=0;
        boolean allEmpty=true;
        int notEmpty=0;
        for(int i=0;i<schueler.size();i++){            
            if(!schueler.get(i).isGast){
                p=schueler.get(i).ln.punkte;
                if(p!=-1f){
                    allEmpty=false;
                    notEmpty++;
                    f+=p;
                    n+=schueler.get(i).ln.schulnote;
                }
            }
        }
        if(allEmpty)        {
            lnAvgBE.punkte=-1f;
            lnAvgBE.schulnote=-1f;
        }
        else{
            lnAvgBE.punkte=f/notEmpty;
            lnAvgBE.schulnote=n/notEmpty;
        }
    }

    /**
     * Marks the selected task when its score exceeds the maximum BE; a score equal to the maximum
     * is allowed.
     */
    public void checkMaxBESelected(){
        Aufgabe a=getSelectedAufgabe();
        a.error = a.ergebnis>getMaxForSelectedAufgabe();        
    }
    /**
     * Sets the over-maximum flag on every task of every student, including those marked isGast, by
     * comparing each task with the task at the same indices in lnMaxBE.
     */
    public void checkMaxBEAll(){
        Note n;
        Aufgabe amax;
        Aufgabe a;
        Teil t;
        for(int in=0;in<lnMaxBE.noten.size();in++){
            n = lnMaxBE.noten.get(in);
            for(int it=0;it<n.teile.size();it++){
                t = n.teile.get(it);
                for(int ia=0;ia<t.aufgaben.size();ia++){                    
                    amax=lnMaxBE.noten.get(in).teile.get(it).aufgaben.get(ia);
                    for(int i=0;i<schueler.size();i++){
                        a=schueler.get(i).ln.noten.get(in).teile.get(it).aufgaben.get(ia);
                        a.error = a.ergebnis>amax.ergebnis;
                    }
                }
            }
        }
    }
    /**
     * Maps each Note sum of every student to points, grade and fehltHalber using that Note's
     * thresholds in lnMaxBE. The fields are reset to -1 and false first, so a sum outside every
     * range, such as -1 or more than the maximum, leaves no old result behind. Overall results and
     * averages are left for the caller.
     */
    public void updatePunkteForAll(){
        Note n;
        Note nmax;    
        for(int sch=0;sch<schueler.size();sch++){
            for(int in=0;in<lnMaxBE.noten.size();in++){
                n = schueler.get(sch).ln.noten.get(in);
                nmax = lnMaxBE.noten.get(in);
                float sum = n.getSum();
                n.punkte=-1f;
                n.fehltHalber=false;
                n.schulnote=-1f;
                // No break is needed: with a non-decreasing table the ranges (grenzBE[p-1],
                // grenzBE[p]] do not overlap, so at most one p matches, and collapsed bands have
                // empty ranges.
                for (int punkte = 15; punkte > 0; punkte--) {
                    if (sum <= nmax.grenzBE[punkte] && sum > nmax.grenzBE[punkte - 1]) {
                        n.punkte = punkte;
                        n.schulnote=getNote(punkte);                   
                        // True when half a BE more would pass the band's upper bound: for a
                        // maximum of 40, 14 points cover (35.5, 37.5], so 37.5 sets the flag and
                        // 37 does not.
                        n.fehltHalber = (sum+0.5f > nmax.grenzBE[punkte]);
                    }
                }
                // Zero points cover 0 up to grenzBE[0] inclusive; grade 6 is set directly instead
                // of going through getNote.
                if (sum >= 0 && sum <= nmax.grenzBE[0]) {
                    n.punkte=0;
                    n.schulnote=6;
                    n.fehltHalber=(sum+0.5f > nmax.grenzBE[0]);
                }                
            }            
        }
    }
    /**
     * Applies the same mapping to the selected student's selected Note and returns at the first
     * match; every path then updates that student's overall result, which also updates the class
     * overall average, and the Note's average and distribution.
     */
    public void updatePunkteForSelected(){
        Note n=schueler.get(selSchueler).ln.noten.get(selNote);
        Note nmax=lnMaxBE.noten.get(selNote);           
        float sum = n.getSum();
        for(int punkte=15;punkte>0;punkte--){
            if(sum<=nmax.grenzBE[punkte]&&sum>nmax.grenzBE[punkte-1]){
                n.punkte=punkte;
                n.schulnote=getNote(punkte);
                n.fehltHalber=(sum+0.5f > nmax.grenzBE[punkte]);   
                updateGesamtPunkteForSelected();
                calcAvgPunkteForSelected();
                return;
            }
        }
        if(sum>=0&&sum<=nmax.grenzBE[0]){
            n.punkte=0;
            n.schulnote=6;
            n.fehltHalber=(sum+0.5f > nmax.grenzBE[0]);
            updateGesamtPunkteForSelected();
            calcAvgPunkteForSelected();
            return;
        }
        n.punkte=-1f;
        n.fehltHalber=false;
        n.schulnote=-1f;
        updateGesamtPunkteForSelected();
        calcAvgPunkteForSelected();
    }
    /**
     * Applies the same mapping to any Note against a given threshold Note with no follow-up
     * updates; openAlnVergleich uses it to grade comparison students against the comparison file's
     * own thresholds.
     */
    public void updatePunkte(Note n,Note nmax){        
        float sum = n.getSum();
        for(int punkte=15;punkte>0;punkte--){
            if(sum<=nmax.grenzBE[punkte]&&sum>nmax.grenzBE[punkte-1]){
                n.punkte=punkte;
                n.schulnote=getNote(punkte); 
                n.fehltHalber=(sum+0.5f > nmax.grenzBE[punkte]);
                return;
            }
        }
        if(sum>=0&&sum<=nmax.grenzBE[0]){
            n.punkte=0;
            n.schulnote=6;
            n.fehltHalber=(sum+0.5f > nmax.grenzBE[0]);
            return;
        }
        n.punkte=-1f;
        n.fehltHalber=false;
        n.schulnote=-1f;
    }
    /**
     * Weighted average of the selected student's Note points and grades, using each Note's
     * gewichtung from lnMaxBE and skipping Notes without points. Example: 10 points at weight 2
     * and 7 points at weight 1 give (20 + 7) / 3 = 9. When no weight was added the overall result
     * is -1.
     */
    public void updateGesamtPunkteForSelected(){
        Leistungsnachweis ln=schueler.get(selSchueler).ln;
        Note n;
        float sump=0;
        float sumn=0;
        float gewicht=0;
        int g=0;
        for(int i=0;i<ln.noten.size();i++){
            n=ln.noten.get(i);
            g=lnMaxBE.noten.get(i).gewichtung;
            if(n.punkte!=-1f){
                sump+=(n.punkte*g);
                sumn+=(n.schulnote*g);
                gewicht+=g;
            }
        }
        if(gewicht!=0){
            ln.schulnote=sumn/gewicht;
            ln.punkte=sump/gewicht;
        }
        else{
            ln.schulnote=-1f;
            ln.punkte=-1f;
        }
        calcAvgGesamtnote();
    }    
    /**
     * Computes the same weighted overall result for every student; unlike the selected variant it
     * does not update the class average, so callers follow it with calcAvgGesamtnote.
     */
    public void updateGesamtPunkteForAll(){
        Leistungsnachweis ln;
        Note n;
        float sump;
        float sumn;
        float gewicht;
        int g;
        for(int sch=0;sch<schueler.size();sch++){
            ln=schueler.get(sch).ln;            
            sump=0;
            sumn=0;
            gewicht=0;
            g=0;
            for(int i=0;i<ln.noten.size();i++){
                n=ln.noten.get(i);
                g=lnMaxBE.noten.get(i).gewichtung;
                if(n.punkte!=-1f){
                    sump+=(n.punkte*g);
                    sumn+=(n.schulnote*g);
                    gewicht+=g;
                }
            }
            if(gewicht!=0){
                ln.schulnote=sumn/gewicht;
                ln.punkte=sump/gewicht;
            }
            else{
                ln.schulnote=-1f;
                ln.punkte=-1f;
            }
        }
    }
    /**
     * Maps points to grades in groups of three: 13 to 15 give 1, 10 to 12 give 2, down to 1 to 3
     * giving 5, and 0 gives 6; any other value, -1 included, gives -1. The cast drops fractions,
     * so 9.9 counts as 9.
     */
    public int getNote(float notenpunkte) {
        switch ((int) notenpunkte) {                
            case 1:case 2:case 3:
                return 5;
            case 4:case 5:case 6:
                return 4;
            case 7:case 8:case 9:
                return 3;
            case 10:case 11:case 12:
                return 2;
            case 13:case 14:case 15:
                return 1;
            case 0:
                return 6;
        }
        return -1;
    }
    /**
     * Within each group of three points the lowest gives MINUS, the middle NEUTRAL and the highest
     * PLUS (7, 8, 9 give MINUS, NEUTRAL, PLUS); 0 and values outside 1 to 15 give NEUTRAL.
     */
    public int getTendenz(float notenpunkte) {
        switch ((int) notenpunkte) {            
            case 1:
                return MINUS;
            case 2:
                return NEUTRAL;
            case 3:
                return PLUS;
            case 4:
                return MINUS;
            case 5:
                return NEUTRAL;
            case 6:
                return PLUS;
            case 7:
                return MINUS;
            case 8:
                return NEUTRAL;
            case 9:
                return PLUS;
            case 10:
                return MINUS;
            case 11:
                return NEUTRAL;
            case 12:
                return PLUS;
            case 13:
                return MINUS;
            case 14:
                return NEUTRAL;
            case 15:
                return PLUS;            
        }
        return NEUTRAL;
    }
  /**
   * Open dialog with no filter and no start location; returns the chosen absolute path, or null
   * when it is cancelled.
   */
  public String askForFile(){
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            return f.getAbsolutePath();
        }
        return null;
    }  
    /**
     * ext[0] is the filter description and ext[1] the single accepted extension.
     */
    public String askForFile( String title,String[] ext,String last){        
        return askForFile(title, new FileNameExtensionFilter(ext[0],ext[1]),last);
    }
    /**
     * Shows an open dialog even for saving, with the given title and filter and starting at last
     * when it is set; returns the absolute path, or null on cancel.
     */
    public String askForFile( String title,FileNameExtensionFilter ff,String last){
        JFileChooser fc = new JFileChooser();
        if(last!=null)fc.setCurrentDirectory(new File(last));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle(title);
        fc.setFileFilter(ff);
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            return f.getAbsolutePath();
        }
        return null;
    }
    /**
     * Sorts the students by their natural ordering and repaints; each student keeps its own
     * evaluation, so results move with their names.
     */
    public void sortNamen(){
        Collections.sort(schueler);
        updateView();
    }    
    /**
     * Replaces the whole student list from a text or CSV name list, dropping all entered results:
     * asks for the encoding and whether to skip a header line, then joins the first two fields of
     * each line as 'first, second'. Cancelling the file or header dialog changes nothing, and on a
     * read error the old list stays.
     */
    public void ladeNamen(){     
        if(!continueHasChanged())return;
        String p=askForFile("Öffnen",new FileNameExtensionFilter("Namensliste (.txt|.csv)","txt","csv"),lastFile);
        if(p==null)return;        
        Path file=new File(p).toPath();
        String komma=null;
        // showOptionDialog returns the index of the chosen button, so YES_OPTION (0) means the
        // first entry, UTF-8; any other result, closing the dialog included, reads the file as
        // ISO-8859-1.
        int eingabe=JOptionPane.showOptionDialog(null,"Kodierung?",
        "Frage",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,new String[]{"UTF-8","ISO-8859-1"},
        "UFT-8");
        int zeile_ueb=JOptionPane.showConfirmDialog(null, "Erste Zeile enthält Überschrift?", "Frage",JOptionPane.YES_NO_CANCEL_OPTION);
        if(zeile_ueb==JOptionPane.CANCEL_OPTION)return;
        ArrayList<Schueler> neu=new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(file,(eingabe==JOptionPane.YES_OPTION)?StandardCharsets.UTF_8:StandardCharsets.ISO_8859_1)) {
            String line = null;
            if(zeile_ueb==JOptionPane.YES_OPTION)reader.readLine(); 
            while ((line = reader.readLine()) != null) {
                // The separator is chosen once from the first data line: ';' if it contains one,
                // otherwise ','. Example: 'Muster;Martina' becomes 'Muster, Martina'; lines with
                // fewer than two fields are skipped.
                if(komma==null)komma=(line.indexOf(";")!=-1)?";":",";
                String[] values=line.split(komma);
                if(values.length>1)neu.add(new Schueler(values[0].trim()+", "+values[1].trim(),new Leistungsnachweis(lnStruktur,true)));
            }
            selSchueler=0;
            schueler.clear();
            schueler.addAll(neu);
            // The averages are rebuilt because the old ones described the previous students.
            lnAvgBE=new Leistungsnachweis(lnStruktur,true);
            lastFile=p;
            setHasChanged(true);
            updateView();
        } 
        catch (IOException x) {
            JOptionPane.showMessageDialog(null,(x instanceof NoSuchFileException)?"Datei nicht vorhanden!":"Datei nicht lesbar (Kodierung?)!","Fehler",JOptionPane.ERROR_MESSAGE);
        }
    }      
    /**
     * Opens a StrukturFrame with the printable structure text of lnMaxBE and this instance.
     */
    public void dialogStruktur() {
        new StrukturFrame(lnMaxBE.outAusdruck(),this);
    }    
    /**
     * Applies a new structure string: rebuilds lnMaxBE, lnStruktur and the averages, gives every
     * student a new Leistungsnachweis so all earlier scores are dropped, sets default thresholds
     * and click rectangles per Note, resets the selection and the top panel's width, and marks the
     * data changed. A null input changes nothing.
     */
    public void inputStruktur(String input){
        if(input!=null){
            lnMaxBE=new Leistungsnachweis(input);
            lnStruktur=lnMaxBE.outStructure();
            lnAvgBE=new Leistungsnachweis(lnStruktur,true);
            for(Schueler s:schueler) {
                s.ln=new Leistungsnachweis(lnStruktur,true);
            }
            for(Note nx:lnMaxBE.noten){
                setAbiKey(nx);
                for(Teil t:nx.teile){
                    t.clickBereich=new Rectangle();
                }
            }
            //gehe zur ersten Aufgabe
            selAufgabe=0;
            selTeil=0;selNote=0;
            mf.top.breite=100;
            mf.top.calcNeedZeilen();
            setHasChanged(true);
            updateView();
        }
    }    
    
    /**
     * Saves to the known file, or asks for one when the evaluation has never been saved or opened.
     */
    public void speichern(){
        if(saveFile!=null){
            saveAln(saveFile);
        }
        else saveAlnAs();
    }
    /**
     * Adds '.aln' unless the chosen name already ends with it; saveAln then records the path as
     * saveFile.
     */
    public void saveAlnAs(){               
        String p=askForFile("Speichern unter",new String[]{"Auswertungsdatei (*.aln)","aln"},lastFile);
        if(p==null)return;        
        if(!p.substring(p.length()-4).equals(".aln"))p+=".aln";
        saveAln(p);
    }
    /**
     * Turns null into an empty string, so a missing name is written as nothing before the '|'
     * separator.
     */
    public static String nullStr(String v){
        return v==null?"":v;
    }
    /**
     * Asks for a file and adds '.aln' when missing; the discard check happens afterwards in
     * openAln(String).
     */
    public void openAln(){
        String s=askForFile("Öffnen",new String[]{"Auswertungsdatei (*.aln)","aln"},lastFile);
        if(s==null)return;        
        if(!s.subSequence(s.length()-4,s.length()).equals(".aln"))s+=".aln";
        openAln(s);
    }
    /**
     * Loads an .aln file: the first line is the name and 'P' or 'N' separated by '|', the second
     * the print settings, the third the maximum-BE evaluation, and every further line one student
     * as name~evaluation. Unlike neueAln and inputStruktur, no default threshold table is computed
     * here. After reading, updateAll recomputes everything derived, the flag set by setBez is
     * cleared, and the path becomes save target and first recent file.
     */
    public void openAln(String s){
        if (!continueHasChanged()) {
            return;
        }                
        closeSF();
        Path file=new File(s).toPath();
        try (BufferedReader reader = Files.newBufferedReader(file,StandardCharsets.UTF_8)) {
            String line = null;
            String[] split;
            //die Bezeichnung                                 
            line=reader.readLine();            
            split = line.split("\\|");
            setBez(split[0].trim());
            useNotenpunkte=split[1].trim().equals("P");
            mf.updateMenuNotenpunkte();
            //das Druck-Setting
            line=reader.readLine();            
            druck.setSetting(line);
            //Leistungsnachweis mit max BE                                 
            line=reader.readLine();            
            lnMaxBE = new Leistungsnachweis(line);
            for(Note nx:lnMaxBE.noten){
                for(Teil t:nx.teile){
                t.clickBereich=new Rectangle();
                }
            }
            lnStruktur=lnMaxBE.outStructure();
            lnAvgBE = new Leistungsnachweis(lnStruktur,true);
            //über alle Schüler
            schueler.clear();
            while ((line = reader.readLine()) != null) {
                // Limit 2 splits only at the first '~', so the evaluation text keeps any later
                // '~'.
                split = line.split("~",2);
                schueler.add(new Schueler(split[0],new Leistungsnachweis(split[1])));
            }
            // Recomputes points, overall results, averages and over-maximum flags from the loaded
            // scores and thresholds before the flag is cleared.
            updateAll();
            setHasChanged(false);
            selSchueler=0;
            selNote=0;
            selTeil=0;
            selAufgabe=0;            
            saveFile=s;
            lastFile=s;
            mf.top.breite=100;
            mf.top.calcNeedZeilen();
            updateView();
            addLastFiles(s);
            
        } catch (IOException x) {
            JOptionPane.showMessageDialog(null, s+" nicht vorhanden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Loads a second .aln file for comparison only: it must use the same grading mode, the same
     * structure string and the same number of students, otherwise a message is shown and
     * schuelerVergl is not kept. Print settings are skipped, students are matched by position
     * rather than by name, and each is graded against the comparison file's own thresholds.
     */
    public void openAlnVergleich(String s){
        Path file=new File(s).toPath();        
        try (BufferedReader reader = Files.newBufferedReader(file,StandardCharsets.UTF_8)) {
            String line = null;
            String[] split;
            //die Bezeichnung                                 
            line=reader.readLine();            
            split = line.split("\\|");
            if(useNotenpunkte!=split[1].trim().equals("P")){
                JOptionPane.showMessageDialog(null, "Unterschiedliches Bewertungssystem!", "Fehler", JOptionPane.ERROR_MESSAGE);
                return;
            }
            //das Druck-Setting
            line=reader.readLine();            
            //Leistungsnachweis mit max BE                                 
            line=reader.readLine();
            Leistungsnachweis lnVergl = new Leistungsnachweis(line);
            if(!lnStruktur.equals(lnVergl.outStructure())){
                JOptionPane.showMessageDialog(null, "Unterschiedliche Struktur!", "Fehler", JOptionPane.ERROR_MESSAGE);
                return;             
            }
            //über alle Schüler
            schuelerVergl=new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                split = line.split("~",2);
                schuelerVergl.add(new Schueler(split[0],new Leistungsnachweis(split[1])));
            }
            if(schueler.size()!=schuelerVergl.size()){
                JOptionPane.showMessageDialog(null, "Unterschiedliche Anzahl Schüler!", "Fehler", JOptionPane.ERROR_MESSAGE);
                schuelerVergl=null;
                return;
            }
            for(Schueler sch:schuelerVergl) {
                for(int ixN=0;ixN<sch.ln.noten.size();ixN++){
                    updatePunkte(sch.ln.noten.get(ixN), lnVergl.noten.get(ixN));
                }
            }            
        } catch (IOException x) {
            JOptionPane.showMessageDialog(null, s+" nicht vorhanden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Moves s to the front of the recent list without duplicates and keeps at most five entries;
     * [a, b, c] with b gives [b, a, c]. When s is already first nothing changes and the menu is
     * not rebuilt; null only trims the list and rebuilds the menu.
     */
    public void addLastFiles(String s){
    	if(lastFiles.size()>0&&lastFiles.getFirst().equals(s)) return;
    	lastFiles.remove(s);
    	if(s!=null)lastFiles.addFirst(s);
    	while(lastFiles.size()>5)lastFiles.removeLast();
        mf.updateLastFilesMenu();
    }
    /**
     * After the thresholds change, recomputes every student's points and overall result and the
     * point and grade averages; task averages stay because no score changed. Only the center and
     * bottom components are repainted.
     */
    public void updateNotenschluessel(){
        updatePunkteForAll();
        updateGesamtPunkteForAll();
        calcAvgPunkteAll();
        calcAvgGesamtnote();
        mf.center.repaint();
        mf.bottom.repaint();
        setHasChanged(true);
    }
    /**
     * Full recomputation in dependency order: Note points before weighted overall results, both
     * before the averages, then the over-maximum flags.
     */
    public void updateAll(){
        updatePunkteForAll();
        updateGesamtPunkteForAll();
        calcAvgAufgabeAll();
        calcAvgPunkteAll();
        calcAvgGesamtnote();
        checkMaxBEAll();
    }    
    /**
     * Overwrites dravino.ini in the folder found by loadINI with one LASTFILE line per recent
     * file, newest first, and the view size; a write error is only logged.
     */
    public void saveINI() {
        Path file = new File(decodedPath + "dravino.ini").toPath();
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            for(String s:lastFiles) {
                writer.write("LASTFILE=" + s);
                writer.newLine();
            }
            writer.write("VIEW="+((mf.view==mf.VIEW_BIG)?"BIG":"NORMAL"));
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(Dravino.class.getName()).log(Level.SEVERE, null, ex);
        }
    }     
    /**
     * Writes the format openAln reads: name and 'P' or 'N', print settings, maximum-BE evaluation,
     * then one line per student with a leading '+' when it is marked isGast. Only after a complete
     * write does the path become the save target and the flag clear; on failure a message names
     * the file and the flag stays set.
     */
    public void saveAln(String p){            
        Path file=new File(p).toPath();
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            //die Bezeichnung
            writer.write(nullStr(bezeichnung)+"|"+((useNotenpunkte)?'P':'N'));
            writer.newLine();
            //das Druck-Setting
            writer.write(druck.outSettings());
            writer.newLine();
            //Leistungsnachweis mit max BE
            writer.write(lnMaxBE.outInfoString());            
            writer.newLine();
            //über alle Schüler
            for(Schueler s:schueler) {
                writer.write(((s.isGast)?"+":"")+s.name+"~"+s.ln.outStructure());
                writer.newLine();
            }            
            writer.close();
            saveFile=p;
            setHasChanged(false);
            lastFile=p;
            addLastFiles(p);
        } catch (IOException x) {
            System.err.format("IOException: %s%n", x);
            JOptionPane.showMessageDialog(null, p+" konnte nicht gespeichert werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Converts millimetres to PDF units across the page; on A4 portrait, 210 mm and about 595
     * units wide, 10 mm gives about 28.35.
     */
    public float mmX(float mm){
        return mm*PDF_WIDTH/PDF_WIDTH_MM;
    }
    /**
     * Converts a distance in millimetres from the top edge into a PDF y coordinate, which PDF
     * counts from the bottom: on A4 portrait 0 mm gives the page height and 297 mm gives 0.
     */
    public float mmY(float mm){
        return (PDF_HEIGHT_MM-mm)*PDF_HEIGHT/PDF_HEIGHT_MM;
    }
    /**
     * Inverse of mmY: turns a PDF y back into millimetres from the top.
     */
    public float y2mm(float y){
        return PDF_HEIGHT_MM-(y*PDF_HEIGHT_MM/PDF_HEIGHT);
    }
    /**
     * Converts a vertical length in millimetres to PDF units without flipping, for heights and
     * offsets.
     */
    public float mmYo(float mm){
        return mm*PDF_HEIGHT/PDF_HEIGHT_MM;
    }
    //Schreibt normalen Text mit Ausrichtung
    public float pdfText(PDPageContentStream cs,String s,float x, float y,int o,int fs,PDFont font) throws IOException{
        // x and y are millimetres from the top-left corner. Width and ascent come from the font
        // metrics in thousandths of the size; the horizontal flag moves the start left by half or
        // all of the width, the vertical flag moves the baseline down by the full (top) or half
        // (middle) ascent, and with no vertical flag the baseline sits at y. Returns the text
        // width in PDF units.
        cs.beginText();
        cs.setFont(font, fs);
        float w=font.getStringWidth(s)/1000*fs;
        float sh=font.getFontDescriptor().getAscent()/1000*fs;
        float offsetX=0,offsetY=0;                
        switch(o&TEXT_MASK_H){
            case TEXT_CENTER:
                offsetX=-w/2;
                break;
            case TEXT_RIGHT:
                offsetX=-w;
                break;
        }
        switch(o&TEXT_MASK_V){
            case TEXT_TOP:
                //ganz oben
                offsetY=-sh;
                break;
            case TEXT_MIDDLE:
                //auf Linie
                offsetY=-sh/2f;
                break;
            case TEXT_BOTTOM:
                //ganz unten
                offsetY=0;
                break;
        }
        cs.newLineAtOffset(mmX(x)+offsetX,mmY(y)+offsetY);            
        cs.showText(s);
        cs.endText();
        return w;        
    }    
    //Schreibt mittig in eine Fläche
    public float pdfTextCenter(PDPageContentStream cs,float x, float y, float b, float h,String s) throws IOException{
        // x and y are the PDF coordinates of the box's top-left corner, b its width and h its
        // height. The baseline sits ascent + (h - ascent) / 2 below y, which centres the ascent
        // band: h 17 and ascent 8 put it 12.5 below. With b of 0 the text is centred on x itself.
        // Returns the text width.
        cs.beginText();
        cs.setFont(PDF_FONT, PDF_FONT_SIZE);
        float w=PDF_FONT.getStringWidth(s)/1000*PDF_FONT_SIZE;
        float sh=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE;
        float offsetX=(b-w)/2;
        float offsetY=sh+(h-sh)/2;
        cs.newLineAtOffset(x+offsetX,y-offsetY);
        cs.showText(s);
        cs.endText();
        return w;
    }
    //Schreibt links in eine Fläche
    public float pdfTextLeft(PDPageContentStream cs,float x, float y, float h,String s) throws IOException{
        // Replaces U+FEFF, the byte-order mark, with a space before measuring and drawing; student
        // names are drawn through this helper.
        s=s.replace("\uFEFF", " ");
        cs.beginText();
        cs.setFont(PDF_FONT, PDF_FONT_SIZE);
        float w=PDF_FONT.getStringWidth(s)/1000*PDF_FONT_SIZE;
        float sh=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE;
        float offsetY=sh+(h-sh)/2;
        cs.newLineAtOffset(x,y-offsetY);
        cs.showText(s);
        cs.endText();
        return w;
    }
    //Schreibt rechts in eine Fläche
    public float pdfTextRight(PDPageContentStream cs,float x, float y, float h,String s) throws IOException{
        // Ends the text at x; vertical placement is the same as in pdfTextCenter.
        cs.beginText();
        cs.setFont(PDF_FONT, PDF_FONT_SIZE);
        float w=PDF_FONT.getStringWidth(s)/1000*PDF_FONT_SIZE;
        float sh=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE;
        float offsetY=sh+(h-sh)/2;
        cs.newLineAtOffset(x-w,y-offsetY);
        cs.showText(s);
        cs.endText();
        return w;
    }    
    /**
     * Width of s at the current PDF_FONT_SIZE in PDF units; null counts as 0, so a missing Teil
     * name takes no room.
     */
    public float pdfStrWidth(PDPageContentStream cs,String s) throws IOException{
        if(s==null)return 0;
        cs.setFont(PDF_FONT, PDF_FONT_SIZE);        
        return PDF_FONT.getStringWidth(s)/1000*PDF_FONT_SIZE;
    }    
    /**
     * Draws only the top edge and the left edge running down from y, so cells placed side by side
     * close each other's sides while callers draw right and bottom borders separately.
     */
    public void pdfRect(PDPageContentStream cs,float x, float y, float b, float h) throws IOException{
        pdfLine(cs,x,y,x+b,y);
        pdfLine(cs,x,y,x,y-h);
    }
    /**
     * Strokes each segment on its own, so the dash pattern, colour and width in effect apply to
     * each call.
     */
    public void pdfLine(PDPageContentStream cs,float x1, float y1, float x2, float y2) throws IOException{
        cs.moveTo(x1,y1);
        cs.lineTo(x2,y2);
        cs.stroke();
    }
    /**
     * Draws a threshold bar for each Note of ln between x and the matching right margin, with 0 BE
     * at the right edge and grenzBE[15] at the left, so a threshold t sits at right - t * breite /
     * max. Each band's lower threshold gets BE and percent values on both sides, and the band is
     * labelled with its three point levels, or one if collapsed. Below each bar comes the class
     * distribution or, for student ixSch, an arrow at that student's Note sum.
     */
    public void drawNotenschluesselPDF(PDPageContentStream cs,boolean mitVerteilung,int ixSch,Leistungsnachweis ln,float x, float y) throws IOException{
        float breite=PDF_WIDTH-2*x;
        float right=PDF_WIDTH-x;
        // PDF_FONT_SIZE is read by every text helper, so the old value is saved here and restored
        // after all Notes are drawn.
        int alt=PDF_FONT_SIZE;
        PDF_FONT_SIZE=8;
        int gastschueler=0;
        // Students marked isGast are counted once here for the head counts under the distribution.
        for(int i=0;i<schueler.size();i++){
            if(schueler.get(i).isGast)gastschueler++;
        }
        for(int in=0;in<ln.noten.size();in++){
            pdfTextLeft(cs,mmX(druck.margin),y,mmYo(2),"Notenschlüssel "+ln.noten.get(in).bez);
            y-=mmYo(12);                        
            pdfLine(cs,x,y,x+breite,y);
            pdfLine(cs,x,y-mmYo(5),x+breite,y-mmYo(5));
            pdfLine(cs,x+breite,y,x+breite,y-mmYo(5));
            float xBE=0,pB=0,maxBE = ln.noten.get(in).grenzBE[15];
            boolean canTendenz=false;
            // i runs over the top point of each band: 15, 12, 9, 6, 3, 0. For a maximum of 40 and
            // i = 12, grenzBE[12] is 33.5: right of its tick stands 33.5, the highest sum for 12
            // points, and left of it 34, the lowest sum for 13, with about 83.8 % and 85 % below.
            for(int i=15;i>=0;i-=3){
                xBE = ln.noten.get(in).grenzBE[i] * breite / maxBE;                                
                pdfLine(cs,right-xBE,y-mmYo(7),right-xBE,y);
                cs.setNonStrokingColor(Color.LIGHT_GRAY);
                pdfTextCenter(cs,right - xBE, y-mmYo(7), 0, mmYo(3),"BE");
                cs.setNonStrokingColor(Color.BLACK);
                pdfTextLeft(cs,right - xBE + mmX(2.5f), y-mmYo(7), mmYo(3),df.format(ln.noten.get(in).grenzBE[i]));
                if(i<15)pdfTextRight(cs,right - xBE-mmX(2.5f), y-mmYo(7), mmYo(3),df.format(ln.noten.get(in).grenzBE[i] + 0.5f));
                cs.setNonStrokingColor(Color.LIGHT_GRAY);
                pdfTextCenter(cs,right - xBE, y-mmYo(10), 0, mmYo(3),"%");            
                cs.setNonStrokingColor(Color.BLACK);
                pdfTextLeft(cs,right - xBE + mmX(2.5f), y-mmYo(10), mmYo(3), df.format(ln.noten.get(in).grenzBE[i]*100/maxBE));
                if(i<15)pdfTextRight(cs,right - xBE - mmX(2.5f), y-mmYo(10), mmYo(3), df.format((ln.noten.get(in).grenzBE[i]+0.5f)*100/maxBE));                    
                // Same collapse test as in setAbiKey; i = 0 has no band below it and always takes
                // the single-label branch. Otherwise each point level gets its own segment,
                // labelled with its number or, in grade mode, plus, the grade and minus, and the
                // two inner ticks carry BE values above the bar.
                if(i!=0&&!((ln.noten.get(in).grenzBE[i]-ln.noten.get(in).grenzBE[i-3])/0.5<3)){
                    pB=(ln.noten.get(in).grenzBE[i]-ln.noten.get(in).grenzBE[i-1])*breite/maxBE;
                    if(useNotenpunkte) pdfTextCenter(cs,right-xBE,y,pB,mmYo(5),dfp.format(i));
                    else tendenzPDF(cs,right-xBE,y,pB,mmYo(5),PLUS);
                    xBE=ln.noten.get(in).grenzBE[i-1]*breite/maxBE;                    
                    pdfLine(cs,right-xBE,y-mmYo(5),right-xBE,y+mmYo(8));
                    pdfTextLeft(cs,right-xBE+mmX(0.5f),y+mmYo(8),mmYo(3), df.format(ln.noten.get(in).grenzBE[i-1]));
                    pdfTextRight(cs,right-xBE-mmX(0.5f),y+mmYo(8),mmYo(3), df.format(ln.noten.get(in).grenzBE[i-1]+0.5f));                    
                    pB=(ln.noten.get(in).grenzBE[i-1]-ln.noten.get(in).grenzBE[i-2])*breite/maxBE;
                    pdfTextCenter(cs,right-xBE,y,pB,mmYo(5),(useNotenpunkte)?dfp.format(i-1):Integer.toString(getNote(i-1)));
                    xBE=ln.noten.get(in).grenzBE[i-2]*breite/maxBE;                
                    pdfLine(cs,right-xBE,y-mmYo(5),right-xBE,y+mmYo(5));
                    pdfTextLeft(cs,right-xBE+mmX(0.5f),y+mmYo(5),mmYo(3), df.format(ln.noten.get(in).grenzBE[i-2]));
                    pdfTextRight(cs,right-xBE-mmX(0.5f),y+mmYo(5),mmYo(3), df.format(ln.noten.get(in).grenzBE[i-2]+0.5f));
                    pB=(ln.noten.get(in).grenzBE[i-2]-ln.noten.get(in).grenzBE[i-3])*breite/maxBE;                    
                    if(useNotenpunkte)pdfTextCenter(cs,right-xBE,y,pB,mmYo(5),dfp.format(i-2));
                    else tendenzPDF(cs,right-xBE,y,pB,mmYo(5),MINUS);
                }
                else{
                    // Collapsed band or 0 points: one segment from the band's lower threshold, or
                    // from 0 when i is 0, labelled with the middle point i - 1 (0 for i = 0) or
                    // with the grade.
                    pB=(ln.noten.get(in).grenzBE[i]-((i==0)?0:ln.noten.get(in).grenzBE[i-3]))*breite/maxBE;
                    pdfTextCenter(cs,right-xBE,y,pB,mmYo(5),useNotenpunkte?dfp.format((i>0)?(i-1):0):Integer.toString(getNote(i)));
                }                                
            }
            // Class printout: the distribution is drawn only when getMaxAnzNote() of the matching
            // Note in lnMaxBE is positive.
            if(mitVerteilung){
                y-=mmYo(45);
                if(lnMaxBE.noten.get(in).getMaxAnzNote()>0)pdfNotenverteilung(cs, in, gastschueler, ln, x, y);
                y-=mmYo(10);
            }
            else{
                // Single-student printout: a thicker upward arrow under the bar marks this
                // student's Note sum on the same scale as the thresholds.
                cs.setLineWidth(mmX(0.5f));
                float sBE = schueler.get(ixSch).ln.noten.get(in).getSum();
                xBE = sBE * breite / maxBE;
                cs.moveTo(right - xBE - mmX(1),y-mmYo(6));
                cs.lineTo(right - xBE,y-mmYo(5));
                cs.lineTo(right - xBE + mmX(1),y-mmYo(6));
                cs.stroke();
                pdfLine(cs,right-xBE,y-mmYo(5),right-xBE,y-mmYo(7));
                cs.setLineWidth(mmX(0.1f));
                y-=mmYo(20);
            }            
        }
        PDF_FONT_SIZE=alt;
    }
    /**
     * Draws a bar chart of the Note's distribution as filled by calcAvgPunkte*: one column per
     * grade 1 to 5 holding the total of its three point levels, split into three thin bars for the
     * single levels, and a sixth column for 0 points. Columns for grades 5 and 6 are reddish, and
     * a count equal to getMaxAnzNote() is 20 mm tall. It also prints the class average, the share
     * of 0 to 3 points and the head counts.
     */
    public void pdfNotenverteilung(PDPageContentStream cs, int in, int gastschueler, Leistungsnachweis ln, float x, float y) throws IOException {
        float h = mmYo(20f);
        Note n = lnMaxBE.noten.get(in);
        int anz;
        // mitgeschrieben counts every entry in the distribution, which calcAvgPunkte* fills only
        // for students not marked isGast with points; schlecht counts those with 0 to 3 points.
        int mitgeschrieben = 0;
        for (int punkte = 0; punkte <= 15; punkte++) {
            mitgeschrieben += n.notenverteilung[punkte];
        }
        float schlecht = 0;
        for (int punkte = 0; punkte < 4; punkte++) {
            schlecht += n.notenverteilung[punkte];
        }
        float einheit = h / n.getMaxAnzNote();
        float left = PDF_WIDTH - mmX(druck.margin) - mmX(41.0f);
        int c = 0;
        // p = 15, 12, 9, 6, 3 gives columns c = 0 to 4 for grades 1 to 5; the thin bars are
        // ordered p, p - 1, p - 2 from left to right.
        for (int p = 15; p > 0; p -= 3) {
            anz = n.notenverteilung[p] + n.notenverteilung[p - 1] + n.notenverteilung[p - 2];
            cs.setNonStrokingColor((p < 4) ? new Color(255, 180, 180) : Color.LIGHT_GRAY);
            cs.addRect(left + c * mmX(7), y, mmX(6), anz * einheit);
            cs.fill();
            cs.setNonStrokingColor((p < 4) ? new Color(255, 100, 100) : new Color(140, 140, 140));
            cs.addRect(left + c * mmX(7), y, mmX(2), n.notenverteilung[p] * einheit);
            cs.addRect(left + c * mmX(7) + mmX(2), y, mmX(2), n.notenverteilung[p - 1] * einheit);
            cs.addRect(left + c * mmX(7) + mmX(4), y, mmX(2), n.notenverteilung[p - 2] * einheit);
            cs.fill();
            cs.setNonStrokingColor(Color.BLACK);
            pdfTextCenter(cs, left + c * mmX(7) + mmX(2), y + mmYo(24), mmX(2), mmYo(4), Integer.toString(anz));
            c++;
        }
        cs.setNonStrokingColor(Color.LIGHT_GRAY);
        cs.setNonStrokingColor(new Color(255, 180, 180));
        // Column 5 holds the count of 0 points, grade 6.
        cs.addRect(left + c * mmX(7), y, mmX(6), n.notenverteilung[0] * einheit);
        cs.fill();
        cs.setNonStrokingColor(Color.BLACK);
        pdfTextCenter(cs, left + 5 * mmX(7) + mmX(2), y + mmYo(24), mmX(2), mmYo(4), Integer.toString(n.notenverteilung[0]));
        pdfTextRight(cs, left - mmX(1), y, mmYo(4), "Note");
        pdfTextRight(cs, left - mmX(1), y + mmYo(24), mmYo(4), "Anzahl");
        for (int note = 1; note <= 6; note++) {
            if (note > 4) {
                cs.setNonStrokingColor(Color.RED);
            }
            pdfTextCenter(cs, left + (note - 1) * mmX(7) + mmX(2), y, mmX(2), mmYo(4), Integer.toString(note));
        }
        cs.setNonStrokingColor(Color.BLACK);
        if (useNotenpunkte) {
            // isBad is true when rounding raised the average, e.g. 9.6 to 10; the triangle then
            // points down in red, otherwise up in green.
            boolean isBad = Math.round(lnAvgBE.punkte) > lnAvgBE.punkte;
            pdfText(cs, "Punkte Ø = " + dfp.format(Math.round(lnAvgBE.punkte)), druck.margin + 45, y2mm(y + 24), TEXT_RIGHT, 20, PDF_FONT);
            float dx = mmX(druck.margin + 47);
            float dy = y + mmYo(10) + 2.5f + 4 * ((isBad) ? 1 : -1);
            cs.moveTo(dx, dy);
            cs.lineTo(dx + 12, dy);
            cs.lineTo(dx + 6, dy + 8 * ((isBad) ? -1 : 1));
            cs.closePath();
            cs.setNonStrokingColor((isBad) ? Color.RED : Color.GREEN);
            cs.fill();
        } else {
            pdfText(cs, "Noten Ø = " + dfavgnote.format(lnAvgBE.schulnote), druck.margin, y2mm(y + 24), TEXT_LEFT, 20, PDF_FONT);
        }
        cs.setNonStrokingColor(Color.BLACK);
        // Share of 0 to 3 points among all who wrote: 3 of 24 gives 12.5 %.
        pdfTextCenter(cs, left + 4 * mmX(7), y + mmYo(28), mmX(13), mmYo(4), df.format(schlecht * 100 / mitgeschrieben) + " %");
        pdfLine(cs, left + 4 * mmX(7), y + mmYo(23), left + 4 * mmX(7), y + mmYo(24));
        pdfLine(cs, left + 4 * mmX(7) + mmX(13), y + mmYo(23), left + 4 * mmX(7) + mmX(13), y + mmYo(24));
        pdfLine(cs, left + 4 * mmX(7), y + mmYo(24), left + 4 * mmX(7) + mmX(13), y + mmYo(24));
        float xoff = mmX(60.0f);
        pdfTextRight(cs, left - xoff, y + mmYo(20), mmYo(4), "Anzahl Schüler");
        pdfTextCenter(cs, left - xoff + mmX(2), y + mmYo(20), mmX(4), mmYo(4), Integer.toString(schueler.size()));
        pdfTextRight(cs, left - xoff, y + mmYo(16), mmYo(4), "Gastschüler");
        pdfTextCenter(cs, left - xoff + mmX(2), y + mmYo(16), mmX(4), mmYo(4), Integer.toString(gastschueler));
        pdfTextRight(cs, left - xoff, y + mmYo(12), mmYo(4), "Regelschüler");
        pdfTextCenter(cs, left - xoff + mmX(2), y + mmYo(12), mmX(4), mmYo(4), Integer.toString(schueler.size() - gastschueler));
        pdfLine(cs, left - xoff + mmX(8), y + mmYo(10), left - xoff + mmX(10), y + mmYo(10));
        pdfLine(cs, left - xoff + mmX(10), y + mmYo(10), left - xoff + mmX(10), y + mmYo(2));
        pdfLine(cs, left - xoff + mmX(10), y + mmYo(6), left - xoff + mmX(12), y + mmYo(6));
        pdfLine(cs, left - xoff + mmX(10), y + mmYo(2), left - xoff + mmX(12), y + mmYo(2));
        pdfTextLeft(cs, left - xoff + mmX(20), y + mmYo(8), mmYo(4), "mitgeschrieben");
        pdfTextCenter(cs, left - xoff + mmX(14), y + mmYo(8), mmX(4), mmYo(4), Integer.toString(mitgeschrieben));
        pdfTextLeft(cs, left - xoff + mmX(20), y + mmYo(4), mmYo(4), "nicht mitgeschrieben");
        // Students not marked isGast that have no entry in the distribution.
        pdfTextCenter(cs, left - xoff + mmX(14), y + mmYo(4), mmX(4), mmYo(4), Integer.toString(schueler.size() - gastschueler - mitgeschrieben));

    }

    /**
     * Prints the class PDF with coloured differences against another .aln file: loads it into
     * schuelerVergl, stops if it was rejected, prints, then clears it so later prints have no
     * colouring.
     */
    public void printPDFVergleich(){
        String file=askForFile("Vergleichsdatei",new String[]{"Auswertungsdatei (*.aln)","aln"},lastFile);
        if(file==null)return;
        openAlnVergleich(file);
        if(schuelerVergl==null)return;
        printPDF();
        schuelerVergl=null;
    }
    /**
     * Keeps the window title in step with the flag: a leading '*' when changed, and the evaluation
     * name before ' - Dravino' when one is set. Before the window exists only the flag is stored.
     */
    public void setHasChanged(boolean b){
        if(mf!=null)
        if(b)mf.setTitle("*"+((bezeichnung!=null)?bezeichnung+" - Dravino":"Dravino"));
        else mf.setTitle(((bezeichnung!=null)?bezeichnung+" - Dravino":"Dravino"));
        hasChanged=b;
    }        

    /**
     * Writes a one-page class overview: title, names column, column headers, one row per student,
     * average and maximum rows, and the threshold bars with distribution. The file name is
     * saveFile with '.aln' replaced by '.pdf', or is asked for when there is no save target.
     * Layout sizes and page size are set before any drawing because every mm conversion reads
     * them.
     */
    public void printPDF() {
        String file=null;
        if(saveFile!=null){
            file=saveFile.replace(".aln",".pdf");
        }
        else{
            file=askForFile("Speichern",new String[]{"PDF-Datei","pdf"},lastFile);
        }
        if(file==null)return;        
        if(!file.substring(file.length()-4).equals(".pdf"))file+=".pdf";
        try (PDDocument document = new PDDocument()) {
            // Helvetica is one of the PDF standard Type 1 fonts, so no font file has to be
            // embedded.
            PDF_FONT=PDType1Font.HELVETICA;
            // All layout sizes are reset on every print because breiteAnpassenPDF may have
            // enlarged them during an earlier one.
            switch(druck.outputSize){
                case Druck.OUTPUT_SMALL://klein
                    PDF_FONT_SIZE=PDF_FONT_SIZE_SMALL;
                    PDF_ZEILE=4f;
                    PDF_AUFGABE=5f;
                    PDF_AUFGABE_SUM=6f;
                    PDF_GESAMT=8f;                    
                    break;
                default://normal
                    PDF_FONT_SIZE=PDF_FONT_SIZE_NORMAL;
                    PDF_ZEILE=6f;
                    PDF_AUFGABE=8f;
                    PDF_AUFGABE_SUM=8f;
                    PDF_GESAMT=12f;
                    break;
            }
            PDPage page;
            //Querformat
            if(druck.pageOrientation==Druck.QUERFORMAT){
                // Landscape swaps the A4 width and height, and the millimetre sizes are swapped to
                // match.
                page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                PDF_WIDTH_MM=297;
                PDF_HEIGHT_MM=210;
            }
            else {
                page=new PDPage(PDRectangle.A4);
                PDF_HEIGHT_MM=297;
                PDF_WIDTH_MM=210;
            }
            document.addPage( page );
            PDRectangle rect= page.getMediaBox();            
            PDF_WIDTH = rect.getWidth();
            PDF_HEIGHT = rect.getHeight();
            PDPageContentStream cs = new PDPageContentStream(document, page);            
            cs.setStrokingColor(Color.BLACK);
            cs.setNonStrokingColor(Color.BLACK);
            cs.setLineWidth(mmX(.1f));
            pdfText(cs,bezeichnung,druck.margin,druck.margin,TEXT_TOP,16,PDF_FONT);
            //Namen
            float topN=mmY(druck.margin+10)-mf.top.needZeilen*mmYo(PDF_ZEILE);
            float bNamen=0;
            for(int i=0;i<schueler.size();i++){
                Schueler sch=schueler.get(i);
                // Names of students marked isGast and of students without an overall result are
                // grey, and the isGast ones also get a 'G' in the margin; bNamen ends as the
                // widest name plus 2 mm.
                cs.setNonStrokingColor((!sch.isGast)&&(sch.ln.punkte!=-1f)?Color.BLACK:Color.LIGHT_GRAY);
                if(sch.isGast)pdfTextRight(cs,mmX(druck.margin)-mmX(1), topN-mmYo(i*PDF_ZEILE),mmYo(PDF_ZEILE),"G");
                bNamen=Math.max(bNamen,pdfTextLeft(cs,mmX(druck.margin), topN-mmYo(i*PDF_ZEILE),mmYo(PDF_ZEILE),sch.name));                
            }
            cs.setNonStrokingColor(Color.BLACK);
            bNamen+=mmX(2);
            // A new copy of the maximum evaluation receives the cell positions recorded while
            // drawing the header, which drawZeilePDF reads, so the header must be drawn before any
            // row.
            Leistungsnachweis lnPDF = new Leistungsnachweis(lnMaxBE.outInfoString());
            //Übergroße Breite anpassen
            breiteAnpassenPDF(lnPDF,bNamen);
            float breiteAufg=drawNotenPDF(cs,lnPDF.noten,mmX(druck.margin)+bNamen, mmY(druck.margin+10),schueler.size());
            //horizontale Linien
            for(int i=0;i<=schueler.size();i++){
                cs.moveTo(mmX(druck.margin),topN-mmYo(i*PDF_ZEILE));
                cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen,topN-mmYo(i*PDF_ZEILE));
                cs.stroke();
            }            
            //vertikale Linie rechts
            cs.moveTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin+10));
            cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin+10)-(1+schueler.size()+mf.top.needZeilen)*mmYo(PDF_ZEILE));
            cs.stroke();            
            //Zeile für Zeile die Schüler
            for(int i=0;i<schueler.size();i++){
                cs.setNonStrokingColor(schueler.get(i).isGast?Color.LIGHT_GRAY:Color.BLACK);
                cs.setStrokingColor(schueler.get(i).isGast?Color.LIGHT_GRAY:Color.BLACK);
                drawZeilePDF(cs,i,schueler.get(i).isGast,lnPDF,schueler.get(i).ln,false,false,topN-mmYo(i*PDF_ZEILE));
            }
            cs.setNonStrokingColor(Color.BLACK);
            cs.setStrokingColor(Color.BLACK);            
            //Avg
            float y=topN-mmYo(schueler.size()*PDF_ZEILE);
            pdfLine(cs,mmX(druck.margin)+bNamen, y-mmYo(PDF_ZEILE),mmX(druck.margin)+breiteAufg+bNamen, y-mmYo(PDF_ZEILE));
            // Average and maximum rows use ixS = -1, so no comparison colouring applies to them.
            drawZeilePDF(cs,-1,false,lnPDF,lnAvgBE,false,true,y);
            //Max
            drawZeilePDF(cs,-1,false,lnPDF,lnMaxBE,true,false,y-mmYo(PDF_ZEILE));
            y-=3*mmYo(PDF_ZEILE);
            drawNotenschluesselPDF(cs,true,-1,lnPDF,mmX(druck.margin),y);
            cs.close();
            document.save(file);
            document.close();            
        } catch (IOException ex) {
            Logger.getLogger(Dravino.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, file+" konnte nicht geschrieben werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Writes one page per Teil of every Note, each with that Teil's task columns and its sum for
     * all students plus average and maximum rows. When the user picks correction columns, every
     * task and the sum get an extra column beside them that stays empty. Layout sizes are reset
     * per page because each Teil's width adjustment may enlarge them differently.
     */
    public void printTeilPDF() {
        String file=null;
        if(saveFile!=null){
            file=saveFile.replace(".aln","_teile.pdf");
        }
        else{
            file=askForFile("Speichern",new String[]{"PDF-Datei","pdf"},lastFile);
        }
        if(file==null)return;        
        if(!file.substring(file.length()-4).equals(".pdf"))file+=".pdf";
        boolean zweitKorr=JOptionPane.showConfirmDialog(null, "Korrektur-Spalten?","Option", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;        
        try (PDDocument document = new PDDocument()) {
            PDF_FONT=PDType1Font.HELVETICA;            
            for(int idNote=0;idNote<lnMaxBE.noten.size();idNote++){
                Note druckN=lnMaxBE.noten.get(idNote);
                for(int idTeil=0;idTeil<druckN.teile.size();idTeil++){
                
            switch(druck.outputSize){
                case Druck.OUTPUT_SMALL://klein
                    PDF_FONT_SIZE=PDF_FONT_SIZE_SMALL;
                    PDF_ZEILE=4f;
                    PDF_AUFGABE=5f;
                    PDF_AUFGABE_SUM=6f;
                    PDF_GESAMT=8f;                    
                    break;
                default://normal
                    PDF_FONT_SIZE=PDF_FONT_SIZE_NORMAL;
                    PDF_ZEILE=6f;
                    PDF_AUFGABE=8f;
                    PDF_AUFGABE_SUM=8f;
                    PDF_GESAMT=12f;
                    break;
            }
            PDPage page;
            //Querformat
            if(druck.pageOrientation==Druck.QUERFORMAT){
                page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                PDF_WIDTH_MM=297;
                PDF_HEIGHT_MM=210;
            }
            else {
                page=new PDPage(PDRectangle.A4);
                PDF_HEIGHT_MM=297;
                PDF_WIDTH_MM=210;
            }
            document.addPage( page );
            PDRectangle rect= page.getMediaBox();           
            PDF_WIDTH = rect.getWidth();
            PDF_HEIGHT = rect.getHeight();
            PDPageContentStream cs = new PDPageContentStream(document, page);            
            cs.setStrokingColor(Color.BLACK);
            cs.setNonStrokingColor(Color.BLACK);
            cs.setLineWidth(mmX(.1f));
            pdfText(cs,bezeichnung,druck.margin,druck.margin,TEXT_TOP,16,PDF_FONT);
            //Namen
            float topN=mmY(druck.margin+10)-mf.top.needZeilen*mmYo(PDF_ZEILE);
            float bNamen=0;
            for(int i=0;i<schueler.size();i++){
                Schueler sch=schueler.get(i);
                cs.setNonStrokingColor((!sch.isGast)&&(sch.ln.punkte!=-1f)?Color.BLACK:Color.LIGHT_GRAY);
                if(sch.isGast)pdfTextRight(cs,mmX(druck.margin)-mmX(1), topN-mmYo(i*PDF_ZEILE),mmYo(PDF_ZEILE),"G");
                bNamen=Math.max(bNamen,pdfTextLeft(cs,mmX(druck.margin), topN-mmYo(i*PDF_ZEILE),mmYo(PDF_ZEILE),sch.name));                
            }
            cs.setNonStrokingColor(Color.BLACK);
            bNamen+=mmX(2);
            // The copy is rebuilt per page and only the current Teil's header is drawn, recording
            // the cell positions that drawZeilePDFforTeil reads.
            Leistungsnachweis lnPDF = new Leistungsnachweis(lnMaxBE.outInfoString());
            breiteAnpassenPDF(druckN.teile.get(idTeil),bNamen,zweitKorr);
            float breiteAufg=drawTeilPDF(cs,zweitKorr,lnPDF.noten.get(idNote).teile,idTeil,mmX(druck.margin)+bNamen, mmY(druck.margin+10),schueler.size());
            //horizontale Linien
            for(int i=0;i<=schueler.size();i++){
                cs.moveTo(mmX(druck.margin),topN-mmYo(i*PDF_ZEILE));
                cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen,topN-mmYo(i*PDF_ZEILE));
                cs.stroke();
            }            
            //vertikale Linie rechts
            cs.moveTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin+10));
            // The right border runs two rows past the last student row, covering the average and
            // maximum rows.
            cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin+10)-(2+schueler.size()+mf.top.needZeilen)*mmYo(PDF_ZEILE));
            cs.stroke();
            //Zeile für Zeile die Schüler
            for(int i=0;i<schueler.size();i++){
                cs.setNonStrokingColor(schueler.get(i).isGast?Color.LIGHT_GRAY:Color.BLACK);
                cs.setStrokingColor(schueler.get(i).isGast?Color.LIGHT_GRAY:Color.BLACK);
                drawZeilePDFforTeil(cs, zweitKorr, schueler.get(i).isGast, lnPDF, schueler.get(i).ln, idNote, idTeil,false,false, topN - mmYo(i*PDF_ZEILE));
            }
            cs.setNonStrokingColor(Color.BLACK);
            cs.setStrokingColor(Color.BLACK);            
            //Avg
            float y=topN-mmYo(schueler.size()*PDF_ZEILE);
            pdfLine(cs,mmX(druck.margin)+bNamen, y-mmYo(PDF_ZEILE),mmX(druck.margin)+breiteAufg+bNamen, y-mmYo(PDF_ZEILE));
            drawZeilePDFforTeil(cs, zweitKorr, false, lnPDF, lnAvgBE, idNote, idTeil,false,true, y);
            //Max
            drawZeilePDFforTeil(cs, zweitKorr, false, lnPDF, lnMaxBE, idNote, idTeil,true,false, y-mmYo(PDF_ZEILE));
            y-=2*mmYo(PDF_ZEILE);
            pdfLine(cs,mmX(druck.margin)+bNamen, y,mmX(druck.margin)+breiteAufg+bNamen, y);
            cs.close();
                }
            }
            document.save(file);
            document.close();            
        } catch (IOException ex) {
            Logger.getLogger(Dravino.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, file+" konnte nicht geschrieben werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Spreads the width left after the names column over the task, Teil-sum and total columns in
     * proportion to their current widths, then converts back to millimetres per column; sizes only
     * grow, never shrink. Example: 10 task columns of 8 mm, 2 sums of 8 mm and 2 totals of 12 mm
     * need 120 mm; with 180 mm free each width is scaled by 1.5 to 12, 12 and 18 mm.
     */
    public void breiteAnpassenPDF(Leistungsnachweis lnPDF,float bNamen){//gesamte Note
        int[] c=countFelderSep(lnPDF);
        float restBreite=mmX(PDF_WIDTH_MM-2*druck.margin)-bNamen;
        float[] br=new float[]{mmX(c[0]*PDF_AUFGABE),mmX(c[1]*PDF_AUFGABE_SUM),mmX(c[2]*PDF_GESAMT)};
        float forAuf=br[0]*restBreite/(br[0]+br[1]+br[2]);
        float forAufS=br[1]*restBreite/(br[0]+br[1]+br[2]);
        float forSum=restBreite-forAuf-forAufS;
        float toMM=PDF_WIDTH_MM/PDF_WIDTH;
        forAuf=(forAuf*toMM)/c[0];
        forAufS=(forAufS*toMM)/c[1];
        forSum=(forSum*toMM)/c[2];
        if(forAuf>PDF_AUFGABE)PDF_AUFGABE=forAuf;
        if(forAufS>PDF_AUFGABE_SUM)PDF_AUFGABE_SUM=forAufS;
        if(forSum>PDF_GESAMT)PDF_GESAMT=forSum;
    }
    /**
     * Same proportional widening for a single Teil, counting doubled columns when correction
     * columns are on; this layout has no total column.
     */
    public void breiteAnpassenPDF(Teil teil,float bNamen,boolean zweitKorr){//Teil
        int[] c=countFelderSep(teil,zweitKorr);
        float restBreite=mmX(PDF_WIDTH_MM-2*druck.margin)-bNamen;
        float[] br=new float[]{mmX(c[0]*PDF_AUFGABE),mmX(c[1]*PDF_AUFGABE_SUM),mmX(c[2]*PDF_GESAMT)};
        float forAuf=br[0]*restBreite/(br[0]+br[1]+br[2]);
        float forAufS=br[1]*restBreite/(br[0]+br[1]+br[2]);
        float forSum=restBreite-forAuf-forAufS;
        float toMM=PDF_WIDTH_MM/PDF_WIDTH;
        forAuf=(forAuf*toMM)/c[0];
        forAufS=(forAufS*toMM)/c[1];
        forSum=(forSum*toMM)/c[2];
        if(forAuf>PDF_AUFGABE)PDF_AUFGABE=forAuf;
        if(forAufS>PDF_AUFGABE_SUM)PDF_AUFGABE_SUM=forAufS;
        if(forSum>PDF_GESAMT)PDF_GESAMT=forSum;
    }
    /**
     * Writes one page per student: title, dotted separator, the name and the overall result in
     * large type (overall result with several Notes, else the single Note's points or grade), a
     * table with the student's row plus average and maximum, and the threshold bars with an arrow
     * at the student's sums. Sizes are set once; every page has the same structure and an 11 mm
     * label column, so the width adjustment gives the same widths on each page.
     */
    public void printSeriePDF() {
        String file=null;
        if(saveFile!=null){
            file=saveFile.replace(".aln","_serie.pdf");
        }
        else{
            file=askForFile("Speichern",new String[]{"PDF-Datei","pdf"},lastFile);
        }
        if(file==null)return;        
        if(!file.substring(file.length()-4).equals(".pdf"))file+=".pdf";
        try (PDDocument document = new PDDocument()) {
            PDF_FONT=PDType1Font.HELVETICA;
            switch(druck.outputSize){
                case Druck.OUTPUT_SMALL://klein
                    PDF_FONT_SIZE=PDF_FONT_SIZE_SMALL;
                    PDF_ZEILE=4f;
                    PDF_AUFGABE=5f;
                    PDF_AUFGABE_SUM=6f;
                    PDF_GESAMT=8f;                    
                    break;
                default://normal
                    PDF_FONT_SIZE=PDF_FONT_SIZE_NORMAL;
                    PDF_ZEILE=6f;
                    PDF_AUFGABE=8f;
                    PDF_AUFGABE_SUM=8f;
                    PDF_GESAMT=12f;
                    break;
            }
            for(int ixSch=0;ixSch<schueler.size();ixSch++){
                PDPage page;
                //Querformat
                if(druck.pageOrientation==Druck.QUERFORMAT){
                    page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                    PDF_WIDTH_MM=297;
                    PDF_HEIGHT_MM=210;
                }
                else {
                    page=new PDPage(PDRectangle.A4);
                    PDF_HEIGHT_MM=297;
                    PDF_WIDTH_MM=210;
                }
                document.addPage( page );
                PDRectangle rect= page.getMediaBox();
                PDF_WIDTH = rect.getWidth();
                PDF_HEIGHT = rect.getHeight();
                PDPageContentStream cs = new PDPageContentStream(document, page);            
                cs.setStrokingColor(Color.BLACK);
                cs.setNonStrokingColor(Color.BLACK);
                cs.setLineWidth(mmX(.1f));
                pdfText(cs,bezeichnung,druck.margin,druck.margin,TEXT_TOP,16,PDF_FONT);
                cs.setLineDashPattern(new float[]{0.5f,1.5f}, 0);
                pdfLine(cs,mmX(druck.margin),mmY(druck.margin+30),PDF_WIDTH-mmX(druck.margin),mmY(druck.margin+30));
                cs.setLineDashPattern(new float [] { }, 0);
                pdfText(cs,schueler.get(ixSch).name,druck.margin,druck.margin+28,TEXT_BOTTOM,20,PDF_FONT);
                if(schueler.get(ixSch).ln.noten.size()>1){
                    if(schueler.get(ixSch).ln.punkte!=-1f)
                        pdfText(cs,(useNotenpunkte)?dfp.format(schueler.get(ixSch).ln.punkte):dfavgnote.format(schueler.get(ixSch).ln.schulnote),PDF_WIDTH_MM-druck.margin,druck.margin+28,TEXT_RIGHT|TEXT_BOTTOM,40,PDF_FONT); 
                }
                else if(schueler.get(ixSch).ln.noten.get(0).punkte!=-1f){
                        if(useNotenpunkte)pdfText(cs,dfp.format(schueler.get(ixSch).ln.noten.get(0).punkte),PDF_WIDTH_MM-druck.margin,druck.margin+28,TEXT_RIGHT|TEXT_BOTTOM,40,PDF_FONT);
                        else pdfText(cs,Integer.toString((int)schueler.get(ixSch).ln.noten.get(0).schulnote),PDF_WIDTH_MM-druck.margin,druck.margin+28,TEXT_RIGHT|TEXT_BOTTOM,40,PDF_FONT);
                }
                
                // The table starts 40 mm below the top margin, leaving room for the name and
                // result.
                float offsetAusgabe=mmYo(40);
                //Namen
                float topN=mmY(druck.margin)-offsetAusgabe-mf.top.needZeilen*mmYo(PDF_ZEILE);
                float bNamen=0;
                bNamen+=mmX(11);
                //horizontale Linien    
                for(int i=1;i<=3;i++){
                    cs.moveTo(mmX(druck.margin),topN-mmYo(i*PDF_ZEILE));
                    cs.lineTo(mmX(druck.margin)+bNamen,topN-mmYo(i*PDF_ZEILE));
                    cs.stroke();
                }
                // Labels the student's BE row, the average row and the maximum row in the 11 mm
                // label column.
                pdfTextCenter(cs,mmX(druck.margin),topN-mmYo(0*PDF_ZEILE),mmX(11),mmYo(PDF_ZEILE),"BE");
                pdfTextCenter(cs,mmX(druck.margin),topN-mmYo(1*PDF_ZEILE),mmX(11),mmYo(PDF_ZEILE),"Ø");
                pdfTextCenter(cs,mmX(druck.margin),topN-mmYo(2*PDF_ZEILE),mmX(11),mmYo(PDF_ZEILE),"MAX");
                Leistungsnachweis lnPDF = new Leistungsnachweis(lnMaxBE.outInfoString());
                //Übergroße Breite anpassen
                breiteAnpassenPDF(lnPDF,bNamen);
                float breiteAufg=drawNotenPDF(cs,lnPDF.noten,mmX(druck.margin)+bNamen,mmY(druck.margin)-offsetAusgabe, 1);
                //horizontale Linien    
                for(int i=0;i<=1;i++){
                    cs.moveTo(mmX(druck.margin),topN-mmYo(i*PDF_ZEILE));
                    cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen,topN-mmYo(i*PDF_ZEILE));
                    cs.stroke();
                }
                //vertikale Linie rechts
                cs.moveTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin)-offsetAusgabe);
                cs.lineTo(mmX(druck.margin)+breiteAufg+bNamen, mmY(druck.margin)-offsetAusgabe-(2+mf.top.needZeilen)*mmYo(PDF_ZEILE));
                cs.stroke();
                drawZeilePDF(cs,ixSch,false,lnPDF,schueler.get(ixSch).ln,false,false,topN);
                //Avg
                float y=topN-mmYo(PDF_ZEILE);
                pdfLine(cs,mmX(druck.margin)+bNamen, y-mmYo(PDF_ZEILE),mmX(druck.margin)+breiteAufg+bNamen, y-mmYo(PDF_ZEILE));
                drawZeilePDF(cs,-1,false,lnPDF,lnAvgBE,false,true,y);
                //Max
                drawZeilePDF(cs,-1,false,lnPDF,lnMaxBE,true,false,y-mmYo(PDF_ZEILE));
                y-=3*mmYo(PDF_ZEILE);
                drawNotenschluesselPDF(cs,false,ixSch,lnPDF,mmX(druck.margin),y);
                cs.close();
            }
            document.save(file);
            document.close();            
        } catch (IOException ex) {
            Logger.getLogger(Dravino.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, file+" konnte nicht geschrieben werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
        }                
        
    }        
    /**
     * Writes one row into the grid drawn by drawNotenPDF: each task score centred in the cell
     * recorded in lnPDF, a Teil sum after the last task when a Note has several Teile, the Note
     * sum and its points or grade, and with several Notes the overall result. Empty tasks and sums
     * of -1 leave their cells blank. With a comparison loaded and ixS >= 0, higher values are
     * green, lower red and equal ones grey.
     */
    public void drawZeilePDF(PDPageContentStream cs,int ixS,boolean isGast,Leistungsnachweis lnPDF,Leistungsnachweis ln,boolean isMaxZeile,boolean isAvgZeile,float y) throws IOException{
        boolean isSchuelerZeile=!isMaxZeile&&!isAvgZeile;
        Note n;
        Teil t;
        Aufgabe a;
        float f=0;
        float left=0,breite=0;
        for(int in=0;in<ln.noten.size();in++){
            n = ln.noten.get(in);
            for(int it=0;it<n.teile.size();it++){
                t = n.teile.get(it);
                for(int ia=0;ia<t.aufgaben.size();ia++){
                    a = t.aufgaben.get(ia);
                    Rectangle2D r=lnPDF.noten.get(in).teile.get(it).aufgaben.get(ia).clickBereich;
                    // left starts just past the task's own cell; after the last task it is where
                    // the Teil-sum column begins.
                    left=(float)(r.getX()+r.getWidth());
                    breite=lnPDF.noten.get(in).teile.get(it).aufgaben.get(ia).breite;
                    if(!a.isEmpty){
                        if(ixS>=0&&schuelerVergl!=null){
                            float ev=schuelerVergl.get(ixS).ln.noten.get(in).teile.get(it).aufgaben.get(ia).ergebnis;                            
                            if(ev!=a.ergebnis)cs.setNonStrokingColor((ev<a.ergebnis)?new Color(0,200,0):Color.red);
                            else cs.setNonStrokingColor(Color.LIGHT_GRAY);
                        }
                        if(isGast)cs.setNonStrokingColor(Color.LIGHT_GRAY);
                        pdfTextCenter(cs,(float)r.getX(),y,(float)r.getWidth(),mmYo(PDF_ZEILE),df.format(a.ergebnis));
                        cs.setNonStrokingColor(Color.BLACK);
                    }
                }
                if(n.teile.size()>1){
                    f=t.getSum();
                    if(ixS>=0&&schuelerVergl!=null){
                            float ev=schuelerVergl.get(ixS).ln.noten.get(in).teile.get(it).getSum();                            
                            if(ev!=f)cs.setNonStrokingColor((ev<f)?new Color(0,200,0):Color.red);
                            else cs.setNonStrokingColor(Color.LIGHT_GRAY);
                    }
                    if(f!=-1f){
                        if(isGast)cs.setNonStrokingColor(Color.LIGHT_GRAY);
                        pdfTextCenter(cs,left,y,mmX(PDF_AUFGABE_SUM),mmYo(PDF_ZEILE),df.format(f));
                    }
                    left+=mmX(PDF_AUFGABE_SUM);
                }
            }
            f=n.getSum();
            if(f!=-1f){
                if(ixS>=0&&schuelerVergl!=null){
                    float ev=schuelerVergl.get(ixS).ln.noten.get(in).getSum();                            
                    if(ev!=f)cs.setNonStrokingColor((ev<f)?new Color(0,200,0):Color.red);
                    else cs.setNonStrokingColor(Color.LIGHT_GRAY);
                }
                if(isGast)cs.setNonStrokingColor(Color.LIGHT_GRAY);
                pdfTextCenter(cs,left,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE),df.format(f));
                // Student rows below 4 points are red; the stroke colour is set as well, so the
                // tendency lines drawn next match.
                if(isSchuelerZeile&&!isGast&&n.punkte<4){
                    cs.setStrokingColor(Color.RED);
                    cs.setNonStrokingColor(Color.RED);
                }
                if(ixS>=0&&schuelerVergl!=null){
                    float ev=schuelerVergl.get(ixS).ln.noten.get(in).punkte;                            
                    if(ev!=n.punkte)cs.setNonStrokingColor((ev<n.punkte)?new Color(0,200,0):Color.red);
                    else cs.setNonStrokingColor(Color.LIGHT_GRAY);
                }
                if(isGast)cs.setNonStrokingColor(Color.LIGHT_GRAY);
                left+=mmX(PDF_GESAMT);
                if(!isMaxZeile){
                    if(useNotenpunkte)pdfTextCenter(cs,left,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE),dfp.format(n.punkte));
                    else schulnotePDF(cs,left,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE),n.schulnote,isSchuelerZeile?getTendenz(n.punkte):NEUTRAL);
                }
                cs.setStrokingColor(Color.BLACK);
                cs.setNonStrokingColor(Color.BLACK);
            }
            else{
                left+=mmX(PDF_GESAMT);
            }
        }//Ende for notenparts
        if(ln.noten.size()>1&&ln.punkte!=-1f){
            // An overall result counts as failing below 4 points, or in grade mode above 4.5.
            if(isSchuelerZeile&&!isGast&&(useNotenpunkte?ln.punkte<4:ln.schulnote>4.5)){
                cs.setStrokingColor(Color.RED);
                cs.setNonStrokingColor(Color.RED);
            }
            left+=mmX(PDF_GESAMT);
            if(!isMaxZeile)
            pdfTextCenter(cs,left,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE),useNotenpunkte?dfp.format(ln.punkte):dfavgnote.format(ln.schulnote));
            cs.setStrokingColor(Color.BLACK);
            cs.setNonStrokingColor(Color.BLACK);
        }
    }
    /**
     * Row writer for printTeilPDF: only the given Teil of the given Note, each task score in its
     * recorded cell and the Teil sum after the last task. With correction columns left also skips
     * the empty partner cell, so the sum lands after it. No comparison colouring is applied.
     */
    public void drawZeilePDFforTeil(PDPageContentStream cs,boolean zweitKorr,boolean isGast,Leistungsnachweis lnPDF,Leistungsnachweis ln,int idNote,int idTeil,boolean isMaxZeile,boolean isAvgZeile,float y) throws IOException{
        Teil t;
        Aufgabe a;
        float f=0;
        float left=0;
        {
            t = ln.noten.get(idNote).teile.get(idTeil);
                for(int ia=0;ia<t.aufgaben.size();ia++){
                    a = t.aufgaben.get(ia);
                    Rectangle2D r=lnPDF.noten.get(idNote).teile.get(idTeil).aufgaben.get(ia).clickBereich;
                    left=(float)(r.getX()+r.getWidth());                    
                    if(!a.isEmpty){                        
                        pdfTextCenter(cs,(float)r.getX(),y,(float)r.getWidth(),mmYo(PDF_ZEILE),df.format(a.ergebnis));                        
                    }
                    if(zweitKorr)left+=(float)r.getWidth();
                }                
                    f=t.getSum();
                    if(f!=-1f){                        
                        pdfTextCenter(cs,left,y,mmX(PDF_AUFGABE_SUM),mmYo(PDF_ZEILE),df.format(f));
                    }
                    left+=mmX(PDF_AUFGABE_SUM);                
            
        }
    }
    //Zählt wieviele Felder insgesamt in der Note sind
    public int countFelder(Leistungsnachweis ln){
        // Adds up the tasks, one sum per Teil when a Note has several Teile, two fields per Note
        // for sum and points, and one overall field when there are several Notes.
        int count=0;
        for(int in=0;in<ln.noten.size();in++){
            Note n = ln.noten.get(in);
            for(int it=0;it<n.teile.size();it++){
                count+=n.teile.get(it).aufgaben.size();
                if(n.teile.size()>1)count++;                
            }
            count+=2;
        }
        if(ln.noten.size()>1)count++;
        return count;
    }
    //Zählt wieviele Felder in der Note sind (getrennt nach Aufgaben, Summen und Gesamtsumme/Punkte)
    public int[] countFelderSep(Leistungsnachweis ln){
        // Example: one Note with Teile of 3 and 2 tasks and one Note with a single Teil of 4 tasks
        // give {9, 2, 5}: two Teil sums only for the first Note, two total fields per Note and one
        // overall field.
        int[] count=new int[3];//{Aufgaben, Summen, Gesamtsumme}
        for(int in=0;in<ln.noten.size();in++){
            Note n = ln.noten.get(in);
            for(int it=0;it<n.teile.size();it++){
                count[0]+=n.teile.get(it).aufgaben.size();
                if(n.teile.size()>1)count[1]++;                
            }
            count[2]+=2;
        }
        if(ln.noten.size()>1)count[2]++;
        return count;
    }
    //Zählt wieviele Felder im Teil sind (getrennt nach Aufgaben, Summen und Gesamtsumme/Punkte)
    public int[] countFelderSep(Teil teil,boolean zweitKorr){
        // With correction columns each task and the Teil sum count twice, so 4 tasks give {8, 2,
        // 0}.
        int[] count=new int[3];//{Aufgaben, Summen, Gesamtsumme}
                count[0]=zweitKorr?2*teil.aufgaben.size():teil.aufgaben.size();
                count[1]=zweitKorr?2:1;                
        count[2]=0;
        return count;
    }

    /**
     * Writes the grade centred in the cell and adds a plus near the left edge or a minus near the
     * right edge; hb, 40 % of the ascent, is half the sign's length, and offset is a quarter of
     * the cell width left beside it.
     */
    public void schulnotePDF(PDPageContentStream cs,float x,float y,float w,float h,float note,int tendenz) throws IOException{
        pdfTextCenter(cs, x, y, w,h, dfavgnote.format(note));
        float hb=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE*0.4f;
        float offset=(w-hb)/4;
        switch(tendenz){
            case NEUTRAL:
                break;
            case MINUS:
                cs.setLineWidth(mmX(0.25f));
                x+=w-offset;
                y-=h/2;
                pdfLine(cs, x - hb, y, x + hb, y);
                cs.setLineWidth(mmX(0.1f));
                break;
            case PLUS:
                cs.setLineWidth(mmX(0.25f));
                x+=offset;
                y-=h/2;
                pdfLine(cs, x - hb, y, x + hb, y);
                pdfLine(cs, x, y - hb, x, y + hb);
                cs.setLineWidth(mmX(0.1f));
                break;
        }
    }
    /**
     * Draws only the plus or minus sign centred in the cell, with the same size and line width as
     * in schulnotePDF.
     */
    public void tendenzPDF(PDPageContentStream cs,float x,float y,float w,float h,int tendenz) throws IOException{
        float hb=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE*0.4f;
        switch(tendenz){
            case NEUTRAL:
                break;
            case MINUS:
                cs.setLineWidth(mmX(0.25f));
                x+=w/2;
                y-=h/2;
                pdfLine(cs, x - hb, y, x + hb, y);
                cs.setLineWidth(mmX(0.1f));
                break;
            case PLUS:
                cs.setLineWidth(mmX(0.25f));
                x+=w/2;
                y-=h/2;
                pdfLine(cs, x - hb, y, x + hb, y);
                pdfLine(cs, x, y - hb, x, y + hb);
                cs.setLineWidth(mmX(0.1f));
                break;
        }
    }
    /**
     * Draws a sigma with one path centred in the cell: bottom bar right to left, up to the centre,
     * out to the top left and along the top bar; the half-height is half the ascent and the
     * half-width half the width of 'S'.
     */
    public void summenzeichenPDF(PDPageContentStream cs,float x,float y,float w,float h)throws IOException{
        float hh=PDF_FONT.getFontDescriptor().getAscent()/1000*PDF_FONT_SIZE*0.5f;
        float hb=PDF_FONT.getStringWidth("S")/1000*PDF_FONT_SIZE*0.5f;
        cs.setLineWidth(mmX(0.25f));
        x+=w/2;
        y-=h/2;
        cs.moveTo(x+hb,y-hh);
        cs.lineTo(x-hb,y-hh);
        cs.lineTo(x,y);
        cs.lineTo(x-hb,y+hh);
        cs.lineTo(x+hb,y+hh);
        cs.stroke();
        cs.setLineWidth(mmX(0.1f));
    }
    /**
     * Draws the headers and grid for all Notes with x, y as the top-left corner and returns their
     * width; size is the number of value rows below the header. With several Notes each gets a
     * title cell 'bez × weight' above its Teile, which start one row lower, plus a final overall
     * column labelled P or N; with one Note the Teile start at the top.
     */
    public float drawNotenPDF(PDPageContentStream cs,ArrayList<Note>noten,float x, float y,int size) throws IOException{
        float left=x;
        float b=0;
        if(noten.size()>1){
            for(Note n:noten){
                b=drawTeilePDF(cs,n.teile,left, y-mmYo(PDF_ZEILE),size);
                pdfRect(cs,left,y,b,mmYo(PDF_ZEILE));
                pdfTextCenter(cs, left, y, b, mmYo(PDF_ZEILE),n.bez+" × "+Integer.toString(n.gewichtung));
                left+=b;
            }
            b=left-x;
            x+=b;
            pdfRect(cs,x,y,mmX(PDF_GESAMT),(mf.top.needZeilen+size+1)*mmYo(PDF_ZEILE));
            pdfTextCenter(cs,x,y-(mf.top.needZeilen-1)*mmYo(PDF_ZEILE),mmX(PDF_GESAMT),mmYo(PDF_ZEILE),useNotenpunkte?"P":"N");
            return b + mmX(PDF_GESAMT);
        }else {           
            b=drawTeilePDF(cs,noten.get(0).teile,left, y,size);
            left+=b;            
            b=left-x;            
            return b;
        }
    }
    /**
     * Draws the Teil headers and task columns of one Note and returns their width including the
     * Note's two total columns, sigma and P or N. With several Teile each gets a title cell,
     * widened when its name does not fit over the tasks and sum; with a single Teil the header
     * depends on needZeilen being 1, 2 or 3.
     */
    public float drawTeilePDF(PDPageContentStream cs,ArrayList<Teil>teile,float x,float y,int size) throws IOException{
        float left=x;
        float b;//breite
        float b_aufg;
        float tb;//Text-breite
        if(teile.size()>1){
            for(Teil t:teile){
                b_aufg=mmX(PDF_AUFGABE);
                tb=pdfStrWidth(cs,t.bez)+mmX(1);
                // A name 80 units wide over 2 tasks of 20 units and a 20-unit sum does not fit in
                // 60, so each task column becomes (80 - 20) / 2 = 30 units.
                if(tb>b_aufg*t.aufgaben.size()+mmX(PDF_AUFGABE_SUM)){
                    b_aufg=(tb-mmX(PDF_AUFGABE_SUM))/t.aufgaben.size();
                }
                b=drawAufgabenPDF(cs,t.aufgaben,false,left, y-mmYo(PDF_ZEILE),b_aufg,size);
                pdfRect(cs,left,y,b,mmYo(PDF_ZEILE));
                pdfTextCenter(cs, left, y, b, mmYo(PDF_ZEILE),t.bez);
                left+=b;
            }
            b=left-x;
            x+=b;
            y-=mmYo(PDF_ZEILE);
            pdfRect(cs,x,y+mmYo(PDF_ZEILE),mmX(PDF_GESAMT),(4+size)*mmYo(PDF_ZEILE));
            pdfRect(cs,x+mmX(PDF_GESAMT),y+mmYo(PDF_ZEILE),mmX(PDF_GESAMT),(4+size)*mmYo(PDF_ZEILE));
            summenzeichenPDF(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE));
            pdfLine(cs,x-b,y-(size+3)*mmYo(PDF_ZEILE),x+mmX(PDF_GESAMT),y-(size+3)*mmYo(PDF_ZEILE));
            x+=mmX(PDF_GESAMT);
            pdfTextCenter(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE),useNotenpunkte?"P":"N");
            return b + 2*mmX(PDF_GESAMT);
        }
        else {
            Teil t=teile.get(0);            
            b_aufg=mmX(PDF_AUFGABE);
            tb=pdfStrWidth(cs,t.bez);
            if(tb>b_aufg*t.aufgaben.size()+mmX(PDF_AUFGABE_SUM)){
                b_aufg=(float)Math.ceil((tb-mmX(PDF_AUFGABE_SUM))/t.aufgaben.size());                
            }
            if(mf.top.needZeilen==3)y-=mmYo(PDF_ZEILE);
            b=drawAufgabenPDF(cs,t.aufgaben,true,left,y,b_aufg,size);
            switch(mf.top.needZeilen){                
                case 3:pdfRect(cs,left,y+mmYo(PDF_ZEILE),b,mmYo(PDF_ZEILE));
                    break;
            }
            left+=b;            
            b=left-x;
            x+=b;
            switch(mf.top.needZeilen){
                case 1:
                    pdfRect(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(3+size));
                    summenzeichenPDF(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE));
                    x += mmX(PDF_GESAMT);
                    pdfRect(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(3+size));
                    pdfTextCenter(cs, x, y, mmX(PDF_GESAMT), mmYo(PDF_ZEILE),useNotenpunkte?"P":"N");
                    break;
                case 2:
                    pdfRect(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(4+size));
                    summenzeichenPDF(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE));
                    x += mmX(PDF_GESAMT);
                    pdfRect(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(4+size));
                    pdfTextCenter(cs, x, y, mmX(PDF_GESAMT), mmYo(PDF_ZEILE),useNotenpunkte?"P":"N");
                    break;
                case 3:
                    pdfRect(cs,x,y+mmYo(PDF_ZEILE),mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(4+size));
                    summenzeichenPDF(cs,x,y,mmX(PDF_GESAMT),mmYo(PDF_ZEILE));
                    x += mmX(PDF_GESAMT);
                    pdfRect(cs,x,y+mmYo(PDF_ZEILE),mmX(PDF_GESAMT),mmYo(PDF_ZEILE)*(4+size));
                    pdfTextCenter(cs, x, y, mmX(PDF_GESAMT), mmYo(PDF_ZEILE),useNotenpunkte?"P":"N");
                    break;
            }
            pdfLine(cs,x-b-mmX(PDF_GESAMT),y-(size+3)*mmYo(PDF_ZEILE),x,y-(size+3)*mmYo(PDF_ZEILE));
            return b + 2*mmX(PDF_GESAMT);
        }        
    }
    /**
     * Header for a single Teil in printTeilPDF: a title cell over its task columns, doubled with
     * correction columns, and their sum column; returns the width drawn.
     */
    public float drawTeilPDF(PDPageContentStream cs,boolean zweitKorr,ArrayList<Teil>teile,int idTeil,float x,float y,int size) throws IOException{
        float left=x;
        float b;//breite
        float b_aufg;
        float tb;//Text-breite
        Teil t=teile.get(idTeil);            
        b_aufg=mmX(PDF_AUFGABE);
        tb=pdfStrWidth(cs,t.bez)+mmX(1);
        if(tb>b_aufg*t.aufgaben.size()+mmX(PDF_AUFGABE_SUM)){
            b_aufg=(tb-mmX(PDF_AUFGABE_SUM))/t.aufgaben.size();                
        }
        if(zweitKorr)b=drawAufgabenPDF(cs,true,t.aufgaben,false,left,y-mmYo(PDF_ZEILE),b_aufg,size);
        else b=drawAufgabenPDF(cs,t.aufgaben,false,left,y-mmYo(PDF_ZEILE),b_aufg,size);
        pdfRect(cs,left,y,b,mmYo(PDF_ZEILE));
        pdfTextCenter(cs, left, y, b, mmYo(PDF_ZEILE),nullStr(t.bez));
        left+=b;
        b=left-x;
        x+=b;            
        return b;        
    }    
    /**
     * Draws one header cell per task of width b with its column line down through size + 3 rows,
     * and stores each cell's rectangle and width in the task so the row writers can place values.
     * Lines after the first follow the print setting, dotted, none or solid, while the first is
     * always drawn solid. Unless isSingle, a sigma column for the Teil sum follows.
     */
    public float drawAufgabenPDF(PDPageContentStream cs,ArrayList<Aufgabe> aufgaben,boolean isSingle,float x,float y,float b,int size) throws IOException{
        Aufgabe temp;
        for(int i=0;i<aufgaben.size();i++){
            temp=aufgaben.get(i);                        
            pdfLine(cs,x+i*b,y,x+i*b+b,y);
            if(druck.styleLinienAufgaben!=Druck.STYLE_LINE_SOLID&&i!=0)if(druck.styleLinienAufgaben==Druck.STYLE_LINE_DOTTED)cs.setLineDashPattern(new float[] { 0.5f, 1.5f }, 0);
                if(druck.styleLinienAufgaben!=Druck.STYLE_LINE_NONE||i==0){
                    pdfLine(cs,x+i*b,y,x+i*b,y-mmYo(PDF_ZEILE)*(size+3));
                    cs.setLineDashPattern(new float [] {}, 0);
                }
            pdfTextCenter(cs,x+i*b,y,b,mmYo(PDF_ZEILE),temp.bez);
            temp.breite=b;
            temp.clickBereich.setRect(x+i*b,y,b,mmYo(PDF_ZEILE));
        }
        float left=x+aufgaben.size()*b;
        if(!isSingle){
            pdfRect(cs,left,y,mmX(PDF_AUFGABE_SUM),mmYo(PDF_ZEILE)*(size+3));
            summenzeichenPDF(cs,left,y,mmX(PDF_AUFGABE_SUM),mmYo(PDF_ZEILE));
            return aufgaben.size()*b+mmX(PDF_AUFGABE_SUM);
        }
        else return aufgaben.size()*b;
    }
    /**
     * Same with correction columns: each task takes two cells of width b, the second divided off
     * by a dotted or solid line as the setting says, and only the first cell is recorded; the Teil
     * sum also gets two columns.
     */
    public float drawAufgabenPDF(PDPageContentStream cs,boolean zweitKorr,ArrayList<Aufgabe> aufgaben,boolean isSingle,float x,float y,float b,int size) throws IOException{
        Aufgabe temp;
        for(int i=0;i<aufgaben.size();i++){
            temp=aufgaben.get(i);                        
            pdfLine(cs,x+i*b*2,y,x+i*b*2+2*b,y);
            if(druck.styleLinienAufgaben!=Druck.STYLE_LINE_SOLID&&i!=0)if(druck.styleLinienAufgaben==Druck.STYLE_LINE_DOTTED)cs.setLineDashPattern(new float[] { 0.5f, 1.5f }, 0);
                if(druck.styleLinienAufgaben!=Druck.STYLE_LINE_NONE||i==0){
                    pdfLine(cs,x+i*b*2,y,x+i*b*2,y-mmYo(PDF_ZEILE)*(size+3));
                    cs.setLineDashPattern(new float [] {}, 0);
                }
            if(druck.styleLinienAufgaben==Druck.STYLE_LINE_DOTTED){
                cs.setLineDashPattern(new float[] { 0.5f, 1.5f }, 0);
                pdfLine(cs,x+i*b*2+b,y,x+i*b*2+b,y-mmYo(PDF_ZEILE)*(size+3));
                cs.setLineDashPattern(new float [] {}, 0);
            }
            if(druck.styleLinienAufgaben==Druck.STYLE_LINE_SOLID)pdfLine(cs,x+i*b*2+b,y,x+i*b*2+b,y-mmYo(PDF_ZEILE)*(size+3));
            pdfTextCenter(cs,x+i*b*2,y,b,mmYo(PDF_ZEILE),temp.bez);
            temp.breite=b;
            temp.clickBereich.setRect(x+i*b*2,y,b,mmYo(PDF_ZEILE));
        }
        float left=x+aufgaben.size()*b*2;
        if(!isSingle){
            pdfRect(cs,left,y,mmX(PDF_AUFGABE_SUM*2),mmYo(PDF_ZEILE)*(size+3));
            summenzeichenPDF(cs,left,y,mmX(PDF_AUFGABE_SUM),mmYo(PDF_ZEILE));
            pdfLine(cs,left+b,y,left+b,y-mmYo(PDF_ZEILE)*(size+3));
            return aufgaben.size()*b*2+mmX(PDF_AUFGABE_SUM*2);
        }
        else return aufgaben.size()*b*2;
    }    
    /**
     * Builds a structure string through dialogs and applies it with inputStruktur: an optional
     * comma list of Teil names, then for each Teil the task names and their maximum BE, asked
     * again until both lists have the same length. Example: Teil 'Analysis' with tasks '1,2a' and
     * BE '3,4' gives 'Analysis:1#3,2a#4', and Teile are joined with '|'. Cancelling the first
     * dialog means one unnamed Teil; cancelling any later one ends without changes.
     */
    void neueTeile(){
        String m=JOptionPane.showInputDialog("Falls die Arbeit in Teilbereiche gegliedert ist,\n"
                + "geben Sie diese bitte mit Komma getrennt an\n"
                + "(z. B. \"Analysis, Geometrie, Stochastik\").\n"
                + "Ansonsten das Feld leer lassen.");
        String[] a,be,teile;
        if(m==null)teile=new String[]{""};
        else teile=m.split(",");
        String input="";
        for(int i=0;i<teile.length;i++){
            m=JOptionPane.showInputDialog("Bitte geben Sie die Aufgabenbezeichnungen\n"
                    + "mit Komma getrennt (z. B. \"1,2,3a,3b\")"+((teile.length>1)?" für\nden Teil \""+teile[i].trim()+"\"":"")+" an.");
            if(m==null)return;
            a=m.split(",");
            do{
            String p=JOptionPane.showInputDialog("Bitte geben Sie die maximalen Bewertungseinheiten\n"
                    + "mit Komma getrennt (z. B. \"1,2,1,4\")"+((teile.length>1)?" für den Teil\n\""+teile[i].trim()+"\"":" für die")+"\nAufgaben\n"
                        +"\""+m+"\""
                    + "\nan.");
            if(p==null)return;
            be=p.split(",");
            if(be.length!=a.length)JOptionPane.showMessageDialog(null, "Anzahl der Angaben stimmt nicht\nmit der Anzahl der Aufgaben überein!");
            }while(be.length!=a.length);
            // Teil names are stored untrimmed here; only task names and BE values are trimmed.
            teile[i]=teile[i]+":"+a[0].trim()+"#"+be[0].trim();
            for(int n=1;n<a.length;n++) teile[i]=teile[i]+","+a[n].trim()+"#"+be[n].trim();                
        }
        inputStruktur(String.join("|",teile));
    }
}
