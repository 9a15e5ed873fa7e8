/*
 * Draws the column header of a grade table as up to three stacked rows: one box per Note, one box
 * per Teil below it, and one column per Aufgabe at the bottom, each group closed by sum and P/N
 * boxes. paintComponent calls drawNoten, which calls drawTeile, which calls drawAufgaben. Each of
 * these returns the pixel width it used, so the caller can size its own box above that content.
 * The measured width and the row count from calcNeedZeilen become the panel's preferred size. Part
 * boxes record click areas, and mouseClicked uses them to switch the active part stored in
 * dravino.
 */
package dravino;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class HeaderView extends JPanel implements MouseListener {

   Dravino dravino;
   /**
    * Preferred width and height start as guesses and are replaced by the measured size while
    * painting.
    */
   int breite = 100;
   int hoehe = 20;
   int needZeilen = 3; // Aufbau: 1 - keine Noten/Teile, 2 - Noten oder Teile, 3 - Noten/Teile 

   public HeaderView( Dravino a ) {
	  dravino = a;
	  // Must run before the first paint, since drawTeile and the height check in paintComponent
	  // read needZeilen.
	  calcNeedZeilen();
	  addMouseListener( this );
   }

   /**
    * A single note gives 1 row with one part or 2 rows with several, and activates note 0, part 0.
    * Several notes give 3 rows if any note has more than one part, else 2. Expects lnMaxBE to hold
    * at least one note.
    */
   public void calcNeedZeilen() {
	  needZeilen = 3;
	  if( dravino.lnMaxBE.noten.size() == 1 ) {
		 // keine Noten -> zwei oder eine Zeile
		 dravino.aktiveNote = 0;
		 dravino.aktiverTeil = 0;
		 if( dravino.lnMaxBE.noten.get( 0 ).teile.size() == 1 )
			needZeilen = 1;
		 else
			needZeilen = 2;
	  } else {
		 // Note enthaelt Teile?
		 boolean hasTeile = false;
		 for( Note n : dravino.lnMaxBE.noten )
			if( n.teile.size() > 1 ) {
			   if( !hasTeile ) {
				  // Only the first note with several parts becomes active, so its parts are shown
				  // expanded.
				  dravino.aktiveNote = dravino.lnMaxBE.noten.indexOf( n );
				  dravino.aktiverTeil = 0;
			   }
			   hasTeile = true;
			}
		 needZeilen = hasTeile ? 3 : 2;
	  }
   }

   public Dimension getPreferredSize() {
	  return new Dimension( breite, hoehe );
   }

   /**
    * Width may stretch freely while height stays fixed at hoehe.
    */
   public Dimension getMaximumSize() {
	  return new Dimension( Short.MAX_VALUE, hoehe );
   }

   public Dimension getMinimumSize() {
	  return getPreferredSize();
   }

   public void paintComponent( Graphics g ) {
	  super.paintComponent( g );
	  Graphics2D g2 = (Graphics2D) g;
	  g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	  g2.setColor( dravino.d.FRAMEBG );
	  g2.fillRect( 0, 0, getWidth(), getHeight() );
	  g2.setFont( dravino.d.MAINFONT );
      int left=dravino.mf.left.breite;
      
      // The measured width is the drawn content plus the start offset plus one PAD margin. If it
      // differs from breite, the panel is invalidated and the view refreshed so the layout picks
      // up the new size. The next paint then finds the values equal and stops.
      int nb=drawNoten( g2, dravino.lnMaxBE.noten, left, dravino.d.PAD ) + left + dravino.d.PAD;
	  if( nb != breite ) {
		 breite = nb;
		 invalidate();
		 dravino.updateView();
	  }
      
	  // Height is computed the same way: for example, 3 rows with H_ZEILE 20 and PAD 5 give 65.
	  if( hoehe != needZeilen * dravino.d.H_ZEILE + dravino.d.PAD ) {
		 hoehe = needZeilen * dravino.d.H_ZEILE + dravino.d.PAD;
		 invalidate();
		 dravino.updateView();
	  }

   }

   /** Gibt Breite des Anzeigebereichs zurueck */
   public int drawNoten( Graphics2D g, ArrayList<Note> noten, int x, int y ) {
	  int left = x;
	  int b = 0;
	  // With several notes, each note's parts are drawn one row lower, and the note box takes
	  // exactly the width they used. A final total box spans all needZeilen rows, with P or N in
	  // its bottom row.
	  if( noten.size() > 1 ) {
		 for( Note n : noten ) {
			boolean isActive = noten.indexOf( n ) == dravino.aktiveNote;
			b = drawTeile( noten.indexOf( n ), isActive, g, n.teile, left, y + dravino.d.H_ZEILE );
            dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, left, y, b, dravino.d.H_ZEILE);
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, left, y, b, dravino.d.H_ZEILE, n.bez + " \u00d7 " + Integer.toString( n.gewichtung ) );
            
			left += b;
		 }
		 b = left - x;
		 x += b;
	     dravino.d.drawBox(g, dravino.d.BG, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE * needZeilen );
		 g.setColor( Color.BLACK );
		 dravino.d.textCenter( g, x, y + (needZeilen-1) * dravino.d.H_ZEILE, dravino.d.B_GESAMT, dravino.d.H_ZEILE, dravino.useNotenpunkte ? "P" : "N" );
		 
		 return b + dravino.d.B_GESAMT;
	  } else {
		 // A single note draws no note row, so its parts start in the top row.
		 b = drawTeile( 0, true, g, noten.get( 0 ).teile, left, y );
		 left += b;
		 b = left - x;
		 
		 return b;
	  }

   }

   /** Gibt Breite des Anzeigebereichs zurueck
	* @param ixN Indexnummer der Note
	* @param actNote <C>true</C> wenn die Note aktiv ist, sonst <C>false</C> 
	*/
   public int drawTeile( int ixN, boolean actNote, Graphics2D g, ArrayList<Teil> teile, int x, int y ) {
	  int left = x;
	  int b = 0;
	  if( teile.size() > 1 ) {
		 for( Teil t : teile ) {
			// A part counts as active only inside the active note, so at most one part in the
			// header is expanded.
			boolean isActive = actNote &&  teile.indexOf( t ) == dravino.aktiverTeil;
			// The column width grows so the part label fits over the task columns plus the sum
			// column. For example, with B_AUFG_MIN 30, 3 tasks and a 150-pixel label, 150 > 120
			// gives 150/4+1 = 38.
			int b_aufg = dravino.d.B_AUFG_MIN;
			int tb = dravino.d.needWidth( g, t.bez );
			if( tb > b_aufg * (t.aufgaben.size()+1) )
			   b_aufg = (tb / (t.aufgaben.size()+1)) + 1;
			b = drawAufgaben( ixN, teile.indexOf( t ), isActive, false, g, t.aufgaben, left, y + dravino.d.H_ZEILE, b_aufg );
	        dravino.d.drawBox(g, isActive ? dravino.d.BGSUM : dravino.d.BGSUM_DARK, dravino.d.LINIE, left, y, b, dravino.d.H_ZEILE);
			g.setColor( Color.BLACK );
			// Collapsed parts show an arrow instead of their name.
			dravino.d.textCenter( g, left, y, b, dravino.d.H_ZEILE, isActive ? t.bez : "\u2194" );
            t.clickBereich.setBounds( left, y, b, dravino.d.H_ZEILE );
            
			left += b;
		 }
		 b = left - x;
		 x += b;
	     // The sum and P/N boxes span both the part row and the task row.
	     dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*2 );
		 g.setColor( Color.BLACK );
		 dravino.d.textCenter( g, x, y + dravino.d.H_ZEILE, dravino.d.B_GESAMT, dravino.d.H_ZEILE, "\u03A3" );
		 x += dravino.d.B_GESAMT;
	     dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*2 );
		 g.setColor( Color.BLACK );
		 dravino.d.textCenter( g, x, y + dravino.d.H_ZEILE, dravino.d.B_GESAMT, dravino.d.H_ZEILE, dravino.useNotenpunkte ? "P" : "N" );
		 
		 return b +  2 * dravino.d.B_GESAMT;
	  } else {
		 Teil t = teile.get( 0 );
		 int b_aufg = dravino.d.B_AUFG_MIN;
		 int tb = dravino.d.needWidth( g, t.bez );
		 if( tb > b_aufg * (t.aufgaben.size()+1) )
			b_aufg = (tb / (t.aufgaben.size()+1)) + 1;
		 
		 // In a three-row header a lone part has no part box, so its tasks move down to the task
		 // row and its sum boxes span two rows.
		 if( needZeilen == 3 )
			y += dravino.d.H_ZEILE;
		 b = drawAufgaben( ixN, 0, true, true, g, t.aufgaben, left, y, b_aufg );
         // Empty bounds mean a click never selects a part that has no box of its own.
         t.clickBereich.setBounds(0,0,0,0);
		 left += b;
		 b = left - x;
		 x += b;
		 if( needZeilen == 3 ) {
			y -= dravino.d.H_ZEILE;
	        dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*2 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y + dravino.d.H_ZEILE, dravino.d.B_GESAMT, dravino.d.H_ZEILE, "\u03A3" );
			x += dravino.d.B_GESAMT;
            dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*2 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y + dravino.d.H_ZEILE, dravino.d.B_GESAMT, dravino.d.H_ZEILE, dravino.useNotenpunkte ? "P" : "N" );
		 }
		 // With two rows or one, the sum boxes are one row high, and these two branches draw the
		 // same thing.
		 if( needZeilen == 2 ) {
	        dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*1 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE, "\u03A3" );
			x += dravino.d.B_GESAMT;
            dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*1 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE, dravino.useNotenpunkte ? "P" : "N" );
		 }
		 if( needZeilen == 1 ) {
	        dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*1 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE, "\u03A3" );
			x += dravino.d.B_GESAMT;
            dravino.d.drawBox(g, dravino.d.BGNOTE, dravino.d.LINIE, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE*1 );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x, y, dravino.d.B_GESAMT, dravino.d.H_ZEILE, dravino.useNotenpunkte ? "P" : "N" );
		 }
		 return b + 2 * dravino.d.B_GESAMT;
	  }

   }

   /** Gibt Breite des Anzeigebereichs zurueck
    * <BR>
    * @param ixN Indexnummer der Note
    * @param ixT Indexnummer des Teils
    * @param aufgaben Liste der Aufgaben
    * @param isActive <C>true</C>, wenn die Aufgaben von einem aktiven Teil sind, sonst <C>false</C>
    * @param isSingle <C>true</C>, wenn der Teil der einzige seiner Note ist, sonst <C>false</C>
    */
   public int drawAufgaben( int ixN, int ixT, boolean isActive, boolean isSingle, Graphics2D g, ArrayList<Aufgabe> aufgaben, int x, int y, int b ) {
	  // Only an active part draws its task columns and stores their click areas.
	  if( isActive ) {
		 for( int i = 0; i < aufgaben.size(); i++ ) {
			Aufgabe temp = aufgaben.get( i );
			// A column is highlighted when its note, part and task indices all match the current
			// selection.
			boolean isSelected = ixN == dravino.selNote && ixT == dravino.selTeil && i == dravino.selAufgabe;
	        dravino.d.drawBox(g, isSelected ? dravino.d.BG_DARK : dravino.d.BG, dravino.d.LINIE, x+i*b, y, b, dravino.d.H_ZEILE );
			g.setColor( Color.BLACK );
			dravino.d.textCenter( g, x+i*b, y, b, dravino.d.H_ZEILE, temp.bez );
			temp.breite = b;
	        temp.clickBereich.setRect( x+i*b, y, b, dravino.d.H_ZEILE );
		 }
	  } else {
		 // Tasks of a collapsed part still get the computed width in breite, but no new click
		 // area.
		 for( Aufgabe a : aufgaben )
			a.breite = b;
	  }
	  // A collapsed part shrinks to a single minimum-width sum column at x.
	  if( !isActive )
		 b = dravino.d.B_AUFG_MIN;
	  int left = isActive ? x + aufgaben.size() * b : x;
	  if( !isSingle ) {
         dravino.d.drawBox(g, isActive ? dravino.d.BGSUM : dravino.d.BGSUM_DARK, dravino.d.LINIE, left, y, b, dravino.d.H_ZEILE );
		 g.setColor( Color.BLACK );
		 dravino.d.textCenter( g, left, y , b, dravino.d.H_ZEILE, "\u03A3" );
		 // For example, 3 active tasks of width 38 put the sum box at x+114 and return 152, while
		 // an inactive part returns B_AUFG_MIN.
		 return isActive ? (aufgaben.size() + 1) * b : b;
	  } else
		 return aufgaben.size() * b;
   }

   @Override
   public void mouseClicked( MouseEvent e ) {
	  Teil t;
	  // Every part of every note is tested. A hit on a part other than the active one activates it
	  // and refreshes the view, while a hit on the active part does nothing.
	  for( int a = 0; a < dravino.lnMaxBE.noten.size(); a++ )
		 for( int i = 0; i < dravino.lnMaxBE.noten.get( a ).teile.size(); i++ ) {
			t = dravino.lnMaxBE.noten.get( a ).teile.get( i );
			if( t.clickBereich.contains( e.getPoint() ) )
			   if( a != dravino.aktiveNote ||  i != dravino.aktiverTeil ) {
				  dravino.aktiveNote = a;
				  dravino.aktiverTeil = i;
				  dravino.updateView();
			   }
		 }
   }

   /**
    * The remaining listener events are left empty because only clicks are handled.
    */
   @Override
   public void mousePressed( MouseEvent e ) {
   }

   @Override
   public void mouseReleased( MouseEvent e ) {
   }

   @Override
   public void mouseEntered( MouseEvent e ) {
   }

   @Override
   public void mouseExited( MouseEvent e ) {
   }
}
