package dravino;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;

/** Klasse Draw
 * Enthaelt Daten zur Erstellung der View
 * Methoden zum Zeichnen einzelner Elemente (Boxen, Linien, Schrift)
 */
	public class Draw{
	// Referenz auf dravino
	Dravino dravino;

  // Groesse in Pixel
    int
        H_ZEILE=14,       // normale Zeilenhoehe
        PAD=5,            // Padding (Randabstand)
        FONT_SIZE_NORMAL=8,
        B_AUFG_MIN=20,    // Minimale Breite
        B_GESAMT=15;
  // Farben
		Color   LINIE=new Color(120,120,120),
      BG=new Color(255,255,180),
      BG_DARK=new Color(220,220,180),
      BG_ERROR=new Color(255,180,180),

      BGSUM=new Color(210,235,255),
      BGSUM_DARK=new Color(215,225,235),

      BGNOTE=new Color(210,250,210),
      BGNOTE_DARK=new Color(180,210,180),

			FRAMEBG=new Color(220,220,220);

    // Fonts
      Font MAINFONT;
		
	/** Konstruktor
	 * @param c Referenz auf Dravino
	 */
  public Draw(Dravino c) {
		dravino=c;
    MAINFONT=new Font("SansSerif",Font.PLAIN,FONT_SIZE_NORMAL);
  }

  /** textCenter
   * Zentrierter Text
   * @param g Graphics 2D
   * @param x x-Koordinate (links)
   * @param y y-Koordinate (oben)
   * @param w Breite
   * @param h Hoehe
   * @param text der Text
   * @return Breite des Textes + Padding links+rechts
   */
  public int textCenter(Graphics2D g, int x, int y, int w,int h, String text){
    // A null text draws nothing and returns w. needWidth returns 0 for null instead.
    if(text==null) return w;
    FontMetrics fm=g.getFontMetrics();
    int 
      hf=fm.getAscent(),
      sw=fm.stringWidth(text);
    // The baseline sits half the free height below the ascent. With h=14 and ascent 8, it is drawn
    // at y+11.
    g.drawString(text,x+(w-sw)/2, y+hf+(h-hf)/2);
    // Returns the text's own width plus padding, not w. A text 30 px wide returns 40.
    return sw + 2*PAD;
  } // end textCenter
  
  /* Zeichen schulnote
   * gibt die Note darin die Tendenz + und - aus
   */
  public void schulnote(Graphics2D g, int x,int y, int w,int h,float note,int tendenz){
    // A grade of -1 means none, so nothing is drawn.
    if(note==-1) return;
    FontMetrics fm=g.getFontMetrics();
    int hf=fm.getAscent();
    y=y+hf+(h-hf)/2;
    String text=dravino.df.format(note);
    int sw=fm.stringWidth(text);
    g.drawString(text,x+(w-sw)/2,y);
    int b=0;
    switch (tendenz) {
      // The minus sits at three quarters of the width and the plus at one quarter. Any other
      // tendency draws only the grade.
      case Dravino.MINUS:b=fm.stringWidth("\u2212");g.drawString("\u2212",x+w*(3F/4F)-b/2f,y);
      break;
      case Dravino.PLUS:b=fm.stringWidth("+");g.drawString("+",x+w*(1F/4F)-b/2f,y);
      break;
    }
  } // end schulnote

  /** textLeft
   * Text linksbuendig 
   * @param g Graphics 2D
   * @param x x-Koordinate (links)
   * @param y y-Koordinate (oben)
   * @param w Breite
   * @param h Hoehe
   * @param text der Text
   * @return Breite des Textes + Padding links+rechts
   */
  public int textLeft(Graphics2D g, int x, int y, int w,int h, String text){
    FontMetrics fm=g.getFontMetrics();
    int hf=fm.getAscent(),sw=fm.stringWidth(text);
    g.drawString(text,x+PAD, y+hf+(h-hf)/2);
    return sw + 2*PAD;
  } // end textLeft

  /** needWidth
   * Berechnet die notwendige Breite fuer den Text
   *   Padding links+rechts wird beruecksichtigt
   * @param g Graphics 2D
   * @param text der Text
   * @return Breite des Textes + Padding links+rechts
   */
  public int needWidth(Graphics2D g, String text){
    return text==null?0:g.getFontMetrics().stringWidth(text) + 2*PAD;
  } // end needWidth

	/** drawBox
   * @param g Graphics 2D
   * @param bg Farbe innen
   * @param f Farbe Rahmen
   * @param w Breite
   * @param h Hoehe
   */
  public void drawBox(Graphics2D g, Color bg,Color f, int x, int y, int w, int h) {
    g.setColor(bg); g.fillRect(x, y, w, h);
    // drawRect outlines w+1 by h+1 pixels, so boxes placed at left+w share their border line.
    g.setColor(f); g.drawRect(x, y, w, h);
  } // end drawBox

  /** Hauptfunktion  zum zeichnen der View
   * @param g Graphics 2D
   * @param ln LNachweis1
   * @param x Position links
   * @param schueler Nummer des SChuelers
   */
  public int drawZeile(Graphics2D g,int schueler, Leistungsnachweis ln,boolean showNote,int x,int y){
    return drawNoten(g,ln,schueler,ln.noten,showNote,x,y);
  } // end drawZeile

  /**
   * A list with more than one Note draws each Note side by side plus a total box. A single Note is
   * drawn active with no total. An empty list throws on get(0).
   */
  public int drawNoten(Graphics2D g,Leistungsnachweis ln, int schueler, ArrayList<Note> noten,boolean showNote,int x,int y) {
    // zeichnet alle Noten und das Gesamt
    int
      left=x;// Linke Seite Huelle dieser Note
    int b=0;

    // es gibt mehr als eine Note
    if(noten.size()>1) {
      //EINZELNE NOTEN
      // Alle Noten zeichnen
      for(Note n:noten){
        // indexOf is evaluated per element, so a Note equal to an earlier one gets the earlier
        // index.
        boolean isActive = noten.indexOf(n)==dravino.aktiveNote;
        b=drawTeile(n.punkte,n.schulnote,schueler,noten.indexOf(n),isActive,g,n.teile,showNote,n.getSum(),left,y);
        left+=b;
      }
      // Breite aller Noten
      b=left-x;
      x+=b;


      // GESAMT zeichnen
      //     Die Boxen
      if(showNote) {
        // The selected student's row gets the darker background.
        drawBox(g,schueler==dravino.selSchueler?BG_DARK:BG,LINIE,x,y,B_GESAMT,H_ZEILE);
        g.setColor(Color.BLACK);

        //     Text
        if(ln.punkte!=-1) textCenter(g,x,y,B_GESAMT,H_ZEILE,dravino.useNotenpunkte?dravino.dfp.format(ln.punkte):dravino.dfavgnote.format(ln.schulnote));
      }
      // durchschnittsbreite hinzufuegen
      return b + B_GESAMT;
    }
    // EIN TEIL UND KEIN GESAMT  zeichnen
    else {
      b=drawTeile(noten.get(0).punkte,noten.get(0).schulnote,schueler,0,true,g,noten.get(0).teile,showNote,noten.get(0).getSum(),left,y);
      left+=b;

      b=left-x;
      return b;
    }
  } // end drawNoten

  /** drawTeile
   * zeichnet alle Teile einer Note
   *
   * @param punkte    Anzahl Punkte
   * @param snote    Schulnote
   *
   * @param ixN     Index der Note
   * @param actNote Note ist aktiv
   *
   * @param schueler Index des aktuellen Schuelers
   * @param g        Graphics2D
   * @param teile    ArrayList der Teile
   * @param showNote wird die Gesamtspalte gezeigt (true bei "Gesamt", false bei "Maximale BE")
   * @param sum      Gesamtsumme
   * @param x        Position links
   * @param y        Position oben
   * @return         Breite alles Teile incl. Durchschnitt
   * */
  public int drawTeile(float punkte,float snote,int schueler,int ixN,boolean actNote,Graphics2D g,ArrayList<Teil>teile,boolean showNote,float sum,int x,int y){
    int
        left=x, // Linke Seite Huelle dieser Note
        b=0;

    for(Teil t:teile){
      // ist die aktuelle Note aktiv
      boolean isActive=actNote && teile.indexOf(t)==dravino.aktiverTeil;
      // A lone part is always drawn expanded, whatever aktiverTeil holds.
      if(teile.size()==1) isActive=true;
      b=drawAufgaben(schueler,ixN,teile.indexOf(t),isActive,teile.size()==1,g,t.aufgaben,showNote,t.getSum(),left,y);
      left+=b;
    }
    b=left-x;
    x+=b;

    Color bg=schueler==dravino.selSchueler?BGNOTE_DARK:BGNOTE;
    drawBox(g,bg,LINIE,x,y,B_GESAMT,H_ZEILE);

    // PKT
    if(showNote) drawBox(g,bg,LINIE,x+B_GESAMT,y,B_GESAMT,H_ZEILE);

    g.setColor(Color.BLACK);
    // Summe ist -1?
    if(sum==-1) return b + 2*B_GESAMT;

    // Summe ausgeben
    textCenter(g, x,y,B_GESAMT,H_ZEILE, dravino.df.format(sum));

    // Durchschnitt
    boolean showUp=false;
    // Fuer Schueler
    if(schueler!=-1) {
      // Pfeil nach oben bei halbem Fehltag
      if(dravino.schueler.get(schueler).ln.noten.get(ixN).fehltHalber){
        // Fehltag
        // und nicht 15 Punkte
        if(punkte!=15) {
          // per Notendurchschnitt
          if(!dravino.useNotenpunkte) {
            // In grade mode, the arrow shows for a PLUS tendency or 0 points. In points mode it
            // shows for every score but 15.
            if(dravino.getTendenz(punkte)==Dravino.PLUS || punkte==0 ) showUp=true;
            // bei Durchschnitt - Bonusbereich nicht beachten
            if(
                dravino.getTendenz(punkte)==Dravino.NEUTRAL
                && dravino.lnMaxBE.noten.get(ixN).grenzBE[(int)punkte]==dravino.lnMaxBE.noten.get(ixN).grenzBE[(int)(punkte+1)]
                ) showUp=true;
          }
          else showUp=true;
        }
      }
    }
    x+=B_GESAMT;
    // PL auch nur wenn notwendig
    if(showNote){
      g.setColor(new Color(0,215,0));
      if(showUp){
        int hf=g.getFontMetrics().getAscent();
        int sw=g.getFontMetrics().stringWidth("\u2191");
        g.drawString("\u2191",x+B_GESAMT*(3F/4F)-sw/2f, y+hf+(H_ZEILE-hf)/2);
      }
      // durchschnitt zeichnen
      g.setColor(Color.BLACK);
      if(dravino.useNotenpunkte) textCenter(g, x, y, B_GESAMT, H_ZEILE,punkte!=-1?dravino.dfp.format(punkte):"");// durchschnitt in punkten
      else {
        // Student rows show the grade with its tendency sign. The footer shows the plain average
        // grade.
        if(schueler!=-1) // schuelerliste
          schulnote(g, x, y, B_GESAMT, H_ZEILE,snote,dravino.getTendenz(punkte)); // tendenz in schulnote
        else  // Fusszeile
          textCenter(g, x, y, B_GESAMT, H_ZEILE,punkte!=-1?dravino.dfavgnote.format(snote):"");// durchschnitt in schulnote
      }
    }
    return b + 2*B_GESAMT;
  } // end drawTeile

  /** single Teil
   * Wird nur ein Teil verwendet dann entfallen Gesamtspalte
   *
   * */
  public int drawAufgaben(int schueler,int ixN, int ixT, boolean isActive, boolean isSingle, Graphics2D g, ArrayList<Aufgabe>aufgaben, boolean showNote,float sum,int left,int y){
    // Inactive parts keep B_AUFG_MIN as their single column width.
    int b=B_AUFG_MIN;
    // ist die aktuelle View an der aktuellen Stelle aktiv?
    if(isActive){
      // alle Aufgaben
      for(int i=0;i<aufgaben.size();i++){
        Aufgabe temp=aufgaben.get(i);
        // Breite kommt vom "max"
        b=Math.round(dravino.lnMaxBE.noten.get(ixN).teile.get(ixT).aufgaben.get(i).breite);
        // KAESTCHEN
        // Aktive Aufgaben
        boolean isSelected=schueler==dravino.selSchueler && ixN==dravino.selNote &&ixT==dravino.selTeil && i==dravino.selAufgabe;
        // selektiert
        if(isSelected) drawBox(g,BG_DARK,LINIE,left+i*b,y,b,H_ZEILE);
        // nicht selektiert
        else drawBox(g,showNote?temp.error?BG_ERROR:Color.WHITE:BG,LINIE,left+i*b,y,b,H_ZEILE);
        g.setColor(Color.BLACK);

        // zahl nur wenn nicht leer
        if(!temp.isEmpty) textCenter(g,left+i*b,y,b,H_ZEILE, dravino.df.format(temp.ergebnis));

        // Click areas are refreshed only for active parts. Inactive parts keep the rectangle from
        // their last paint.
        temp.clickBereich.setRect(left+i*b,y,b,H_ZEILE);
      }
    } // endif aktive zeile

    // Bei aktiven und bei nicht aktiven Zeilen
    left=isActive?left+aufgaben.size()*b:left; // Passt den Cursor nach den Aufgaben-Kaestchen an
    // The sum column appears only when the note has several parts. Three tasks of width 20 give 80
    // when active and 20 when collapsed.
    if(!isSingle){
      drawBox(g, isActive?BGSUM:BGSUM_DARK,LINIE,left,y,b,H_ZEILE);
      g.setColor(Color.BLACK);
      // Summe ist fertig
      if(sum!=-1) textCenter(g, left,y,b,H_ZEILE, dravino.df.format(sum));

      // Gesamtbreite= aktive Zeile
      //   + kostante breite
      return isActive?(aufgaben.size()+1)*b:b;
    }
    // kein total
    else return isActive?(aufgaben.size())*b:b;
  } // end drawAufgaben
}
