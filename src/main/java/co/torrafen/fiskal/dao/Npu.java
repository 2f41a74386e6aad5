package co.torrafen.fiskal.dao;

/**
 * Plain holder with no session or DAO fields, so it has no lazy relations and no update or delete
 * of its own.
 */
public class Npu {

    private Long id;
    private int code;
    /** Not-null value. */
    private boolean active;
    private String description;
    private int level;
    private int position;
    private String label;
    private String note;
    private String suffix;
    /**
     * Kept as an id only; no object reference is resolved from it.
     */
    private Long parentId;
    private String title;
    private String subtitle;

    /**
     * Primitive fields start at zero or false here; only the object fields start null.
     */
    public Npu() {
    }

    /**
     * Every field is stored as given; nothing is checked or defaulted.
     */
    public Npu(Long id, int code, boolean active, String description, int level, int position, String label, String note, String suffix, Long parentId, String title, String subtitle) {
        this.id = id;
        this.code = code;
        this.active = active;
        this.description = description;
        this.level = level;
        this.position = position;
        this.label = label;
        this.note = note;
        this.suffix = suffix;
        this.parentId = parentId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** Not-null value. */
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
