/*
 * A single-method contract: dismiss closes whatever the implementer shows.
 */
package common;

/** Something the survey SDK can dismiss: its open panel, or a host activity. */
public interface Dismissable {
    void dismiss();
}
