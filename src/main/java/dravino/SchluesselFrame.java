/*
 * Window for one note's grading key: a label at the top and a SchluesselViewBlock in the center,
 * both tied to the same Note. Left and right arrow keys move the boundary chosen in the block by
 * 0.5 BE. The new value is written into n.grenzBE, then updateNotenschluessel and repaint are
 * called.
 */
package dravino;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public final class SchluesselFrame extends JFrame {

    Dravino dravino;
    Note n;
    SchluesselViewBlock block;

    public SchluesselFrame(Dravino a, Note n) {
        super("Notenschlüssel " + Dravino.nullStr(n.bez));
        this.dravino = a;
        this.n = n;
        JLabel label = new JLabel();
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(label, BorderLayout.PAGE_START);
        block = new SchluesselViewBlock(a, n, label);
        getContentPane().add(block, BorderLayout.CENTER);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Left raises the boundary, right lowers it.
                    verschiebeGrenze(0.5f);
                }
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    verschiebeGrenze(-0.5f);
                }
            }
        });
        pack();
        // Space after pack equal to two BLOCK heights for the lower labels.
        setSize(getWidth(), getHeight() + 2 * block.BLOCK); // Platz fuer die unteren Beschriftungen
        setLocationRelativeTo(a.mf);
    }

    /** Verschiebt die ausgewaehlte Notengrenze, ohne die Reihenfolge der Grenzen zu verletzen */
    public void verschiebeGrenze(float be) {
        int p = block.selPunkte;
        // Only indices 0 to 14 can move; 15 has no upper neighbour to check against.
        if (p < 0 || p > 14) {
            return;
        }
        float grenze = n.grenzBE[p] + be;
        // Example: with boundaries 8, 10 and 12 at p-1, p and p+1, steps of +0.5 may reach 12 but
        // not 12.5. Equality with a neighbour is allowed, and at p = 0 the lower bound is 0.
        if (grenze > n.grenzBE[p + 1] || grenze < (p == 0 ? 0 : n.grenzBE[p - 1])) {
            return;
        }
        // The Note's own array is changed, so other views reading this Note see the new boundary.
        n.grenzBE[p] = grenze;
        dravino.updateNotenschluessel();
        repaint();
    }
}
