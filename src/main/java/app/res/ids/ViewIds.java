/*
 * Gathers integer view identifiers under fixed names, so Java code can refer to a view by a named
 * constant instead of a bare literal. Most are compile-time constants set where they are declared.
 * Five more are blank finals filled in by the static block at the end. The values rise in the same
 * order as the names sort, and the five late ones fit into that same sequence.
 */
package app.res.ids;

public final class ViewIds{
    /**
     * Each of these is initialised with a literal, so javac copies the value into every class that
     * reads it. After a value changes, those classes must be recompiled or they keep the old
     * number.
     */
    public static final int action0 = 2131296337;
    public static final int action_bar = 2131296338;
    public static final int action_bar_activity_content = 2131296339;
    public static final int action_bar_container = 2131296340;
    public static final int action_bar_root = 2131296341;
    public static final int action_bar_spinner = 2131296342;
    public static final int action_bar_subtitle = 2131296343;
    public static final int action_bar_title = 2131296344;
    public static final int action_context_bar = 2131296347;
    public static final int action_divider = 2131296348;
    public static final int action_menu_divider = 2131296350;
    public static final int action_menu_presenter = 2131296351;
    public static final int action_mode_bar = 2131296352;
    public static final int action_mode_bar_stub = 2131296353;
    public static final int action_mode_close_button = 2131296354;
    public static final int activity_chooser_view_content = 2131296358;
    public static final int alertTitle = 2131296395;
    public static final int always = 2131296399;
    public static final int beginning = 2131296452;
    public static final int buttonPanel = 2131296484;
    public static final int cancel_action = 2131296504;
    public static final int checkbox = 2131296569;
    public static final int chronometer = 2131296576;
    public static final int collapseActionView = 2131296590;
    public static final int contentPanel = 2131296633;
    public static final int custom = 2131296655;
    public static final int customPanel = 2131296656;
    public static final int decor_content_parent = 2131296686;
    public static final int default_activity_button = 2131296688;
    public static final int disableHome = 2131296726;
    public static final int edit_query = 2131296758;
    public static final int end = 2131296772;
    public static final int end_padder = 2131296773;
    public static final int expand_activities_button = 2131296805;
    public static final int expanded_menu = 2131296806;
    public static final int ifRoom = 2131296893;
    public static final int image = 2131296894;
    public static final int info = 2131296919;
    public static final int line1 = 2131296971;
    public static final int line3 = 2131296972;
    public static final int listMode = 2131296983;
    public static final int list_item = 2131296986;
    public static final int media_actions = 2131297032;
    public static final int middle = 2131297055;
    public static final int multiply = 2131297073;
    public static final int never = 2131297094;
    public static final int none = 2131297114;
    public static final int normal = 2131297115;
    public static final int parentPanel = 2131297161;
    public static final int progress_circular = 2131297263;
    public static final int progress_horizontal = 2131297265;
    public static final int radio = 2131297303;
    public static final int screen = 2131297411;
    public static final int scrollIndicatorDown = 2131297413;
    public static final int scrollIndicatorUp = 2131297414;
    public static final int scrollView = 2131297415;
    public static final int search_badge = 2131297418;
    public static final int search_bar = 2131297419;
    public static final int search_button = 2131297420;
    public static final int search_close_btn = 2131297421;
    public static final int search_edit_frame = 2131297424;
    public static final int search_go_btn = 2131297425;
    public static final int search_mag_icon = 2131297427;
    public static final int search_plate = 2131297428;
    public static final int search_src_text = 2131297429;
    public static final int search_voice_btn = 2131297430;
    /**
     * Adding a name at its sorted place keeps the value order intact. For example, a new name
     * between search_voice_btn and select_dialog_listview would need a value between 2131297430
     * and 2131297438.
     */
    public static final int select_dialog_listview = 2131297438;
    public static final int shortcut = 2131297482;
    public static final int showCustom = 2131297483;
    public static final int showHome = 2131297484;
    public static final int showTitle = 2131297485;
    public static final int spacer = 2131297525;
    public static final int split_action_bar = 2131297533;
    public static final int src_atop = 2131297534;
    public static final int src_in = 2131297535;
    public static final int src_over = 2131297536;
    public static final int status_bar_latest_event_content = 2131297561;
    public static final int submit_area = 2131297576;
    public static final int tabMode = 2131297590;
    public static final int text = 2131297610;
    public static final int text2 = 2131297612;
    public static final int textSpacerNoButtons = 2131297613;
    public static final int thumb = 2131297631;
    public static final int time = 2131297635;
    public static final int topPanel = 2131297669;
    public static final int up = 2131297741;
    public static final int useLogo = 2131297752;
    public static final int withText = 2131297801;
    public static final int wrap_content = 2131297812;

    /**
     * A blank final like this one is not a compile-time constant. Callers read it at run time
     * after the class initializes, and it cannot serve as a case label in a switch.
     */
    public static final int grid;

    public static final int icon;

    public static final int label;

    public static final int list;

    public static final int title;

    static {
        // Each blank final must be assigned exactly once in this block or compilation fails.
        // Unlike the literals above, a changed value here reaches callers without recompiling
        // them.
        grid = 2131296856;
        icon = 2131296890;
        label = 2131296945;
        list = 2131296982;
        title = 2131297648;
    }
}
