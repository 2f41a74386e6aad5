package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table GOOGLE_CACHE: what the Google login leaves cached on the device, cleared
 * together with the login in the settings.
 */
public class GoogleCache {

    private Long id;

    public GoogleCache() {
    }

    public GoogleCache(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
