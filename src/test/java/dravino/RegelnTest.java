/*
 * Tests the grading rules of one shared Dravino: Abitur-style grade boundaries, the step from
 * summed marks (BE) to points, school grade and tendency, weighted overall grades with class
 * averages, and how a Note is parsed and written back. The instance is started once before all
 * tests and its window is disposed after them, so state one test leaves behind stays for the
 * others. The helpers mitAbiKey and ergebnis build a Note and let Dravino fill in its boundaries
 * or its points.
 */
package dravino;

import static dravino.Benutzer.tue;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Die Regeln, auf denen die Jobs beruhen: Notenschluessel, Punkte, Noten, Gesamtnote, Aufbau einer Note. */
@Timeout(60)
class RegelnTest {

    static Dravino d;

    @BeforeAll
    static void start() {
        d = Benutzer.starte();
    }

    @AfterAll
    static void ende() {
        tue(() -> d.mf.dispose());
    }

    /**
     * Parses aufbau as the maximum marks per task and lets Dravino compute n.grenzBE from it; the
     * returned Note then serves as the maximum for ergebnis.
     */
    static Note mitAbiKey(String aufbau) {
        Note n = new Note(aufbau);
        d.setAbiKey(n);
        return n;
    }

    @Test
    void abiturSchluessel() {
        Note n = mitAbiKey("1#15");
        // Sixteen boundaries, one for each point value from 0 to 15, ending at the full 15 BE.
        assertEquals("[2.5, 3.5, 4.5, 5.5, 6.5, 7.0, 8.0, 8.5, 9.5, 10.0, 11.0, 11.5, 12.5, 13.0, 14.0, 15.0]",
                Arrays.toString(n.grenzBE));
        // enger Bereich (weniger als 3 halbe BE je Note): keine Tendenz, die Grenzen fallen zusammen
        n = mitAbiKey("1#5");
        assertEquals("[0.5, 0.5, 1.5, 1.5, 1.5, 2.5, 2.5, 2.5, 3.0, 3.0, 3.0, 4.0, 4.0, 4.0, 5.0, 5.0]",
                Arrays.toString(n.grenzBE));
    }

    /**
     * Parses werte as the marks achieved, laid out like max; updatePunkte compares them with max's
     * boundaries to set punkte, schulnote and fehltHalber.
     */
    static Note ergebnis(String werte, Note max) {
        Note n = new Note(werte);
        d.updatePunkte(n, max);
        return n;
    }

    @Test
    void punkteNoteUndTendenz() {
        // The maximum is 10 + 5 = 15 BE, so the boundaries are the ones checked in
        // abiturSchluessel.
        Note max = mitAbiKey("1#10, 2#5");
        // 10 + 5 = 15 BE reaches the top boundary, which gives 15 points, grade 1 and the plus
        // tendency.
        Note n = ergebnis("10,5", max);
        assertEquals(15f, n.punkte);
        assertEquals(1f, n.schulnote);
        assertEquals(Dravino.PLUS, d.getTendenz(n.punkte));
        n = ergebnis("10,4", max);                 // 14 BE: 14 Punkte, ein halber BE fehlt zu 15
        assertEquals(14f, n.punkte);
        assertTrue(n.fehltHalber);
        assertEquals(Dravino.NEUTRAL, d.getTendenz(n.punkte));
        n = ergebnis("6,", max);                   // 6 BE = 40 % -> 4 Punkte, 4-
        assertEquals(4f, n.punkte);
        assertEquals(4f, n.schulnote);
        assertEquals(Dravino.MINUS, d.getTendenz(n.punkte));
        assertFalse(n.fehltHalber);
        n = ergebnis("2.5,", max);                 // an der untersten Grenze: 0 Punkte, Note 6
        assertEquals(0f, n.punkte);
        assertEquals(6f, n.schulnote);
        // 3 BE lies between 2.5 and 3.5, so it gives 1 point, which getNote turns into grade 5.
        n = ergebnis("3,", max);
        assertEquals(1f, n.punkte);
        assertEquals(5, d.getNote(n.punkte));
        n = ergebnis(",", max);                    // leer: keine Note
        assertEquals(-1f, n.punkte);
        assertEquals(-1f, n.schulnote);
    }

    @Test
    void gewichteteGesamtnoteOhneGastschueler() {
        tue(() -> {
            // Two notes separated by '+', N1 weighted 2 and N2 weighted 1, each a single task
            // worth 15 BE.
            d.inputStruktur("N1 | 2 = 1#15 + N2 | 1 = 1#15");
            d.schueler.add(new Schueler("+Gast, Gustav", new Leistungsnachweis(d.lnStruktur, true)));
            d.schueler.get(0).ln = new Leistungsnachweis("15+4");     // 15 Punkte (1) und 2 Punkte (5)
            d.schueler.get(1).ln = new Leistungsnachweis("8.5+");     // 7 Punkte (3), zweite Note leer
            d.schueler.get(2).ln = new Leistungsnachweis("0+0");      // Gast
            // Recomputes every grade and the average and maximum summaries after the marks were
            // set.
            d.updateAll();
        });
        Leistungsnachweis ln = d.schueler.get(0).ln;
        // Weighted mean: (2·1 + 1·5) / 3 = 7/3 as a grade and (2·15 + 1·2) / 3 as points.
        assertEquals((2 * 1 + 5) / 3f, ln.schulnote, 1e-5);
        assertEquals((2 * 15 + 2) / 3f, ln.punkte, 1e-5);
        assertEquals(3f, d.schueler.get(1).ln.schulnote);            // nur die vorhandene Note zaehlt
        assertEquals((7 / 3f + 3) / 2, d.lnAvgBE.schulnote, 1e-5);   // Gast nicht im Durchschnitt
        // N1 marks of the two non-guest students average (15 + 8.5) / 2 = 11.75 BE, which is at
        // least the 11.5 boundary and so gives 11 points.
        assertEquals(11f, d.lnAvgBE.noten.get(0).punkte);
        assertEquals(11.75f, d.lnAvgBE.noten.get(0).teile.get(0).aufgaben.get(0).ergebnis);
        assertEquals(0, d.lnMaxBE.noten.get(0).notenverteilung[0]);
        assertEquals(1, d.lnMaxBE.noten.get(0).getMaxAnzNote());
        assertEquals(1, d.lnMaxBE.noten.get(1).notenverteilung[2]);
    }

    @Test
    void noteLiestEingabeInfoStringUndStruktur() {
        // (1) Eingabe mit und ohne Kopf
        Note n = new Note("Übersetzung | 2 = A : 1#2 , 2#6 | B : 1#4, 2#2");
        assertEquals("Übersetzung", n.bez);
        assertEquals(2, n.gewichtung);
        assertEquals("2.0,6.0|4.0,2.0", n.outStructure());
        assertEquals("B", n.teile.get(1).bez);
        // Without a header the weight is 1.
        Note ohne = new Note("1#2, 2#3");
        assertEquals(1, ohne.gewichtung);
        assertEquals("1 # 2.0, 2 # 3.0", ohne.outAusdruck(true));
        assertEquals("2.0,3.0", new Note(ohne.outAusdruck(true)).outStructure());

        // (2) outInfoString behaelt Name, Gewicht und Notengrenzen
        d.setAbiKey(n);
        // A boundary changed by hand must survive the round trip through the info string.
        n.grenzBE[9] = 9.5f;
        Note kopie = new Note(n.outInfoString());
        assertEquals(n.outInfoString(), kopie.outInfoString());
        assertEquals(9.5f, kopie.grenzBE[9]);
        assertEquals(2, kopie.gewichtung);
        assertEquals(n.outAusdruck(false), new Note(n.outAusdruck(false)).outAusdruck(false));

        // (3) outStructure mit leeren Feldern, auch einem leeren letzten Teil
        Note erg = new Note("1.5,|");
        assertEquals(2, erg.teile.size());
        assertEquals("1.5,|", erg.outStructure());
        assertEquals(1.5f, erg.getSum());
        // With no values at all the sum is -1, the same no-result marker that punkte uses.
        assertEquals(-1f, new Note(",|").getSum());
    }
}
