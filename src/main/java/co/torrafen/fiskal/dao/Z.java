/*
 * Holds one row of the Z table, an id, three dates and two row ids, which ZDao reads and writes;
 * it has no logic of its own.
 */
package co.torrafen.fiskal.dao;

import java.util.Date;

public class Z {

    /**
     * Null until ZDao's updateKeyAfterInsert sets it from the rowid on insert; while it is null,
     * SQLite assigns one.
     */
    private Long id;

    private Date zaDatum;

    private Date odDatum;
    private Date doDatum;
    private Long odRacunId;
    private Long doRacunId;

    /**
     * Parameter order matches the column order that ZDao's readEntity uses when calling it.
     */
    public Z(Long id, Date zaDatum, Date odDatum, Date doDatum, Long odRacunId, Long doRacunId) {
        this.id = id;
        this.zaDatum = zaDatum;
        this.odDatum = odDatum;
        this.doDatum = doDatum;
        this.odRacunId = odRacunId;
        this.doRacunId = doRacunId;
    }

    /**
     * Leaves every field null so it can be filled through the setters.
     */
    public Z() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getZaDatum() {
        return this.zaDatum;
    }

    public void setZaDatum(Date zaDatum) {
        this.zaDatum = zaDatum;
    }

    public Date getOdDatum() {
        return this.odDatum;
    }

    public void setOdDatum(Date odDatum) {
        this.odDatum = odDatum;
    }

    public Date getDoDatum() {
        return this.doDatum;
    }

    public void setDoDatum(Date doDatum) {
        this.doDatum = doDatum;
    }

    public Long getOdRacunId() {
        return this.odRacunId;
    }

    public void setOdRacunId(Long odRacunId) {
        this.odRacunId = odRacunId;
    }

    public Long getDoRacunId() {
        return this.doRacunId;
    }

    public void setDoRacunId(Long doRacunId) {
        this.doRacunId = doRacunId;
    }

}
