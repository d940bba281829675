/*
 * Colour resource id for the premium screen's purchased-button text; never instantiated.
 */
package app.billing;

import com.dalsarix.invitationmaker2.R;

/**
 * The colour ids of the premium screen's billing states.
 */
public final class BillingColors {

    private BillingColors() {
    }

    public static final int purchasedButtonText = R.color.billing_purchased_button_text;
}
