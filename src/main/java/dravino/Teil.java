package dravino;

import java.awt.Rectangle;
import java.util.ArrayList;

public class Teil {

    ArrayList<Aufgabe> aufgaben = new ArrayList<Aufgabe>(); // Liste aller Aufgaben
    String bez = null;
    Rectangle clickBereich = null;

    public Teil(String input) {
        String[] info = input.split(":");
        String sAufgaben;
        if (info.length == 2) {
            bez = info[0].trim();       // Teil besitzt Beschriftung, entferne Leerzeichen
            sAufgaben = info[1];
        } else {
            sAufgaben = info[0];
        }
        String listAufgabe[] = sAufgaben.split(",", -1);
        for (String aufg : listAufgabe) {
            aufgaben.add(new Aufgabe(aufg));
        }
    }

    public float getSum() {
        float res = 0f;
        boolean allEmpty = true;
        for (Aufgabe a : aufgaben) {
            res += a.ergebnis;
            if (!a.isEmpty) {
                allEmpty = false;
            }
        }
        return allEmpty ? -1f : res;
    }

    public String outStructure() {
        String res = aufgaben.get(0).isEmpty ? "" : Float.toString(aufgaben.get(0).ergebnis);
        for (int i = 1; i < aufgaben.size(); i++) {
            res += "," + (aufgaben.get(i).isEmpty ? "" : Float.toString(aufgaben.get(i).ergebnis));
        }
        return res;
    }

    public String outInfoString() {
        String res = (bez == null ? "" : bez + " : ") + aufgaben.get(0).bez + " # " + Float.toString(aufgaben.get(0).ergebnis);
        for (int i = 1; i < aufgaben.size(); i++) {
            res += ", " + aufgaben.get(i).bez + " # " + Float.toString(aufgaben.get(i).ergebnis);
        }
        return res;
    }

    public String outAusdruck(boolean single) {
        String res = "";
        if (!single) {
            res += (bez == null ? "" : bez + " : ");
        }
        res += aufgaben.get(0).bez + " # " + Float.toString(aufgaben.get(0).ergebnis);
        for (int i = 1; i < aufgaben.size(); i++) {
            res += ", " + aufgaben.get(i).bez + " # " + Float.toString(aufgaben.get(i).ergebnis);
        }
        return res;
    }


}
