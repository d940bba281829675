/*
 * Tests TemplateDatabase on Robolectric's SQLite. It covers the import of the bundled templates on
 * first open, the round trip of user templates with their texts and stickers, listing order, and
 * importing user rows from an older database file. It also checks that a failed upgrade leaves the
 * old rows in place and that deletion cascades. The helpers build fixtures with fixed values that
 * the assertions compare against. Each test expects to start with no USER templates, as its size
 * and index checks show.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import sticker.StickerItem;
import text.TextInfo;

@RunWith(RobolectricTestRunner.class)
public class TemplateDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstOpenImportsTheBundledTemplatesInDisplayOrder() {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        // Each bundled category holds exactly two templates, and each template has two texts and
        // one sticker.
        for (String category : new String[]{"BIRTHDAY", "WEDDING", "PARTY", "HOUSE WARMING"}) {
            ArrayList<Template> templates = db.getTemplatesByType(category);
            assertEquals(category, 2, templates.size());
            // Templates come back in ascending display sequence.
            assertTrue(templates.get(0).getDisplaySeq() < templates.get(1).getDisplaySeq());
            for (Template t : templates) {
                assertEquals(2, db.getTexts(t.getId()).size());
                assertEquals(1, db.getComponents(t.getId(), "STICKER").size());
            }
        }
        // First open imports no USER templates, and no Temp.db file is left behind.
        assertEquals(0, db.getTemplatesByType("USER").size());
        assertFalse(context.getDatabasePath("Temp.db").exists());
    }

    @Test
    public void userTemplateIsStoredAndReadBackWhole() {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        // addTemplate returns the new row id as a long, which the other calls take as an int
        // template id.
        int id = (int) db.addTemplate(userTemplate(5));
        db.addText(text(id, "Hello", 1));
        db.addText(text(id, "World", 3));
        db.addComponent(sticker(id, "st1"));

        Template t = db.getTemplate(id);
        assertEquals(id, t.getId());
        assertEquals("/files/thumb.png", t.getThumbUri());
        assertEquals("16:9", t.getRatio());
        assertEquals("Color", t.getProfileType());
        assertEquals("#FF0000", t.getTempColor());
        assertEquals(40, t.getOverlayOpacity());
        assertEquals(1080, t.getScreenWidth());
        assertEquals("Free", t.getFreePaid());

        ArrayList<TextInfo> texts = db.getTexts(id);
        assertEquals(2, texts.size());
        TextInfo hello = texts.get(0);
        assertEquals("Hello", hello.getText());
        // The ARGB int from the text() fixture survives storage unchanged.
        assertEquals(0xFF112233, hello.getTextColor());
        assertEquals(12.5f, hello.getPosX(), 0f);
        assertEquals(30f, hello.getRotation(), 0f);
        assertEquals("300,80", hello.getFieldTwo());

        StickerItem s = db.getComponents(id, "STICKER").get(0);
        assertEquals("st1", s.getResId());
        assertEquals(45.5f, s.getYRotation(), 0f);
        assertEquals("colored", s.getColorType());
        // Components are filtered by type. Texts added with addText never show up as TEXT
        // components.
        assertEquals(0, db.getComponents(id, "TEXT").size());

        // The first factor scales x and the second scales height. posX 12.5 × 2 gives 25, and
        // height 80 × 0.5 gives 40.
        ArrayList<TextInfo> scaled = db.getScaledTexts(id, 2f, 0.5f);
        assertEquals(25f, scaled.get(0).getPosX(), 0f);
        assertEquals(40, scaled.get(0).getHeight());
    }

    @Test
    public void userTemplatesAreListedByDisplaySequence() {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        // Inserted in the order 3, 1, 2, so ids rise in insertion order. The listing follows
        // display sequence instead.
        int third = (int) db.addTemplate(userTemplate(3));
        int first = (int) db.addTemplate(userTemplate(1));
        int second = (int) db.addTemplate(userTemplate(2));
        ArrayList<Template> list = db.getTemplatesByType("USER");
        assertEquals(first, list.get(0).getId());
        assertEquals(second, list.get(1).getId());
        assertEquals(third, list.get(2).getId());
    }

    @Test
    public void importCopiesOnlyUserTemplatesUnderNewIds() throws Exception {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        int existing = (int) db.addTemplate(userTemplate(1));

        // A file copy of the bundled asset serves as the old database to import.
        File old = copyOfBundledDb("old.db");
        SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The insert methods write into the handle passed in, not into the singleton's own
        // database.
        long oldId = db.insertTemplate(userTemplate(7), oldDb);
        db.insertText(text((int) oldId, "Kept", 0), oldDb);
        db.insertComponent(sticker((int) oldId, "st2"), oldDb);

        // Imports from the open handle. The file at the given path is gone afterwards, as the last
        // assertion shows.
        assertTrue(db.importTempDatabase(old.getPath(), oldDb));
        oldDb.close();

        ArrayList<Template> users = db.getTemplatesByType("USER");
        assertEquals(2, users.size());
        // The template that already existed stays first, because seq 1 sorts before the imported
        // seq 7.
        assertEquals(existing, users.get(0).getId());
        Template copied = users.get(1);
        // The imported template gets a new id and keeps its display sequence, text and sticker.
        assertNotEquals(oldId, copied.getId());
        assertEquals(7, copied.getDisplaySeq());
        assertEquals("Kept", db.getTexts(copied.getId()).get(0).getText());
        assertEquals("st2", db.getComponents(copied.getId(), "STICKER").get(0).getResId());
        // The bundled BIRTHDAY rows that are also in the old file are not copied, so the count
        // stays 2.
        assertEquals(2, db.getTemplatesByType("BIRTHDAY").size());
        assertFalse(old.exists());
    }

    @Test
    public void importTakesUserItemsWithoutSizeOrComma() throws Exception {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        File old = copyOfBundledDb("old2.db");
        SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long oldId = db.insertTemplate(userTemplate(7), oldDb);
        TextInfo noSize = text((int) oldId, "No size", 0);
        // One text has a null size field and another has a size with no comma. The raw UPDATE
        // stores "300" as is.
        noSize.setFieldTwo(null);
        db.insertText(noSize, oldDb);
        db.insertText(text((int) oldId, "No comma", 1), oldDb);
        oldDb.execSQL("UPDATE TEXT_INFO SET FIELD_TWO = '300' WHERE TEXT = 'No comma'");
        StickerItem noComma = sticker((int) oldId, "st3");
        noComma.setFieldTwo("200");
        db.insertComponent(noComma, oldDb);

        assertTrue(db.importTempDatabase(old.getPath(), oldDb));
        oldDb.close();

        Template copied = db.getTemplatesByType("USER").get(0);
        // Both odd texts are still imported.
        assertEquals(2, db.getTexts(copied.getId()).size());
        // A sticker size without a comma comes back as "200,0".
        assertEquals("200,0", db.getComponents(copied.getId(), "STICKER").get(0).getFieldTwo());
    }

    @Test
    public void failedUpgradeImportKeepsTheOldTemplates() {
        // Builds a version-2 database by hand under the name TemplateDatabase uses, holding one
        // BIRTHDAY template and one sticker row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("INVITATIONMAKER_DB"), null);
        old.execSQL("CREATE TABLE TEMPLATES(TEMPLATE_ID INTEGER PRIMARY KEY, THUMB_URI TEXT, FRAME_NAME TEXT,"
                + " RATIO TEXT, PROFILE_TYPE TEXT, SEEK_VALUE TEXT, TYPE TEXT, TEMP_PATH TEXT, TEMP_COLOR TEXT,"
                + " OVERLAY_NAME TEXT, OVERLAY_OPACITY TEXT, OVERLAY_BLUR TEXT, DISPLAY_SEQ INTEGER,"
                + " SCREEN_WIDTH INTEGER, SCREEN_HEIGHT INTEGER)");
        old.execSQL("CREATE TABLE COMPONENT_INFO(COMP_ID INTEGER PRIMARY KEY, TEMPLATE_ID TEXT, TYPE TEXT)");
        old.execSQL("CREATE TABLE TEXT_INFO(TEXT_ID INTEGER PRIMARY KEY, TEXT TEXT)");
        old.execSQL("INSERT INTO TEMPLATES(TEMPLATE_ID, TYPE) VALUES (1, 'BIRTHDAY')");
        old.execSQL("INSERT INTO COMPONENT_INFO(TEMPLATE_ID, TYPE) VALUES ('1', 'STICKER')");
        old.setVersion(2);
        old.close();

        // TEXT_INFO has no TEMPLATE_ID, so the import's second delete fails after the first one ran
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        // Getting the writable database runs the upgrade on the hand-made file.
        SQLiteDatabase opened = db.getWritableDatabase();
        // The sticker row survives, so the delete that ran before the failure did not stick.
        assertEquals(1, opened.rawQuery("SELECT * FROM COMPONENT_INFO", null).getCount());
        assertEquals(1, db.getTemplatesByType("BIRTHDAY").size());
    }

    @Test
    public void deleteRemovesTheTemplateWithItsTextsAndStickers() {
        TemplateDatabase db = TemplateDatabase.getInstance(context);
        int id = (int) db.addTemplate(userTemplate(1));
        db.addText(text(id, "Bye", 0));
        db.addComponent(sticker(id, "st1"));
        int other = (int) db.addTemplate(userTemplate(2));
        db.addText(text(other, "Stay", 0));

        assertTrue(db.deleteTemplate(id));
        // A missing template comes back as an object with id 0, not as null.
        assertEquals(0, db.getTemplate(id).getId());
        assertEquals(0, db.getTexts(id).size());
        assertEquals(0, db.getComponents(id, "STICKER").size());
        // Texts belonging to the other template are untouched.
        assertEquals(1, db.getTexts(other).size());
    }

    private File copyOfBundledDb(String name) throws Exception {
        File copy = new File(context.getFilesDir(), name);
        // Both streams close when the try block ends, so the copy is complete before it is opened.
        try (InputStream in = context.getAssets().open("INVITATIONMAKER_DB_Ver_1.db");
             FileOutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        }
        return copy;
    }

    /**
     * Every field is fixed except the display sequence, which orders templates when listed.
     */
    private static Template userTemplate(int seq) {
        Template t = new Template();
        t.setThumbUri("/files/thumb.png");
        t.setFrameName("");
        t.setRatio("16:9");
        t.setProfileType("Color");
        t.setSeekValue("0");
        t.setType("USER");
        t.setTempPath("");
        t.setTempColor("#FF0000");
        t.setOverlayName("o1");
        t.setOverlayOpacity(40);
        t.setOverlayBlur(2);
        t.setDisplaySeq(seq);
        t.setScreenWidth(1080);
        t.setScreenHeight(608);
        t.setFreePaid("Free");
        return t;
    }

    /**
     * Gives each text the same style and geometry. Only the string and the order change.
     */
    private static TextInfo text(int templateId, String value, int order) {
        TextInfo t = new TextInfo();
        t.setTemplateId(templateId);
        t.setText(value);
        t.setFontName("default");
        t.setTextColor(0xFF112233);
        t.setTextAlpha(100);
        t.setBgDrawable("0");
        t.setPosX(12.5f);
        t.setPosY(20f);
        t.setWidth(300);
        t.setHeight(80);
        t.setRotation(30f);
        t.setType("TEXT");
        t.setOrder(order);
        t.setFieldTwo("300,80");
        return t;
    }

    /**
     * Gives each sticker the same geometry, with a 45.5° Y rotation and a "200,200" size.
     */
    private static StickerItem sticker(int templateId, String resId) {
        StickerItem s = new StickerItem();
        s.setTemplateId(templateId);
        s.setPosX(10f);
        s.setPosY(10f);
        s.setWidth(200);
        s.setHeight(200);
        s.setYRotation(45.5f);
        s.setResId(resId);
        s.setType("STICKER");
        s.setStcOpacity(100);
        s.setStkrPath("");
        s.setColorType("colored");
        s.setFieldTwo("200,200");
        return s;
    }
}
