/*
 * Holds one row of the MONETA table as plain fields with getters and setters. MonetaDao fills it
 * either through the twelve-argument constructor or through the setters, and reads it back through
 * the getters. Every field is a reference or wrapper type, so any of them may be null, which
 * matches the table's nullable columns. Three getters implement declarations from MonetaBase, so
 * code written against that base type reads the same mpCode, vcn and referenceId values that are
 * persisted.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.MonetaBase;

/**
 * Entity mapped to table MONETA.
 */
public class Moneta extends MonetaBase {

    /**
     * Null until the first insert; MonetaDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private String transactionId;
    private String issuerName;
    /**
     * Persisted as its millisecond value; a Date carries no time zone, so none is stored.
     */
    private java.util.Date lastAccess;
    private String mpCode;
    private String cardType;
    private String vcn;
    private Integer tid;
    private String acquirerName;
    private String referenceId;
    /**
     * Kept as text, exactly as bound to the AMOUNT column; no numeric parsing happens here.
     */
    private String amount;
    private Integer status;

    public Moneta() {
    }

    /**
     * Argument order equals the column order, which MonetaDao.readEntity relies on because it
     * passes cursor values positionally.
     */
    public Moneta(Long id, String transactionId, String issuerName, java.util.Date lastAccess, String mpCode, String cardType, String vcn, Integer tid, String acquirerName, String referenceId, String amount, Integer status) {
        this.id = id;
        this.transactionId = transactionId;
        this.issuerName = issuerName;
        this.lastAccess = lastAccess;
        this.mpCode = mpCode;
        this.cardType = cardType;
        this.vcn = vcn;
        this.tid = tid;
        this.acquirerName = acquirerName;
        this.referenceId = referenceId;
        this.amount = amount;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public java.util.Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(java.util.Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    /**
     * Implements the MonetaBase declaration, so base-class callers and MonetaDao.bindValues read
     * this same field.
     */
    @Override
    public String getMpCode() {
        return mpCode;
    }

    public void setMpCode(String mpCode) {
        this.mpCode = mpCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public String getAcquirerName() {
        return acquirerName;
    }

    public void setAcquirerName(String acquirerName) {
        this.acquirerName = acquirerName;
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
