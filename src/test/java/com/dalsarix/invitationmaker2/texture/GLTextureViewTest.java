/*
 * Robolectric tests with native graphics drive GLTextureView end to end. saveTemplate writes a
 * USER template with one text and one sticker into TemplateDatabase, listenedView records every
 * listener callback as a string in events, render queues the template, and giveSurface acts as the
 * compositor by handing over a SurfaceTexture. Loading and playback report back from another
 * thread, so waitFor polls a condition while idling the main looper. The tests check the order of
 * progress, loaded and paused, the error path for a background that cannot be made, and, by
 * reflection, that the animation type reaches the renderer's scene.
 */
package com.dalsarix.invitationmaker2.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.database.Template;
import app.database.TemplateDatabase;
import sticker.StickerItem;
import text.TextInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLTextureViewTest {

    /**
     * A plain Activity serves both as the view's context and as the database context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Entries are appended in the order they arrive, so comparing with a list checks the whole
     * sequence. A copy-on-write list tolerates writes from another thread while the test reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void savedTemplateReportsProgressToItsEndThenLoadsAndPlaysToTheEnd() {
        int id = saveTemplate("Color", "FFE082", "");
        GLTextureView view = listenedView();
        // a restart without premium: the scene counts no watermark, so progress still ends at 100
        view.render(id, 2, 720, 720, false);
        // No surface exists yet, so nothing has loaded and the view is not ready.
        assertFalse(view.isReady());
        giveSurface(view);

        waitFor(() -> events.contains("paused"));
        assertEquals(List.of("progress 33", "progress 66", "progress 100", "loaded", "paused"), events);
        assertTrue(view.isReady());
        // isFinished after paused shows that playback ran to its end.
        assertTrue(view.isFinished());
    }

    @Test
    public void backgroundThatCannotBeMadeReportsTheError() {
        // The Background profile with frame missing_background asks for an image that does not
        // exist, so making the background fails.
        int id = saveTemplate("Background", "", "missing_background");
        GLTextureView view = listenedView();
        view.render(id, 2, 720, 720, true);
        giveSurface(view);

        waitFor(() -> events.contains("error"));
        // onError comes first. The report that follows carries the exception text, which names the
        // missing file.
        assertEquals("error", events.get(0));
        assertTrue(events.get(1).contains("FileNotFoundException"));
        assertTrue(events.get(1).contains("missing_background"));
        // The view counts as ready after a failed load too.
        assertTrue(view.isReady());
    }

    @Test
    public void animationTypeReachesTheRendererOnceTheSurfaceExists() throws Exception {
        int id = saveTemplate("Color", "FFE082", "");
        GLTextureView view = listenedView();
        // The type is set before render and again before the surface exists. Neither call may be
        // lost while the renderer has no scene, and the value must reach the scene once it is
        // built.
        view.setAnimationType(3);
        view.render(id, 1, 720, 720, true);
        view.setAnimationType(3);
        giveSurface(view);
        waitFor(() -> events.contains("loaded"));
        // animationType is set on the render thread, so it is polled rather than read once.
        waitFor(() -> sceneAnimationType(view) == 3);

        // A change made while the scene is running must also reach the existing scene.
        view.setAnimationType(2);
        waitFor(() -> sceneAnimationType(view) == 2);
    }

    /**
     * Writes a 720 by 720 USER template with the given background profile, colour and frame, one
     * text layer at order 0 and one sticker at order 1, and returns the new template id.
     */
    private int saveTemplate(String profile, String color, String frame) {
        TemplateDatabase db = TemplateDatabase.getInstance(activity);
        Template t = new Template();
        t.setFrameName(frame);
        t.setRatio("1:1");
        t.setProfileType(profile);
        t.setSeekValue("0");
        t.setType("USER");
        t.setTempPath("");
        t.setTempColor(color);
        t.setOverlayName("");
        t.setScreenWidth(720);
        t.setScreenHeight(720);
        int id = (int) db.addTemplate(t);
        TextInfo text = new TextInfo();
        text.setTemplateId(id);
        text.setText("Happy Birthday");
        text.setFontName("default");
        text.setTextColor(0xFF000000);
        text.setTextAlpha(100);
        text.setBgDrawable("0");
        text.setPosX(110);
        text.setPosY(120);
        text.setWidth(500);
        text.setHeight(120);
        text.setOrder(0);
        text.setType("TEXT");
        db.addText(text);
        // The sticker gets the text's row id (in its own table): both layers must still show.
        int textRowId = db.getTexts(id).get(0).getId();
        StickerItem filler = new StickerItem();
        filler.setTemplateId(-1);
        filler.setType("FILLER");
        // The loop stops once the last filler's id plus one is no longer below textRowId. If
        // component ids run 1, 2, 3 and the text id is 3, fillers 1 and 2 are added, and the
        // sticker inserted next takes id 3.
        do {
            db.addComponent(filler);
        } while (lastRowId(db.getComponents(-1, "FILLER")) + 1 < textRowId);
        StickerItem sticker = new StickerItem();
        sticker.setTemplateId(id);
        sticker.setPosX(260);
        sticker.setPosY(260);
        sticker.setWidth(200);
        sticker.setHeight(200);
        sticker.setResId("st1");
        sticker.setType("STICKER");
        sticker.setOrder(1);
        sticker.setStcOpacity(100);
        sticker.setStkrPath("");
        sticker.setColorType("colored");
        sticker.setStcHue(1);
        db.addComponent(sticker);
        return id;
    }

    private static int lastRowId(List<StickerItem> items) {
        // Reads the id of the list's last entry. The list is never empty here, because the
        // do-while adds a filler before the first check.
        return items.get(items.size() - 1).getId();
    }

    private GLTextureView listenedView() {
        GLTextureView view = new GLTextureView(activity);
        view.setTextureAnimListener(new GLTextureView.TextureAnimListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onPaused() { events.add("paused"); }
            public void onError() { events.add("error"); }
            public void onProgress(int percentage) { events.add("progress " + percentage); }
            public void onRestart() { events.add("restart"); }
        });
        // Report messages get a report prefix so they stay apart from the animation callbacks in
        // the same list.
        view.setListener(message -> events.add("report " + message));
        return view;
    }

    /** The host's part: the compositor hands the view its surface. */
    private static void giveSurface(GLTextureView view) {
        // Calls the view's own surface listener with a new 720 by 720 SurfaceTexture, as an
        // attached TextureView would; loading starts only after this.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 720);
    }

    private static int sceneAnimationType(GLTextureView view) {
        try {
            // Follows the private chain renderer, templateSystem, animationType. A missing field
            // becomes an AssertionError that fails the test.
            Object renderer = field(view, "renderer");
            return (int) field(field(renderer, "templateSystem"), "animationType");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so a field inherited from a
        // superclass would not be found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 400 times, 25 ms apart (about ten seconds), idling the main looper each
        // round so callbacks posted there can run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check after the loop; a condition that is still false fails with timed
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
