/*
 * A fluent builder that only records styling values. Each setter returns the same builder so calls
 * chain, and build hands the builder itself to DialogView. Every unset int stays 0 except
 * secondaryButtonVisibility, which starts VISIBLE. Every unset text or font stays null.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

/**
 * Styles a DialogView. Sizes of text are in sp; padding, radius, elevation and the indicator
 * size are in pixels. A font is the name of an asset; null keeps the default typeface.
 */
public class DialogBuilder {
    /**
     * Package-private, so DialogView in the same package reads the fields directly; there are no
     * getters.
     */
    final Context context;
    final DialogView.DialogListener listener;
    String bodyFont;
    String titleFont;
    int backgroundColor;
    int messageTextColor;
    int messageTextSize;
    int badgeColor;
    int highlightColor;
    int borderColor;
    int titleTextSize;
    int elevation;
    int buttonTextColor;
    int buttonTextSize;
    /**
     * Defaults to VISIBLE, so the second button shows unless a caller sets it to GONE.
     */
    int secondaryButtonVisibility = View.VISIBLE;
    int titleTextColor;
    String privacyPolicyText;
    String contactText;
    String termsOfServiceText;
    String restoreHelpText;
    int paddingStart;
    int paddingTop;
    int paddingEnd;
    int paddingBottom;
    int cornerRadius;
    int indicatorWidth;
    int indicatorHeight;

    /**
     * Private, so with() is the only way to get a builder, and context and listener are fixed from
     * the start.
     */
    private DialogBuilder(Context context, DialogView.DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static DialogBuilder with(Context context, DialogView.DialogListener listener) {
        return new DialogBuilder(context, listener);
    }

    public DialogBuilder setBodyFont(String bodyFont) {
        this.bodyFont = bodyFont;
        return this;
    }

    public DialogBuilder setTitleFont(String titleFont) {
        this.titleFont = titleFont;
        return this;
    }

    public DialogBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public DialogBuilder setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
        return this;
    }

    public DialogBuilder setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
        return this;
    }

    /** The colour of the badge, the bar over the title; setIndicatorSize sizes it. */
    public DialogBuilder setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
        return this;
    }

    /** The colour of the line between the texts and the buttons. */
    public DialogBuilder setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        return this;
    }

    public DialogBuilder setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public DialogBuilder setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public DialogBuilder setElevation(int elevation) {
        this.elevation = elevation;
        return this;
    }

    public DialogBuilder setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public DialogBuilder setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
        return this;
    }

    /** View.VISIBLE or View.GONE: whether the second button shows. */
    public DialogBuilder setSecondaryButtonVisibility(int secondaryButtonVisibility) {
        this.secondaryButtonVisibility = secondaryButtonVisibility;
        return this;
    }

    public DialogBuilder setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    /** This and the next three are lines under the message; null leaves a line out. */
    public DialogBuilder setPrivacyPolicyText(String privacyPolicyText) {
        this.privacyPolicyText = privacyPolicyText;
        return this;
    }

    public DialogBuilder setContactText(String contactText) {
        this.contactText = contactText;
        return this;
    }

    public DialogBuilder setTermsOfServiceText(String termsOfServiceText) {
        this.termsOfServiceText = termsOfServiceText;
        return this;
    }

    public DialogBuilder setRestoreHelpText(String restoreHelpText) {
        this.restoreHelpText = restoreHelpText;
        return this;
    }

    /**
     * Start and end are relative sides, not left and right. Example: setPadding(16, 8, 16, 8)
     * gives 16 px on both sides and 8 px above and below.
     */
    public DialogBuilder setPadding(int start, int top, int end, int bottom) {
        this.paddingStart = start;
        this.paddingTop = top;
        this.paddingEnd = end;
        this.paddingBottom = bottom;
        return this;
    }

    public DialogBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /** The badge's size; a width or height of 0 hides it. */
    public DialogBuilder setIndicatorSize(int width, int height) {
        // Width and height are stored independently; nothing ties one to the other.
        this.indicatorWidth = width;
        this.indicatorHeight = height;
        return this;
    }

    public DialogView build() {
        // Each call makes a new DialogView from the current values, so the builder can be changed
        // and built again.
        return new DialogView(this);
    }
}
