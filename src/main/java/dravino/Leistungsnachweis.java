package dravino;

import java.util.ArrayList;

/**
 * A set of Noten parsed from one string in which each Note is separated by '+'.
 */
public class Leistungsnachweis {

   ArrayList<Note> noten = new ArrayList<>();
   float punkte = -1;
   float schulnote = -1;

   /** Generiert einen Leistungsnachweis aus einem String
    * <BR>
    * @param input String aus dem der Leistungsnachweis generiert wird
    */
   public Leistungsnachweis( String input ) {
	  // A limit of -1 keeps trailing empty parts, so "x+" gives two Noten. An empty input still
	  // gives one Note, so noten is never empty after construction.
	  String sNoten[] = input.split( "\\+", -1 );
	  for( String note : sNoten )
		 noten.add( new Note( note ) );
   }

   /** Generiert einen Leistungsnachweis aus einem String
    * <BR>
    * <B>Hinweis:</B> wird der Leistungsnachweis als Definition (Aufbau) verwendet,
    * sind alle <C>ergebnis</C> Felder auf 0 zu initialisieren.
    * </BR>
    * @param input String aus dem der Leistungsnachweis generiert wird
    * @param clear  <BR><C>true</C>     wenn Ergebnisse auf 0 gesetzt werden sollen, sonst <C>false</C></BR>
    */
   public Leistungsnachweis( String input, boolean clear ) {
	  this( input );
	  if( clear )
		 for( Note n : noten )
			for( Teil t : n.teile )
			   for( Aufgabe a : t.aufgaben ) {
				  // Used when the instance serves as a structure only, without results.
				  a.isEmpty = true;
				  a.ergebnis = 0;
			   }
   }

   /** Gibt die Struktur des LN als String zurueck */
   public String outStructure() {
	  // Relies on there being at least one Note, which the constructors always ensure.
	  String res = noten.get( 0 ).outStructure();
	  if( noten.size() > 1 )
		 for( int i = 1; i < noten.size(); i++ )
			res += "+" + noten.get( i ).outStructure();
	  return res;
   }

   /** Gibt die Statistik einer LN-Struktur als String zurueck */
   public String outInfoString() {
	  String res = noten.get( 0 ).outInfoString();
	  if( noten.size() > 1 )
		 for( int i = 1; i < noten.size(); i++ )
			res += " + " + noten.get( i ).outInfoString();
	  return res;
   }

   /** Gibt die Infos eines Leistungsnachweises als String zurueck */
   public String outAusdruck() {
	  // The first Note is told it stands alone only when it is the sole Note.
	  String res = noten.get( 0 ).outAusdruck( noten.size() == 1 );
	  if( noten.size() > 1 )
		 for( int i = 1; i < noten.size(); i++ )
			res += " + " + noten.get( i ).outAusdruck( false );
	  return res;
   }

}
