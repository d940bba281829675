/*
 * Robolectric tests of TextStickerView that cover the TextInfo it gives back, dragging, snapping
 * to the centre, the delete handle and double tap. Every layer joins one shared RelativeLayout and
 * gets a listener built as a dynamic proxy that logs each callback's method name into calls, so
 * the tests can assert the exact order of callbacks. JUnit makes a new instance for each test, so
 * calls and container start empty every time. Touches go straight to the layer's
 * dispatchTouchEvent.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalsarix.invitationmaker2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextStickerViewTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final List<String> calls = new ArrayList<>();
    /**
     * The container's child order is its drawing order, and the last child is drawn on top.
     */
    private final RelativeLayout container = new RelativeLayout(context);

    /** A text layer placed as the editor places one, on a 1000x800 canvas. */
    private TextStickerView addLayer(float x, float y) {
        TextInfo info = new TextInfo();
        info.setText("Party");
        info.setFontName("default");
        info.setTextColor(Color.BLUE);
        info.setTextAlpha(80);
        info.setShadowColor(Color.GRAY);
        info.setShadowProg(5);
        info.setBgDrawable("0");
        info.setBgAlpha(255);
        info.setPosX(x);
        info.setPosY(y);
        info.setWidth(200);
        info.setHeight(100);
        info.setRotation(15);
        // fieldFour carries the gravity code, since the first test reads "R" back through it after
        // setTextGravity("R").
        info.setFieldFour("C");
        TextStickerView view = new TextStickerView(context);
        container.addView(view);
        // The layer joins the container before its info is loaded; the 1000x800 container size is
        // what the centre-snap test measures against.
        view.loadTextInfo(info, false);
        view.setContainerSize(1000, 800);
        // Every listener method records its name and returns null, which suits only void methods;
        // a method returning a primitive would make the proxy throw NullPointerException on
        // unboxing.
        view.setListener((TextStickerView.TextEditListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{TextStickerView.TextEditListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        return view;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0; the event passes through the
        // layer's own touch handling and is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void styledLayerGivesBackItsTextInfo() {
        TextStickerView view = addLayer(40, 60);
        view.setTextColor(Color.RED);
        view.setTextFont("DejaVuSerif.ttf");
        view.setTextGravity("R");
        view.setBgColor(Color.YELLOW);
        view.setBgAlpha(127);
        // getTextInfo is expected to hold both the values just set and the untouched ones from
        // addLayer.
        TextInfo info = view.getTextInfo();
        assertEquals("Party", info.getText());
        assertEquals(Color.RED, info.getTextColor());
        assertEquals("DejaVuSerif.ttf", info.getFontName());
        assertEquals("R", info.getFieldFour());
        assertEquals(Color.YELLOW, info.getBgColor());
        assertEquals("0", info.getBgDrawable());
        assertEquals(127, info.getBgAlpha());
        assertEquals(80, info.getTextAlpha());
        assertEquals(Color.GRAY, info.getShadowColor());
        assertEquals(5, info.getShadowProg());
        assertEquals(40f, info.getPosX(), 0);
        assertEquals(60f, info.getPosY(), 0);
        assertEquals(200, info.getWidth());
        assertEquals(100, info.getHeight());
        assertEquals(15f, info.getRotation(), 0);
        // Choosing a background drawable is expected to clear the background colour to 0.
        view.setBgDrawable("btxt3");
        assertEquals(0, view.getTextInfo().getBgColor());
    }

    @Test
    public void dragSelectsBringsToFrontAndMovesTheLayer() {
        TextStickerView first = addLayer(40, 60);
        // The second layer is added later, so it starts on top; touching the first must move that
        // layer to the end of the child list.
        addLayer(300, 300);
        touch(first, MotionEvent.ACTION_DOWN, 100, 100);
        // The move is 50 right and 30 down from the down point, so the layer should go from
        // (40,60) to (90,90).
        touch(first, MotionEvent.ACTION_MOVE, 150, 130);
        touch(first, MotionEvent.ACTION_UP, 150, 130);
        // onOtherXY, not onCenterXY, follows the move because (90,90) is far from the centred
        // position.
        assertEquals(List.of("onTouchDown", "onTouchMove", "onOtherXY", "onTouchUp"), calls);
        assertSame(first, container.getChildAt(container.getChildCount() - 1));
        assertTrue(first.getBorderVisibility());
        assertEquals(90f, first.getX(), 0);
        assertEquals(90f, first.getY(), 0);
        // Each nudge is one pixel: x goes from 90 to 91 and y from 90 to 89, and the saved info
        // must follow.
        first.incrX();
        first.decY();
        assertEquals(91f, first.getTextInfo().getPosX(), 0);
        assertEquals(89f, first.getTextInfo().getPosY(), 0);
    }

    @Test
    public void dragNearTheCentreSnapsOntoIt() {
        TextStickerView view = addLayer(0, 0);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A 200x100 layer centred on 1000x800 sits at ((1000-200)/2, (800-100)/2) = (400,350); a
        // move of (402,351) from (0,0) lands 2 and 1 pixels off that point, so the layer should
        // snap and report onCenterXY as the third callback.
        touch(view, MotionEvent.ACTION_MOVE, 412, 361);
        assertEquals("onCenterXY", calls.get(2));
        assertEquals(400f, view.getX(), 0);
        assertEquals(350f, view.getY(), 0);
    }

    @Test
    public void deleteHandleRemovesTheLayer() {
        TextStickerView view = addLayer(0, 0);
        // The handle is found by content description, which matches any view whose description
        // contains the layer_delete text, ignoring case; the border is shown first.
        view.setBorderVisibility(true);
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, context.getString(R.string.layer_delete), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // The click must detach the layer from the container and report only onDelete.
        assertNull(view.getParent());
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("onDelete"), calls);
        // The border can still be hidden after the layer has left the container.
        view.setBorderVisibility(false);
        assertFalse(view.getBorderVisibility());
    }

    @Test
    public void doubleTapOpensTheTextEditor() {
        TextStickerView view = addLayer(0, 0);
        long t = SystemClock.uptimeMillis();
        // Down, up and down are sent 100 ms apart, so the second down comes 100 ms after the up,
        // inside the platform's default 300 ms double-tap timeout; these events are not recycled.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, 20, 20, 0);
            view.dispatchTouchEvent(event);
            t += 100;
        }
        // Only membership is checked, so any other callbacks logged along the way do not matter.
        assertTrue(calls.contains("onDoubleTap"));
    }
}
