/**
 * Reads a few resource ids from both R classes, the way support-library and Play-services code does,
 * and resolves one styleable attribute through its array and index.
 * Run after the build: java -cp target/classes example/ResourceIds.java
 */
public class ResourceIds {

    /**
     * Prints two ids from each R class, then resolves one styleable entry to an attribute id.
     */
    public static void main(String[] args) {
        print("android.support.v4.R.layout.abc_action_bar_title_item", android.support.v4.R.layout.abc_action_bar_title_item);
        print("android.support.v4.R.string.abc_action_bar_home_description", android.support.v4.R.string.abc_action_bar_home_description);
        print("com.google.android.gms.R.drawable.common_signin_btn_icon_dark", com.google.android.gms.R.drawable.common_signin_btn_icon_dark);
        print("com.google.android.gms.R.string.common_google_play_services_install_title", com.google.android.gms.R.string.common_google_play_services_install_title);

        // ActionBar is an array of attribute ids and ActionBar_background is an index into it, so
        // this reads an id, not an index.
        int background = android.support.v4.R.styleable.ActionBar[android.support.v4.R.styleable.ActionBar_background];
        print("R.styleable.ActionBar[R.styleable.ActionBar_background]", background);
        // Printed beside the resolved value; the styleable test expects the two to be equal.
        print("R.attr.background", android.support.v4.R.attr.background);
    }

    private static void print(String name, int id) {
        // Pads the name to 75 columns and prints the id as eight hex digits.
        System.out.printf("%-75s 0x%08x%n", name, id);
    }
}
