/*
 * Passes all four values to BasePorez unchanged; only its type differs.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez;

public class OstaliPorez extends BasePorez {

    public OstaliPorez(double stopa, double osnovica, double iznos, String naziv) {
        super(stopa, osnovica, iznos, naziv);
    }
}
