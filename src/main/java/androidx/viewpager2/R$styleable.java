/*
 * Holds one attribute array with its index constant, plus two argument checks that throw
 * IllegalArgumentException on a false condition or NullPointerException on a null object.
 */
package androidx.viewpager2;

public final class R$styleable {

    public static final int[] ViewPager2 = { 16842948 };

    /**
     * Index 0 selects the single entry of the ViewPager2 array.
     */
    public static final int ViewPager2_android_orientation = 0;

    public static void checkArgument( String message, boolean b) {
        if ( false == b) {
            throw new IllegalArgumentException( message);
        }
    }

    public static void checkNotNull( Object object) {
        if ( null == object) {
            throw new NullPointerException( "Argument must not be null");
        }
    }

}
