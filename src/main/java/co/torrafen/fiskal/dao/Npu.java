/*
 * Plain holder for twelve values, filled field by field through the setters or all at once through
 * the constructor, with no DAO session, relationships or persistence methods of its own.
 */
package co.torrafen.fiskal.dao;

public class Npu {

    /**
     * A boxed Long, so it can be null, unlike the int fields.
     */
    private Long id;
    /**
     * oznakaRacuna, formatRacuna and brojKopija are primitive ints and start at 0 on a no-arg
     * instance. The setters check no range.
     */
    private int oznakaRacuna;
    /** Not-null value. */
    private boolean neaktivan;
    private String opis;
    private int formatRacuna;
    private int brojKopija;
    private String nazivDokumenta;
    private String header;
    private String footer;
    /**
     * A boxed Long, so null is allowed here, where the int fields cannot hold one.
     */
    private Long defaultPrinter;
    /**
     * Kept as a single String; nothing in this class parses or checks it.
     */
    private String dozvoljeniTipoviPlacanja;
    private String oznakaNpu;

    public Npu() {
    }

    /**
     * Assigns each argument to the field of the same name with no checks, so null Strings and
     * Longs pass straight through.
     */
    public Npu(Long id, int oznakaRacuna, boolean neaktivan, String opis, int formatRacuna, int brojKopija, String nazivDokumenta, String header, String footer, Long defaultPrinter, String dozvoljeniTipoviPlacanja, String oznakaNpu) {
        this.id = id;
        this.oznakaRacuna = oznakaRacuna;
        this.neaktivan = neaktivan;
        this.opis = opis;
        this.formatRacuna = formatRacuna;
        this.brojKopija = brojKopija;
        this.nazivDokumenta = nazivDokumenta;
        this.header = header;
        this.footer = footer;
        this.defaultPrinter = defaultPrinter;
        this.dozvoljeniTipoviPlacanja = dozvoljeniTipoviPlacanja;
        this.oznakaNpu = oznakaNpu;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOznakaRacuna() {
        return oznakaRacuna;
    }

    public void setOznakaRacuna(int oznakaRacuna) {
        this.oznakaRacuna = oznakaRacuna;
    }

    /** Not-null value. */
    public boolean getNeaktivan() {
        return neaktivan;
    }

    public void setNeaktivan(boolean neaktivan) {
        this.neaktivan = neaktivan;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public int getFormatRacuna() {
        return formatRacuna;
    }

    public void setFormatRacuna(int formatRacuna) {
        this.formatRacuna = formatRacuna;
    }

    public int getBrojKopija() {
        return brojKopija;
    }

    public void setBrojKopija(int brojKopija) {
        this.brojKopija = brojKopija;
    }

    public String getNazivDokumenta() {
        return nazivDokumenta;
    }

    public void setNazivDokumenta(String nazivDokumenta) {
        this.nazivDokumenta = nazivDokumenta;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Long getDefaultPrinter() {
        return defaultPrinter;
    }

    public void setDefaultPrinter(Long defaultPrinter) {
        this.defaultPrinter = defaultPrinter;
    }

    public String getDozvoljeniTipoviPlacanja() {
        return dozvoljeniTipoviPlacanja;
    }

    public void setDozvoljeniTipoviPlacanja(String dozvoljeniTipoviPlacanja) {
        this.dozvoljeniTipoviPlacanja = dozvoljeniTipoviPlacanja;
    }

    public String getOznakaNpu() {
        return oznakaNpu;
    }

    public void setOznakaNpu(String oznakaNpu) {
        this.oznakaNpu = oznakaNpu;
    }

}
