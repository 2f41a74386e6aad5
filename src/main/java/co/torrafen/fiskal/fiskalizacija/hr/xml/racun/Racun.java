/*
 * Models a fiscal receipt in the f73 namespace and hand-writes it as XML. Racun.from turns a
 * stored Racuni record into a Racun through Builder, converting hundredths to doubles. Builder
 * holds one Racun and fills its optional lists and amounts in place. writeXml emits elements in a
 * fixed order, wrapping each non-null tax or fee list in its own container element and skipping
 * any optional value still null.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez.BasePorez;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez.OstaliPorez;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez.Pdv;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez.Pnp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Racun extends BaseXml {

    /**
     * Sequence-level markers for OznSlijed; from uses the literal "N", equal to the second one.
     */
    public static final String SLIJEDNOST_NIVO_POSLOVNOG_PROSTORA = "P";
    public static final String SLIJEDNOST_NIVO_NAPLATNOG_UREDJAJA = "N";

    /**
     * Single-letter payment codes for NacinPlac; from takes its code from the payment-method
     * record instead of these constants.
     */
    public static final String NACIN_PLAC_GOTOVINA = "G";
    public static final String NACIN_PLAC_CEK = "C";
    public static final String NACIN_PLAC_TRANSAKCIJSKI = "T";
    public static final String NACIN_PLAC_KARTICA = "K";
    public static final String NACIN_PLAC_OSTALO = "O";

    @Element(name = "oib")
    public String oib;

    @Element(name = "USustPdv")
    public boolean usustPdv;

    @Element(name = "DatVrijeme")
    public LocalDateTime datVrijeme;

    /**
     * Slijednost has no members, so it documents the expected value but does not check the string.
     */
    @Element(name = "OznSlijed")
    @Slijednost
    public String oznSlijed;

    @Element(name = "BrRac")
    public BrRac brRac;

    @ElementList(name = "Pdv", required = false)
    public List<Pdv> pdvList;

    @ElementList(required = false, name = "Pnp")
    public List<Pnp> pnpList;

    @ElementList(required = false, name = "OstaliPor")
    public List<OstaliPorez> ostaliPorList;

    /**
     * Boxed Double so that null can mean absent; the three optional amounts are written only when
     * non-null.
     */
    @Element(name = "IznosOslobPdv", required = false)
    public Double iznosOslobPdv;

    @Element(name = "IznosMarza", required = false)
    public Double iznosMarza;

    @Element(name = "IznosNepodlOpor", required = false)
    public Double iznosNepodlOpor;

    @ElementList(required = false, name = "Naknade")
    public List<Naknada> naknadeList;

    /**
     * Primitive double, so it has no absent state and is always written.
     */
    @Element(name = "IznosUkupno")
    public double iznosUkupno;

    @Element(name = "NacinPlac")
    @NacinPlacanja
    public String nacinPlac;

    @Element(name = "OibOper")
    public String oibOper;

    @Element(name = "ZastKod")
    public String zastKod;

    /**
     * Written on every receipt; from copies it from the stored record's delivered-later flag.
     */
    @Element(name = "NakDost")
    public boolean nakDost;

    @Element(name = "ParagonBrRac", required = false)
    public String paragonBrRac;

    @Element(name = "specNamj", required = false)
    public String specNamj;


    public static Racun from(String oib, Racuni racuni) {
        // The sequence marker is fixed to "N", the same value as
        // SLIJEDNOST_NIVO_NAPLATNOG_UREDJAJA. The total is divided by 100.0, so 1250 gives 12.5.
        // VAT is sent only when the seller is in the VAT system; fees and optional amounts stay
        // null, so a receipt from here never writes them.
        Builder builder = new Builder(oib, racuni.getPdvJeUsustavu(), LocalDateTime.fromDateFields(racuni.getDatumVrijeme()), "N", new BrRac("" + racuni.getOznakaRacuna(), racuni.getOznakaPP(), racuni.getOznakaNpuString()),
                racuni.getUkupanIznos() / 100.0, racuni.getNaciniPlacanja().getOznakaf(), racuni.getOperateri().getOib(), racuni.getZastitniKod(), racuni.getNaknadnoDostavljen());
        // If the seller is outside the VAT system, pdvList stays null and no Pdv container is
        // written. An empty VAT list leaves it null too. Example: tax rate 2500 and base 10000
        // give 25.0 and 100.0.
        if (racuni.getPdvJeUsustavu()) {
            for (RacuniPdv pdv : racuni.getRacuniPdvList()) {
                builder.addPdv(new Pdv(pdv.getTaxRate() / 100.0, pdv.getTaxBase() / 100.0, pdv.getTaxAmount() / 100.0, null));
            }
        }
        // Pnp entries are added regardless of VAT status; with no entries, pnpList stays null and
        // nothing is written.
        for (RacuniPnp pnp : racuni.getRacuniPnpList()) {
            builder.addPnp(new Pnp(pnp.getTaxRate() / 100.0, pnp.getTaxBase() / 100.0, pnp.getTaxAmount() / 100.0, null));
        }
        return builder.build();
    }

    /**
     * Private, so callers build a Racun through Builder or from; the lists and optional amounts
     * start null.
     */
    private Racun(String oib, boolean usustPdv, LocalDateTime datVrijeme, @Slijednost String oznSlijed, BrRac brRac,
                  double iznosUkupno, @NacinPlacanja String nacinPlac, String oibOper, String zastKod, boolean nakDost) {
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.oib = oib;
        this.usustPdv = usustPdv;
        this.datVrijeme = datVrijeme;
        this.oznSlijed = oznSlijed;
        this.brRac = brRac;
        this.iznosUkupno = iznosUkupno;
        this.nacinPlac = nacinPlac;
        this.oibOper = oibOper;
        this.zastKod = zastKod;
        this.nakDost = nakDost;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:Racun>", "f73"));
        writeElement(oib, "Oib", sb);
        writeElement(usustPdv, "USustPdv", sb);
        writeElement(datVrijeme, "DatVrijeme", sb);
        writeElement(oznSlijed, "OznSlijed", sb);
        writeElement(brRac, sb);
        // The list is wrapped once in a container element, and each entry writes its own inner
        // element. The same pattern is used for the Pnp, OstaliPor and Naknade lists below.
        if (pdvList != null) {
            sb.append(String.format("<%s:Pdv>", "f73"));
            for (BasePorez pdv : pdvList) {
                writeElement(pdv, sb);
            }
            sb.append(String.format("</%s:Pdv>", "f73"));
        }
        if (pnpList != null) {
            sb.append(String.format("<%s:Pnp>", "f73"));
            for (BasePorez pnp : pnpList) {
                writeElement(pnp, sb);
            }
            sb.append(String.format("</%s:Pnp>", "f73"));
        }
        if (ostaliPorList != null) {
            sb.append(String.format("<%s:OstaliPor>", "f73"));
            for (BasePorez porez : ostaliPorList) {
                writeElement(porez, sb);
            }
            sb.append(String.format("</%s:OstaliPor>", "f73"));
        }
        if (iznosOslobPdv != null) {
            writeElement(iznosOslobPdv, "IznosOslobPdv", sb);
        }
        if (iznosMarza != null) {
            writeElement(iznosMarza, "IznosMarza", sb);
        }
        if (iznosNepodlOpor != null) {
            writeElement(iznosNepodlOpor, "IznosNePodlOpor", sb);
        }
        if (naknadeList != null) {
            sb.append(String.format("<%s:Naknade>", "f73"));
            for (Naknada naknada : naknadeList) {
                writeElement(naknada, sb);
            }
            sb.append(String.format("</%s:Naknade>", "f73"));
        }
        // Boxed into a Double, the same type the optional amounts pass to writeElement.
        writeElement(Double.valueOf(iznosUkupno), "IznosUkupno", sb);
        writeElement(nacinPlac, "NacinPlac", sb);
        writeElement(oibOper, "OibOper", sb);
        writeElement(zastKod, "ZastKod", sb);
        writeElement(nakDost, "NakDost", sb);
        // ParagonBrRac and SpecNamj come last and are written only when set.
        if (paragonBrRac != null) {
            writeElement(paragonBrRac, "ParagonBrRac", sb);
        }
        if (specNamj != null) {
            writeElement(specNamj, "SpecNamj", sb);
        }
        sb.append(String.format("</%s:Racun>", "f73"));
    }

    /**
     * Creates its single Racun at construction, so every add and set call changes that same
     * object. Each method returns the Racun itself, not the Builder, so calls cannot be chained.
     * Changes made after build still reach the instance already returned.
     */
    public static class Builder {

        private Racun racun;

        public Builder(String oib, boolean usustPdv, LocalDateTime datVrijeme, String oznSlijed, BrRac brRac,
                       double iznosUkupno, String nacinPlac, String oibOper, String zastKod, boolean nakDost) {
            this.racun = new Racun(oib, usustPdv, datVrijeme, oznSlijed, brRac, iznosUkupno, nacinPlac, oibOper, zastKod, nakDost);
        }

        /**
         * The list is created on first use, so it stays null, and its container is omitted, until
         * at least one entry is added. The add methods below follow the same rule.
         */
        public Racun addPdv(Pdv pdv) {
            if (racun.pdvList == null) {
                racun.pdvList = new ArrayList<>();
            }
            racun.pdvList.add(pdv);
            return racun;
        }

        public Racun addPnp(Pnp pnp) {
            if (racun.pnpList == null) {
                racun.pnpList = new ArrayList<>();
            }
            racun.pnpList.add(pnp);
            return racun;
        }

        public Racun addOstaliPorez(OstaliPorez ostaliPorez) {
            if (racun.ostaliPorList == null) {
                racun.ostaliPorList = new ArrayList<>();
            }
            racun.ostaliPorList.add(ostaliPorez);
            return racun;
        }

        public Racun addNaknada(Naknada naknada) {
            if (racun.naknadeList == null) {
                racun.naknadeList = new ArrayList<>();
            }
            racun.naknadeList.add(naknada);
            return racun;
        }

        /**
         * The double is autoboxed, so once set the element is always written; no setter restores
         * null.
         */
        public Racun setIznosOslobPdv(double iznosOslobPdv) {
            racun.iznosOslobPdv = iznosOslobPdv;
            return racun;
        }

        public Racun setIznosMarza(double iznosMarza) {
            racun.iznosMarza = iznosMarza;
            return racun;
        }

        public Racun setIznosNepodlOpor(double iznosNepodlOpor) {
            racun.iznosNepodlOpor = iznosNepodlOpor;
            return racun;
        }

        public Racun setParagonBrRac(String paragonBrRac) {
            racun.paragonBrRac = paragonBrRac;
            return racun;
        }

        public Racun setSpecNamj(String specNamj) {
            racun.specNamj = specNamj;
            return racun;
        }

        /**
         * Returns the same instance on every call rather than a copy.
         */
        public Racun build() {
            return racun;
        }

    }

    /**
     * Neither annotation declares a target or retention, so both are marker annotations with the
     * default class-file retention and no runtime effect here.
     */
    public @interface Slijednost {}

    public @interface NacinPlacanja {}
}
