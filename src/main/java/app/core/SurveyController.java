/*
 * Ties one activity at a time to the survey SDK's shared state machine. start builds the service
 * locator's dependencies on first use, swaps the process-wide current controller, registers it as
 * an event observer and starts the flow. onChanged turns each SurveyEvent into a listener callback
 * or a task posted to the activity's main thread. The activity and survey view are held weakly, so
 * a finished screen is not kept alive. The static accessors expose the view, listeners and panel
 * state to other code.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.lang.ref.WeakReference;

import app.survey.ActionRunnable;
import app.survey.ActivityCloseTask;
import app.survey.AdvertisingIdProvider;
import app.survey.AdvertisingIdSource;
import app.survey.ConditionalAction;
import app.survey.ConditionalCallback;
import app.survey.DismissTask;
import app.survey.EventEmitter;
import app.survey.ObserverRegistry;
import app.survey.OfferwallView;
import app.survey.OverlayViewAttacher;
import app.survey.PanelState;
import app.survey.SdkConfig;
import app.survey.SurveyCompletedTask;
import app.survey.SurveyEvent;
import app.survey.SurveyListeners;
import app.survey.SurveyModule;
import app.survey.SurveyNotAvailableTask;
import app.survey.SurveyServiceLocator;
import app.survey.SurveyStateMachine;
import app.survey.SurveyStatus;
import app.survey.SurveyView;
import app.survey.TaskExecutor;
import app.survey.UserNotEligibleTask;
import playservices.DeviceAdvertisingId;

/**
 * The survey SDK's entry. start(activity, config, listeners) wires the SDK once, requests a survey
 * and, when one is received, lays its overlay over the activity (or, in offerwall mode, readies the
 * full-screen offerwall that show() opens). The state machine's events reach the listeners and the
 * activity.
 */
public final class SurveyController implements EventEmitter.Observer<SurveyEvent> {
    /**
     * The one controller receiving events; each start unregisters the previous one and replaces
     * it.
     */
    private static SurveyController current;

    public final WeakReference<Activity> activityRef;
    public final SdkConfig config;
    /**
     * Empty until a survey view is set on it. attach reads it, and removeSurveyView empties it
     * again.
     */
    public WeakReference<SurveyView> surveyView = new WeakReference<>(null);
    private SurveyListeners listeners;
    /**
     * Captured when the survey opens and set to null when it closes.
     */
    private PanelState panelState;

    private SurveyController(Activity activity, SdkConfig config, SurveyListeners listeners) {
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
        this.listeners = listeners;
    }

    /** Must run on the main thread; a survey started earlier is let go. */
    public static SurveyController start(Activity activity, SdkConfig config, SurveyListeners listeners) {
        SurveyServiceLocator locator = SurveyServiceLocator.instance;
        // Runs only on the first start in the process. It builds the interactor from the
        // application context, an advertising-id source and a new TaskExecutor, with a new
        // ObserverRegistry as the event source.
        if (SurveyServiceLocator.interactor == null) {
            Context app = activity.getApplicationContext();
            locator.setDependencies(SurveyModule.interactor(app, config, advertisingId(app), new TaskExecutor()), config, new ObserverRegistry());
        }
        // Runs on every start. The existing interactor and event source are kept, while the new
        // config replaces the previous one.
        locator.setDependencies(SurveyServiceLocator.interactor, config, SurveyServiceLocator.eventSource);
        // The old controller stops observing and loses its view before the new one registers, so
        // events never reach two activities.
        if (current != null) {
            SurveyServiceLocator.eventSource.removeListener(current);
            removeSurveyView(current);
        }
        current = new SurveyController(activity, config, listeners);
        SurveyServiceLocator.eventSource.addListener(current);
        SurveyStateMachine stateMachine = locator.getManager();
        // The state machine gets the config before startFlow, so the flow runs with this call's
        // settings.
        stateMachine.setConfiguration(config);
        stateMachine.startFlow();
        return current;
    }

    /** Play services' advertising id where the device has them, else the device's own stand-in. */
    private static AdvertisingIdSource advertisingId(Context context) {
        // Any result other than SUCCESS, such as missing or outdated Play services, selects
        // DeviceAdvertisingId.
        boolean playServices = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        return playServices ? new AdvertisingIdProvider(context) : new DeviceAdvertisingId(context);
    }

    /** Opens a ready survey: its panel, or the offerwall in offerwall mode. */
    public void show() {
        SurveyStateMachine stateMachine = SurveyServiceLocator.instance.getManager();
        // When no survey is active the call does nothing; show queues nothing for later.
        if (stateMachine.isSurveyActive()) {
            stateMachine.requestShow();
        }
    }

    @Override
    public void onChanged(SurveyEvent event) {
        Activity activity = activityRef.get();
        // Events that arrive after the activity is gone are dropped, including listener callbacks.
        if (activity == null) {
            return;
        }
        // Received and Cleared are singletons compared by identity; both go to ConditionalAction,
        // which differs only in its flag.
        if (event == SurveyStatus.Received.INSTANCE) {
            new ConditionalAction(this, true).invoke();
        } else if (event == SurveyStatus.Cleared.INSTANCE) {
            new ConditionalAction(this, false).invoke();
        } else if (event instanceof SurveyEvent.Available) {
            // Listener callbacks run on whichever thread delivered the event, unlike the tasks
            // posted with runOnUiThread.
            if (listeners != null && listeners.surveyReceivedListener != null) {
                listeners.surveyReceivedListener.onSurveyReceived(((SurveyEvent.Available) event).info);
            }
        } else if (event == SurveyEvent.Opened.INSTANCE) {
            SurveyView view = surveyView.get();
            // Stays null if the view was already collected when the survey opened.
            panelState = view != null ? new PanelState(view.panel) : null;
            if (listeners != null && listeners.openedListener != null) {
                listeners.openedListener.onOpened();
            }
        } else if (event == SurveyEvent.Closed.INSTANCE) {
            // Panel state is dropped before the close task is posted.
            panelState = null;
            activity.runOnUiThread(new ActivityCloseTask(activity, this));
        } else if (event instanceof SurveyEvent.Completed) {
            // runOnUiThread keeps order, running at once on the main thread or queuing otherwise,
            // so completion is handled before the dismiss.
            activity.runOnUiThread(new SurveyCompletedTask(activity, this, ((SurveyEvent.Completed) event).info));
            activity.runOnUiThread(new DismissTask(activity, this));
        } else if (event == SurveyEvent.Unavailable.INSTANCE) {
            activity.runOnUiThread(new SurveyNotAvailableTask(activity, this));
        } else if (event == SurveyEvent.Rejected.INSTANCE) {
            if (listeners != null && listeners.userRejectedSurveyListener != null) {
                listeners.userRejectedSurveyListener.onUserRejectedSurvey();
            }
        } else if (event == SurveyEvent.NotEligible.INSTANCE) {
            activity.runOnUiThread(new UserNotEligibleTask(activity, this));
        }
    }

    /** Lays the new survey view over the activity, or into the offerwall, and tells the state machine it is there. */
    public static void attach(SurveyController controller) {
        SurveyView view = controller.surveyView.get();
        Activity activity = controller.activityRef.get();
        // If either weak reference was cleared, nothing is attached and onStartFlow is never
        // called.
        if (view == null || activity == null) {
            return;
        }
        if (controller.config.offerwallMode) {
            // Built only for its effect of placing the view; the instance is not kept.
            new OfferwallView(activity, view, view.stateMachine, SurveyServiceLocator.eventSource);
        } else {
            new OverlayViewAttacher(view).invoke();
        }
        // Called only after the view has been placed, in either mode.
        view.stateMachine.onStartFlow();
    }

    /** Runs callback on the activity's main thread. */
    public static void runWith(SurveyController controller, ConditionalCallback callback) {
        Activity activity = controller.activityRef.get();
        if (activity != null) {
            // Dropped silently when the activity is gone.
            activity.runOnUiThread(new ActionRunnable(callback));
        }
    }

    /** Takes the survey view off the screen. */
    public static void removeSurveyView(SurveyController controller) {
        SurveyView view = controller.surveyView.get();
        // Removal happens only while the view has a parent. The reference is cleared even when it
        // has none.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        controller.surveyView.clear();
    }

    public static SurveyListeners getListeners(SurveyController controller) {
        return controller.listeners;
    }

    public static void setListeners(SurveyController controller, SurveyListeners listeners) {
        controller.listeners = listeners;
    }

    public static PanelState getPanelState(SurveyController controller) {
        return controller.panelState;
    }

    public static void setPanelState(SurveyController controller, PanelState panelState) {
        controller.panelState = panelState;
    }
}
