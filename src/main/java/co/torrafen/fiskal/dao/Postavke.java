/*
 * Holds application settings as 53 boxed or String fields with plain getters and setters, and no
 * key and no logic. An instance starts either empty from the no-argument constructor, with every
 * field null, or fully filled from the positional all-fields constructor, and setters can change
 * any field afterwards. No value is checked or converted on the way in or out. Every reader must
 * therefore handle null, and numeric values kept as text must be parsed by the caller.
 */
package co.torrafen.fiskal.dao;

public class Postavke {

    /**
     * This Boolean and the others below have three states: true, false, and null for never set.
     * Unboxing a null one, as in if (getFiskalizacija()), throws NullPointerException.
     */
    private Boolean fiskalizacija;
    private Boolean demo_cert;
    private String password;
    /**
     * Kept as a String, so leading zeros survive. No length or digit check is made here.
     */
    private String oib_poduzetnika;
    private Boolean pdv_je_u_sustavu;
    private String oznaka_pp;
    private String oznaka_npu;
    private Long oznaka_prvog_racuna;
    private String oznaka_slijednosti;
    private String radno_vrijeme;
    private Boolean adresa_je_fizicka;
    private String adresa_ostalo;
    private String adresa_ulica;
    private String adresa_kbr;
    private String adresa_dodatak_kbr;
    private String adresa_naselje;
    private String adresa_opcina;
    private String adresa_ptt;
    /**
     * adresa_BuildingNumber, adresa_BuildingSectionNumber and adresa_CadastralNumber are Double, so the same null unboxing rule applies
     * when they are used in arithmetic. No range is checked here.
     */
    private Double adresa_BuildingNumber;
    private Double adresa_BuildingSectionNumber;
    private Double adresa_CadastralNumber;
    /**
     * A Long that is null until set. Passing it where a primitive long is expected unboxes it and
     * throws NullPointerException when it is null.
     */
    private Long datum_pocetka_primjene;
    private String default_printer_racuna;
    private String default_printer_racuna2;
    /**
     * Header and footer text are stored exactly as given; null and an empty string remain distinct
     * values.
     */
    private String racun_header;
    private String racun_footer;
    /**
     * The eight period_ and dnevno_ flags are consecutive Boolean parameters in the long
     * constructor. Swapping two of them still compiles and silently sets the wrong flag, a risk
     * the individual setters avoid.
     */
    private Boolean period_sati;
    private Boolean period_operateri;
    private Boolean period_grupe;
    private Boolean period_artikli;
    private Boolean dnevno_sati;
    private Boolean dnevno_artikli;
    private Boolean dnevno_operateri;
    private Boolean dnevno_grupe;
    private String artikli_kao_tipke;
    /**
     * Held as text, so any count must be parsed by the caller. Integer.parseInt throws
     * NumberFormatException on null, empty or non-digit text.
     */
    private String broj_stolova;
    /**
     * Both timeout values are also text. Nothing here supplies a default, so a caller converting
     * them must handle null and unparsable values itself.
     */
    private String connectionTimeOutSec;
    private String socketTimeoutSec;
    private String r1r2;
    private String emailPoduzetnika;
    /**
     * Stored independently of refresh_token and expiration_time. Setting or clearing it neither
     * requires nor changes them.
     */
    private Boolean google_login;
    private String refresh_token;
    /**
     * Null until set. Comparing it with another time using < or > unboxes it and throws
     * NullPointerException on null.
     */
    private Long expiration_time;
    private String zprinter1;
    private String zprinter2;
    private String zmobitel1;
    private Boolean fiskalizirajTransakcijski;
    /**
     * Integer rather than int, so it is null when unset. A switch on it or an assignment to an int
     * throws NullPointerException in that case.
     */
    private Integer sortiranjeArtikala;
    private String radni_nalog_footer;
    private String radni_nalog_naslov;
    /**
     * Same parsing rule as broj_stolova. For example, Integer.parseInt("2") gives 2, but
     * Integer.parseInt("2 ") with a trailing space throws NumberFormatException, because nothing
     * here trims the text.
     */
    private String broj_kopija_racuna;
    /**
     * A single String; nothing in this class splits it, so any list format is up to the code that
     * reads it.
     */
    private String zemails;
    private String naziv_poduzetnika;

    /**
     * Every field starts null, so each getter returns null until its matching setter runs.
     */
    public Postavke() {
    }

    /**
     * Parameters follow field declaration order, 53 in all, and each is stored unchanged. Many
     * neighbours share a type, such as the seven address Strings from adresa_ostalo to adresa_ptt,
     * so a misplaced argument compiles and lands in the wrong field.
     */
    public Postavke(Boolean fiskalizacija, Boolean demo_cert, String password, String oib_poduzetnika, Boolean pdv_je_u_sustavu, String oznaka_pp, String oznaka_npu, Long oznaka_prvog_racuna, String oznaka_slijednosti, String radno_vrijeme, Boolean adresa_je_fizicka, String adresa_ostalo, String adresa_ulica, String adresa_kbr, String adresa_dodatak_kbr, String adresa_naselje, String adresa_opcina, String adresa_ptt, Double adresa_BuildingNumber, Double adresa_BuildingSectionNumber, Double adresa_CadastralNumber, Long datum_pocetka_primjene, String default_printer_racuna, String default_printer_racuna2, String racun_header, String racun_footer, Boolean period_sati, Boolean period_operateri, Boolean period_grupe, Boolean period_artikli, Boolean dnevno_sati, Boolean dnevno_artikli, Boolean dnevno_operateri, Boolean dnevno_grupe, String artikli_kao_tipke, String broj_stolova, String connectionTimeOutSec, String socketTimeoutSec, String r1r2, String emailPoduzetnika, Boolean google_login, String refresh_token, Long expiration_time, String zprinter1, String zprinter2, String zmobitel1, Boolean fiskalizirajTransakcijski, Integer sortiranjeArtikala, String radni_nalog_footer, String radni_nalog_naslov, String broj_kopija_racuna, String zemails, String naziv_poduzetnika) {
        this.fiskalizacija = fiskalizacija;
        this.demo_cert = demo_cert;
        this.password = password;
        this.oib_poduzetnika = oib_poduzetnika;
        this.pdv_je_u_sustavu = pdv_je_u_sustavu;
        this.oznaka_pp = oznaka_pp;
        this.oznaka_npu = oznaka_npu;
        this.oznaka_prvog_racuna = oznaka_prvog_racuna;
        this.oznaka_slijednosti = oznaka_slijednosti;
        this.radno_vrijeme = radno_vrijeme;
        this.adresa_je_fizicka = adresa_je_fizicka;
        this.adresa_ostalo = adresa_ostalo;
        this.adresa_ulica = adresa_ulica;
        this.adresa_kbr = adresa_kbr;
        this.adresa_dodatak_kbr = adresa_dodatak_kbr;
        this.adresa_naselje = adresa_naselje;
        this.adresa_opcina = adresa_opcina;
        this.adresa_ptt = adresa_ptt;
        this.adresa_BuildingNumber = adresa_BuildingNumber;
        this.adresa_BuildingSectionNumber = adresa_BuildingSectionNumber;
        this.adresa_CadastralNumber = adresa_CadastralNumber;
        this.datum_pocetka_primjene = datum_pocetka_primjene;
        this.default_printer_racuna = default_printer_racuna;
        this.default_printer_racuna2 = default_printer_racuna2;
        this.racun_header = racun_header;
        this.racun_footer = racun_footer;
        this.period_sati = period_sati;
        this.period_operateri = period_operateri;
        this.period_grupe = period_grupe;
        this.period_artikli = period_artikli;
        this.dnevno_sati = dnevno_sati;
        this.dnevno_artikli = dnevno_artikli;
        this.dnevno_operateri = dnevno_operateri;
        this.dnevno_grupe = dnevno_grupe;
        this.artikli_kao_tipke = artikli_kao_tipke;
        this.broj_stolova = broj_stolova;
        this.connectionTimeOutSec = connectionTimeOutSec;
        this.socketTimeoutSec = socketTimeoutSec;
        this.r1r2 = r1r2;
        this.emailPoduzetnika = emailPoduzetnika;
        this.google_login = google_login;
        this.refresh_token = refresh_token;
        this.expiration_time = expiration_time;
        this.zprinter1 = zprinter1;
        this.zprinter2 = zprinter2;
        this.zmobitel1 = zmobitel1;
        this.fiskalizirajTransakcijski = fiskalizirajTransakcijski;
        this.sortiranjeArtikala = sortiranjeArtikala;
        this.radni_nalog_footer = radni_nalog_footer;
        this.radni_nalog_naslov = radni_nalog_naslov;
        this.broj_kopija_racuna = broj_kopija_racuna;
        this.zemails = zemails;
        this.naziv_poduzetnika = naziv_poduzetnika;
    }

    /**
     * Returns the boxed value. Boolean.TRUE.equals(getFiskalizacija()) treats null as false
     * without risking the unboxing exception.
     */
    public Boolean getFiskalizacija() {
        return fiskalizacija;
    }

    /**
     * Passing null returns the setting to its never-set state; no other field changes.
     */
    public void setFiskalizacija(Boolean fiskalizacija) {
        this.fiskalizacija = fiskalizacija;
    }

    public Boolean getDemo_cert() {
        return demo_cert;
    }

    public void setDemo_cert(Boolean demo_cert) {
        this.demo_cert = demo_cert;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOib_poduzetnika() {
        return oib_poduzetnika;
    }

    public void setOib_poduzetnika(String oib_poduzetnika) {
        this.oib_poduzetnika = oib_poduzetnika;
    }

    public Boolean getPdv_je_u_sustavu() {
        return pdv_je_u_sustavu;
    }

    public void setPdv_je_u_sustavu(Boolean pdv_je_u_sustavu) {
        this.pdv_je_u_sustavu = pdv_je_u_sustavu;
    }

    public String getOznaka_pp() {
        return oznaka_pp;
    }

    public void setOznaka_pp(String oznaka_pp) {
        this.oznaka_pp = oznaka_pp;
    }

    public String getOznaka_npu() {
        return oznaka_npu;
    }

    public void setOznaka_npu(String oznaka_npu) {
        this.oznaka_npu = oznaka_npu;
    }

    /**
     * This Long, like expiration_time, is null until set. Comparing two such values with == compares
     * references, not numbers.
     */
    public Long getOznaka_prvog_racuna() {
        return oznaka_prvog_racuna;
    }

    public void setOznaka_prvog_racuna(Long oznaka_prvog_racuna) {
        this.oznaka_prvog_racuna = oznaka_prvog_racuna;
    }

    public String getOznaka_slijednosti() {
        return oznaka_slijednosti;
    }

    public void setOznaka_slijednosti(String oznaka_slijednosti) {
        this.oznaka_slijednosti = oznaka_slijednosti;
    }

    public String getRadno_vrijeme() {
        return radno_vrijeme;
    }

    public void setRadno_vrijeme(String radno_vrijeme) {
        this.radno_vrijeme = radno_vrijeme;
    }

    /**
     * Three-state like the other flags. A caller that treats null as false must do so explicitly,
     * for example with Boolean.TRUE.equals.
     */
    public Boolean getAdresa_je_fizicka() {
        return adresa_je_fizicka;
    }

    public void setAdresa_je_fizicka(Boolean adresa_je_fizicka) {
        this.adresa_je_fizicka = adresa_je_fizicka;
    }

    public String getAdresa_ostalo() {
        return adresa_ostalo;
    }

    public void setAdresa_ostalo(String adresa_ostalo) {
        this.adresa_ostalo = adresa_ostalo;
    }

    public String getAdresa_ulica() {
        return adresa_ulica;
    }

    public void setAdresa_ulica(String adresa_ulica) {
        this.adresa_ulica = adresa_ulica;
    }

    public String getAdresa_kbr() {
        return adresa_kbr;
    }

    public void setAdresa_kbr(String adresa_kbr) {
        this.adresa_kbr = adresa_kbr;
    }

    public String getAdresa_dodatak_kbr() {
        return adresa_dodatak_kbr;
    }

    public void setAdresa_dodatak_kbr(String adresa_dodatak_kbr) {
        this.adresa_dodatak_kbr = adresa_dodatak_kbr;
    }

    public String getAdresa_naselje() {
        return adresa_naselje;
    }

    public void setAdresa_naselje(String adresa_naselje) {
        this.adresa_naselje = adresa_naselje;
    }

    public String getAdresa_opcina() {
        return adresa_opcina;
    }

    public void setAdresa_opcina(String adresa_opcina) {
        this.adresa_opcina = adresa_opcina;
    }

    public String getAdresa_ptt() {
        return adresa_ptt;
    }

    public void setAdresa_ptt(String adresa_ptt) {
        this.adresa_ptt = adresa_ptt;
    }

    public Double getAdresa_BuildingNumber() {
        return adresa_BuildingNumber;
    }

    public void setAdresa_BuildingNumber(Double adresa_BuildingNumber) {
        this.adresa_BuildingNumber = adresa_BuildingNumber;
    }

    public Double getAdresa_BuildingSectionNumber() {
        return adresa_BuildingSectionNumber;
    }

    public void setAdresa_BuildingSectionNumber(Double adresa_BuildingSectionNumber) {
        this.adresa_BuildingSectionNumber = adresa_BuildingSectionNumber;
    }

    public Double getAdresa_CadastralNumber() {
        return adresa_CadastralNumber;
    }

    public void setAdresa_CadastralNumber(Double adresa_CadastralNumber) {
        this.adresa_CadastralNumber = adresa_CadastralNumber;
    }

    public Long getDatum_pocetka_primjene() {
        return datum_pocetka_primjene;
    }

    public void setDatum_pocetka_primjene(Long datum_pocetka_primjene) {
        this.datum_pocetka_primjene = datum_pocetka_primjene;
    }

    public String getDefault_printer_racuna() {
        return default_printer_racuna;
    }

    public void setDefault_printer_racuna(String default_printer_racuna) {
        this.default_printer_racuna = default_printer_racuna;
    }

    public String getDefault_printer_racuna2() {
        return default_printer_racuna2;
    }

    public void setDefault_printer_racuna2(String default_printer_racuna2) {
        this.default_printer_racuna2 = default_printer_racuna2;
    }

    public String getRacun_header() {
        return racun_header;
    }

    public void setRacun_header(String racun_header) {
        this.racun_header = racun_header;
    }

    public String getRacun_footer() {
        return racun_footer;
    }

    public void setRacun_footer(String racun_footer) {
        this.racun_footer = racun_footer;
    }

    public Boolean getPeriod_sati() {
        return period_sati;
    }

    public void setPeriod_sati(Boolean period_sati) {
        this.period_sati = period_sati;
    }

    public Boolean getPeriod_operateri() {
        return period_operateri;
    }

    public void setPeriod_operateri(Boolean period_operateri) {
        this.period_operateri = period_operateri;
    }

    public Boolean getPeriod_grupe() {
        return period_grupe;
    }

    public void setPeriod_grupe(Boolean period_grupe) {
        this.period_grupe = period_grupe;
    }

    public Boolean getPeriod_artikli() {
        return period_artikli;
    }

    public void setPeriod_artikli(Boolean period_artikli) {
        this.period_artikli = period_artikli;
    }

    public Boolean getDnevno_sati() {
        return dnevno_sati;
    }

    public void setDnevno_sati(Boolean dnevno_sati) {
        this.dnevno_sati = dnevno_sati;
    }

    public Boolean getDnevno_artikli() {
        return dnevno_artikli;
    }

    public void setDnevno_artikli(Boolean dnevno_artikli) {
        this.dnevno_artikli = dnevno_artikli;
    }

    public Boolean getDnevno_operateri() {
        return dnevno_operateri;
    }

    public void setDnevno_operateri(Boolean dnevno_operateri) {
        this.dnevno_operateri = dnevno_operateri;
    }

    public Boolean getDnevno_grupe() {
        return dnevno_grupe;
    }

    public void setDnevno_grupe(Boolean dnevno_grupe) {
        this.dnevno_grupe = dnevno_grupe;
    }

    public String getArtikli_kao_tipke() {
        return artikli_kao_tipke;
    }

    public void setArtikli_kao_tipke(String artikli_kao_tipke) {
        this.artikli_kao_tipke = artikli_kao_tipke;
    }

    public String getBroj_stolova() {
        return broj_stolova;
    }

    public void setBroj_stolova(String broj_stolova) {
        this.broj_stolova = broj_stolova;
    }

    /**
     * Returns the raw text. For example, "30" must be converted with Integer.parseInt before
     * numeric use, and an unset value comes back as null.
     */
    public String getConnectionTimeOutSec() {
        return connectionTimeOutSec;
    }

    public void setConnectionTimeOutSec(String connectionTimeOutSec) {
        this.connectionTimeOutSec = connectionTimeOutSec;
    }

    public String getSocketTimeoutSec() {
        return socketTimeoutSec;
    }

    public void setSocketTimeoutSec(String socketTimeoutSec) {
        this.socketTimeoutSec = socketTimeoutSec;
    }

    public String getR1r2() {
        return r1r2;
    }

    public void setR1r2(String r1r2) {
        this.r1r2 = r1r2;
    }

    public String getEmailPoduzetnika() {
        return emailPoduzetnika;
    }

    public void setEmailPoduzetnika(String emailPoduzetnika) {
        this.emailPoduzetnika = emailPoduzetnika;
    }

    public Boolean getGoogle_login() {
        return google_login;
    }

    public void setGoogle_login(Boolean google_login) {
        this.google_login = google_login;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * Null until set. Use a null check before Long.compare or before unboxing for arithmetic.
     */
    public Long getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(Long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public String getZprinter1() {
        return zprinter1;
    }

    public void setZprinter1(String zprinter1) {
        this.zprinter1 = zprinter1;
    }

    public String getZprinter2() {
        return zprinter2;
    }

    public void setZprinter2(String zprinter2) {
        this.zprinter2 = zprinter2;
    }

    public String getZmobitel1() {
        return zmobitel1;
    }

    public void setZmobitel1(String zmobitel1) {
        this.zmobitel1 = zmobitel1;
    }

    public Boolean getFiskalizirajTransakcijski() {
        return fiskalizirajTransakcijski;
    }

    public void setFiskalizirajTransakcijski(Boolean fiskalizirajTransakcijski) {
        this.fiskalizirajTransakcijski = fiskalizirajTransakcijski;
    }

    /**
     * Null when never set; calling intValue() on that result throws NullPointerException.
     */
    public Integer getSortiranjeArtikala() {
        return sortiranjeArtikala;
    }

    public void setSortiranjeArtikala(Integer sortiranjeArtikala) {
        this.sortiranjeArtikala = sortiranjeArtikala;
    }

    public String getRadni_nalog_footer() {
        return radni_nalog_footer;
    }

    public void setRadni_nalog_footer(String radni_nalog_footer) {
        this.radni_nalog_footer = radni_nalog_footer;
    }

    public String getRadni_nalog_naslov() {
        return radni_nalog_naslov;
    }

    public void setRadni_nalog_naslov(String radni_nalog_naslov) {
        this.radni_nalog_naslov = radni_nalog_naslov;
    }

    /**
     * Returns the text exactly as stored, untrimmed, so parsing rules for counts apply at the
     * caller.
     */
    public String getBroj_kopija_racuna() {
        return broj_kopija_racuna;
    }

    public void setBroj_kopija_racuna(String broj_kopija_racuna) {
        this.broj_kopija_racuna = broj_kopija_racuna;
    }

    public String getZemails() {
        return zemails;
    }

    public void setZemails(String zemails) {
        this.zemails = zemails;
    }

    /**
     * Returns the stored String reference, which is null until set through the setter or the
     * all-fields constructor.
     */
    public String getNaziv_poduzetnika() {
        return naziv_poduzetnika;
    }

    public void setNaziv_poduzetnika(String naziv_poduzetnika) {
        this.naziv_poduzetnika = naziv_poduzetnika;
    }

}
