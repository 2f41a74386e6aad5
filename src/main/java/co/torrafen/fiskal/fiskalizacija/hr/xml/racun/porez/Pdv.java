/*
 * Forwards stopa, osnovica, iznos and naziv to BasePorez, adding nothing.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez;

public class Pdv extends BasePorez {

    public Pdv(double stopa, double osnovica, double iznos, String naziv) {
        super(stopa, osnovica, iznos, naziv);
    }
}
