package dravino;

public class Schueler implements Comparable {

    String name = "";
    Leistungsnachweis ln;    // Verwiesenes Leistungsnachweis-Objekt

    boolean isGast = false;

    public Schueler(String name, Leistungsnachweis ln) {
        if (name.substring(0, 1).equals("+")) {
            this.name = name.substring(1);
            isGast = true;
        } else {
            this.name = name;
        }
        this.ln = ln;
    }

    public int compareTo(Object o) {
        if (o instanceof Schueler) {
            return name.compareTo(((Schueler) o).name);
        } else {
            return 0;
        }
    }

}
