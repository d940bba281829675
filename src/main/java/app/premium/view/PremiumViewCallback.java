/*
 * A single-method callback interface that hands a View to its implementer through showPremiumView.
 */
package app.premium.view;

import android.view.View;

public interface PremiumViewCallback {
    void showPremiumView(View view);
}
