/*
 * Keeps invitation templates in a local SQLite database: TEMPLATES rows, plus TEXT_INFO and
 * COMPONENT_INFO rows tied to a template by a matching TEMPLATE_ID value, with no foreign keys. On
 * first creation, or on upgrade from version 1 or 2, a database bundled in the assets is copied to
 * a temporary file and attached, its non-USER templates replace the current ones, and the file is
 * then deleted. The public add and get methods each open and close their own connection. The
 * insert methods write on a connection the caller owns, so both import paths reuse them.
 * importTempDatabase copies USER templates out of another open database and gives them new ids.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalsarix.invitationmaker2.R;

import text.TextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import sticker.StickerItem;

public class TemplateDatabase extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; while internal storage is used, the temporary copy of
     * the bundled database is written beside it as Temp.db.
     */
    private static final String DATABASE_NAME = "INVITATIONMAKER_DB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onUpgrade acts
     * only when that stored version is 1 or 2.
     */
    private static final int DATABASE_VERSION = 3;

    // TEMPLATES columns
    private static final String TABLE_TEMPLATES = "TEMPLATES";
    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns it on insert. insertTemplate never puts it,
     * which is why imported texts and stickers are re-pointed at the id the insert returns.
     */
    private static final String KEY_TEMPLATE_ID = "TEMPLATE_ID";
    private static final String KEY_THUMB_URI = "THUMB_URI";
    private static final String KEY_RATIO = "RATIO";
    private static final String KEY_PROFILE_TYPE = "PROFILE_TYPE";
    private static final String KEY_TEMP_COLOR = "TEMP_COLOR";
    private static final String KEY_OVERALY_NAME = "OVERLAY_NAME";
    private static final String KEY_OVERALY_OPACITY = "OVERLAY_OPACITY";
    private static final String KEY_OVERALY_BLUR = "OVERLAY_BLUR";
    private static final String KEY_SEEK_VALUE = "SEEK_VALUE";
    private static final String KEY_FRAME_NAME = "FRAME_NAME";
    /**
     * TYPE groups templates. Rows with the value 'USER' are the ones importUserTemplates copies
     * and restoreFromTempDatabase leaves alone; rows with any other value are replaced from the
     * bundled database.
     */
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_TEMP_PATH = "TEMP_PATH";
    /**
     * Declared INTEGER, so the ORDER BY in getTemplatesByType sorts numerically, e.g. 2 before 10.
     */
    private static final String KEY_DISPLAY_SEQ = "DISPLAY_SEQ";
    private static final String KEY_SCREEN_WIDTH = "SCREEN_WIDTH";
    private static final String KEY_SCREEN_HEIGHT = "SCREEN_HEIGHT";
    /**
     * FREEPAID, FIELD_ONE and FIELD_TWO are the three columns onUpgrade adds to version 1 and 2
     * tables. insertTemplate writes only FREEPAID, so the two FIELD columns stay NULL in rows
     * inserted here.
     */
    private static final String KEY_FREEPAID = "FREEPAID";
    private static final String KEY_FIELD_ONE = "FIELD_ONE";
    private static final String KEY_FIELD_TWO = "FIELD_TWO";

    // TEXT_INFO columns
    private static final String TABLE_TEXT_INFO = "TEXT_INFO";
    /**
     * Apart from the id, every TEXT_INFO and COMPONENT_INFO column is declared TEXT. Numbers
     * written through ContentValues are stored as text, and the Cursor getters convert them back
     * when the rows are read.
     */
    private static final String KEY_TEXT_ID = "TEXT_ID";
    /**
     * Because this column is TEXT, a template id is stored here as text; getTexts and
     * getScaledTexts compare it with quoted values such as '7'.
     */
    private static final String KEY_TEXT_INFO_TEMPLATE_ID = "TEMPLATE_ID";
    private static final String KEY_TEXT = "TEXT";
    private static final String KEY_FONT_NAME = "FONT_NAME";
    private static final String KEY_TEXT_COLOR = "TEXT_COLOR";
    private static final String KEY_TEXT_ALPHA_COLOR = "TEXT_ALPHA";
    private static final String KEY_SHADOW_COLOR = "SHADOW_COLOR";
    private static final String KEY_SHADOW_PROGRESS = "SHADOW_PROG";
    private static final String KEY_BG_DRAWABLE = "BG_DRAWABLE";
    private static final String KEY_BG_COLOR = "BG_COLOR";
    private static final String KEY_BG_ALPHA = "BG_ALPHA";
    private static final String KEY_POSX = "POS_X";
    private static final String KEY_POSY = "POS_Y";
    private static final String KEY_WIDTH = "WIDTH";
    private static final String KEY_HEIGHT = "HEIGHT";
    private static final String KEY_ROTATION = "ROTATION";
    private static final String KEY_TEXT_INFO_TYPE = "TYPE";
    /**
     * ORDER is an SQL keyword; with the trailing underscore the column name can appear unquoted in
     * the generated CREATE TABLE.
     */
    private static final String KEY_ORDER = "ORDER_";
    private static final String KEY_XROTATE_PROGRESS = "XROTATEPROG";
    private static final String KEY_YROTATE_PROGRESS = "YROTATEPROG";
    private static final String KEY_ZROTATE_PROGRESS = "ZROTATEPROG";
    private static final String KEY_CURVE_PROGRESS = "CURVEPROG";
    private static final String KEY_TEXT_FIELD_ONE = "FIELD_ONE";
    private static final String KEY_TEXT_FIELD_TWO = "FIELD_TWO";
    private static final String KEY_TEXT_FIELD_THREE = "FIELD_THREE";
    private static final String KEY_TEXT_FIELD_FOUR = "FIELD_FOUR";

    // COMPONENT_INFO columns
    private static final String TABLE_COMPONENT_INFO = "COMPONENT_INFO";
    /**
     * The COMPONENT_INFO readers and the import loops map columns by position, 0 to 23, in the
     * order onCreate creates them. A column added or moved here has to be matched in every cursor
     * index below.
     */
    private static final String KEY_COMP_ID = "COMP_ID";
    private static final String KEY_COMP_TEMPLATE_ID = "TEMPLATE_ID";
    private static final String KEY_COMP_POSX = "POS_X";
    private static final String KEY_COMP_POSY = "POS_Y";
    private static final String KEY_COMP_WIDTH = "WIDTH";
    private static final String KEY_COMP_HEIGHT = "HEIGHT";
    private static final String KEY_COMP_ROTATION = "ROTATION";
    private static final String KEY_COMP_YROTATION = "Y_ROTATION";
    private static final String KEY_RES_ID = "RES_ID";
    private static final String KEY_COMP_TYPE = "TYPE";
    private static final String KEY_COMP_ORDER = "ORDER_";
    private static final String KEY_COMP_COLOR = "STC_COLOR";
    private static final String KEY_COMP_OPACITY = "STC_OPACITY";
    private static final String KEY_COMP_XROTATE_PROGRESS = "XROTATEPROG";
    private static final String KEY_COMP_YROTATE_PROGRESS = "YROTATEPROG";
    private static final String KEY_COMP_ZROTATE_PROGRESS = "ZROTATEPROG";
    private static final String KEY_COMP_STC_SCALE = "STC_SCALE";
    /**
     * Sticker path that countComponentsByPath uses to find the same sticker in other templates.
     */
    private static final String KEY_COMP_STC_PATH = "STKR_PATH";
    private static final String KEY_COMP_COLOR_TYPE = "COLORTYPE";
    private static final String KEY_COMP_COLOR_HUE = "STC_HUE";
    private static final String KEY_COMP_FIELD_ONE = "FIELD_ONE";
    private static final String KEY_COMP_FIELD_TWO = "FIELD_TWO";
    private static final String KEY_COMP_FIELD_THREE = "FIELD_THREE";
    private static final String KEY_COMP_FIELD_FOUR = "FIELD_FOUR";

    /**
     * Used to open the bundled asset, resolve the temporary database path, send the media scan
     * broadcast and show the error toast.
     */
    Context context;
    /**
     * Decides where copyAssetToTemp writes Temp.db: the app's database directory while true,
     * //sdcard otherwise. Nothing in this class changes it.
     */
    private boolean useInternalStorage = true;

    /**
     * Only stores the context. SQLiteOpenHelper opens the file on the first getReadableDatabase or
     * getWritableDatabase call, and that is when onCreate or onUpgrade runs.
     */
    public TemplateDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds a new helper on every call rather than returning a shared one; each public method
     * then opens and closes its own connection.
     */
    public static TemplateDatabase getInstance(Context appContext) {
        return new TemplateDatabase(appContext);
    }

    /**
     * Runs once, when the database file does not exist yet, inside the transaction
     * SQLiteOpenHelper opens for it. restoreFromTempDatabase commits that transaction before
     * attaching, so the newly created tables stay even if the bundled import fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // This column order fixes the cursor indices the readers use: TEMPLATE_ID 0 through
        // FREEPAID 15, then FIELD_ONE 16 and FIELD_TWO 17.
        String CREATE_TEMPLATE_TABLE = "CREATE TABLE " + TABLE_TEMPLATES + "("
                + KEY_TEMPLATE_ID + " INTEGER PRIMARY KEY," + KEY_THUMB_URI + " TEXT,"
                + KEY_FRAME_NAME + " TEXT," + KEY_RATIO + " TEXT," +
                KEY_PROFILE_TYPE + " TEXT," + KEY_SEEK_VALUE + " TEXT," +
                KEY_TYPE + " TEXT," + KEY_TEMP_PATH + " TEXT," + KEY_TEMP_COLOR + " TEXT,"
                + KEY_OVERALY_NAME + " TEXT," + KEY_OVERALY_OPACITY + " TEXT,"
                + KEY_OVERALY_BLUR + " TEXT," + KEY_DISPLAY_SEQ + " INTEGER," +
                KEY_SCREEN_WIDTH + " INTEGER," + KEY_SCREEN_HEIGHT + " INTEGER, "
                + KEY_FREEPAID + " TEXT, " + KEY_FIELD_ONE + " TEXT,"
                + KEY_FIELD_TWO + " TEXT" +

                ")";


        // TEXT_INFO columns in cursor order, TEXT_ID 0 to FIELD_FOUR 25. getTexts, getScaledTexts
        // and both import loops read these positions.
        String CREATE_TEXT_TABLE = "CREATE TABLE "
                + TABLE_TEXT_INFO + "(" + KEY_TEXT_ID + " INTEGER PRIMARY KEY,"
                + KEY_TEXT_INFO_TEMPLATE_ID + " TEXT," + KEY_TEXT + " TEXT," +
                KEY_FONT_NAME + " TEXT," + KEY_TEXT_COLOR + " TEXT," +
                KEY_TEXT_ALPHA_COLOR + " TEXT," + KEY_SHADOW_COLOR + " TEXT," +
                KEY_SHADOW_PROGRESS + " TEXT," + KEY_BG_DRAWABLE + " TEXT," +
                KEY_BG_COLOR + " TEXT," + KEY_BG_ALPHA + " TEXT," +
                KEY_POSX + " TEXT," + KEY_POSY + " TEXT," + KEY_WIDTH + " TEXT," +
                KEY_HEIGHT + " TEXT," + KEY_ROTATION + " TEXT," + KEY_TEXT_INFO_TYPE + " TEXT," +
                KEY_ORDER + " TEXT," + KEY_XROTATE_PROGRESS + " TEXT," +
                KEY_YROTATE_PROGRESS + " TEXT," + KEY_ZROTATE_PROGRESS + " TEXT," +
                KEY_CURVE_PROGRESS + " TEXT," + KEY_TEXT_FIELD_ONE + " TEXT,"
                + KEY_TEXT_FIELD_TWO + " TEXT," + KEY_TEXT_FIELD_THREE + " TEXT,"
                + KEY_TEXT_FIELD_FOUR + " TEXT" + ")";

        // COMPONENT_INFO columns in cursor order, COMP_ID 0 to FIELD_FOUR 23, matching the indices
        // in getComponents, getScaledComponents and the import loops.
        String CREATE_COMP_TABLE = "CREATE TABLE "
                + TABLE_COMPONENT_INFO + "(" + KEY_COMP_ID + " INTEGER PRIMARY KEY,"
                + KEY_COMP_TEMPLATE_ID + " TEXT," + KEY_COMP_POSX + " TEXT," +
                KEY_COMP_POSY + " TEXT," + KEY_COMP_WIDTH + " TEXT," +
                KEY_COMP_HEIGHT + " TEXT," + KEY_COMP_ROTATION + " TEXT," +
                KEY_COMP_YROTATION + " TEXT," + KEY_RES_ID + " TEXT," + KEY_COMP_TYPE + " TEXT," +
                KEY_COMP_ORDER + " TEXT," + KEY_COMP_COLOR + " TEXT," +
                KEY_COMP_OPACITY + " TEXT," + KEY_COMP_XROTATE_PROGRESS + " TEXT," +
                KEY_COMP_YROTATE_PROGRESS + " TEXT," + KEY_COMP_ZROTATE_PROGRESS + " TEXT," +
                KEY_COMP_STC_SCALE + " TEXT," + KEY_COMP_STC_PATH + " TEXT," +
                KEY_COMP_COLOR_TYPE + " TEXT," + KEY_COMP_COLOR_HUE + " TEXT," +
                KEY_COMP_FIELD_ONE + " TEXT," + KEY_COMP_FIELD_TWO + " TEXT," +
                KEY_COMP_FIELD_THREE + " TEXT," +
                KEY_COMP_FIELD_FOUR + " TEXT" + ")";

        // The tables must exist before the import below, because insertTemplate, insertText and
        // insertComponent write into them.
        db.execSQL(CREATE_TEMPLATE_TABLE);
        db.execSQL(CREATE_TEXT_TABLE);
        db.execSQL(CREATE_COMP_TABLE);

        Log.i("testing", "Database Created");
        // A null path means the asset copy threw. The tables are then left empty, and the helper's
        // own transaction is left open, as SQLiteOpenHelper expects when it finishes onCreate.
        String tempdbPath = copyAssetToTemp(); // copy the asset DB from asset folder to internal storage or SDCARD and get path.
        if (tempdbPath != null) {
            boolean isDbImported = restoreFromTempDatabase(db, tempdbPath); // import data from asset db to main db.
            // The temporary file is deleted only after a successful import. After a failure it
            // stays and is overwritten by the next copy, because FileOutputStream truncates an
            // existing file.
            if (isDbImported) {
                Log.i("testing", "temp Database deleted");
                deleteFileAndScan(tempdbPath); // delete asset db from storage
            }
        }

    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction when the stored version is lower than
     * DATABASE_VERSION. Only stored versions 1 and 2 are handled; any other older version passes
     * through with no change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == 1 || oldVersion == 2) {
            // A transaction nested inside the helper's. Ending it here leaves the outer
            // transaction open for restoreFromTempDatabase to commit before it attaches.
            db.beginTransaction();
            // ALTER TABLE ADD COLUMN appends, so these three land after SCREEN_HEIGHT. FREEPAID is
            // read at index 15 as long as the older columns keep the order onCreate gives them.
            String[] columns = {KEY_FREEPAID, KEY_FIELD_ONE, KEY_FIELD_TWO};
            for (String column : columns) {
                db.execSQL("ALTER TABLE " + TABLE_TEMPLATES + " ADD COLUMN " + column + " TEXT");
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // Has to follow the column step above: insertTemplate puts FREEPAID, a column that version
        // 1 and 2 tables only get there.
        if (oldVersion == 1 || oldVersion == 2) {
            String tempdbPath = copyAssetToTemp(); // copy the asset DB from asset folder to internal storage or SDCARD and get path.
            if (tempdbPath != null) {
                boolean isDbImported = restoreFromTempDatabase(db, tempdbPath); // import data from asset db to main db.
                if (isDbImported) {
                    Log.i("testing", "temp Database deleted");
                    deleteFileAndScan(tempdbPath); // delete asset db from storage
                }
            }

        }

    }


    // Methods for Template table


    public long addTemplate(Template tempInfo) {
        // Opens a writable connection, delegates to insertTemplate and closes the connection.
        // Returns the new TEMPLATE_ID, or -1 when SQLiteDatabase.insert fails.
        SQLiteDatabase db = this.getWritableDatabase();

        long id = insertTemplate(tempInfo, db);
        db.close(); // Closing database connection
        return id;
    }

    /**
     * Writes one TEMPLATES row on the given connection and leaves it open, so the import loops can
     * call it repeatedly on one database. tempInfo's id is not put, so the returned value, not
     * tempInfo.getId(), is the row's key.
     */
    public long insertTemplate(Template tempInfo, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_THUMB_URI, tempInfo.getThumbUri()); // Template Thumb Uri
        values.put(KEY_FRAME_NAME, tempInfo.getFrameName()); // Template frame name
        values.put(KEY_RATIO, tempInfo.getRatio()); // Template ratio
        values.put(KEY_PROFILE_TYPE, tempInfo.getProfileType()); // Template profile Type
        values.put(KEY_SEEK_VALUE, tempInfo.getSeekValue()); // Template seek value
        values.put(KEY_TYPE, tempInfo.getType()); // Template type
        values.put(KEY_TEMP_PATH, tempInfo.getTempPath()); // Template Path
        values.put(KEY_TEMP_COLOR, tempInfo.getTempColor()); // Template color
        values.put(KEY_OVERALY_NAME, tempInfo.getOverlayName()); // Template overlay
        values.put(KEY_OVERALY_OPACITY, tempInfo.getOverlayOpacity()); // Template overlay opacity
        values.put(KEY_OVERALY_BLUR, tempInfo.getOverlayBlur()); // Template overlay blur
        values.put(KEY_DISPLAY_SEQ, tempInfo.getDisplaySeq()); // Template Display order
        values.put(KEY_SCREEN_WIDTH, tempInfo.getScreenWidth()); // Template screen width
        values.put(KEY_SCREEN_HEIGHT, tempInfo.getScreenHeight()); // Template screen height
        values.put(KEY_FREEPAID, tempInfo.getFreePaid());

        Log.i("testing", "Before insertion ");
        // Inserting Row
        long id = db.insert(TABLE_TEMPLATES, null, values);
        Log.i("testing", "ID " + id);
        Log.i("testing", "Framepath " + tempInfo.getFrameName());
        Log.i("testing", "Thumb Path " + tempInfo.getThumbUri());
        return id;
    }

    /**
     * Loads the template with the given id. When no row matches, it returns a Template on which no
     * setter ran, never null.
     */
    public Template getTemplate(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Template tempInfo = new Template();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TEMPLATE_ID + " = " + id + ";";

        // The id is an int, so concatenating it into the SQL can only add digits and a sign.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // TEMPLATE_ID is the primary key, so this loop sees at most one row.
            do {
                tempInfo.setId(cursor.getInt(0));
                tempInfo.setThumbUri(cursor.getString(1));
                tempInfo.setFrameName(cursor.getString(2));
                tempInfo.setRatio(cursor.getString(3));
                tempInfo.setProfileType(cursor.getString(4));
                tempInfo.setSeekValue(cursor.getString(5));
                tempInfo.setType(cursor.getString(6));
                tempInfo.setTempPath(cursor.getString(7));
                tempInfo.setTempColor(cursor.getString(8));
                tempInfo.setOverlayName(cursor.getString(9));
                // OVERLAY_OPACITY and OVERLAY_BLUR are TEXT columns; getInt converts their stored
                // text back to integers.
                tempInfo.setOverlayOpacity(cursor.getInt(10));
                tempInfo.setOverlayBlur(cursor.getInt(11));
                tempInfo.setDisplaySeq(cursor.getInt(12));
                tempInfo.setScreenWidth(cursor.getInt(13));
                tempInfo.setScreenHeight(cursor.getInt(14));
                tempInfo.setFreePaid(cursor.getString(15));

            } while (cursor.moveToNext());
        }

        // return template info
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return tempInfo;
    }

    /**
     * Returns every template whose TYPE equals type, sorted by DISPLAY_SEQ ascending, or an empty
     * list when none match. type is bound as a query argument rather than spliced into the SQL.
     */
    public ArrayList<Template> getTemplatesByType(String type) {
        ArrayList<Template> templateList = new ArrayList<Template>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + "=?" + " ORDER BY " + KEY_DISPLAY_SEQ + " ASC;";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null type into the text "null", so a null argument matches rows
        // whose TYPE is that word, not rows where TYPE is NULL.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Template tempInfo = new Template();

                // Indices follow the TEMPLATES column order from onCreate. FIELD_ONE and
                // FIELD_TWO, at 16 and 17, are not read.
                tempInfo.setId(cursor.getInt(0));
                tempInfo.setThumbUri(cursor.getString(1));
                tempInfo.setFrameName(cursor.getString(2));
                tempInfo.setRatio(cursor.getString(3));
                tempInfo.setProfileType(cursor.getString(4));
                tempInfo.setSeekValue(cursor.getString(5));
                tempInfo.setType(cursor.getString(6));
                tempInfo.setTempPath(cursor.getString(7));
                tempInfo.setTempColor(cursor.getString(8));
                tempInfo.setOverlayName(cursor.getString(9));
                tempInfo.setOverlayOpacity(cursor.getInt(10));
                tempInfo.setOverlayBlur(cursor.getInt(11));
                tempInfo.setDisplaySeq(cursor.getInt(12));
                tempInfo.setScreenWidth(cursor.getInt(13));
                tempInfo.setScreenHeight(cursor.getInt(14));
                tempInfo.setFreePaid(cursor.getString(15));

                // Adding template to list
                templateList.add(tempInfo);
            } while (cursor.moveToNext());
        }

        // return template info list
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        Log.e("templateList size is", "" + templateList.size());
        return templateList;
    }

    /**
     * Same mapping as getTemplatesByType, but sorted by TEMPLATE_ID descending, so the most
     * recently inserted rows come first. After restoreFromTempDatabase this lists the bundled
     * templates in their bundled id order, as traced there.
     */
    public ArrayList<Template> getTemplatesByTypeDescending(String type) {
        ArrayList<Template> templateList = new ArrayList<Template>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + "=?" + " ORDER BY " + KEY_TEMPLATE_ID + " DESC;";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Template tempInfo = new Template();

                tempInfo.setId(cursor.getInt(0));
                tempInfo.setThumbUri(cursor.getString(1));
                tempInfo.setFrameName(cursor.getString(2));
                tempInfo.setRatio(cursor.getString(3));
                tempInfo.setProfileType(cursor.getString(4));
                tempInfo.setSeekValue(cursor.getString(5));
                tempInfo.setType(cursor.getString(6));
                tempInfo.setTempPath(cursor.getString(7));
                tempInfo.setTempColor(cursor.getString(8));
                tempInfo.setOverlayName(cursor.getString(9));
                tempInfo.setOverlayOpacity(cursor.getInt(10));
                tempInfo.setOverlayBlur(cursor.getInt(11));
                tempInfo.setDisplaySeq(cursor.getInt(12));
                tempInfo.setScreenWidth(cursor.getInt(13));
                tempInfo.setScreenHeight(cursor.getInt(14));
                tempInfo.setFreePaid(cursor.getString(15));

                // Adding template to list
                templateList.add(tempInfo);
            } while (cursor.moveToNext());
        }

        // return template info list
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        Log.e("templateList size is", "" + templateList.size());
        return templateList;
    }

    /**
     * Sorts by FREEPAID, a TEXT column, so the order follows text comparison and rows whose
     * FREEPAID is NULL come first. Rows with equal FREEPAID have no set order among themselves.
     */
    public ArrayList<Template> getTemplatesByTypeFreePaid(String type) {
        ArrayList<Template> templateList = new ArrayList<Template>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + "=?" + " ORDER BY " + KEY_FREEPAID + " ;";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Template tempInfo = new Template();

                tempInfo.setId(cursor.getInt(0));
                tempInfo.setThumbUri(cursor.getString(1));
                tempInfo.setFrameName(cursor.getString(2));
                tempInfo.setRatio(cursor.getString(3));
                tempInfo.setProfileType(cursor.getString(4));
                tempInfo.setSeekValue(cursor.getString(5));
                tempInfo.setType(cursor.getString(6));
                tempInfo.setTempPath(cursor.getString(7));
                tempInfo.setTempColor(cursor.getString(8));
                tempInfo.setOverlayName(cursor.getString(9));
                tempInfo.setOverlayOpacity(cursor.getInt(10));
                tempInfo.setOverlayBlur(cursor.getInt(11));
                tempInfo.setDisplaySeq(cursor.getInt(12));
                tempInfo.setScreenWidth(cursor.getInt(13));
                tempInfo.setScreenHeight(cursor.getInt(14));
                tempInfo.setFreePaid(cursor.getString(15));

                // Adding template to list
                templateList.add(tempInfo);
            } while (cursor.moveToNext());
        }

        // return template info list
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        Log.e("templateList size is", "" + templateList.size());
        return templateList;
    }

    // Methods for Text_Info table

    public void addText(TextInfo textInfo) {
        // Opens a writable connection, inserts through insertText and closes the connection; the
        // new TEXT_ID is not returned.
        SQLiteDatabase db = this.getWritableDatabase();

        insertText(textInfo, db);

        db.close(); // Closing database connection
    }

    /**
     * Writes one TEXT_INFO row on the caller's connection and leaves it open. TEXT_ID is not put,
     * so SQLite assigns it. The template id is taken from textInfo, so it has to hold the owning
     * template's current TEMPLATE_ID before the call.
     */
    public void insertText(TextInfo textInfo, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put(KEY_TEXT_INFO_TEMPLATE_ID, textInfo.getTemplateId()); // Template ID
        values.put(KEY_TEXT, textInfo.getText()); // Text of Template
        values.put(KEY_FONT_NAME, textInfo.getFontName()); // Font name of Text
        values.put(KEY_TEXT_COLOR, textInfo.getTextColor()); // Text Color
        values.put(KEY_TEXT_ALPHA_COLOR, textInfo.getTextAlpha()); // Text Alpha Color
        values.put(KEY_SHADOW_COLOR, textInfo.getShadowColor()); // Shadow color
        values.put(KEY_SHADOW_PROGRESS, textInfo.getShadowProg()); // Shadow Progress
        values.put(KEY_BG_DRAWABLE, textInfo.getBgDrawable());
        values.put(KEY_BG_COLOR, textInfo.getBgColor()); // Bg Color
        values.put(KEY_BG_ALPHA, textInfo.getBgAlpha()); // Bg Alpha
        values.put(KEY_POSX, textInfo.getPosX()); // PosX Text
        values.put(KEY_POSY, textInfo.getPosY()); // PosY Text
        values.put(KEY_WIDTH, textInfo.getWidth()); // Width of Text
        values.put(KEY_HEIGHT, textInfo.getHeight()); // Height of Text
        values.put(KEY_ROTATION, textInfo.getRotation()); // Rotation of Text
        values.put(KEY_TEXT_INFO_TYPE, textInfo.getType()); // Type of Text
        values.put(KEY_ORDER, textInfo.getOrder()); // Order of texts
        values.put(KEY_XROTATE_PROGRESS, textInfo.getXRotateProg());
        values.put(KEY_YROTATE_PROGRESS, textInfo.getYRotateProg());
        values.put(KEY_ZROTATE_PROGRESS, textInfo.getZRotateProg());
        values.put(KEY_CURVE_PROGRESS, textInfo.getCurveProg());
        values.put(KEY_TEXT_FIELD_ONE, textInfo.getFieldOne());
        values.put(KEY_TEXT_FIELD_TWO, textInfo.getFieldTwo());
        values.put(KEY_TEXT_FIELD_THREE, textInfo.getFieldThree());
        values.put(KEY_TEXT_FIELD_FOUR, textInfo.getFieldFour());

        Log.i("testing", "Before TEXT insertion ");
        long id = db.insert(TABLE_TEXT_INFO, null, values);
        Log.i("testing", "TEXT ID " + id);

    }

    /**
     * Returns every TEXT_INFO row of the template, or an empty list. The query has no ORDER BY, so
     * the order is not fixed. The id is quoted to match the text stored in TEMPLATE_ID.
     */
    public ArrayList<TextInfo> getTexts(int templateId) {
        ArrayList<TextInfo> textList = new ArrayList<TextInfo>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TEXT_INFO + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + "='" + templateId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                TextInfo tempInfo = new TextInfo();

                tempInfo.setId(cursor.getInt(0));
                tempInfo.setTemplateId(cursor.getInt(1));
                tempInfo.setText(cursor.getString(2));
                tempInfo.setFontName(cursor.getString(3));
                tempInfo.setTextColor(cursor.getInt(4));
                tempInfo.setTextAlpha(cursor.getInt(5));
                tempInfo.setShadowColor(cursor.getInt(6));
                tempInfo.setShadowProg(cursor.getInt(7));
                tempInfo.setBgDrawable(cursor.getString(8));
                tempInfo.setBgColor(cursor.getInt(9));
                tempInfo.setBgAlpha(cursor.getInt(10));
                // POS_X, POS_Y and ROTATION are read with getFloat and keep their fractions; WIDTH
                // and HEIGHT are read as whole numbers.
                tempInfo.setPosX(cursor.getFloat(11));
                tempInfo.setPosY(cursor.getFloat(12));
                tempInfo.setWidth(cursor.getInt(13));
                tempInfo.setHeight(cursor.getInt(14));
                tempInfo.setRotation(cursor.getFloat(15));
                tempInfo.setType(cursor.getString(16));
                tempInfo.setOrder(cursor.getInt(17));
                tempInfo.setXRotateProg(cursor.getInt(18));
                tempInfo.setYRotateProg(cursor.getInt(19));
                tempInfo.setZRotateProg(cursor.getInt(20));
                tempInfo.setCurveProg(cursor.getInt(21));
                // FIELD_ONE is read as an int, while the other three FIELD columns are read as
                // strings.
                tempInfo.setFieldOne(cursor.getInt(22));
                tempInfo.setFieldTwo(cursor.getString(23));
                tempInfo.setFieldThree(cursor.getString(24));
                tempInfo.setFieldFour(cursor.getString(25));

                // Adding text to list
                textList.add(tempInfo);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        // return text info list
        db.close();
        return textList;
    }

    /**
     * Returns the same rows as getTexts, with position and size scaled to another canvas: POS_X
     * and WIDTH by rscaleX, POS_Y and HEIGHT by rscaleY. Rotation, font, colours and the other
     * fields are returned as stored.
     */
    public ArrayList<TextInfo> getScaledTexts(int templateId, float rscaleX, float rscaleY) {

        ArrayList<TextInfo> textList = new ArrayList<TextInfo>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TEXT_INFO + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + "='" + templateId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                TextInfo tempInfo = new TextInfo();
                tempInfo.setId(cursor.getInt(0));
                tempInfo.setTemplateId(cursor.getInt(1));
                tempInfo.setText(cursor.getString(2));
                tempInfo.setFontName(cursor.getString(3));
                tempInfo.setTextColor(cursor.getInt(4));
                tempInfo.setTextAlpha(cursor.getInt(5));
                tempInfo.setShadowColor(cursor.getInt(6));
                tempInfo.setShadowProg(cursor.getInt(7));
                tempInfo.setBgDrawable(cursor.getString(8));
                tempInfo.setBgColor(cursor.getInt(9));
                tempInfo.setBgAlpha(cursor.getInt(10));
                // Example: POS_X 200 and WIDTH 301 with rscaleX 0.5 give 100.0 and 150, because
                // the int cast drops the .5 of 150.5.
                tempInfo.setPosX((cursor.getFloat(11) * rscaleX));
                tempInfo.setPosY((cursor.getFloat(12) * rscaleY));
                tempInfo.setWidth((int) (cursor.getInt(13) * rscaleX));
                tempInfo.setHeight((int) (cursor.getInt(14) * rscaleY));
                tempInfo.setRotation(cursor.getFloat(15));
                tempInfo.setType(cursor.getString(16));
                tempInfo.setOrder(cursor.getInt(17));
                tempInfo.setXRotateProg(cursor.getInt(18));
                tempInfo.setYRotateProg(cursor.getInt(19));
                tempInfo.setZRotateProg(cursor.getInt(20));
                tempInfo.setCurveProg(cursor.getInt(21));
                tempInfo.setFieldOne(cursor.getInt(22));
                tempInfo.setFieldTwo(cursor.getString(23));
                tempInfo.setFieldThree(cursor.getString(24));
                tempInfo.setFieldFour(cursor.getString(25));

                // Adding text to list
                textList.add(tempInfo);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        // return text info list
        db.close();
        return textList;
    }

    // Methods for COMPONENT_INFO table

    public void addComponent(StickerItem compInfo) {
        // Opens a writable connection, inserts through insertComponent and closes the connection.
        SQLiteDatabase db = this.getWritableDatabase();

        insertComponent(compInfo, db);

        db.close(); // Closing database connection
    }

    /**
     * Writes one COMPONENT_INFO row on the caller's connection and leaves it open. COMP_ID is left
     * to SQLite and the insert result is dropped, so callers get no id back.
     */
    public void insertComponent(StickerItem compInfo, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put(KEY_COMP_TEMPLATE_ID, compInfo.getTemplateId()); // Template ID
        values.put(KEY_COMP_POSX, compInfo.getPosX()); // PosX Sticker
        values.put(KEY_COMP_POSY, compInfo.getPosY()); // PosY Sticker
        values.put(KEY_COMP_WIDTH, compInfo.getWidth()); // Width of Sticker
        values.put(KEY_COMP_HEIGHT, compInfo.getHeight()); // Height of Sticker
        values.put(KEY_COMP_ROTATION, compInfo.getRotation()); // Rotation of Sticker
        values.put(KEY_COMP_YROTATION, compInfo.getYRotation()); // Y Rotation of Sticker
        values.put(KEY_RES_ID, compInfo.getResId()); // Res ID of component
        values.put(KEY_COMP_TYPE, compInfo.getType()); // Type of component
        values.put(KEY_COMP_ORDER, compInfo.getOrder()); // Order of component
        values.put(KEY_COMP_COLOR, compInfo.getStcColor()); // Sticker Color
        values.put(KEY_COMP_OPACITY, compInfo.getStcOpacity()); // Sticker Opacity
        values.put(KEY_COMP_XROTATE_PROGRESS, compInfo.getXRotateProg());
        values.put(KEY_COMP_YROTATE_PROGRESS, compInfo.getYRotateProg());
        values.put(KEY_COMP_ZROTATE_PROGRESS, compInfo.getZRotateProg());
        values.put(KEY_COMP_STC_SCALE, compInfo.getStcScale());
        values.put(KEY_COMP_STC_PATH, compInfo.getStkrPath());
        values.put(KEY_COMP_COLOR_TYPE, compInfo.getColorType());
        values.put(KEY_COMP_COLOR_HUE, compInfo.getStcHue());
        values.put(KEY_COMP_FIELD_ONE, compInfo.getFieldOne());
        values.put(KEY_COMP_FIELD_TWO, compInfo.getFieldTwo());
        values.put(KEY_COMP_FIELD_THREE, compInfo.getFieldThree());
        values.put(KEY_COMP_FIELD_FOUR, compInfo.getFieldFour());

        db.insert(TABLE_COMPONENT_INFO, null, values);

    }

    /**
     * Returns the stickers of one template whose TYPE equals type, with no set order, or an empty
     * list. The template id is spliced into the SQL in quotes; type is bound as a query argument.
     */
    public ArrayList<StickerItem> getComponents(int templateId, String type) {
        ArrayList<StickerItem> compList = new ArrayList<StickerItem>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_COMPONENT_INFO + " WHERE " + KEY_COMP_TEMPLATE_ID + "='" + templateId + "'"
                + " AND " + KEY_COMP_TYPE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {

                StickerItem stInfo = new StickerItem();
                stInfo.setId(cursor.getInt(0));
                stInfo.setTemplateId(cursor.getInt(1));
                stInfo.setPosX(cursor.getFloat(2));
                stInfo.setPosY(cursor.getFloat(3));
                stInfo.setWidth(cursor.getInt(4));
                stInfo.setHeight(cursor.getInt(5));
                stInfo.setRotation(cursor.getFloat(6));
                stInfo.setYRotation(cursor.getFloat(7));
                stInfo.setResId(cursor.getString(8));
                stInfo.setType(cursor.getString(9));
                stInfo.setOrder(cursor.getInt(10));
                stInfo.setStcColor(cursor.getInt(11));
                stInfo.setStcOpacity(cursor.getInt(12));
                stInfo.setXRotateProg(cursor.getInt(13));
                stInfo.setYRotateProg(cursor.getInt(14));
                stInfo.setZRotateProg(cursor.getInt(15));
                stInfo.setStcScale(cursor.getInt(16));
                stInfo.setStkrPath(cursor.getString(17));
                stInfo.setColorType(cursor.getString(18));
                stInfo.setStcHue(cursor.getInt(19));
                stInfo.setFieldOne(cursor.getInt(20));
                stInfo.setFieldTwo(cursor.getString(21));
                stInfo.setFieldThree(cursor.getString(22));
                stInfo.setFieldFour(cursor.getString(23));

                // Adding Component to list
                compList.add(stInfo);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // return component list
        db.close();
        return compList;
    }

    /**
     * Counts the COMPONENT_INFO rows of templates other than templateId that use the sticker path
     * stkrPath, e.g. 2 when stickers of two other templates share it. Rows of templateId itself
     * fail the != test.
     */
    public int countComponentsByPath(int templateId, String stkrPath) {

        // COUNT(TYPE) counts only rows whose TYPE is not NULL.
        String selectQuery = "select COUNT(" + KEY_COMP_TYPE + ") from " + TABLE_COMPONENT_INFO +
                " where " + KEY_COMP_STC_PATH + "=? and " + KEY_COMP_TEMPLATE_ID + "!=" + templateId + ";";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stkrPath)});

        // COUNT always yields one row, so the count is read here before both are closed.
        int count = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return count;

    }

    /**
     * Scaled counterpart of getComponents: POS_X and WIDTH are multiplied by widthScaleFactor,
     * POS_Y and HEIGHT by heightScaleFactor, and everything else is returned as stored.
     */
    public ArrayList<StickerItem> getScaledComponents(int templateId, String type, float widthScaleFactor, float heightScaleFactor) {
        ArrayList<StickerItem> compList = new ArrayList<StickerItem>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_COMPONENT_INFO + " WHERE " + KEY_COMP_TEMPLATE_ID + "='" + templateId + "'"
                + " AND " + KEY_COMP_TYPE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {

                StickerItem stInfo = new StickerItem();
                stInfo.setId(cursor.getInt(0));
                stInfo.setTemplateId(cursor.getInt(1));
                stInfo.setPosX((cursor.getFloat(2) * widthScaleFactor));
                stInfo.setPosY((cursor.getFloat(3) * heightScaleFactor));
                // Example: WIDTH 150 with widthScaleFactor 1.5 gives 225; HEIGHT 99 with
                // heightScaleFactor 0.5 gives 49, because the cast drops the .5.
                stInfo.setWidth((int) (cursor.getInt(4) * widthScaleFactor));
                stInfo.setHeight((int) (cursor.getInt(5) * heightScaleFactor));
                stInfo.setRotation(cursor.getFloat(6));
                stInfo.setYRotation(cursor.getFloat(7));
                stInfo.setResId(cursor.getString(8));
                stInfo.setType(cursor.getString(9));
                stInfo.setOrder(cursor.getInt(10));
                stInfo.setStcColor(cursor.getInt(11));
                stInfo.setStcOpacity(cursor.getInt(12));
                stInfo.setXRotateProg(cursor.getInt(13));
                stInfo.setYRotateProg(cursor.getInt(14));
                stInfo.setZRotateProg(cursor.getInt(15));
                stInfo.setStcScale(cursor.getInt(16));
                stInfo.setStkrPath(cursor.getString(17));
                stInfo.setColorType(cursor.getString(18));
                stInfo.setStcHue(cursor.getInt(19));
                stInfo.setFieldOne(cursor.getInt(20));
                stInfo.setFieldTwo(cursor.getString(21));
                stInfo.setFieldThree(cursor.getString(22));
                stInfo.setFieldFour(cursor.getString(23));

                // Adding Component to list
                compList.add(stInfo);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // return component list
        db.close();
        return compList;
    }

    /**
     * Replaces every non-USER template, with its texts and stickers, by the rows of the database
     * file at path, attached as TEMP1. It expects the helper's transaction from onCreate or
     * onUpgrade to be open, leaves one open for it, and returns false once any SQLException is
     * caught, with the deletes and copies rolled back.
     */
    private boolean restoreFromTempDatabase(SQLiteDatabase db, String path) {
        // Stays true unless one of the two catch blocks runs.
        boolean isDatabaseImport = true;
        try {

            // SQLite refuses ATTACH while a transaction is open, so the helper's transaction is
            // committed first. That commit also makes the tables the caller created or altered
            // permanent before the import starts.
            db.setTransactionSuccessful();
            db.endTransaction();

            // The path is spliced into the SQL between single quotes. It comes from
            // copyAssetToTemp: either the database directory's Temp.db or //sdcard/Temp.db.
            db.execSQL("ATTACH DATABASE '" + path + "' AS TEMP1");

            // The deletes and the copies share this one transaction, so a failure part way through
            // leaves the previous non-USER templates in place.
            db.beginTransaction();
            try {

                // Texts and stickers are deleted first, because their subqueries need the
                // TEMPLATES rows to find which template ids to remove.
                db.execSQL("DELETE FROM " + TABLE_COMPONENT_INFO + " WHERE " + KEY_COMP_TEMPLATE_ID +
                        " IN (SELECT " + KEY_TEMPLATE_ID + " FROM " + TABLE_TEMPLATES + " WHERE "
                        + KEY_TYPE + " != 'USER')");
                db.execSQL("DELETE FROM " + TABLE_TEXT_INFO + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + " IN (SELECT " + KEY_TEMPLATE_ID +
                        " FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + " != 'USER')");
                // USER templates, with their texts and stickers, survive; every other template is
                // replaced below.
                db.execSQL("DELETE FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + " != 'USER'");
                // Copies templates from the highest bundled id down. They receive rising new ids
                // in that order, e.g. bundled 3, 2, 1 become 40, 41, 42, so
                // getTemplatesByTypeDescending lists them as bundled 1, 2, 3.
                String query = "SELECT  * FROM TEMP1."
                        + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + "!='USER'" + " ORDER BY " + KEY_TEMPLATE_ID + " DESC;";
                // Copying the attached database's templates into the main tables
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Template tempInfo = new Template();

                        // The bundled id is kept only to look up this template's stickers and
                        // texts in TEMP1; insertTemplate ignores it.
                        tempInfo.setId(cursor.getInt(0));
                        tempInfo.setThumbUri(cursor.getString(1));
                        tempInfo.setFrameName(cursor.getString(2));
                        tempInfo.setRatio(cursor.getString(3));
                        tempInfo.setProfileType(cursor.getString(4));
                        tempInfo.setSeekValue(cursor.getString(5));
                        tempInfo.setType(cursor.getString(6));
                        tempInfo.setTempPath(cursor.getString(7));
                        tempInfo.setTempColor(cursor.getString(8));
                        tempInfo.setOverlayName(cursor.getString(9));
                        tempInfo.setOverlayOpacity(cursor.getInt(10));
                        tempInfo.setOverlayBlur(cursor.getInt(11));
                        tempInfo.setDisplaySeq(cursor.getInt(12));
                        tempInfo.setScreenWidth(cursor.getInt(13));
                        tempInfo.setScreenHeight(cursor.getInt(14));
                        tempInfo.setFreePaid(cursor.getString(15));

                        // Adding template to table
                        long id = insertTemplate(tempInfo, db);

                        // Finds the stickers of the bundled template in the attached database by
                        // its bundled id.
                        String query2 = "SELECT * FROM TEMP1." + TABLE_COMPONENT_INFO
                                + " WHERE " + KEY_COMP_TEMPLATE_ID + "=" + tempInfo.getId();

                        Cursor cursor2 = db.rawQuery(query2, null);
                        if (cursor2 != null && cursor2.getCount() > 0 && cursor2.moveToFirst()) {
                            do {
                                StickerItem compInfo = new StickerItem();
                                compInfo.setId(cursor2.getInt(0));
                                compInfo.setTemplateId(cursor2.getInt(1));
                                compInfo.setRotation(cursor2.getFloat(6));
                                compInfo.setYRotation(cursor2.getFloat(7));
                                compInfo.setResId(cursor2.getString(8));
                                compInfo.setType(cursor2.getString(9));
                                compInfo.setOrder(cursor2.getInt(10));
                                compInfo.setStcColor(cursor2.getInt(11));
                                compInfo.setStcOpacity(cursor2.getInt(12));
                                compInfo.setXRotateProg(cursor2.getInt(13));
                                compInfo.setYRotateProg(cursor2.getInt(14));
                                compInfo.setZRotateProg(cursor2.getInt(15));
                                compInfo.setStcScale(cursor2.getInt(16));
                                compInfo.setStkrPath(cursor2.getString(17));
                                compInfo.setColorType(cursor2.getString(18));
                                compInfo.setStcHue(cursor2.getInt(19));
                                compInfo.setFieldOne(cursor2.getInt(20));
                                compInfo.setFieldThree(cursor2.getString(22));
                                compInfo.setFieldFour(cursor2.getString(23));
                                compInfo.setPosX(cursor2.getFloat(2));
                                compInfo.setPosY(cursor2.getFloat(3));
                                compInfo.setWidth(cursor2.getInt(4));
                                compInfo.setHeight(cursor2.getInt(5));
                                compInfo.setFieldTwo(cursor2.getString(21));
                                // Re-points the sticker at the TEMPLATE_ID just assigned in the
                                // main table, e.g. bundled 7 inserted as 42 gives the sticker
                                // TEMPLATE_ID 42.
                                compInfo.setTemplateId((int) id);
                                // Adding Component to table
                                insertComponent(compInfo, db);

                            } while (cursor2.moveToNext());
                        }
                        if (cursor2 != null) {
                            cursor2.close();
                        }

                        // The texts of the same bundled template, found the same way with a quoted
                        // id.
                        String query3 = "SELECT * FROM TEMP1." + TABLE_TEXT_INFO
                                + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + "='" + tempInfo.getId() + "'";

                        Cursor cursor3 = db.rawQuery(query3, null);
                        if (cursor3 != null && cursor3.getCount() > 0 && cursor3.moveToFirst()) {
                            do {
                                TextInfo textInfo = new TextInfo();
                                textInfo.setId(cursor3.getInt(0));
                                textInfo.setTemplateId(cursor3.getInt(1));
                                textInfo.setText(cursor3.getString(2));
                                textInfo.setFontName(cursor3.getString(3));
                                textInfo.setTextColor(cursor3.getInt(4));
                                textInfo.setTextAlpha(cursor3.getInt(5));
                                textInfo.setShadowColor(cursor3.getInt(6));
                                textInfo.setShadowProg(cursor3.getInt(7));
                                textInfo.setBgDrawable(cursor3.getString(8));
                                textInfo.setBgColor(cursor3.getInt(9));
                                textInfo.setBgAlpha(cursor3.getInt(10));
                                textInfo.setPosX(cursor3.getFloat(11));
                                textInfo.setPosY(cursor3.getFloat(12));
                                textInfo.setWidth(cursor3.getInt(13));
                                textInfo.setHeight(cursor3.getInt(14));
                                textInfo.setRotation(cursor3.getFloat(15));
                                textInfo.setType(cursor3.getString(16));
                                textInfo.setOrder(cursor3.getInt(17));
                                textInfo.setXRotateProg(cursor3.getInt(18));
                                textInfo.setYRotateProg(cursor3.getInt(19));
                                textInfo.setZRotateProg(cursor3.getInt(20));
                                textInfo.setCurveProg(cursor3.getInt(21));
                                textInfo.setFieldOne(cursor3.getInt(22));
                                textInfo.setFieldTwo(cursor3.getString(23));
                                textInfo.setFieldThree(cursor3.getString(24));
                                textInfo.setFieldFour(cursor3.getString(25));
                                textInfo.setPosX(cursor3.getFloat(11));
                                textInfo.setPosY(cursor3.getFloat(12));
                                textInfo.setWidth(cursor3.getInt(13));
                                textInfo.setHeight(cursor3.getInt(14));
                                textInfo.setFieldTwo(cursor3.getString(23));
                                // Same re-pointing for texts: the stored template id becomes the
                                // new template row's id.
                                textInfo.setTemplateId((int) id);

                                // Adding text to db table
                                insertText(textInfo, db);

                            } while (cursor3.moveToNext());
                        }
                        if (cursor3 != null) {
                            cursor3.close();
                        }

                    } while (cursor.moveToNext());

                }
                if (cursor != null) {
                    cursor.close();
                }
                // Commits the deletes and the copies before TEMP1 is detached.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.execSQL("DETACH DATABASE TEMP1;");

                // Opens the transaction that SQLiteOpenHelper will end after onCreate or onUpgrade
                // returns.
                db.beginTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
                // Ending the transaction unmarked rolls back the partial delete and copy; then the
                // helper gets a fresh transaction as on success.
                db.endTransaction();
                db.execSQL("DETACH DATABASE TEMP1;");
                db.beginTransaction();

                isDatabaseImport = false;
            }
        } catch (SQLException e) {
            Log.e("RK Error", "Couldnt Attach DB" + e.toString());
            e.printStackTrace();
            // The helper's transaction was ended above; it still needs one to end after onCreate
            // or onUpgrade returns.
            db.beginTransaction();

            isDatabaseImport = false;
        }
        return isDatabaseImport;

    }

    /**
     * Copies the bundled asset database to Temp.db and returns its path, or null on any exception.
     * An existing Temp.db is overwritten, because FileOutputStream truncates the file it opens.
     */
    private String copyAssetToTemp() {
        try {

            String folderPath, tempdbPath;
            File file;
            OutputStream myOutput;
            InputStream myInput;
            // Fixed asset name; this is the file whose non-USER templates restoreFromTempDatabase
            // copies in.
            myInput = context.getAssets().open("INVITATIONMAKER_DB_Ver_1.db");

            if (useInternalStorage) {
                // getDatabasePath gives a path in the same directory as this helper's own database
                // file.
                tempdbPath = context.getDatabasePath("Temp.db").getPath();
                file = new File(tempdbPath);
            } else {
                folderPath = "//sdcard";
                tempdbPath = folderPath + "/Temp.db";
                file = new File(tempdbPath);
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            myOutput = new FileOutputStream(file);

            //transfer bytes from the input file to the output file
            byte[] buff = new byte[2 * 1024];
            int size;
            // read returns -1 at the end of the asset, which ends the loop. Each chunk is written
            // only up to size, so the last partial 2 KB block is copied exactly.
            while ((size = myInput.read(buff)) > 0) {
                myOutput.write(buff, 0, size);
            }

            //close the stream
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return tempdbPath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the file at path by up to three routes, then asks the media scanner to rescan it.
     * Returns the result of the last delete attempt made. Any exception other than the IOException
     * handled inside shows the app's error toast and returns what was recorded by then.
     */
    private boolean deleteFileAndScan(String path) {

        boolean isDeleted = false;
        try {
            File file = new File(path);
            // A plain delete first; the later routes run only if the file still exists.
            isDeleted = file.delete();

            if (file.exists()) {
                try {
                    // Retries on the canonical path, which resolves symbolic links in the given
                    // path.
                    isDeleted = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    // Last attempt: Context.deleteFile looks the bare file name up in the app's
                    // private files directory.
                    isDeleted = context.getApplicationContext().deleteFile(file.getName());
                }
            }
            // Sent whether or not a delete succeeded, so the media scanner refreshes its entry for
            // that path.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return isDeleted;

    }

    /**
     * Copies the USER templates, with their stickers and texts, from db into this helper's
     * database. db is an open database the caller owns: it is read but not closed here, while the
     * helper's own connection is opened and closed inside. Returns false for a null path, a failed
     * copy or any exception.
     */
    public boolean importTempDatabase(String DB_TEMP_PATH, SQLiteDatabase db) {

        boolean isDbImported = false;

        try {

            // Opening the writable connection first runs onCreate or onUpgrade if needed, so the
            // tables exist before the copy.
            SQLiteDatabase mainDatabase = this.getWritableDatabase();

            if (DB_TEMP_PATH != null) {

                isDbImported = importUserTemplates(db, mainDatabase, DB_TEMP_PATH);

                if (isDbImported) {
                    Log.i("testing", "temp Database deleted");
                    deleteFileAndScan(DB_TEMP_PATH);
                    // The journal is removed by a fixed path, whatever DB_TEMP_PATH holds.
                    deleteFileAndScan("//sdcard/INVITATIONMAKER_DB.db-journal");
                }

            }

            // Reached after a success and after a failed copy; an exception thrown earlier skips
            // this close.
            mainDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDbImported;
    }

    /**
     * Copies rows from temp into db: each USER template in ascending id order, then its stickers
     * and texts, re-pointed at the template's new id. No transaction wraps the copy, so rows
     * inserted before an SQLException stay in db while the method returns false.
     */
    private boolean importUserTemplates(SQLiteDatabase temp, SQLiteDatabase db, String DB_TEMP_PATH) {

        boolean isDatabaseImport = true;
        try {

            // Only TYPE 'USER' rows are taken. Ascending order gives the copies rising new ids in
            // the source's order, e.g. source 2 and 5 become 61 and 62.
            String query = "SELECT  * FROM "
                    + TABLE_TEMPLATES + " WHERE " + KEY_TYPE + "='USER'" + " ORDER BY " + KEY_TEMPLATE_ID + " ASC;";
            // Copying the user templates of the given database into db
            Cursor cursor = temp.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Template tempInfo = new Template();

                    // The source id is used only to find this template's stickers and texts in
                    // temp.
                    tempInfo.setId(cursor.getInt(0));
                    tempInfo.setThumbUri(cursor.getString(1));
                    tempInfo.setFrameName(cursor.getString(2));
                    tempInfo.setRatio(cursor.getString(3));
                    tempInfo.setProfileType(cursor.getString(4));
                    tempInfo.setSeekValue(cursor.getString(5));
                    tempInfo.setType(cursor.getString(6));
                    tempInfo.setTempPath(cursor.getString(7));
                    tempInfo.setTempColor(cursor.getString(8));
                    tempInfo.setOverlayName(cursor.getString(9));
                    tempInfo.setOverlayOpacity(cursor.getInt(10));
                    tempInfo.setOverlayBlur(cursor.getInt(11));
                    tempInfo.setDisplaySeq(cursor.getInt(12));
                    tempInfo.setScreenWidth(cursor.getInt(13));
                    tempInfo.setScreenHeight(cursor.getInt(14));
                    tempInfo.setFreePaid(cursor.getString(15));

                    // Adding template to table
                    long id = insertTemplate(tempInfo, db);

                    // Stickers are found in temp by the source template id.
                    String query2 = "SELECT * FROM " + TABLE_COMPONENT_INFO
                            + " WHERE " + KEY_COMP_TEMPLATE_ID + "=" + tempInfo.getId();

                    Cursor cursor2 = temp.rawQuery(query2, null);
                    if (cursor2 != null && cursor2.getCount() > 0 && cursor2.moveToFirst()) {
                        do {
                            StickerItem compInfo = new StickerItem();
                            compInfo.setId(cursor2.getInt(0));
                            compInfo.setTemplateId(cursor2.getInt(1));
                            compInfo.setRotation(cursor2.getFloat(6));
                            compInfo.setYRotation(cursor2.getFloat(7));
                            compInfo.setResId(cursor2.getString(8));
                            compInfo.setType(cursor2.getString(9));
                            compInfo.setOrder(cursor2.getInt(10));
                            compInfo.setStcColor(cursor2.getInt(11));
                            compInfo.setStcOpacity(cursor2.getInt(12));
                            compInfo.setXRotateProg(cursor2.getInt(13));
                            compInfo.setYRotateProg(cursor2.getInt(14));
                            compInfo.setZRotateProg(cursor2.getInt(15));
                            compInfo.setStcScale(cursor2.getInt(16));
                            compInfo.setStkrPath(cursor2.getString(17));
                            compInfo.setColorType(cursor2.getString(18));
                            compInfo.setStcHue(cursor2.getInt(19));
                            compInfo.setFieldOne(cursor2.getInt(20));
                            compInfo.setFieldThree(cursor2.getString(22));
                            compInfo.setFieldFour(cursor2.getString(23));
                            compInfo.setPosX(cursor2.getFloat(2));
                            compInfo.setPosY(cursor2.getFloat(3));
                            compInfo.setWidth(cursor2.getInt(4));
                            compInfo.setHeight(cursor2.getInt(5));
                            // FIELD_TWO holds "width,height" and is rebuilt from the two numbers:
                            // "120,80" stays "120,80", "120,x" or "120" becomes "120,0", and "x,80"
                            // or a NULL becomes "0,0" because the second parse is skipped.
                            String sticker = cursor2.getString(21);
                            String stickerSize[] = String.valueOf(sticker).split(",");
                            int width = 0, height = 0;
                            try {
                                width = Integer.parseInt(stickerSize[0]);
                                height = Integer.parseInt(stickerSize[1]);
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            }
                            compInfo.setFieldTwo(String.valueOf(width) + "," + String.valueOf(height));
                            // Moves the sticker to the template's new id in db, e.g. source 5
                            // inserted as 63 stores 63.
                            compInfo.setTemplateId((int) id);
                            // Adding Component to table
                            insertComponent(compInfo, db);

                        } while (cursor2.moveToNext());
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }

                    String query3 = "SELECT * FROM " + TABLE_TEXT_INFO
                            + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + "='" + tempInfo.getId() + "'";

                    Cursor cursor3 = temp.rawQuery(query3, null);
                    if (cursor3 != null && cursor3.getCount() > 0 && cursor3.moveToFirst()) {
                        do {
                            TextInfo textInfo = new TextInfo();
                            textInfo.setId(cursor3.getInt(0));
                            textInfo.setTemplateId(cursor3.getInt(1));
                            textInfo.setText(cursor3.getString(2));
                            textInfo.setFontName(cursor3.getString(3));
                            textInfo.setTextColor(cursor3.getInt(4));
                            textInfo.setTextAlpha(cursor3.getInt(5));
                            textInfo.setShadowColor(cursor3.getInt(6));
                            textInfo.setShadowProg(cursor3.getInt(7));
                            textInfo.setBgDrawable(cursor3.getString(8));
                            textInfo.setBgColor(cursor3.getInt(9));
                            textInfo.setBgAlpha(cursor3.getInt(10));
                            textInfo.setPosX(cursor3.getFloat(11));
                            textInfo.setPosY(cursor3.getFloat(12));
                            textInfo.setWidth(cursor3.getInt(13));
                            textInfo.setHeight(cursor3.getInt(14));
                            textInfo.setRotation(cursor3.getFloat(15));
                            textInfo.setType(cursor3.getString(16));
                            textInfo.setOrder(cursor3.getInt(17));
                            textInfo.setXRotateProg(cursor3.getInt(18));
                            textInfo.setYRotateProg(cursor3.getInt(19));
                            textInfo.setZRotateProg(cursor3.getInt(20));
                            textInfo.setCurveProg(cursor3.getInt(21));
                            textInfo.setFieldOne(cursor3.getInt(22));
                            textInfo.setFieldTwo(cursor3.getString(23));
                            textInfo.setFieldThree(cursor3.getString(24));
                            textInfo.setFieldFour(cursor3.getString(25));
                            textInfo.setPosX(cursor3.getFloat(11));
                            textInfo.setPosY(cursor3.getFloat(12));
                            textInfo.setWidth(cursor3.getInt(13));
                            textInfo.setHeight(cursor3.getInt(14));
                            // The parsed numbers are discarded and FIELD_TWO is stored as read, also
                            // a NULL or a value without a comma.
                            String fieldTwo = cursor3.getString(23);
                            String fieldTwoParts[] = String.valueOf(fieldTwo).split(",");
                            try {
                                Integer.parseInt(fieldTwoParts[0]);
                                Integer.parseInt(fieldTwoParts[1]);
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                            }
                            textInfo.setFieldTwo(fieldTwo);
                            // Texts get the same re-pointing to the new template id.
                            textInfo.setTemplateId((int) id);

                            // Adding text to db table
                            insertText(textInfo, db);

                        } while (cursor3.moveToNext());
                    }
                    if (cursor3 != null) {
                        cursor3.close();
                    }

                } while (cursor.moveToNext());

            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();

            // Only SQLException is caught here; any other runtime exception reaches
            // importTempDatabase, whose catch returns false.
            isDatabaseImport = false;
        }
        return isDatabaseImport;
    }

    /**
     * Deletes the template row, then its stickers, then its texts, returning false if any
     * exception was thrown and true otherwise, also when no row had that id. The three deletes are
     * separate statements with no transaction, so a failure after the first leaves later rows in
     * place.
     */
    public boolean deleteTemplate(int id) {
        boolean isDeleted = true;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The id is quoted. SQLite converts the quoted digits for the comparison with the
            // integer key here, while the child tables store the id as text and match it directly.
            db.execSQL("DELETE FROM " + TABLE_TEMPLATES + " WHERE " + KEY_TEMPLATE_ID + "='" + id + "'");
            db.execSQL("DELETE FROM " + TABLE_COMPONENT_INFO + " WHERE " + KEY_COMP_TEMPLATE_ID + "='" + id + "'");
            db.execSQL("DELETE FROM " + TABLE_TEXT_INFO + " WHERE " + KEY_TEXT_INFO_TEMPLATE_ID + "='" + id + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            isDeleted = false;
        }
        return isDeleted;
    }
}
