/*
 * Holds one integer resource identifier, assigned once in the static block when the class loads.
 */
package app.res;

public final class BottomsheetSheetWidth{
    public static final int bottomsheet_default_sheet_width;

    static {
        bottomsheet_default_sheet_width = 2131165263;
    }

}
