/*
 * Holds one KOPIJE_RACUNA row, an id, an idRacuna value and a datum timestamp, which
 * KopijeRacunaDao fills and reads; every field is a nullable object type.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table KOPIJE_RACUNA.
 */
public class KopijeRacuna {

    /**
     * Null until an insert stores the row id here.
     */
    private Long id;
    private Long idRacuna;
    private java.util.Date datum;

    public KopijeRacuna() {
    }

    public KopijeRacuna(Long id) {
        this.id = id;
    }

    public KopijeRacuna(Long id, Long idRacuna, java.util.Date datum) {
        this.id = id;
        this.idRacuna = idRacuna;
        this.datum = datum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdRacuna() {
        return idRacuna;
    }

    public void setIdRacuna(Long idRacuna) {
        this.idRacuna = idRacuna;
    }

    public java.util.Date getDatum() {
        return datum;
    }

    public void setDatum(java.util.Date datum) {
        this.datum = datum;
    }

}
