/*
 * Draws the pupil name column next to the grade rows and selects a pupil on a click. The column
 * width is the widest name plus the width of "G". Guests get grey text and a "G" marker, and the
 * selected row gets a darker box. As in MainView, a changed size is stored and reported through
 * updateView.
 */
package dravino;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class PupilView extends JPanel {

   Dravino dravino;
   int breite = 100;
   int hoehe = 20;

   public PupilView( Dravino a ) {
	  dravino = a;
	  addMouseListener( new MouseAdapter() {
		 @Override
		 public void mouseClicked( MouseEvent e ) {
			// The row comes from integer division. Example: H_ZEILE 20 and y 45 give row 2; clicks
			// below the last row are ignored.
			int i = e.getY() / dravino.d.H_ZEILE;
			if( i < dravino.schueler.size() ) {
			   dravino.selSchueler = i;
			   dravino.mf.inputMode = false;
			   dravino.mf.repaint();
			}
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
	  // The "G" width is reserved in every row, so names line up whether or not the pupil is a
	  // guest.
	  int bG = dravino.d.needWidth( g2, "G" );
	  int b = 0;
	  for( Schueler s : dravino.schueler )
		 b = Math.max( b, dravino.d.needWidth( g2, s.name ) );
	  b += bG;
	  for( int i = 0; i < dravino.schueler.size(); i++ ) {
		 Schueler s = dravino.schueler.get( i );
		 int y = i * dravino.d.H_ZEILE;
		 dravino.d.drawBox( g2, i == dravino.selSchueler ? dravino.d.BG_DARK : dravino.d.BG, dravino.d.LINIE, 0, y, b, dravino.d.H_ZEILE );
		 g2.setColor( s.isGast ? Color.GRAY : Color.BLACK );
		 if( s.isGast )
			dravino.d.textLeft( g2, 0, y, bG, dravino.d.H_ZEILE, "G" );
		 dravino.d.textLeft( g2, bG, y, b, dravino.d.H_ZEILE, s.name );
	  }

	  // Groesse veraendert, neu zeichnen
	  int h = dravino.schueler.size() * dravino.d.H_ZEILE + 1;
	  // Comparing first limits invalidate and updateView to paints where the size actually
	  // changed.
	  if( b + 1 != breite || h != hoehe ) {
		 breite = b + 1;
		 hoehe = h;
		 invalidate();
		 dravino.updateView();
	  }
   }
}
