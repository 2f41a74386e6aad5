package co.torrafen.fiskal.push;

/**
 * The "data_link" JSON of a push message: the screen's title and text, and the button that opens
 * the url.
 */
public class DataLink {
    public String title;
    public String message;
    public String button;
    public String url;
}
