/*
 * Wraps the Dismissable on screen so it can be passed on and dismissed later.
 */
package app.survey;

/** The thing that is open on the screen, which DismissTask dismisses. */
public final class PanelState {
    public final common.Dismissable dismissable;

    public PanelState(common.Dismissable dismissable) {
        this.dismissable = dismissable;
    }
}
