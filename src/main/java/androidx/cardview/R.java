package androidx.cardview;

/**
 * <p>Instances of this class provide access to all of the
 * resources defined in your application and Android framework.
 *
 * <p>This generated class uses the application package name
 * androidx.cardview.
 */
public final class R {
    /**
     * Defines resource integers for resources identifiers.
     */
    private R() {}

    /**
     * Defines resource integers for resources identifiers at
     * R.color
     */
    public static final class color {
        public static int cardview_dark_background = 2131034159;
        public static int cardview_light_background = 2131034160;
        public static int cardview_shadow_end_color = 2131034161;
        public static int cardview_shadow_start_color = 2131034162;

        private color() {}
    }

    /**
     * Defines resource integers for resources identifiers at
     * R.dimen
     */
    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131099734;
        public static int cardview_default_elevation = 2131099735;
        public static int cardview_default_radius = 2131099736;

        private dimen() {}
    }

    /**
     * Defines resource integers for resources identifiers at
     * R.attr
     */
    public static final class attr {
        public static int cardBackgroundColor = 2130903191;
        public static int cardCornerRadius = 2130903192;
        public static int cardElevation = 2130903193;
        public static int cardMaxElevation = 2130903195;
        public static int cardPreventCornerOverlap = 2130903196;
        public static int cardUseCompatPadding = 2130903197;
        public static int cardViewStyle = 2130903198;
        public static int contentPadding = 2130903341;
        public static int contentPaddingBottom = 2130903342;
        public static int contentPaddingLeft = 2130903344;
        public static int contentPaddingRight = 2130903345;
        public static int contentPaddingTop = 2130903347;

        private attr() {}
    }

    /**
     * Defines resource style identifiers at
     * R.style
     */
    public static final class style {
        public static int Base_CardView = 2131886100;
        public static int CardView = 2131886371;
        public static int CardView_Dark = 2131886372;
        public static int CardView_Light = 2131886373;

        private style() {}
    }

    /**
     * Offsets of the <code>CardView</code> attributes within the {@link #CardView} array.
     */
    public static final class styleable {
        private styleable() {}

        /** <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_android_minWidth = 0;
        /** <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_android_minHeight = 1;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardBackgroundColor = 2;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardCornerRadius = 3;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardElevation = 4;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardMaxElevation = 5;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardPreventCornerOverlap = 6;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardUseCompatPadding = 7;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPadding = 8;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingBottom = 9;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingLeft = 10;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingRight = 11;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingTop = 12;

        /**
         * Attributes that can be used with a CardView.
         */
        public static int[] CardView = {
                0x0101013f, 0x01010140, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation,
                R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding,
                R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop
        };
    }
}
