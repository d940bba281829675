/*
 * Holds the two premium-screen layout ids as constants; the private constructor keeps the class
 * from being instantiated.
 */
package res;

import com.dalsarix.invitationmaker2.R;

/**
 * The layout ids of the premium screen.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int premiumScreenLayout = R.layout.premium_screen;
    public static final int premiumContainerLayout = R.layout.premium_container;
}
