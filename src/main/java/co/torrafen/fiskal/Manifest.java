/*
 * Holds one permission-name string constant, referenced as Manifest.permission.C2D_MESSAGE.
 */
package co.torrafen.fiskal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "co.torrafen.fiskal.demo.permission.C2D_MESSAGE";
    }
}
