/*
 * Callback contract with two notifications, one for hiding and one for showing.
 */
package app.survey;

public interface ActionCallback {
    void onHide();
    
    void onShow();
}
