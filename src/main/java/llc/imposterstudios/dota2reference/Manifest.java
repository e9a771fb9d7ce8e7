/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant for code references.
 */
package llc.imposterstudios.dota2reference;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "llc.imposterstudios.dota2reference.permission.C2D_MESSAGE";
    }

}
