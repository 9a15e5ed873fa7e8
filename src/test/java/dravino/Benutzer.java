/*
 * Drives the Swing application from a test thread the way a user would: every action goes through
 * tue, which runs it on the event dispatch thread and waits, so assertions afterwards see its
 * effects. A daemon thread started in the static initializer polls the open windows every 30 ms.
 * For each newly shown dialog holding a JOptionPane or JFileChooser, it schedules beantworte on
 * the event dispatch thread. Answers must be queued with antworte before the action that opens the
 * dialog, in the order the dialogs appear; plain messages need no answer and are only recorded in
 * meldungen. finde and fenster locate windows and components for direct manipulation.
 */
package dravino;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** Spielt den Benutzer: klickt Menues, drueckt Tasten und beantwortet die Dialoge, die ein Job oeffnet. */
final class Benutzer {

    /** Antworten fuer die naechsten Dialoge: File fuer JFileChooser, sonst Wert bzw. Eingabe fuer JOptionPane */
    static final BlockingQueue<Object> antworten = new LinkedBlockingQueue<>();
    /** Texte der Meldungen (und unerwartete Dialoge) */
    static final List<String> meldungen = new CopyOnWriteArrayList<>();
    /**
     * Dialogs already handed to beantworte, so a dialog that is still showing at the next 30 ms
     * poll is not answered twice; weak keys let disposed dialogs drop out without explicit
     * removal.
     */
    private static final Set<Window> erledigt = Collections.newSetFromMap(new WeakHashMap<>());

    static {
        // The watcher runs outside the event dispatch thread because a modal dialog blocks that
        // thread inside the action that opened it; the answer is posted back with invokeLater,
        // which the dialog's modal loop still processes.
        Thread t = new Thread(Benutzer::beobachte, "Benutzer");
        // Daemon, so the endless poll loop does not keep the JVM alive after the tests finish.
        t.setDaemon(true);
        t.start();
        // System.exit beim Beenden abfangen
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes; only checkExit below can refuse anything.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // Only exits requested on the event dispatch thread are refused, that is from menu
                // actions or window events driven through tue; the SecurityException travels back
                // through invokeAndWait, which is how job13 observes quitting without the JVM
                // ending.
                if (SwingUtilities.isEventDispatchThread())
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * Appends in call order and each dialog takes from the front, so answers must be queued in the
     * order the dialogs will open, for example JOptionPane.NO_OPTION and then a File.
     */
    static void antworte(Object... a) {
        antworten.addAll(Arrays.asList(a));
    }

    private static void beobachte() {
        while (true) {
            try {
                // Polling interval: a dialog opened by an action is picked up within about 30 ms.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            // getWindows also returns hidden and already answered windows, which the following
            // check skips.
            for (Window w : Window.getWindows()) {
                if (!(w instanceof Dialog) || !w.isShowing() || erledigt.contains(w)) {
                    continue;
                }
                // Searches the whole component tree of the dialog; if both kinds were found,
                // beantworte would handle only the file chooser.
                JOptionPane p = finde(w, JOptionPane.class, null);
                JFileChooser fc = finde(w, JFileChooser.class, null);
                if (p != null || fc != null) {
                    // Marked before the answer runs, because the answer executes later on the
                    // event dispatch thread and the dialog may still be showing at the next poll.
                    erledigt.add(w);
                    SwingUtilities.invokeLater(() -> beantworte(p, fc));
                }
            }
        }
    }

    /**
     * The caller passes at least one non-null argument; p is only read when fc is null, which then
     * means p is set.
     */
    private static void beantworte(JOptionPane p, JFileChooser fc) {
        if (fc != null) {
            // poll instead of take: with nothing queued it yields null and the chooser is
            // cancelled instead of blocking the event dispatch thread; a queued object that is not
            // a File is consumed and also counts as unexpected.
            Object a = antworten.poll();
            if (a instanceof File) {
                fc.setSelectedFile((File) a);
                fc.approveSelection();
            } else {
                // Entries starting with unerwartet make nachher in JobsTest fail the test.
                meldungen.add("unerwartet: " + fc.getDialogTitle());
                fc.cancelSelection();
            }
            return;
        }
        // A plain message dialog (default option type, no custom options, no input field) is
        // acknowledged with OK without consuming an answer; only its text is recorded, e.g. the
        // not-found message that job06 checks.
        if (p.getOptionType() == JOptionPane.DEFAULT_OPTION && p.getOptions() == null && !p.getWantsInput()) {
            meldungen.add(String.valueOf(p.getMessage()));
            p.setValue(JOptionPane.OK_OPTION);
            return;
        }
        // Every other dialog, whether confirmation or input, consumes exactly one answer.
        Object a = antworten.poll();
        // With nothing queued the dialog is closed as if by its close button, so the code that
        // opened it receives CLOSED_OPTION.
        if (a == null) {
            meldungen.add("unerwartet: " + p.getMessage());
            p.setValue(JOptionPane.CLOSED_OPTION);
        } else if (p.getWantsInput()) {
            // The input is stored before the value, because setting the value is what closes the
            // dialog.
            p.setInputValue(a);
            p.setValue(JOptionPane.OK_OPTION);
        } else {
            // For confirmations the queued object itself becomes the selected value, which is why
            // tests queue option constants such as YES_OPTION.
            p.setValue(a);
        }
    }

    /** Fuehrt r im Event-Dispatch-Thread aus, wie ein Klick oder eine Taste */
    static void tue(Runnable r) {
        // invokeAndWait returns only when r has finished; if r opens a modal dialog, that is after
        // the dialog has closed, so its answer must already be queued.
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            // Unwraps the failure so the test sees the original exception, such as the
            // SecurityException from a refused exit or an AssertionError thrown inside r.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw (Error) e.getCause();
        } catch (InterruptedException e) {
            // Turned into an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The one-element array carries the instance out of the lambda, which can only write through
     * an effectively final reference; construction happens on the event dispatch thread like every
     * Swing call here.
     */
    static Dravino starte() {
        Dravino[] d = new Dravino[1];
        tue(() -> d[0] = new Dravino());
        return d[0];
    }

    /** Klickt den Menuepunkt mit diesem Text */
    static void klick(Dravino d, String text) {
        // menuePunkt searches the menu bar depth first for an exact text match, such as a recent
        // file path; doClick(0) fires the action without a press delay. An unknown text leaves
        // null and ends in a NullPointerException.
        tue(() -> menuePunkt(d.mf.getJMenuBar(), text).doClick(0));
    }

    private static JMenuItem menuePunkt(MenuElement e, String text) {
        // An element is matched before its children are searched, so a menu whose own text matches
        // is returned before any item inside it.
        for (MenuElement s : e.getSubElements()) {
            if (s instanceof JMenuItem && text.equals(((JMenuItem) s).getText())) {
                return (JMenuItem) s;
            }
            JMenuItem m = menuePunkt(s, text);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    static void taste(Dravino d, int... codes) {
        for (int code : codes) {
            // Each code becomes its own event-dispatch task, sent straight to the frame's
            // keyPressed with no modifiers and no character, bypassing focus, so the frame
            // receives the codes in the given order.
            tue(() -> d.mf.keyPressed(new KeyEvent(d.mf, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
        }
    }

    static void mausklick(Component c, int x, int y) {
        // One left-button MOUSE_CLICKED event with click count 1; x and y are relative to c, not
        // to the frame.
        tue(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void mausklick(Component c, Rectangle2D r) {
        // Aims at the centre of the rectangle, truncated to whole pixels; e.g. a rectangle at x
        // 10, width 5 is clicked at x 12.
        mausklick(c, (int) r.getCenterX(), (int) r.getCenterY());
    }

    /** Zeichnet das Fenster (wie der Bildschirm) und gibt das Bild zurueck */
    static BufferedImage zeichne(Dravino d) {
        BufferedImage[] img = new BufferedImage[1];
        // Only the image of the second pass is returned; each pass allocates a fresh image at the
        // content pane's current size, so a size change caused by the first paint is picked up.
        for (int i = 0; i < 2; i++) {
            tue(() -> {
                JComponent c = (JComponent) d.mf.getContentPane();
                // TYPE_INT_RGB has no alpha channel, so getRGB on it compares directly with values
                // such as Color.WHITE.getRGB().
                img[0] = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img[0].createGraphics();
                // paint draws the pane with all its children, so the image shows the same regions
                // the frame shows.
                c.paint(g);
                g.dispose();
            });
        }
        return img[0];
    }

    /** Das sichtbare Fenster mit diesem Titel */
    static Window fenster(String titel) {
        for (Window w : Window.getWindows()) {
            // Only visible Frames are considered, so dialogs are skipped; the first exact title
            // match wins, and null comes back if there is none.
            if (w.isShowing() && w instanceof java.awt.Frame && titel.equals(((java.awt.Frame) w).getTitle())) {
                return w;
            }
        }
        return null;
    }

    /** Sucht eine Komponente der Klasse k (mit diesem Text, falls text != null) */
    static <T> T finde(Container c, Class<T> k, String text) {
        // Depth first in component order, and the first hit wins; with a text given, only buttons
        // and labels can match, compared exactly against getText.
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && (text == null
                    || (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
                    || (x instanceof JLabel && text.equals(((JLabel) x).getText())))) {
                return k.cast(x);
            }
            // Every Swing component is a Container, so this descent also reaches nested panels.
            if (x instanceof Container) {
                T t = finde((Container) x, k, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
