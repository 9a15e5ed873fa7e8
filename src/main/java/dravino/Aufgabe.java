package dravino;

import java.awt.geom.Rectangle2D;

/** Klasse fuer eine Teilaufgabe
 	*/
	public class Aufgabe {
		String bez=null;
		float ergebnis=0;
		float breite=0;
		boolean isEmpty=false;

		Rectangle2D clickBereich = new Rectangle2D.Float();
    boolean halbe=false;

    // aktueller Fehler (Eingabe)
    boolean error=false;

		// Konstruktor:
    //    (1) normale Aufgabe: "a1#3"   (2) nur Ergebnis: "3"
    public Aufgabe(String input) {
      // Null or empty input gives an empty task with result 0. bez stays null here, and also in
      // the result-only form.
      if (input==null || input.equals(""))  {ergebnis=0;isEmpty=true;}
      else {
        String[]info=input.split("#");
        // halbe is set only for the result-only form, e.g. "2.5" gives true. A non-numeric part
        // throws NumberFormatException.
        if (info.length==1) {ergebnis=Float.parseFloat(info[0].trim());isEmpty=false; halbe=ergebnis%1==0.5;} // nur Ergebnis
        else {bez=info[0].trim();ergebnis=Float.parseFloat(info[1].trim());} // Aufgabe + Ergebnis
      }
    }
		// nur die Struktur der Aufgabe
		public void outStructure(){
			System.out.println( "     Aufgabe " + bez + " = " + Float.toString(ergebnis) );
		} // End outStructure
	}
