/*
 * Lets the premium view be placed in a host without exposing the host's layout.
 */
package app.premium.view;

import android.view.View;

/**
 * A container that the premium screen's view is added into.
 */
public interface PremiumViewContainer {
    void addPremiumView(View view);
}
