/*
 * Builds a non-cancelable dialog from the premium_dialog layout and styles it once, in the
 * constructor, from a DialogBuilder's fields: card background, badge, divider, text colours and
 * sizes, the optional link lines, the buttons and the asset fonts. setConfig then puts in the
 * texts, and show and dismiss open and close the dialog. Button taps go straight to the builder's
 * listener, and nothing in this class closes the dialog on a tap.
 */
package app.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.dalsarix.invitationmaker2.R;

/**
 * A dialog with a title, a message and one or two buttons, styled by DialogBuilder; setConfig gives
 * its texts. The listener hears the buttons; dismissing is the listener's call.
 */
public class DialogView {

    public interface DialogListener {
        void onPrimaryButtonClick();

        void onSecondaryButtonClick();
    }

    private final AppCompatDialog dialog;
    private final TextView title;
    private final TextView message;
    private final TextView primaryButton;
    private final TextView secondaryButton;

    DialogView(DialogBuilder builder) {
        dialog = new AppCompatDialog(builder.context);
        dialog.setContentView(R.layout.premium_dialog);
        // With cancel off, the back key and touches outside do not close the dialog, so it stays
        // open until dismiss is called.
        dialog.setCancelable(false);

        LinearLayout card = dialog.findViewById(R.id.dialogCard);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        // A border colour of 0 draws no stroke; any other value draws a 1-pixel border in that
        // colour.
        if (builder.borderColor != 0)
            background.setStroke(1, builder.borderColor);
        card.setBackground(background);
        card.setElevation(builder.elevation);
        card.setPaddingRelative(builder.paddingStart, builder.paddingTop, builder.paddingEnd, builder.paddingBottom);

        View badge = dialog.findViewById(R.id.dialogBadge);
        // The badge takes the builder's size and colour only when both dimensions are positive; a
        // width or height of 0 removes it from the layout.
        if (builder.indicatorWidth > 0 && builder.indicatorHeight > 0) {
            badge.getLayoutParams().width = builder.indicatorWidth;
            badge.getLayoutParams().height = builder.indicatorHeight;
            badge.setBackgroundColor(builder.badgeColor);
        } else
            badge.setVisibility(View.GONE);
        dialog.findViewById(R.id.dialogDivider).setBackgroundColor(builder.highlightColor);

        title = dialog.findViewById(R.id.dialogTitle);
        title.setTextColor(builder.titleTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        message = dialog.findViewById(R.id.dialogMessage);
        message.setTextColor(builder.messageTextColor);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.messageTextSize);

        // Joins the non-null link texts in this fixed order, with a newline only between entries;
        // for example, with just the privacy-policy and contact texts set, the view shows those
        // two on two lines.
        StringBuilder lines = new StringBuilder();
        for (String line : new String[]{builder.privacyPolicyText, builder.termsOfServiceText,
                builder.contactText, builder.restoreHelpText}) {
            if (line != null)
                lines.append(lines.length() > 0 ? "\n" : "").append(line);
        }
        TextView links = dialog.findViewById(R.id.dialogLinks);
        links.setText(lines);
        links.setTextColor(builder.messageTextColor);
        // The links view takes space only when at least one line was added.
        links.setVisibility(lines.length() > 0 ? View.VISIBLE : View.GONE);

        primaryButton = dialog.findViewById(R.id.dialogPrimaryButton);
        secondaryButton = dialog.findViewById(R.id.dialogSecondaryButton);
        // The builder gives a View visibility value here, so View.GONE leaves a single-button
        // dialog.
        secondaryButton.setVisibility(builder.secondaryButtonVisibility);
        for (TextView button : new TextView[]{primaryButton, secondaryButton}) {
            button.setTextColor(builder.buttonTextColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.buttonTextSize);
        }
        // Each lambda reads builder.listener when the button is tapped, so a tap calls whichever
        // listener the builder holds at that moment.
        primaryButton.setOnClickListener(v -> builder.listener.onPrimaryButtonClick());
        secondaryButton.setOnClickListener(v -> builder.listener.onSecondaryButtonClick());

        // Fonts are asset paths, and a null or empty name keeps the layout's typeface. The body
        // font goes to every text view except the title.
        if (builder.titleFont != null && !builder.titleFont.isEmpty())
            title.setTypeface(Typeface.createFromAsset(builder.context.getAssets(), builder.titleFont));
        if (builder.bodyFont != null && !builder.bodyFont.isEmpty()) {
            Typeface body = Typeface.createFromAsset(builder.context.getAssets(), builder.bodyFont);
            for (TextView text : new TextView[]{message, links, primaryButton, secondaryButton})
                text.setTypeface(body);
        }
    }

    /**
     * Can be called again to replace the texts, since each call sets the views directly.
     */
    public void setConfig(DialogConfig config) {
        title.setText(config.getTitle());
        message.setText(config.getMessage());
        primaryButton.setText(config.getPrimaryButtonText());
        secondaryButton.setText(config.getSecondaryButtonText());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
