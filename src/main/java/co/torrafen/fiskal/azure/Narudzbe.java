/*
 * Plain data row for an order or request, serialized to JSON with Gson. The constructor fills
 * every field except id, package_name and type, which keep their defaults until set. Apart from
 * the "package" key, each JSON key is the field name as written, so renaming a field changes the
 * wire format.
 */
package co.torrafen.fiskal.azure;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Single row for zahtjeve
 */
public class Narudzbe {
    /**
     * Used only as the default for type, so every new instance starts with type 1 unless something
     * writes that field directly.
     */
    private final static int TYPE_PONUDA_ZAHTJEV = 1;

    /**
     * The constructor never sets this, so it stays null until setId is called or a deserializer
     * fills it.
     */
    private String id;
    /**
     * Maps package_name to the JSON key "package", a name a Java field cannot take because it is a
     * reserved word.
     */
    @SerializedName("package")
    private String package_name = "co.torrafen.fiskal.demo";
    /**
     * No getter or setter exists for type or package_name, so they are only read or written
     * through serialization.
     */
    private int type = TYPE_PONUDA_ZAHTJEV;
    private String email;
    private String phone;
    private String oib;
    private String oznaka_pp;
    private int oznaka_npu;
    private String device_id;
    private Date pocetak_licence;
    private Date zavrsetak_licence;


    /**
     * Parameter order matches the field order from email to zavrsetak_licence, so callers must
     * pass the two dates as start then end.
     */
    public Narudzbe(String email, String phone, String oib, String oznaka_pp, int oznaka_npu, String device_id, Date pocetak_licence, Date zavrsetak_licence) {
        this.email = email;
        this.phone = phone;
        this.oib = oib;
        this.oznaka_pp = oznaka_pp;
        this.oznaka_npu = oznaka_npu;
        this.device_id = device_id;
        this.pocetak_licence = pocetak_licence;
        this.zavrsetak_licence = zavrsetak_licence;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getOznaka_pp() {
        return oznaka_pp;
    }

    public void setOznaka_pp(String oznaka_pp) {
        this.oznaka_pp = oznaka_pp;
    }

    public int getOznaka_npu() {
        return oznaka_npu;
    }

    public void setOznaka_npu(int oznaka_npu) {
        this.oznaka_npu = oznaka_npu;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Date getPocetak_licence() {
        return pocetak_licence;
    }

    public void setPocetak_licence(java.util.Date pocetak_licence) {
        this.pocetak_licence = pocetak_licence;
    }

    public Date getZavrsetak_licence() {
        return zavrsetak_licence;
    }

    public void setZavrsetak_licence(java.util.Date zavrsetak_licence) {
        this.zavrsetak_licence = zavrsetak_licence;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
