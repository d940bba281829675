/*
 * Robolectric tests drive TemplatesActivity, whose ViewPager holds one grid fragment per page:
 * page 0 lists the user's templates of type USER and page 1 the bundled BIRTHDAY ones. page moves
 * the pager, idles the main looper so the fragment gets its view, and returns that fragment's
 * grid. tap clicks a tile's image and returns the intent the click started. The tests share the
 * TemplateDatabase, the MY_PREFS_NAME preferences and the billing builder, and cover opening the
 * editor or the premium screen, deleting by long press, and reloading after the editor sets
 * isChanged.
 */
package com.dalsarix.invitationmaker2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.Template;
import app.database.TemplateDatabase;

import com.android.billingclient.api.BillingClient;
import com.dalsarix.invitationmaker2.R;
import com.quareto.android_module_billing.BillingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import playstore.StandInStore;
import ui.adapters.TemplatePagerAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {
    /**
     * All database and preference reads in these tests go through the application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The grid of the page the user swipes to. */
    private static RecyclerView page(TemplatesActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // With smoothScroll false the pager moves at once. Idling the main looper then runs the
        // fragment transaction, so getFragment(index).getView() is no longer null.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        TemplatePagerAdapter adapter = (TemplatePagerAdapter) pager.getAdapter();
        return adapter.getFragment(index).getView().findViewById(R.id.template_grid);
    }

    /** Saves a template of the user's as the editor does: TYPE USER with a thumbnail file. */
    private int saveUserTemplate() {
        Template t = new Template();
        // Only the path is recorded; no file is written there.
        t.setThumbUri(new File(context.getFilesDir(), "thumb_user.png").getPath());
        t.setType("USER");
        t.setRatio("1:1");
        // addTemplate returns the new row id as a long, which is narrowed to the int type that the
        // templateId extra carries.
        return (int) TemplateDatabase.getInstance(context).addTemplate(t);
    }

    @Test
    public void categoryPageListsItsBundledTemplatesAndATapOnAFreeOneOpensTheEditor() {
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        RecyclerView grid = page(activity, 1);
        List<Template> birthday = TemplateDatabase.getInstance(context).getTemplatesByType("BIRTHDAY");
        // The loop and the index picks below assume that exactly one of the two birthday templates
        // is marked Paid.
        assertEquals(2, birthday.size());
        assertEquals(2, grid.getAdapter().getItemCount());
        // the premium badge marks the paid one only (nothing is purchased)
        for (int i = 0; i < 2; i++) {
            boolean paid = birthday.get(i).getFreePaid().equals("Paid");
            assertEquals(paid, grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.premium_icon).isShown());
        }

        // paid is the position of the Paid template, so 1 - paid is the free one. For example, if
        // entry 0 is Paid, paid = 0 and the tap goes to position 1.
        int paid = birthday.get(0).getFreePaid().equals("Paid") ? 0 : 1;
        Intent started = tap(activity, grid, 1 - paid);
        assertEquals(PosterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(birthday.get(1 - paid).getId(), started.getIntExtra("templateId", -1));
        // templateId and Temp_Type tell the editor which template to load and from which category.
        assertEquals("BIRTHDAY", started.getStringExtra("Temp_Type"));
    }

    private static Intent tap(TemplatesActivity activity, RecyclerView grid, int position) {
        // The click listener sits on the tile's image view, not on the item root.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A "Paid" template opens the premium screen until a purchase is made, then the editor. */
    @Test
    public void aPaidTemplateOpensThePremiumScreenUntilAPurchase() throws Exception {
        Field instance = BillingImpl.Builder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the billing of an earlier test's activity
        // The one-element array lets the factory lambda hand back the store it creates, so the
        // test can complete a purchase on it later.
        StandInStore[] store = new StandInStore[1];
        BillingImpl.setStoreClientFactory((c, listener) -> store[0] = new StandInStore(c, listener));
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        RecyclerView grid = page(activity, 1);
        List<Template> birthday = TemplateDatabase.getInstance(context).getTemplatesByType("BIRTHDAY");
        int paid = birthday.get(0).getFreePaid().equals("Paid") ? 0 : 1;

        Intent started = tap(activity, grid, paid);
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("noDialog", started.getStringExtra("rewardedDialog"));

        String sku = activity.getString(R.string.removeAdOneTime);
        // The test relies on build returning the billing object the activity also holds. Otherwise
        // the later tap would not see the purchase.
        BillingImpl billing = BillingImpl.newBuilder(activity).build();
        billing.initialize();
        // Each idle runs the store callbacks queued by the step before it: the connection after
        // initialize, the purchase flow after purchase, and the purchase update after
        // completePurchase.
        shadowOf(Looper.getMainLooper()).idle();
        billing.purchase(sku, BillingClient.SkuType.INAPP);
        shadowOf(Looper.getMainLooper()).idle();
        store[0].completePurchase(sku);
        shadowOf(Looper.getMainLooper()).idle();
        started = tap(activity, grid, paid);
        assertEquals(PosterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(birthday.get(paid).getId(), started.getIntExtra("templateId", -1));
    }

    @Test
    public void myTemplatesListsASavedTemplateAndALongTapDeletesIt() {
        // The template is saved before the activity is built, so page 0 lists it when the activity
        // is created.
        int id = saveUserTemplate();
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        RecyclerView grid = page(activity, 0);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A long press on the image opens the delete confirmation. btn_yes then removes both the
        // database row and the adapter item.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, TemplateDatabase.getInstance(context).getTemplatesByType("USER").size());
        // getTemplate on a deleted id returns a template whose id is 0 rather than null.
        assertEquals(0, TemplateDatabase.getInstance(context).getTemplate(id).getId());
    }

    @Test
    public void aTapOnATemplateWhileItsDeleteFadesItOutOpensNothing() {
        saveUserTemplate();
        saveUserTemplate();
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        RecyclerView grid = page(activity, 0);
        // The second tile's view is held before it is deleted, so it can still be tapped while it
        // animates away.
        View tile = grid.findViewHolderForAdapterPosition(1).itemView;
        tile.findViewById(R.id.image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // The next frame lays out the removal and the tile starts fading out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertEquals(grid, tile.getParent());
        tile.findViewById(R.id.image).performClick();
        // A null next intent means the tap during the fade started neither the editor nor the
        // premium screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Also after the browser was recreated (the pager then shows the fragments it restored). */
    @Test
    public void afterASaveInTheEditorMyTemplatesShowsTheNewTemplate() {
        // recreate destroys and rebuilds the activity, so the pager now shows fragments it
        // restored rather than new ones.
        ActivityController<TemplatesActivity> controller = Robolectric.buildActivity(TemplatesActivity.class).setup();
        controller.recreate();
        assertEquals(0, page(controller.get(), 0).getAdapter().getItemCount());

        // The save happens while the activity is stopped. restart and resume must then reload page
        // 0 and write isChanged back as false; the read defaults to true, so a missing key would
        // fail.
        controller.pause().stop();
        saveUserTemplate();
        // commit writes synchronously, so the flag is stored before resume reads it.
        context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit().putBoolean("isChanged", true).commit();
        controller.restart().resume();

        assertEquals(1, page(controller.get(), 0).getAdapter().getItemCount());
        assertFalse(context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("isChanged", true));
    }

    @Test
    public void backLeaves() {
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        activity.findViewById(R.id.btn_bck).performClick();
        assertTrue(activity.isFinishing());
    }
}
