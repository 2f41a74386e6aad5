/*
 * A BasePorez subtype that forwards all four constructor values unchanged.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez;

public class Pnp extends BasePorez {

    public Pnp(double stopa, double osnovica, double iznos, String naziv) {
        super(stopa, osnovica, iznos, naziv);
    }
}
