/*
 * Loads the native library at class initialization and exposes six parameterless native methods
 * returning strings.
 */
package gallatia.in.cafoundationflashcards;

public class CaLib {



    static {
        System.loadLibrary("native-lib");
    }



    public native String loadm();
    public native String loadd();
    public native String loadv();
    public native String loadk();
    public native String loads();
    public native String loadmf();
}
