package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table MAIL_QUEUE.
 */
public class MailQueue {

    private Long id;
    /** Not-null value. */
    private String body;
    /** Not-null value. */
    private String mimeType;
    /** Not-null value. */
    private String subject;
    /** Not-null value. */
    private String recipients;
    private java.util.Date timestamp;
    private String attachmentPath;
    private String attachmentName;

    public MailQueue() {
    }

    public MailQueue(Long id) {
        this.id = id;
    }

    public MailQueue(Long id, String body, String mimeType, String subject, String recipients, java.util.Date timestamp, String attachmentPath, String attachmentName) {
        this.id = id;
        this.body = body;
        this.mimeType = mimeType;
        this.subject = subject;
        this.recipients = recipients;
        this.timestamp = timestamp;
        this.attachmentPath = attachmentPath;
        this.attachmentName = attachmentName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getBody() {
        return body;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setBody(String body) {
        this.body = body;
    }

    /** Not-null value. */
    public String getMimeType() {
        return mimeType;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Not-null value. */
    public String getSubject() {
        return subject;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** Not-null value. */
    public String getRecipients() {
        return recipients;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

}
