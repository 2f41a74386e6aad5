/*
 * Holds one PRINT_JOBS row in memory and links it to its Printeri row. PrintJobsDao builds
 * instances from cursor rows and, on attach, passes its DaoSession in through setDaoSession.
 * getPrinteri uses that session to load the printer, and delete, update and refresh use it to
 * reach PrintJobsDao. idPrinteri is the stored foreign key, while printeri and
 * printeri__resolvedKey cache the loaded object together with the key it was loaded for;
 * setPrinteri or a reload in getPrinteri keeps the three consistent.
 */
package co.torrafen.fiskal.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table PRINT_JOBS.
 */
public class PrintJobs {

    /**
     * Null until the row is inserted; PrintJobsDao.updateKeyAfterInsert then stores the generated
     * row id here.
     */
    private Long id;
    private String jobName;
    /** Not-null value. */
    private String filePath;
    private java.util.Date createdAt;
    private String prefix;
    private String title;
    private String description;
    private String mimeType;
    private String subfolder;
    /**
     * Foreign key read by getPrinteri; changing it directly is picked up on the next getPrinteri
     * call, which sees it no longer equals printeri__resolvedKey and reloads.
     */
    private Long idPrinteri;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PrintJobsDao myDao;

    private Printeri printeri;
    /**
     * Key the cached printeri was loaded or set for; while it is null nothing counts as resolved,
     * so getPrinteri queries.
     */
    private Long printeri__resolvedKey;


    public PrintJobs() {
    }

    public PrintJobs(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order PrintJobsDao.readEntity reads, from id at offset+0
     * to idPrinteri at offset+9.
     */
    public PrintJobs(Long id, String jobName, String filePath, java.util.Date createdAt, String prefix, String title, String description, String mimeType, String subfolder, Long idPrinteri) {
        this.id = id;
        this.jobName = jobName;
        this.filePath = filePath;
        this.createdAt = createdAt;
        this.prefix = prefix;
        this.title = title;
        this.description = description;
        this.mimeType = mimeType;
        this.subfolder = subfolder;
        this.idPrinteri = idPrinteri;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getPrintJobsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /** Not-null value. */
    public String getFilePath() {
        return filePath;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public void setSubfolder(String subfolder) {
        this.subfolder = subfolder;
    }

    public Long getIdPrinteri() {
        return idPrinteri;
    }

    public void setIdPrinteri(Long idPrinteri) {
        this.idPrinteri = idPrinteri;
    }

    /** To-one relationship, resolved on first access. */
    public Printeri getPrinteri() {
        Long __key = this.idPrinteri;
        // Reloads only when the key differs from the cached one: cached for 5 with idPrinteri now
        // 7 loads printer 7, while 5 and 5 returns the cached object without a query. A null
        // idPrinteri never counts as resolved, so each call with it goes back to the DAO.
        if (printeri__resolvedKey == null || !printeri__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PrinteriDao targetDao = daoSession.getPrinteriDao();
            Printeri printeriNew = targetDao.load(__key);
            // The object and its key are written together under the entity's lock, the same lock
            // setPrinteri takes.
            synchronized (this) {
                printeri = printeriNew;
            	printeri__resolvedKey = __key;
            }
        }
        return printeri;
    }

    public void setPrinteri(Printeri printeri) {
        synchronized (this) {
            this.printeri = printeri;
            // The key is copied from the given object, so setting a Printeri that has not been
            // inserted yet (null id) stores a null foreign key.
            idPrinteri = printeri == null ? null : printeri.getId();
            printeri__resolvedKey = idPrinteri;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
