/*
 * Drives the app through a list of user steps and records each resulting screen. run prepares the
 * host and starts the launcher activity through start. It then alternates settle, which advances
 * the main looper and answers whatever the app asks of the host until things go quiet, with
 * screenshot, and runs each step through perform in between. The stack lives in activities, with
 * requestCodes kept index for index beside it, and only start and closeFinished push and pop the
 * two together. windows orders the shown windows by that stack, and perform, boundsOf, tap and
 * screenshot all read that order, so the topmost window is last.
 */
package com.dalsarix.invitationmaker2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.quareto.android_module_billing.BillingImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import adserver.AdServerRule;
import playstore.StandInStore;

/**
 * The start command (not a test): runs the app in Robolectric as a user starts it, from the
 * manifest's launcher activity, and draws every window into target/app-run/NN-step.png after the
 * launch and after each step of the system property app.click (steps split by ';': a view id name,
 * "x,y" in screen pixels, or "back"). It plays the user's part (the taps; it allows the permissions
 * a screen requests) and the host's: it hands in the app store stand-in (nothing purchased),
 * starts the ad server stand-in on a loopback port, starts the app's activities that a screen
 * starts (telling one started for a result its caller) and hands their results back; and the
 * device's: OpenGL ES 2.0, a surface for each shown TextureView, a player that accepts any track,
 * a video encoder that ends its output (DeviceEncoder) and a media extractor that finds an audio
 * track in any sound file (DeviceExtractor). Run by the Maven profile run-app (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceEncoder.class, AppLauncher.DeviceExtractor.class})
public class AppLauncher {
    // The activity stack, bottom first; the last element is the foreground activity that top
    // returns.
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // The request code each activity in activities was started with, at the same index; -1 means
    // it was not started for a result, so closeFinished hands no result back to its caller.
    private final List<Integer> requestCodes = new ArrayList<>();
    // The permission request answered last, compared by identity, so the same request, still
    // reported as the latest, is not answered again on every settle round.
    private ShadowActivity.PermissionsRequest answered;
    // Set by run before the first screenshot; screenshot writes its PNG files here.
    private File outDir;

    @Rule
    public final AdServerRule adServer = new AdServerRule();

    /**
     * The device's media extractor: it finds one audio track in whatever sound file it is given,
     * a file (by its Uri) or a bundled raw track (by its descriptor); the track's samples are the
     * file's bytes.
     */
    @Implements(MediaExtractor.class)
    public static class DeviceExtractor extends ShadowMediaExtractor {
        /**
         * AAC at 44100 Hz with 2 channels, the format given to every track this extractor makes.
         */
        private static final MediaFormat AUDIO = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            // The base shadow looks the source up first, so a track already registered for this
            // Uri is used as it is.
            super.setDataSource(context, uri, headers);
            if (getTrackCount() == 0) {
                try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                        : context.getContentResolver().openInputStream(uri)) {
                    // Registers the whole file as the sample data of one AUDIO track, keyed by
                    // this source.
                    addTrack(DataSource.toDataSource(context, uri, headers), AUDIO, in.readAllBytes());
                } catch (IOException e) {
                    return; // no file there: no track
                }
                // Called again so the extractor picks up the track just registered.
                super.setDataSource(context, uri, headers);
            }
        }

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            super.setDataSource(fd, offset, length);
            if (getTrackCount() == 0) {
                // The buffer is sized by length, so a bundled track must fit in an int; bytes past
                // the end of the file stay zero.
                ByteBuffer bytes = ByteBuffer.allocate((int) length);
                try {
                    FileChannel file = new FileInputStream(fd).getChannel(); // the caller closes fd
                    // Positional reads starting at offset: with offset 100 and 30 bytes read so
                    // far, the next read starts at 130. They leave the channel's own position
                    // untouched, and the loop stops at a full buffer or when n is -1 at the end of
                    // the file.
                    for (int n = 0; n >= 0 && bytes.hasRemaining(); ) {
                        n = file.read(bytes, offset + bytes.position());
                    }
                } catch (IOException e) {
                    return;
                }
                // Keyed by descriptor, offset and length, so the second super call below finds
                // this track.
                addTrack(DataSource.toDataSource(fd, offset, length), AUDIO, bytes.array());
                super.setDataSource(fd, offset, length);
            }
        }
    }

    public static void main(String[] args) {
        // Runs this class as a JUnit test from a plain main, so the Robolectric runner sets up the
        // app environment as it does for the tests.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // 0 when run passed, 1 otherwise; the shutdown hook is already removed by then, so this
        // exit prints no app-ended line.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Printed only if the JVM shuts down while run is still going, as when the app exits its
        // own process; the finally block removes the hook otherwise.
        Thread ended = new Thread(() -> System.out.println("app-run: the app ended its process"));
        Runtime.getRuntime().addShutdownHook(ended);
        // Set before the first activity starts, so every store client the billing module creates
        // from then on is a StandInStore.
        BillingImpl.setStoreClientFactory(StandInStore::new); // the app store stand-in
        try {
            outDir = new File("target/app-run");
            outDir.mkdirs();
            // Clears the directory so only this run's pictures remain; a shorter run would
            // otherwise leave higher-numbered files behind.
            for (File old : outDir.listFiles()) {
                old.delete(); // the pictures of an earlier run
            }
            Application app = RuntimeEnvironment.getApplication();
            ConfigurationInfo gles2 = new ConfigurationInfo();
            gles2.reqGlEsVersion = 0x20000; // the device's OpenGL ES 2.0
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
            // Every media source reports a duration of 60000 ms and no preparation delay, so a
            // player accepts any track and prepares at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            // Resolved from the manifest's MAIN/LAUNCHER entry, as the home screen would resolve
            // it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
            // -1: the launcher activity is not started for a result and has no caller.
            start(launch, -1);
            // start returns without pushing when the class cannot be loaded, so an empty stack
            // here means the launcher class is missing.
            if (activities.isEmpty()) {
                throw new IllegalStateException("the launcher activity is not in the build: " + launch.getComponent());
            }
            // The launch picture waits for the first settle, so whatever the app loads or starts
            // on launch is already on screen.
            settle();
            screenshot(0, "launch", null);
            // A value such as "btn_start;360,600;back" gives three steps and the pictures
            // 01-btn_start, 02-360_600 and 03-back after 00-launch.
            String steps = System.getProperty("app.click", "").trim();
            int n = 0;
            // An empty property gives no steps; splitting an empty string would give one empty
            // step, which perform would then look up as an id name.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                step = step.trim();
                // the user's pause before the next tap, two seconds of real time in which the
                // app's own threads go on too
                for (int i = 0; i < 20; i++) {
                    // Each of the 20 rounds advances the main looper clock by 100 ms and sleeps
                    // 100 ms, so posted callbacks and background threads both see two seconds
                    // pass.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                // Counted before the step, so a toast the step shows is told apart from one shown
                // earlier.
                int toasts = ShadowToast.shownToastCount();
                perform(step);
                settle();
                // the device shows the toast that the step made, over the windows
                screenshot(++n, step, ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null);
            }
        } finally {
            // Removed on every way out of run, so only an exit by the app during run prints the
            // line.
            Runtime.getRuntime().removeShutdownHook(ended);
        }
    }

    /** The host's part: starts an activity of the app, the one below it going to the background. */
    private void start(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        // An implicit intent is resolved to a concrete activity first; only an activity in the
        // app's own package is started, and anything else, such as a share intent, is logged and
        // dropped.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("app-run: no app here handles " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("app-run: no such activity " + intent.getComponent());
            return;
        }
        // Taken before the current top is paused; that activity made the start call, so it is the
        // caller that a result goes back to.
        ComponentName caller = activities.isEmpty() ? null : top().get().getComponentName();
        if (!activities.isEmpty()) {
            // The caller goes to the background first, as the system pauses and stops an activity
            // once another covers it.
            top().pause().stop();
        }
        System.out.println("app-run: starting " + cls.getName());
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0) {
            // Only an activity started for a result learns its caller, so getCallingActivity stays
            // null for one started with a plain startActivity.
            shadowOf(started.get()).setCallingActivity(caller); // as the system tells it its caller
        }
        // setup drives create, start and resume and makes the activity visible; the activity and
        // its request code are pushed together to keep both lists aligned.
        activities.add(started.setup());
        requestCodes.add(requestCode);
    }

    private ActivityController<? extends Activity> top() {
        // Callers make sure the stack is not empty; on an empty list this throws
        // IndexOutOfBoundsException.
        return activities.get(activities.size() - 1);
    }

    /** Runs the app's work of this step: the main looper, its background tasks, what it starts. */
    private void settle() throws InterruptedException {
        // AsyncTask's shared pool; running or queued tasks in it count as the app still working.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A 30 s cap in real time, so an app that never goes quiet still gets its screenshot.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Stops after 5 quiet rounds in a row (about 500 ms of main-looper time with nothing
        // happening), at the cap, or once the app has closed all its activities.
        while (quiet < 5 && System.currentTimeMillis() < end && !activities.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            // The non-short-circuit | runs all four host actions every round; with || a started
            // activity would wait a round whenever a permission had just been answered. Any one of
            // them acting counts as busy.
            if (answerPermissionRequest() | followStartedActivities() | closeFinished() | handSurfaces()) {
                busy = true;
            }
            // Any busy round resets the count, so 5 consecutive idle rounds are needed.
            quiet = busy ? 0 : quiet + 1;
            if (busy) {
                // A busy round gives the app's own threads 20 ms of real time.
                Thread.sleep(20);
            }
        }
    }

    /** The device's part: each shown TextureView, once laid out, gets its surface. */
    private boolean handSurfaces() {
        // Walks every shown window; returns true if any TextureView got its surface, which keeps
        // settle going so the app can react to it.
        boolean handed = false;
        for (View window : windows()) {
            handed |= handSurfaces(window);
        }
        return handed;
    }

    private static boolean handSurfaces(View view) {
        // Recurses through view groups; TextureView is not a group, so only leaves reach the check
        // below.
        if (view instanceof ViewGroup) {
            boolean handed = false;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                handed |= handSurfaces(((ViewGroup) view).getChildAt(i));
            }
            return handed;
        }
        // Only a shown, laid-out TextureView without a surface qualifies; isAvailable is true once
        // a surface is set, so each view gets one surface only.
        if (!(view instanceof TextureView) || !view.isShown() || !view.isLaidOut() || ((TextureView) view).isAvailable()) {
            return false;
        }
        TextureView texture = (TextureView) view;
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // The listener is called directly with the view's laid-out width and height, as the system
        // calls it once a surface is ready.
        if (texture.getSurfaceTextureListener() != null) {
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
        return true;
    }

    /** The user's answer to the system's permission request: allow. */
    private boolean answerPermissionRequest() {
        Activity activity = top().get();
        // Robolectric records each requestPermissions call; this is the latest one the foreground
        // activity made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        System.out.println("app-run: allowing " + String.join(", ", request.requestedPermissions));
        // Granted at the application level, so later permission checks by any activity pass.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // Handed straight to the activity's callback with the code the activity used for its
        // request, as after the user allows in the system prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean followStartedActivities() {
        // Takes and removes the next intent the foreground activity started, whether by
        // startActivity or startActivityForResult, so each intent is followed once.
        ShadowActivity.IntentForResult started = shadowOf(top().get()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            return true; // the system's permission prompt: answered by answerPermissionRequest
        }
        // The started activity is pushed with its request code; a negative code means no result
        // goes back.
        start(started.intent, started.requestCode);
        return true;
    }

    /** A finished activity is destroyed; the one below comes back, with its result if it asked. */
    private boolean closeFinished() {
        // Only the foreground activity is checked, once per settle round, so an activity that
        // finishes beneath it waits until it reaches the top.
        if (!top().get().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> finished = activities.remove(activities.size() - 1);
        // Popped together with its activity, so the two lists stay aligned.
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity child = finished.get();
        // Taken through pause, stop and destroy, as the system does with a finished activity.
        finished.pause().stop().destroy();
        System.out.println("app-run: closed " + child.getClass().getName());
        if (!activities.isEmpty()) {
            if (requestCode >= 0) {
                // receiveResult matches the child's intent to the request the caller recorded and
                // calls the caller's onActivityResult with the child's result code and data.
                shadowOf(top().get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            // The caller comes back to the foreground; if the stack is now empty, the app has
            // closed, settle ends and the next step throws in perform.
            top().restart().resume();
        }
        return true;
    }

    private void perform(String step) {
        System.out.println("app-run: step " + step);
        if (activities.isEmpty()) {
            throw new IllegalStateException("the app has closed; no step " + step);
        }
        if (step.equals("back")) {
            // Back goes to the topmost window, so an open dialog gets it before its activity does.
            View window = windows().get(windows().size() - 1);
            // Both down and up are sent, since views and activities act on back at the key's up
            // event after they have seen its down event.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.matches("\\d+,\\d+")) {
            String[] xy = step.split(",");
            tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        } else {
            // A step naming an id taps the centre of that view as it stands on screen.
            Rect bounds = boundsOf(step);
            tap(bounds.centerX(), bounds.centerY());
        }
    }

    /** The on-screen bounds of the shown view with this id name, the topmost window first. */
    private Rect boundsOf(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own ids come first; a name found only among the platform's ids, e.g.
        // android:id/button1, is looked up next.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = windows();
        // Searched from the topmost window down, so a dialog's view wins over a view with the same
        // id beneath it; an id of 0 skips the search.
        for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                Rect frame = frameOf(windows.get(i));
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The window's frame plus the view's position within its window gives screen
                // pixels: a view at (20, 30) in a dialog framed at (60, 440) starts at (80, 470).
                return new Rect(frame.left + at[0], frame.top + at[1],
                        frame.left + at[0] + view.getWidth(), frame.top + at[1] + view.getHeight());
            }
        }
        // Also thrown when the view exists but is hidden, so a step never taps what the user could
        // not see.
        throw new IllegalArgumentException("no view with id " + idName + " is shown");
    }

    /** A finger's tap at screen pixel (x, y), delivered to the topmost window. */
    private void tap(int x, int y) {
        View window = windows().get(windows().size() - 1);
        Rect frame = frameOf(window);
        long now = SystemClock.uptimeMillis();
        // Screen pixels minus the topmost window's frame give the window-local point: (360, 600)
        // in a window framed at (60, 440) becomes (300, 160).
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - frame.left, y - frame.top, 0);
        window.dispatchTouchEvent(down);
        // The main looper runs for 50 ms between down and up, and the up is stamped 50 ms after
        // the down, which makes a short tap rather than a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - frame.left, y - frame.top, 0);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * The shown windows, bottom to top: by the stack of the activities they belong to, then by
     * type (an activity's own window below its dialogs), then in the order they were added.
     */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Detached or hidden root views are left out, so a dismissed dialog is neither tapped
            // nor drawn.
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        // A copy in the original order; sorting shown in place would change the indexOf that
        // serves as the last tie-breaker.
        final List<View> added = new ArrayList<>(shown);
        // An activity's own window has TYPE_BASE_APPLICATION (1) and a dialog has TYPE_APPLICATION
        // (2), so sorting by type puts a dialog above its activity.
        shown.sort(Comparator.comparingInt((View view) -> stackIndex(view))
                .thenComparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type)
                .thenComparingInt(added::indexOf));
        return shown;
    }

    private int stackIndex(View window) {
        // Dialogs carry their activity's window token, so they sort with that activity.
        IBinder token = ((WindowManager.LayoutParams) window.getLayoutParams()).token;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).get().getWindow().getAttributes().token == token) {
                return i;
            }
        }
        // A window that belongs to no activity in the stack sorts above all of them.
        return activities.size();
    }

    /** Where the window stands on the screen: full screen, or placed by its gravity (dialogs). */
    private static Rect frameOf(View window) {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect frame = new Rect();
        // Gravity 0 is taken as top-start, which puts full-screen windows at (0, 0). A centred
        // 600×400 dialog on the 720×1280 screen of the configured qualifiers lands at (60, 440,
        // 660, 840), and lp.x and lp.y shift it further.
        Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity,
                window.getWidth(), window.getHeight(), screen, lp.x, lp.y, frame);
        return frame;
    }

    /**
     * Draws every shown window, bottom to top, dimming behind those that ask for it, and the toast
     * of the step (null: none), as the system draws it.
     */
    private void screenshot(int n, String step, String toast) throws Exception {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // A dimming window darkens everything drawn below it before it is drawn itself: a
            // dimAmount of 0.6 gives black at alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = frameOf(window);
            canvas.save();
            // Each window draws from its own origin, so the canvas is moved to the window's frame
            // and restored afterwards.
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        if (toast != null) {
            System.out.println("app-run: toast " + toast);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Sizes are in dp times density: at xhdpi (2.0) the text is 28 px and the box runs
            // from 224 px to 144 px above the bottom edge, 32 dp wider than the text.
            paint.setTextSize(14 * metrics.density);
            float width = paint.measureText(toast) + 32 * metrics.density;
            RectF box = new RectF((metrics.widthPixels - width) / 2, metrics.heightPixels - 112 * metrics.density,
                    (metrics.widthPixels + width) / 2, metrics.heightPixels - 72 * metrics.density);
            paint.setColor(Color.DKGRAY);
            canvas.drawRoundRect(box, 20 * metrics.density, 20 * metrics.density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Putting the baseline a third of the text size below the box's centre leaves the text
            // roughly centred.
            canvas.drawText(toast, box.centerX(), box.centerY() + paint.getTextSize() / 3, paint);
        }
        // Characters other than letters, digits and _ become _, so "360,600" as step 2 is written
        // as 02-360_600.png.
        File file = new File(outDir, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("app-run: wrote " + file);
    }
}
