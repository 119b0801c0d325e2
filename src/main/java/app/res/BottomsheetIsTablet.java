/*
 * Holds one integer resource identifier, assigned once in the static block when the class loads.
 */
package app.res;

public final class BottomsheetIsTablet{
    public static final int bottomsheet_is_tablet;

    static {
        bottomsheet_is_tablet = 2131034115;
    }

}
