/*
 * Builds one JSON error event from a severity, a message and a wrapped throwable, and hands its
 * serialized string to the ReportSender. report pulls release info, device info and the
 * advertising id from the providers at call time, and merges them with a Params snapshot taken
 * once in the constructor, nesting everything under contexts, tags and user. buildStackEntries
 * flattens nested composite wrappers into one exception entry per leaf. A JSONException is
 * rethrown unchecked so that report keeps the ErrorHandler signature.
 */
package app.survey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.survey.Result.SuccessResult;
import app.survey.Result.ThrowableWrapper;
import app.survey.Result.ThrowableWrapper.CompositeWrapper;
import com.pollfish.internal.SdkEnvironment;
import com.pollfish.internal.Severity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReporter implements ErrorHandler {

    public final SdkConfig config;
    public final DeviceInfoProvider deviceInfoProvider;
    public final ReleaseInfoProvider releaseInfoProvider;
    public final AdvertisingIdSource userIdProvider;
    /**
     * Built once from config in the constructor, so every event carries the config values read at
     * construction.
     */
    public final Params eventParameters;
    public final ReportSender reportSender;

    public ErrorReporter(SdkConfig config, SdkEnvironment environment, DeviceInfoProvider deviceInfoProvider, ReleaseInfoProvider releaseInfoProvider, AdvertisingIdSource userIdProvider, ReportSender reportSender) {
        this.config = config;
        this.deviceInfoProvider = deviceInfoProvider;
        this.releaseInfoProvider = releaseInfoProvider;
        this.userIdProvider = userIdProvider;
        this.reportSender = reportSender;

        // The container flag is the negation of the overlay setting, so an overlay config reports
        // container as false.
        this.eventParameters = new Params(
            config.isReleaseMode(),
            config.isRewardMode(),
            config.offerwallMode,
            config.getPosition(),
            config.getPadding(),
            !config.isOverlay(),
            config.getPlatform());
    }

    @Override
    public void report(Severity severity, String message, ThrowableWrapper throwable) {
        // A null throwable sends nothing at all, even when there is a message.
        if (throwable == null) return;
        try {
            ReleaseInfo releaseInfo = releaseInfoProvider.getReleaseInfo();
            // For a composite holding two leaf wrappers, stacks has two entries, in the
            // composite's iteration order.
            List<ExceptionValue> stacks = buildStackEntries(throwable);
            DeviceSpecs deviceInfo = deviceInfoProvider.getDeviceInfo();

            // the frame three levels up is reported as the culprit; missing frames leave it empty
            String culprit = "";
            try {
                StackTraceElement first = throwable.error.getStackTrace()[3];
                // The culprit reads file:line:method, for example "Main.java:42:run". String
                // concatenation turns a missing file name into "null". A too-short trace or a null
                // error throws inside this block and is swallowed.
                culprit = first.getFileName() + ':'
                    + first.getLineNumber() + ':'
                    + first.getMethodName();
            } catch (Exception e) {
            }

            String release = releaseInfo.release;
            String dist = releaseInfo.dist;
            String timestamp = deviceInfoProvider.getTimestamp();
            String name = deviceInfo.name;
            // Nullable device and app fields fall back to "unknown". Name, manufacturer and
            // orientation are passed through unchanged.
            String model = deviceInfo.model != null ? deviceInfo.model : "unknown";
            String manufacturer = deviceInfo.manufacturer;
            String arch = deviceInfo.arch != null ? deviceInfo.arch : "unknown";
            String orientation = deviceInfo.orientation;
            boolean simulator = deviceInfo.simulator;
            String osVersion = String.valueOf(deviceInfo.osVersion);
            String appName = deviceInfo.appName != null ? deviceInfo.appName : "unknown";
            String appIdentifier = deviceInfo.appIdentifier != null ? deviceInfo.appIdentifier : "unknown";
            String appVersion = deviceInfo.appVersion != null ? deviceInfo.appVersion : "unknown";
            String appBuild = deviceInfo.appBuild != null ? deviceInfo.appBuild : "unknown";

            Params ep = this.eventParameters;
            String apiKey = config.apiKey;
            String build = String.valueOf(releaseInfo.build);
            Result<String> userIdResult = userIdProvider.getAdvertisingId();
            String uid = null;
            // A non-success result, or a success whose value is null, both end as "unknown".
            if (userIdResult instanceof SuccessResult) {
                uid = (String) ((SuccessResult) userIdResult).value;
            }
            if (uid == null) {
                uid = "unknown";
            }
            JSONObject json;
            String level = severity.level;
            JSONObject device = new JSONObject();
            device.put("name", name);
            device.put("model", model);
            device.put("manufacturer", manufacturer);
            device.put("arch", arch);
            device.put("orientation", orientation);
            device.put("simulator", simulator);
            JSONObject os = new JSONObject();
            os.put("name", "Android");
            os.put("version", osVersion);
            JSONObject app = new JSONObject();
            app.put("app_name", appName);
            app.put("app_identifier", appIdentifier);
            app.put("app_version", appVersion);
            app.put("app_build", appBuild);
            boolean releaseMode = ep.releaseMode;
            boolean rewardMode = ep.rewardMode;
            boolean offerwallMode = ep.offerwall;
            // Position is sent as its numeric id and platform as its toString text, not as the
            // objects themselves.
            int position = ep.position.id;
            int padding = ep.padding;
            boolean container = ep.container;
            String platform = ep.platform.toString();
            JSONObject parameters = new JSONObject();
            parameters.put("release", releaseMode);
            parameters.put("reward", rewardMode);
            parameters.put("offerwall", offerwallMode);
            parameters.put("position", position);
            parameters.put("padding", padding);
            parameters.put("container", container);
            parameters.put("platform", platform);
            JSONObject contexts = new JSONObject();
            contexts.put("device", device);
            contexts.put("os", os);
            contexts.put("app", app);
            contexts.put("parameters", parameters);
            JSONObject tags = new JSONObject();
            tags.put("api_key", apiKey);
            tags.put("build", build);
            JSONObject user = new JSONObject();
            user.put("id", uid);
            // A fixed placeholder string is sent here, never an address read from the device.
            user.put("ip_address", "{{auto}}");
            JSONArray exceptionValues = new JSONArray();
            for (ExceptionValue stackEntry : stacks) {
                String type = stackEntry.type;
                String entryMessage = stackEntry.value;
                Iterable<String> frameNames = stackEntry.stackTrace;
                JSONArray frames = new JSONArray();
                for (String frame : frameNames) {
                    JSONObject frameJson = new JSONObject();
                    frameJson.put("function", frame);
                    frames.put(frameJson);
                }
                JSONObject stacktrace = new JSONObject();
                stacktrace.put("frames", frames);
                // A new object is made on each pass, so the entries never share state. The same
                // variable is reused below for the outer event.
                json = new JSONObject();
                json.put("type", type);
                // A null message leaves out the value key rather than sending an empty string.
                if (entryMessage != null) {
                    json.put("value", entryMessage);
                }
                json.put("stacktrace", stacktrace);
                exceptionValues.put(json);
            }
            JSONObject exception = new JSONObject();
            exception.put("values", exceptionValues);
            json = new JSONObject();
            json.put("culprit", culprit);
            json.put("message", message);
            // The environment is always "production", whatever releaseMode says.
            json.put("environment", "production");
            json.put("level", level);
            json.put("release", release);
            json.put("dist", dist);
            json.put("timestamp", timestamp);
            json.put("contexts", contexts);
            json.put("tags", tags);
            json.put("user", user);
            json.put("exception", exception);
            // Only JSONException is caught here, so a runtime exception from a provider or from
            // the sender reaches the caller.
            reportSender.send(json.toString());
        } catch (JSONException e) {
            // sneakyThrow raises the exception itself. The throw keyword only tells the compiler
            // that this path does not continue.
            throw sneakyThrow(e);
        }
    }

    /**
     * Works depth first. A composite adds no entry of its own, and an empty composite gives an
     * empty list, which becomes an event with an empty values array. Each frame is the element's
     * toString, for example "app.Foo.bar(Foo.java:42)".
     */
    public final List<ExceptionValue> buildStackEntries(ThrowableWrapper throwable) {
        ArrayList<ExceptionValue> list = new ArrayList<>();
        if (throwable instanceof CompositeWrapper) {
            Iterator<ThrowableWrapper> it = ((CompositeWrapper) throwable).wrappers.iterator();
            while (it.hasNext()) {
                list.addAll(buildStackEntries(it.next()));
            }
        } else {
            StackTraceElement[] stackTrace = throwable.error.getStackTrace();
            ArrayList<String> arrayList = new ArrayList<>(stackTrace.length);
            for (StackTraceElement element : stackTrace) {
                arrayList.add(element.toString());
            }
            list.add(new ExceptionValue(throwable.getType(), throwable.getValue(), arrayList));
        }
        return list;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // cast is erased at runtime, so the original checked exception passes through unchanged.
        throw (T) thrown;
    }
}
