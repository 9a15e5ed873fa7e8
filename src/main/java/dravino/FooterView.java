/*
 * Paints the two footer rows under the student table through the shared Draw instance: first the
 * averages from lnAvgBE with its total column, then the maximum points from lnMaxBE without it. It
 * starts at the left panel's width so its columns line up with the rows above. After painting, it
 * adjusts its own size to match the top panel's width and two row heights.
 */
package dravino;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class FooterView extends JPanel {	
	Dravino dravino;
	
  int breite=100;
  int hoehe=20; // per Funktion veraendern
	
	public FooterView(Dravino a) {
    dravino=a;
	}
	
	public Dimension getPreferredSize() {
    return new Dimension(breite,hoehe);	
	}
  
  /**
   * Width may stretch without limit, but the height stays fixed at hoehe.
   */
  public Dimension getMaximumSize() {
    return new Dimension(Short.MAX_VALUE,hoehe);
	}
  
  public Dimension getMinimumSize() {
    return getPreferredSize();
	}
  
	public void paintComponent(Graphics g){
  	
    super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    int
        w=getWidth(),
        h=getHeight();

    g2.setColor(dravino.d.FRAMEBG);
    g2.fillRect(0, 0, w, h); // clear in bg-color

    g2.setFont(new Font("SansSerif",Font.PLAIN,dravino.d.FONT_SIZE_NORMAL)); // normal font
    int left=dravino.mf.left.breite;
    // Durchschnitt
    dravino.d.drawZeile(g2,-1,dravino.lnAvgBE,true,left,-1);
    // Maximale BE
    dravino.d.drawZeile(g2,-1,dravino.lnMaxBE,false,left,-1+dravino.d.H_ZEILE);

    // Groesse veraendert, neu zeichnen
    if(breite!=dravino.mf.top.breite) {breite=dravino.mf.top.breite; invalidate();dravino.updateView();}
    // A size change triggers invalidate and a view update only when the value differs, so
    // repainting settles once the sizes match. With defaults the height is 2*14+5 = 33.
    if(2*dravino.d.H_ZEILE + dravino.d.PAD != hoehe) {hoehe=2*dravino.d.H_ZEILE + dravino.d.PAD; invalidate();dravino.updateView();}
	}
}
