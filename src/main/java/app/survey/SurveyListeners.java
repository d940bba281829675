/*
 * Bundles the seven survey callbacks into one value: opened, closed, completed, received, not
 * available, not eligible and rejected. Any of them may be null, and ActivityCloseTask checks the
 * closed one for null before calling it. Equality and hashing span all seven fields. Because
 * ActivityCloseTask reads closedListener from the set the controller holds, replacing the set
 * changes which object hears about closes.
 */
package app.survey;

import listener.ClosedListener;
import listener.OpenedListener;
import listener.SurveyCompletedListener;
import listener.SurveyNotAvailableListener;
import listener.SurveyReceivedListener;
import listener.UserNotEligibleListener;
import listener.UserRejectedSurveyListener;

import java.util.Objects;

public final class SurveyListeners {

    public final OpenedListener openedListener;
    /**
     * ActivityCloseTask calls this listener when a survey closes. It also compares the closing
     * activity against it, so an activity registered here is not called a second time.
     */
    public final ClosedListener closedListener;
    public final SurveyCompletedListener surveyCompletedListener;
    public final SurveyReceivedListener surveyReceivedListener;
    public final SurveyNotAvailableListener surveyNotAvailableListener;
    public final UserNotEligibleListener userNotEligibleListener;
    public final UserRejectedSurveyListener userRejectedSurveyListener;

    /**
     * Stores each reference as given, with no checks. A null argument means there is no listener
     * for that event, and callers must test for null before calling it.
     */
    public SurveyListeners(OpenedListener openedListener,
                           ClosedListener closedListener,
                           SurveyCompletedListener surveyCompletedListener,
                           SurveyReceivedListener surveyReceivedListener,
                           SurveyNotAvailableListener surveyNotAvailableListener,
                           UserNotEligibleListener userNotEligibleListener,
                           UserRejectedSurveyListener userRejectedSurveyListener) {

        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.surveyCompletedListener = surveyCompletedListener;
        this.surveyReceivedListener = surveyReceivedListener;
        this.surveyNotAvailableListener = surveyNotAvailableListener;
        this.userNotEligibleListener = userNotEligibleListener;
        this.userRejectedSurveyListener = userRejectedSurveyListener;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares each of the seven fields with Objects.equals, which defers to each listener's
        // own equals. For lambdas and classes that do not override equals, that check is identity,
        // so two sets are equal only when they hold the same listener objects in the same slots.
        // Swapping, say, the opened and closed listeners makes two sets unequal.
        if (this != obj) {
            if (obj instanceof SurveyListeners) {
                SurveyListeners listeners = (SurveyListeners) obj;
                if (Objects.equals(this.openedListener, listeners.openedListener)) {
                    if (Objects.equals(this.closedListener, listeners.closedListener)) {
                        if (Objects.equals(this.surveyCompletedListener, listeners.surveyCompletedListener)) {
                            if (Objects.equals(this.surveyReceivedListener, listeners.surveyReceivedListener)) {
                                if (Objects.equals(this.surveyNotAvailableListener, listeners.surveyNotAvailableListener)) {
                                    if (Objects.equals(this.userNotEligibleListener, listeners.userNotEligibleListener)) {
                                        if (Objects.equals(this.userRejectedSurveyListener, listeners.userRejectedSurveyListener)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the seven fields with multiplier 31 in declaration order, using 0 for null, and
        // overflow wraps in int arithmetic. An all-null set hashes to 0. A set holding only a
        // closed listener with hash h gives h*31^5, because five more fields follow it in the
        // chain.
        int result = this.openedListener != null ? this.openedListener.hashCode() : 0;
        result = 31 * result + (this.closedListener != null ? this.closedListener.hashCode() : 0);
        result = 31 * result + (this.surveyCompletedListener != null ? this.surveyCompletedListener.hashCode() : 0);
        result = 31 * result + (this.surveyReceivedListener != null ? this.surveyReceivedListener.hashCode() : 0);
        result = 31 * result + (this.surveyNotAvailableListener != null ? this.surveyNotAvailableListener.hashCode() : 0);
        result = 31 * result + (this.userNotEligibleListener != null ? this.userNotEligibleListener.hashCode() : 0);
        result = 31 * result + (this.userRejectedSurveyListener != null ? this.userRejectedSurveyListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PollfishListeners(openedListener=" + this.openedListener + ", closedListener=" + this.closedListener + ", surveyCompletedListener=" + this.surveyCompletedListener + ", surveyReceivedListener=" + this.surveyReceivedListener + ", surveyNotAvailableListener=" + this.surveyNotAvailableListener + ", userNotEligibleListener=" + this.userNotEligibleListener + ", userRejectedSurveyListener=" + this.userRejectedSurveyListener + ")";
    }
}
