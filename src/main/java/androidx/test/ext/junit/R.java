package androidx.test.ext.junit;

/**
 * <p>Instances of this class provide access to all of the
 * resources defined in your application and Android framework.
 *
 * <p>This generated class uses the application package name
 * androidx.test.ext.junit.
 */
public final class R {
    /**
     * Defines resource integers for resources identifiers.
     */
    private R() {}

    /**
     * Defines resource integers for resources identifiers at
     * R.style
     */
    public static final class style {
        public static int WhiteBackgroundDialogTheme = 2131886832;
        public static int WhiteBackgroundTheme = 2131886833;

        private style() {}
    }
}
