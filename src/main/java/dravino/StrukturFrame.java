package dravino;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class StrukturFrame extends JFrame {

    Dravino dravino;

    public StrukturFrame(String ausdruck, Dravino a) {
        super("Aufbau festlegen");
        this.dravino = a;
        JPanel listPane = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        listPane.setLayout(gb);
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(listPane, BorderLayout.CENTER);
        addLabel(listPane, "Struktur-Ausdruck", Font.BOLD, 0, 0);
        GridBagConstraints c = new GridBagConstraints();
        final JTextArea ta = new JTextArea(ausdruck, 3, 30);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(true);
        ta.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        listPane.add(ta, c);
        c.gridx = 0;
        c.gridy = 2;
        listPane.add(Box.createRigidArea(new Dimension(0, 5)), c);
        addLabel(listPane, "Syntax", Font.BOLD, 0, 3);
        addLabel(listPane, "Note 1 | Gewichtung = Teil A : 1#2, ... | Teil B : a#2, ... + Note 2 ...", Font.PLAIN, 0, 4);
        addLabel(listPane, "Beispiele", Font.BOLD, 0, 5);
        int y = 6;
        // nur aufgaben
        addLabel(listPane, "Leistungsnachweis nur mit Aufgaben", Font.PLAIN, 0, y++);
        addTextField(listPane, "1#2, 2#3, 3#3, 4#3, 5#2, 6#2", Font.PLAIN, 0, y++);
        c.gridx = 0;
        c.gridy = y++;
        listPane.add(Box.createRigidArea(new Dimension(0, 5)), c);
        // mehrere teile
        addLabel(listPane, "Leistungsnachweis mit mehreren Teilen", Font.PLAIN, 0, y++);
        addTextField(listPane, "Analysis : 1#3, 2#3, 3#2, 4#5 | Geometrie : 1#2, 2#4, 3#5", Font.PLAIN, 0, y++);
        c.gridx = 0;
        c.gridy = y++;
        listPane.add(Box.createRigidArea(new Dimension(0, 5)), c);
        // mehrere einzelnoten
        addLabel(listPane, "Leistungsnachweis mit mehreren Einzelnoten", Font.PLAIN, 0, y++);
        addTextField(listPane, "Übersetzung | 2 = A : 1#2 , 2#6 | B : 1#4, 2#2 + Zusatz | 1 = 1#1, 2#4", Font.PLAIN, 0, y++);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        JButton bCancel, bOK;
        buttonPane.add(bCancel = new JButton("Abbrechen"));
        bCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                StrukturFrame.this.dispose();
            }
        });
        bCancel.setAlignmentX(0.5f);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(bOK = new JButton("Übernehmen"));
        bOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                StrukturFrame.this.dravino.inputStruktur(ta.getText());
                StrukturFrame.this.dispose();
            }
        });
        bOK.setAlignmentX(0.5f);
        getContentPane().add(buttonPane, BorderLayout.PAGE_END);
        pack();
        gb.invalidateLayout(getContentPane());
        pack();
        setLocationRelativeTo(dravino.mf);
        setVisible(true);
    }

    public void addLabel(Container ct, String label, int style, int x, int y) {
        JLabel tf = new JLabel(label);
        tf.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        tf.setFont(new Font("SansSerif", style, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = x;
        c.gridy = y;
        ct.add(tf, c);
    }

    public void addTextField(Container ct, String label, int style, int x, int y) {
        JTextField tf = new JTextField(label);
        tf.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tf.setFont(new Font("SansSerif", style, 12));
        tf.setBackground(new java.awt.Color(255, 255, 230));
        tf.setOpaque(true);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = x;
        c.gridy = y;
        ct.add(tf, c);
    }

}
