/*
 * Holds one PRINTERI row in memory as plain fields with getters and setters, with no session or
 * relations of its own; PrinteriDao fills and persists it, and PrintJobs.getPrinteri loads it by
 * id.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table PRINTERI.
 */
public class Printeri {

    /**
     * Null until inserted; PrinteriDao.updateKeyAfterInsert fills it, and PrintJobs.setPrinteri
     * copies it into its foreign key.
     */
    private Long id;
    /** Not-null value. */
    private String naziv;
    /**
     * The int and boolean fields cannot be null and default to 0 or false with the no-argument
     * constructor; PrinteriDao binds them unconditionally into NOT NULL columns.
     */
    private int driver;
    /** Not-null value. */
    private String adresa;
    private int sirinaZnakova;
    private boolean mozeHtml;
    private boolean aktivan;
    private int codepage;
    private int endLines;
    /**
     * The only nullable column besides id; PrinteriDao leaves it unbound when it is null.
     */
    private String printerModel;

    public Printeri() {
    }

    public Printeri(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches PrinteriDao.readEntity, which reads columns offset+0 through offset+9
     * in this order.
     */
    public Printeri(Long id, String naziv, int driver, String adresa, int sirinaZnakova, boolean mozeHtml, boolean aktivan, int codepage, int endLines, String printerModel) {
        this.id = id;
        this.naziv = naziv;
        this.driver = driver;
        this.adresa = adresa;
        this.sirinaZnakova = sirinaZnakova;
        this.mozeHtml = mozeHtml;
        this.aktivan = aktivan;
        this.codepage = codepage;
        this.endLines = endLines;
        this.printerModel = printerModel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getNaziv() {
        return naziv;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public int getDriver() {
        return driver;
    }

    public void setDriver(int driver) {
        this.driver = driver;
    }

    /** Not-null value. */
    public String getAdresa() {
        return adresa;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public int getSirinaZnakova() {
        return sirinaZnakova;
    }

    public void setSirinaZnakova(int sirinaZnakova) {
        this.sirinaZnakova = sirinaZnakova;
    }

    public boolean getMozeHtml() {
        return mozeHtml;
    }

    public void setMozeHtml(boolean mozeHtml) {
        this.mozeHtml = mozeHtml;
    }

    public boolean getAktivan() {
        return aktivan;
    }

    public void setAktivan(boolean aktivan) {
        this.aktivan = aktivan;
    }

    public int getCodepage() {
        return codepage;
    }

    public void setCodepage(int codepage) {
        this.codepage = codepage;
    }

    public int getEndLines() {
        return endLines;
    }

    public void setEndLines(int endLines) {
        this.endLines = endLines;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

}
