/*
 * Shows a short text message to the user.
 */
package app.survey;

public interface ToastDisplay {
    void showToast(String message);
}
