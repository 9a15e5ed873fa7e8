/*
 * Builds the program's main window: a menu bar whose items hand their work to the shared Dravino
 * object, four views arranged in a BorderLayout, and keyboard handling for entering points for the
 * selected task. Arrow keys and Enter move a selection cursor made of indices held on Dravino
 * (selSchueler, selNote, selTeil, selAufgabe). Digit, comma, Backspace and Delete keys edit the
 * selected Aufgabe's ergebnis, halbe and isEmpty fields, and each such edit ends in
 * afterValueChange, which recalculates and repaints. The view methods overwrite layout constants
 * on dravino.d and then call updateView, so the new sizes take effect on the next redraw.
 */
package dravino;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public final class MainFrame extends JFrame implements KeyListener {

  JMenuBar menuBar;
  Dravino dravino;
  MainView center;
  PupilView left;
  HeaderView top;
  FooterView bottom;
  /**
   * False means the next digit starts a new value; true means digits are appended to the current
   * value. The first digit and Backspace set it; navigation, Enter, the half-point key and Delete
   * clear it.
   */
  boolean inputMode = false;
  JMenuItem jm_punkte;
  JMenuItem jm_view_normal;
  JMenuItem jm_view_big;
  JMenu jm_last;
  final int VIEW_BIG = 1;
  final int VIEW_NORMAL = 0;
  final int VIEW_ZOOM = 2;
  /**
   * Records the last layout chosen through setViewNormal, setViewBig or setViewZoom.
   */
  int view = VIEW_NORMAL;

  public MainFrame(final Dravino app) {
    this.dravino = app;
    // Closing the window does nothing by itself; the listener below exits only when
    // continueHasChanged returns true, and otherwise the frame stays open.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        if (app.continueHasChanged()) {
          app.saveINI();
          System.exit(0);
        }
      }
    });

    // createMenu must run first because setViewNormal sets icons on jm_view_normal and
    // jm_view_big. Passing false skips the branch that uses dravino.mf.top and updateView, because
    // the views are only created below.
    createMenu();
    setViewNormal(false);

    center = new MainView(app);
    this.getContentPane().add(center, BorderLayout.CENTER);
    top = new HeaderView(app);
    this.getContentPane().add(top, BorderLayout.PAGE_START);
    left = new PupilView(app);
    this.getContentPane().add(left, BorderLayout.LINE_START);
    bottom = new FooterView(app);
    this.getContentPane().add(bottom, BorderLayout.SOUTH);
    // The frame listens to its own keys; keyPressed handles navigation and point entry.
    this.addKeyListener(this);
    // pack sizes the window to the views' preferred sizes, and the size is then locked.
    this.pack();
    this.setResizable(false);
  }

  /**
   * Creates the Datei, Leistungsnachweis and Einstellungen menus and fills the jm_* fields that
   * the view and grading-point methods later change, so it must be called before those methods.
   */
  public void createMenu() {
    menuBar = new JMenuBar();
    JMenu menu = new JMenu("Datei");
    menu.setMnemonic(KeyEvent.VK_D);
    menu.setIcon(new ImageIcon(Dravino.class.getResource("/media-floppy.png")));
    menuBar.add(menu);

    JMenuItem menuItem = new JMenuItem("Neu", new ImageIcon(Dravino.class.getResource("/document-new.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.neueAln();
        // A new document resets the header width to 100 and recalculates its row count before the
        // views are redrawn.
        top.breite = 100;
        top.calcNeedZeilen();
        dravino.updateView();
      }
    });
    menu.add(menuItem);

    // Left empty here; updateLastFilesMenu fills it.
    jm_last = new JMenu("Zuletzt geöffnet");
    jm_last.setIcon(new ImageIcon(Dravino.class.getResource("/edit-redo.png")));
    menu.add(jm_last);

    menuItem = new JMenuItem("Öffnen", new ImageIcon(Dravino.class.getResource("/document-open.png")));
    // CTRL_MASK accelerators reach the menu even though keyPressed returns early while Ctrl is
    // held.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.openAln();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Speichern", new ImageIcon(Dravino.class.getResource("/document-save.png")));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.speichern();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Speichern unter", new ImageIcon(Dravino.class.getResource("/document-save-as.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.saveAlnAs();
      }
    });
    menu.add(menuItem);
    menu.addSeparator();
    menuItem = new JMenuItem("PDF Einstellungen", new ImageIcon(Dravino.class.getResource("/document-properties.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.druck.settingsFrame();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("PDF Gesamt", new ImageIcon(Dravino.class.getResource("/document-print.png")));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.printPDF();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("PDF Gesamt Vergleich", new ImageIcon(Dravino.class.getResource("/document-print.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.printPDFVergleich();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("PDF Aufgabenteile", new ImageIcon(Dravino.class.getResource("/document-print.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.printTeilPDF();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("PDF Schülerergebnisse", new ImageIcon(Dravino.class.getResource("/document-print.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.printSeriePDF();
      }
    });
    menu.add(menuItem);
    menu.addSeparator();
    menuItem = new JMenuItem("Information", new ImageIcon(Dravino.class.getResource("/info.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new info window is built on each click, centred over the main frame, and disposed by
        // its OK button.
        JFrame info = new JFrame("Info");

        JPanel listPane = new JPanel();
        listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
        info.add(listPane);
        listPane.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
        JLabel tf = new JLabel("Dravino");
        tf.setAlignmentX(0.5f);
        tf.setFont(new Font("SansSerif", Font.PLAIN, 42));
        listPane.add(tf);
        listPane.add(Box.createRigidArea(new Dimension(0, 30)));
        JLabel tf2 = new JLabel("Auswertungsprogramm für Leistungsnachweise 2.4");
        tf2.setAlignmentX(0.5f);
        tf2.setFont(new Font("SansSerif", Font.PLAIN, 18));
        listPane.add(tf2);
        listPane.add(Box.createRigidArea(new Dimension(0, 10)));
        JLabel tfl = new JLabel("https://beispiel.example");
        tfl.setAlignmentX(0.5f);
        tfl.setFont(new Font("SansSerif", Font.PLAIN, 18));
        listPane.add(tfl);
        listPane.add(Box.createRigidArea(new Dimension(0, 10)));
        JLabel tf3 = new JLabel("Copyright (C) 2018-2021 by Max Muster (kontakt@beispiel.example)");
        tf3.setAlignmentX(0.5f);
        tf3.setFont(new Font("SansSerif", Font.PLAIN, 12));
        listPane.add(tf3);
        listPane.add(Box.createRigidArea(new Dimension(0, 20)));

        String infoString = "Dieses Programm soll eine Hilfe zur Auswertung von Leistungsnachweisen sein und"
            + " darf kostenlos verwendet und weitergegeben werden.";
        JTextArea ta = new JTextArea(infoString);
        ta.setBackground(info.getBackground());
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setAlignmentX(0.5f);
        // A maximum width of 400 makes BoxLayout wrap the text at that width instead of stretching
        // it across the window.
        ta.setMaximumSize(new Dimension(400, Short.MAX_VALUE));
        listPane.add(ta);
        listPane.add(Box.createRigidArea(new Dimension(0, 20)));
        JButton b = new JButton("OK");
        b.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            info.dispose();
          }
        });
        b.setAlignmentX(0.5f);
        listPane.add(b);
        listPane.add(Box.createRigidArea(new Dimension(0, 30)));

        info.pack();
        info.setResizable(false);
        info.setLocationRelativeTo(dravino.mf);
        info.setVisible(true);
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Beenden", new ImageIcon(Dravino.class.getResource("/process-stop.png")));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same exit rule as the window-close listener: settings are saved and the program exits
        // only when continueHasChanged returns true.
        if (dravino.continueHasChanged()) {
          dravino.saveINI();
          System.exit(0);
        }
      }
    });
    menu.add(menuItem);

    menu = new JMenu("Leistungsnachweis");
    menu.setMnemonic(KeyEvent.VK_L);
    menu.setIcon(new ImageIcon(Dravino.class.getResource("/application-certificate.png")));
    menuBar.add(menu);

    menuItem = new JMenuItem("Bezeichnung ändern");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.askBezeichnung();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Namen laden");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.ladeNamen();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Namen alphabetisch sortieren");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.sortNamen();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Gastschülerstatus wechseln");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Toggles the guest flag of the selected pupil; updateAll runs before updateView so the
        // redraw shows the recalculated figures.
        dravino.schueler.get(dravino.selSchueler).isGast = !dravino.schueler.get(dravino.selSchueler).isGast;
        dravino.updateAll();
        dravino.updateView();
      }
    });
    menu.add(menuItem);
    menu.add(new JSeparator());
    menuItem = new JMenuItem("Aufbau festlegen");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.dialogStruktur();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Assistent für neuen Aufbau");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dravino.neueTeile();
      }
    });
    menu.add(menuItem);
    menu.add(new JSeparator());
    menuItem = new JMenuItem("Notenschlüssel");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each Note creates its SchluesselFrame on first use and keeps it in n.sf, so reopening
        // shows the same frame again.
        for (Note n : dravino.lnMaxBE.noten) {
          if (n.sf == null)
            n.sf = new SchluesselFrame(dravino, n);
          n.sf.setVisible(true);
        }
      }
    });
    menu.add(menuItem);
    jm_punkte = new JMenuItem("Notenpunkte verwenden");
    jm_punkte.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // After toggling the flag, only key frames that are already open are repainted, so none
        // are created here.
        dravino.useNotenpunkte = !dravino.useNotenpunkte;
        for (Note n : dravino.lnMaxBE.noten) {
          if ((n.sf != null) && (n.sf.isVisible())) {
            n.sf.repaint();
          }
        }
        // Also refreshes the views and marks the document as changed.
        updateMenuNotenpunkte();
      }
    });
    menu.add(jm_punkte);

    menu = new JMenu("Einstellungen");
    menu.setMnemonic(KeyEvent.VK_E);
    menu.setIcon(new ImageIcon(Dravino.class.getResource("/preferences-system.png")));
    menuBar.add(menu);

    jm_view_normal = new JMenuItem("Darstellung normal");
    jm_view_normal.setIcon(new ImageIcon(Dravino.class.getResource("/radio.png")));
    jm_view_normal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, ActionEvent.CTRL_MASK));
    jm_view_normal.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setViewNormal(true);
      }
    });
    menu.add(jm_view_normal);
    jm_view_big = new JMenuItem("Darstellung groß");
    // Ctrl+plus selects the large layout and Ctrl+0 the normal one.
    jm_view_big.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, ActionEvent.CTRL_MASK));
    jm_view_big.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setViewBig();
      }
    });
    menu.add(jm_view_big);
    JMenuItem temp = new JMenuItem("Darstellung 150%");
    temp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setViewZoom(150);
      }
    });
    menu.add(temp);
    temp = new JMenuItem("Darstellung 175%");
    temp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setViewZoom(175);
      }
    });
    menu.add(temp);
    temp = new JMenuItem("Darstellung 200%");
    temp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setViewZoom(200);
      }
    });
    menu.add(temp);

    setJMenuBar(menuBar);
  }

  /**
   * Rebuilds the recent-files submenu from dravino.lastFiles. removeAll comes first so that
   * repeated calls do not add duplicate items.
   */
  public void updateLastFilesMenu() {
    jm_last.removeAll();
    for (String s : dravino.lastFiles) {
      JMenuItem temp = new JMenuItem(s, new ImageIcon(Dravino.class.getResource("/text-x-generic.png")));
      temp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The item's label is passed to openAln as the file to open, so the label must stay the
          // full string taken from lastFiles.
          dravino.openAln(((JMenuItem) e.getSource()).getText());
        }
      });
      jm_last.add(temp);
    }
  }

  /**
   * Shows a check icon when grading points are in use and no icon otherwise. It also redraws the
   * views and marks the document as changed, so every call counts as an edit.
   */
  public void updateMenuNotenpunkte() {
    jm_punkte.setIcon(dravino.useNotenpunkte ? new ImageIcon(Dravino.class.getResource("/checked.png")) : null);
    dravino.updateView();
    dravino.setHasChanged(true);
  }

  public void keyTyped(KeyEvent e) {
  }

  /**
   * Sets fixed larger constants instead of scaling them; the header width stays at 100, as in the
   * normal layout.
   */
  public void setViewBig() {
    dravino.d.FONT_SIZE_NORMAL = 16;
    dravino.d.H_ZEILE = 30;
    dravino.d.PAD = 10;
    dravino.d.B_AUFG_MIN = 50;
    dravino.d.B_GESAMT = 60;
    dravino.d.MAINFONT = new Font("SansSerif", Font.PLAIN, dravino.d.FONT_SIZE_NORMAL);

    dravino.mf.top.breite = 100;
    jm_view_normal.setIcon(null);
    jm_view_big.setIcon(new ImageIcon(Dravino.class.getResource("/radio.png")));
    dravino.updateView();
    view = VIEW_BIG;
  }

  /**
   * Scales each base value of the normal layout by zoom percent, using float division and
   * Math.round. For zoom 175: font 14*175/100 = 24.5, rounded to 25; row height 42; padding 17.5,
   * rounded to 18; minimum task width 70; total width 96.25, rounded to 96; header width 175.
   */
  public void setViewZoom(int zoom) {
    dravino.d.FONT_SIZE_NORMAL = Math.round(14 * zoom / 100f);
    dravino.d.H_ZEILE = Math.round(24 * zoom / 100f);
    dravino.d.PAD = Math.round(10 * zoom / 100f);
    dravino.d.B_AUFG_MIN = Math.round(40 * zoom / 100f);
    dravino.d.B_GESAMT = Math.round(55 * zoom / 100f);
    dravino.d.MAINFONT = new Font("SansSerif", Font.PLAIN, dravino.d.FONT_SIZE_NORMAL);

    dravino.mf.top.breite = Math.round(100 * zoom / 100f);
    // The zoom items have no radio icon, so both radio icons are cleared.
    jm_view_normal.setIcon(null);
    jm_view_big.setIcon(null);
    dravino.updateView();
    view = VIEW_ZOOM;
  }

  /**
   * These are the base values that setViewZoom scales. The repaint flag lets the constructor apply
   * them before any view exists.
   */
  public void setViewNormal(boolean repaint) {
    dravino.d.FONT_SIZE_NORMAL = 14;
    dravino.d.H_ZEILE = 24;
    dravino.d.PAD = 10;
    dravino.d.B_AUFG_MIN = 40;
    dravino.d.B_GESAMT = 55;
    dravino.d.MAINFONT = new Font("SansSerif", Font.PLAIN, dravino.d.FONT_SIZE_NORMAL);

    jm_view_big.setIcon(null);
    jm_view_normal.setIcon(new ImageIcon(Dravino.class.getResource("/radio.png")));

    if (repaint) {
      dravino.mf.top.breite = 100;
      dravino.updateView();
    }
    view = VIEW_NORMAL;
  }

  /**
   * Arrow keys are handled first, in every part; only point entry is limited to the active part by
   * the check below. After an arrow key the switch runs too, but none of its cases match an arrow
   * key code.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
      moveAufgabeRight();
      inputMode = false;
    }
    if (e.getKeyCode() == KeyEvent.VK_LEFT) {
      moveAufgabeLeft();
      inputMode = false;
    }
    if (e.getKeyCode() == KeyEvent.VK_UP) {
      // Moving up from the first pupil wraps to the last one.
      dravino.selSchueler--;
      if (dravino.selSchueler < 0) {
        dravino.selSchueler = dravino.schueler.size() - 1;
      }
      dravino.mf.left.repaint();
      dravino.mf.center.repaint();
      inputMode = false;
    }
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      // Moving down past the last pupil wraps to the first one.
      dravino.selSchueler++;
      if (dravino.selSchueler == dravino.schueler.size()) {
        dravino.selSchueler = 0;
      }
      dravino.mf.left.repaint();
      dravino.mf.center.repaint();
      inputMode = false;
    }
    // Eingaben nur im aktiven Teil (oder wenn es nur einen Teil gibt)
    if ((dravino.selTeil != dravino.aktiverTeil) && (dravino.lnMaxBE.noten.get(dravino.selNote).teile.size() != 1))
      return;
    // Ctrl combinations belong to the menu accelerators, so Ctrl+S, for example, does not also
    // type a digit.
    if (e.isControlDown())
      return;
    switch (e.getKeyCode()) {
      case KeyEvent.VK_BACK_SPACE:
        remZiffer(dravino.getSelectedAufgabe());
        break;
      case KeyEvent.VK_ENTER:
        moveAufgabeRight();
        inputMode = false;
        break;
      // Comma, period, the separator key and the numpad decimal key all toggle the half point.
      case KeyEvent.VK_COMMA:
      case KeyEvent.VK_PERIOD:
      case KeyEvent.VK_SEPARATOR:
      case KeyEvent.VK_DECIMAL:
        addHalbe(dravino.getSelectedAufgabe());
        break;
      case KeyEvent.VK_0:
      case KeyEvent.VK_NUMPAD0:
        addZiffer(dravino.getSelectedAufgabe(), 0);
        break;
      case KeyEvent.VK_1:
      case KeyEvent.VK_NUMPAD1:
        addZiffer(dravino.getSelectedAufgabe(), 1);
        break;
      case KeyEvent.VK_2:
      case KeyEvent.VK_NUMPAD2:
        addZiffer(dravino.getSelectedAufgabe(), 2);
        break;
      case KeyEvent.VK_3:
      case KeyEvent.VK_NUMPAD3:
        addZiffer(dravino.getSelectedAufgabe(), 3);
        break;
      case KeyEvent.VK_4:
      case KeyEvent.VK_NUMPAD4:
        addZiffer(dravino.getSelectedAufgabe(), 4);
        break;
      case KeyEvent.VK_5:
      case KeyEvent.VK_NUMPAD5:
        addZiffer(dravino.getSelectedAufgabe(), 5);
        break;
      case KeyEvent.VK_6:
      case KeyEvent.VK_NUMPAD6:
        addZiffer(dravino.getSelectedAufgabe(), 6);
        break;
      case KeyEvent.VK_7:
      case KeyEvent.VK_NUMPAD7:
        addZiffer(dravino.getSelectedAufgabe(), 7);
        break;
      case KeyEvent.VK_8:
      case KeyEvent.VK_NUMPAD8:
        addZiffer(dravino.getSelectedAufgabe(), 8);
        break;
      case KeyEvent.VK_9:
      case KeyEvent.VK_NUMPAD9:
        addZiffer(dravino.getSelectedAufgabe(), 9);
        break;
      case KeyEvent.VK_DELETE:
        delBE(dravino.getSelectedAufgabe());
        break;
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * Example: with inputMode false, typing 1 sets ergebnis to 1 and turns inputMode on; typing 2
   * next gives 1*10+2 = 12. The first digit also clears the half point, so typing 4 after 3.5
   * gives 4.
   */
  public void addZiffer(Aufgabe aufgabe, int ziff) {
    if (!inputMode) {
      aufgabe.ergebnis = ziff;
      aufgabe.isEmpty = false;
      aufgabe.halbe = false;
      inputMode = true;
      afterValueChange();
      return;
    }
    // No digit is appended while the value carries a half point.
    if (aufgabe.halbe) {
      return;
    }
    aufgabe.ergebnis *= 10;
    aufgabe.ergebnis += ziff;
    aufgabe.isEmpty = false;
    afterValueChange();
  }

  /**
   * Toggles between whole and half, e.g. 7 becomes 7.5 and then 7 again. Clearing inputMode makes
   * the next digit start a new value.
   */
  public void addHalbe(Aufgabe aufgabe) {
    inputMode = false;
    aufgabe.halbe = !aufgabe.halbe;
    aufgabe.ergebnis += aufgabe.halbe ? 0.5f : -0.5f;
    aufgabe.isEmpty = false;
    afterValueChange();
  }

  /**
   * Order matters: the document is marked changed, the maximum check, the task average and the
   * points are recomputed, and then the views are redrawn. The grading-key frame of the selected
   * grade is repainted only if it exists and is visible.
   */
  public void afterValueChange() {
    dravino.setHasChanged(true);
    dravino.checkMaxBESelected();
    dravino.calcAvgSelectedAufgabe();
    dravino.updatePunkteForSelected();
    dravino.mf.center.repaint();
    dravino.mf.bottom.repaint();
    if ((dravino.lnMaxBE.noten.get(dravino.selNote).sf != null)
        && (dravino.lnMaxBE.noten.get(dravino.selNote).sf.isVisible())) {
      dravino.lnMaxBE.noten.get(dravino.selNote).sf.repaint();
    }
  }

  /**
   * Examples: 7.5 becomes 7; 123 becomes 12 through integer division by 10; any whole value below
   * 10 becomes an empty 0. inputMode is set so later digits are appended, e.g. 12 followed by 5
   * gives 125.
   */
  public void remZiffer(Aufgabe aufgabe) {
    inputMode = true;
    if (aufgabe.halbe) {
      aufgabe.halbe = false;
      aufgabe.ergebnis -= 0.5f;
    } else {
      if (aufgabe.ergebnis < 10) {
        aufgabe.isEmpty = true;
        aufgabe.ergebnis = 0;
      } else {
        aufgabe.ergebnis = Math.floorDiv((int) aufgabe.ergebnis, 10);
      }
    }
    afterValueChange();
  }

  /**
   * Clears the task to empty without a half point; the next digit starts a new value.
   */
  public void delBE(Aufgabe aufgabe) {
    inputMode = false;
    aufgabe.ergebnis = 0;
    aufgabe.isEmpty = true;
    aufgabe.halbe = false;
    afterValueChange();
  }

  /**
   * Moves to the next task. Running past a part's last task goes to the first task of the next
   * part, and past the last part to the next grade; after the last grade it wraps to the first.
   * The loop repeats until the position is in the active part or the grade has only one part, the
   * same rule that keyPressed uses for input.
   */
  public void moveAufgabeRight() {
    do {
      dravino.selAufgabe++;
      int anz_aufg = dravino.lnMaxBE.noten.get(dravino.selNote).teile.get(dravino.selTeil).aufgaben.size();
      if (dravino.selAufgabe == anz_aufg) {
        dravino.selAufgabe = 0;
        dravino.selTeil++;
        int anz_teile = dravino.lnMaxBE.noten.get(dravino.selNote).teile.size();
        if (dravino.selTeil == anz_teile) {
          dravino.selAufgabe = 0;
          dravino.selTeil = 0;
          dravino.selNote++;
          if (dravino.selNote == dravino.lnMaxBE.noten.size()) {
            dravino.selAufgabe = 0;
            dravino.selTeil = 0;
            dravino.selNote = 0;
          }
        }
      }
    } while ((dravino.selTeil != dravino.aktiverTeil) && (dravino.lnMaxBE.noten.get(dravino.selNote).teile.size() != 1));
    // Only the centre and header views are repainted, since the pupil list and footer do not
    // depend on the task position.
    dravino.mf.center.repaint();
    dravino.mf.top.repaint();
  }

  /**
   * Reverse of moveAufgabeRight: when the index drops below zero it goes to the last task of the
   * previous part, or of the previous grade's last part, and wraps from the first grade to the
   * last.
   */
  public void moveAufgabeLeft() {
    do {
      dravino.selAufgabe--;
      if (dravino.selAufgabe < 0) {
        dravino.selTeil--;
        if (dravino.selTeil < 0) {
          dravino.selNote--;
          if (dravino.selNote < 0) {
            dravino.selNote = dravino.lnMaxBE.noten.size() - 1;
          }
          dravino.selTeil = dravino.lnMaxBE.noten.get(dravino.selNote).teile.size() - 1;
        }
        // Runs after either decrement so the index always lands on the last task of the part just
        // selected.
        dravino.selAufgabe = dravino.lnMaxBE.noten.get(dravino.selNote).teile.get(dravino.selTeil).aufgaben.size() - 1;
      }
    } while ((dravino.selTeil != dravino.aktiverTeil) && (dravino.lnMaxBE.noten.get(dravino.selNote).teile.size() != 1));
    dravino.mf.center.repaint();
    dravino.mf.top.repaint();
  }

}
