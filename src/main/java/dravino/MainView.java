/*
 * Draws one grade row per pupil and maps mouse clicks back to a single task. paintComponent fills
 * the background and lets dravino.d.drawZeile draw each pupil's Leistungsnachweis at y = i *
 * H_ZEILE. If the drawn size differs from breite and hoehe, it stores the new size and calls
 * updateView. selectAufgabe walks the same pupils, notes, parts and tasks and tests the click
 * point against each task's clickBereich.
 */
package dravino;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class MainView extends JPanel {

   Dravino dravino;
   /**
    * Preferred size reported to the layout; these start values hold only until the first paint
    * measures the real size.
    */
   int breite = 100;
   int hoehe = 20;

   public MainView( Dravino a ) {
	  dravino = a;
	  addMouseListener( new MouseAdapter() {
		 @Override
		 public void mouseClicked( MouseEvent e ) {
			selectAufgabe( e );
		 }
	  } );
   }

   public Dimension getPreferredSize() {
	  return new Dimension( breite, hoehe );
   }

   public void paintComponent( Graphics g ) {
	  super.paintComponent( g );
	  Graphics2D g2 = (Graphics2D) g;
	  g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	  g2.setColor( dravino.d.FRAMEBG );
	  g2.fillRect( 0, 0, getWidth(), getHeight() );
	  g2.setFont( dravino.d.MAINFONT );
	  // b keeps only the value returned for the last row; with no pupils it stays 0, and the width
	  // becomes 1.
	  int b = 0;
	  for( int i = 0; i < dravino.schueler.size(); i++ )
		 b = dravino.d.drawZeile( g2, i, dravino.schueler.get( i ).ln, true, 0, i * dravino.d.H_ZEILE );

	  // Groesse veraendert, neu zeichnen
	  int h = dravino.schueler.size() * dravino.d.H_ZEILE + 1;
	  // Example: 3 pupils with H_ZEILE 20 give h = 61. Only a real change triggers invalidate and
	  // updateView, so a paint with an unchanged size does not call them again.
	  if( b + 1 != breite || h != hoehe ) {
		 breite = b + 1;
		 hoehe = h;
		 invalidate();
		 dravino.updateView();
	  }
   }

   /** Waehlt die angeklickte (sichtbare) Aufgabe aus */
   public void selectAufgabe( MouseEvent e ) {
	  for( int sch = 0; sch < dravino.schueler.size(); sch++ ) {
		 Leistungsnachweis ln = dravino.schueler.get( sch ).ln;
		 for( int in = 0; in < ln.noten.size(); in++ )
			for( int it = 0; it < ln.noten.get( in ).teile.size(); it++ ) {
			   // A note with several parts is searched only in its active part (aktiveNote,
			   // aktiverTeil); single-part notes are always searched.
			   if( ln.noten.get( in ).teile.size() > 1 && (in != dravino.aktiveNote || it != dravino.aktiverTeil) )
				  continue;
			   Teil t = ln.noten.get( in ).teile.get( it );
			   for( int ia = 0; ia < t.aufgaben.size(); ia++ )
				  if( t.aufgaben.get( ia ).clickBereich.contains( e.getPoint() ) ) {
					 dravino.selSchueler = sch;
					 dravino.selNote = in;
					 dravino.selTeil = it;
					 dravino.selAufgabe = ia;
					 dravino.mf.inputMode = false;
					 dravino.mf.repaint();
					 return;
				  }
			}
	  }
   }
}
