package app.survey;

/**
 * A view that a mediation host hands to the state machine to show the survey in.
 */
public interface MediationView {
}
