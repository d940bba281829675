/*
 * Style resource id for billing's alert dialogs; the class has no instances.
 */
package app.billing;

import com.dalsarix.invitationmaker2.R;

/**
 * The style ids of billing's dialogs.
 */
public final class BillingStyles {

    private BillingStyles() {
    }

    public static final int alertDialogTheme = R.style.BillingAlertDialogTheme;
}
