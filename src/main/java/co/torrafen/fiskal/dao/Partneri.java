package co.torrafen.fiskal.dao;

/**
 * Plain data holder whose constructor arguments follow the field order.
 */
public class Partneri {

    /**
     * Null when no id has been assigned.
     */
    private Long id;
    private String name;
    private String searchName;
    private String address;
    private String city;
    private String zip;
    private String phone;
    private double discount;
    private boolean active;
    private int paymentTerm;
    private String note;
    private boolean vat;
    private boolean taxExempt;
    private int sortOrder;


/**
 * Leaves id and the String fields null, discount at 0.0, booleans false and int fields at 0.
 */
public Partneri() {
}


/**
 * Arguments follow the field order, from id first to sortOrder last.
 */
public Partneri(Long id, String name, String searchName, String address,
                String city, String zip, String phone, double discount, boolean active,
                int paymentTerm, String note, boolean vat, boolean taxExempt, int sortOrder) {
    this.id = id;
    this.name = name;
    this.searchName = searchName;
    this.address = address;
    this.city = city;
    this.zip = zip;
    this.phone = phone;
    this.discount = discount;
    this.active = active;
    this.paymentTerm = paymentTerm;
    this.note = note;
    this.vat = vat;
    this.taxExempt = taxExempt;
    this.sortOrder = sortOrder;
}


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(int paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getVat() {
        return vat;
    }

    public void setVat(boolean vat) {
        this.vat = vat;
    }

    public boolean getTaxExempt() {
        return taxExempt;
    }

    public void setTaxExempt(boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public void updateName(String name) {
        setSearchName(name);
        setAddress(name.toUpperCase());
    }


}
