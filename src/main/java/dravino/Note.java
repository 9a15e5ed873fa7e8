/*
 * Holds one grade (Note): its Teil parts, name, weight, 16 boundaries in BE and a count of pupils
 * per point value. The constructor parses a text line, and outStructure, outInfoString and
 * outAusdruck write it back in three formats. Sums come from the parts, with -1 marking "no
 * value".
 */
package dravino;

import java.util.ArrayList;

public class Note {

    ArrayList<Teil> teile = new ArrayList<Teil>(); // Liste aller Teile
    String bez = null;
    int gewichtung = 1;
    float[] grenzBE = new float[16];       // Notengrenzen in BE (hoechste Summe fuer p Punkte)
    int[] notenverteilung = new int[16];   // Anzahl Schueler je Notenpunkt
    float punkte = -1;
    float schulnote = -1;
    boolean fehltHalber = false;
    SchluesselFrame sf = null;

    // Konstruktor:
    //    (1) Eingabe: "Note 1 | 2 = A : 1#2, 2#3 | B : 1#4"  (2) outInfoString: mit Notengrenzen  (3) outStructure: "2.0,,3.0|1.0"
    public Note(String input) {
        String sTeile = input;
        // Without "=", the whole input is read as parts; bez stays null, the weight stays 1 and
        // all boundaries stay 0.
        int ix = input.indexOf("=");
        if (ix != -1) {
            String[] info = input.substring(0, ix).split("\\|");
            bez = info[0].trim();
            if (info.length > 1) {
                // A weight that is not an integer throws NumberFormatException.
                gewichtung = Integer.parseInt(info[1].trim());
            }
            if (info.length > 2) {
                String[] grenzen = info[2].split(";");
                // A third field must hold at least 16 values separated by ";". Fewer values throw
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 16; i++) {
                    grenzBE[i] = Float.parseFloat(grenzen[i].trim());
                }
            }
            sTeile = input.substring(ix + 1);
        }
        // Limit -1 keeps trailing empty pieces, so "A|" yields two parts, the second built from an
        // empty string. At least one part always results, which the out methods rely on when they
        // read teile.get(0).
        for (String teil : sTeile.split("\\|", -1)) {
            teile.add(new Teil(teil));
        }
    }

    public float getSum() {
        float res = 0f;
        boolean allEmpty = true;
        for (Teil t : teile) {
            float sum = t.getSum();
            // Parts returning -1 are skipped. Example: part sums 3, -1 and 4.5 give 7.5. If every
            // part returns -1, the result is -1, not 0.
            if (sum != -1f) {
                res += sum;
                allEmpty = false;
            }
        }
        return allEmpty ? -1f : res;
    }

    /** Groesste Anzahl Schueler mit derselben Schulnote (1 bis 6) */
    public int getMaxAnzNote() {
        // Index 0 counts alone, and the loop adds the groups 15-13, 12-10, 9-7, 6-4 and 3-1.
        // Together these make six school grades.
        int max = notenverteilung[0];
        for (int p = 15; p > 0; p -= 3) {
            max = Math.max(max, notenverteilung[p] + notenverteilung[p - 1] + notenverteilung[p - 2]);
        }
        return max;
    }

    public String outStructure() {
        String res = teile.get(0).outStructure();
        for (int i = 1; i < teile.size(); i++) {
            res += "|" + teile.get(i).outStructure();
        }
        return res;
    }

    public String outInfoString() {
        // All 16 boundaries are always written, so the constructor can read this string back
        // through its third field.
        String res = Dravino.nullStr(bez) + " | " + gewichtung + " | " + grenzBE[0];
        for (int i = 1; i < 16; i++) {
            res += ";" + grenzBE[i];
        }
        res += " = " + teile.get(0).outInfoString();
        for (int i = 1; i < teile.size(); i++) {
            res += " | " + teile.get(i).outInfoString();
        }
        return res;
    }

    public String outAusdruck(boolean single) {
        // single drops the name and weight header; the first part is told it is alone only when
        // there is exactly one part.
        String res = single ? "" : Dravino.nullStr(bez) + " | " + gewichtung + " = ";
        res += teile.get(0).outAusdruck(teile.size() == 1);
        for (int i = 1; i < teile.size(); i++) {
            res += " | " + teile.get(i).outAusdruck(false);
        }
        return res;
    }
}
