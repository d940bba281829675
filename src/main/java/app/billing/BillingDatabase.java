/*
 * A per-process SQLite helper with two tables. SKUS holds product details keyed by product id;
 * PURCHASES holds purchases keyed by purchase token. PurchaseRepository and SkuTypeLookup both run
 * their reads and writes through this helper. isPurchased answers the premium check straight from
 * PURCHASES.
 */
package app.billing;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.PurchaseRepository;
import app.data.SkuTypeLookup;

/**
 * The local billing store: the product details the store gave (SKUS) and the purchases it
 * reported (PURCHASES). It is the one source of the premium state: nothing is purchased until a
 * purchase is recorded here.
 */
public class BillingDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "BILLING_DB";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SKUS = "SKUS";
    public static final String KEY_SKU = "SKU";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_JSON = "ORIGINAL_JSON";

    public static final String TABLE_PURCHASES = "PURCHASES";
    public static final String KEY_TOKEN = "PURCHASE_TOKEN";
    public static final String KEY_PRODUCT_ID = "PRODUCT_ID";
    public static final String KEY_SKU_TYPE = "SKU_TYPE";
    public static final String KEY_ACKNOWLEDGED = "ACKNOWLEDGED";

    private static BillingDatabase instance;

    private final Context appContext;
    /**
     * Both helpers receive this instance while it is still being built, which works because their
     * constructors only store the reference.
     */
    private final PurchaseRepository purchaseRepository = new PurchaseRepository(this);
    private final SkuTypeLookup skuTypeLookup = new SkuTypeLookup(this);

    /** One instance per application context. */
    public static synchronized BillingDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity. A different application context object replaces the cached
        // instance; otherwise every caller shares one.
        if (instance == null || instance.appContext != appContext) {
            instance = new BillingDatabase(appContext);
        }
        return instance;
    }

    private BillingDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keying SKUS by product id lets saving a product again replace its row. PURCHASES is
        // keyed by token, so one product may have several rows. SKU_TYPE may be null, and
        // ACKNOWLEDGED holds 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE_SKUS + " (" + KEY_SKU + " TEXT PRIMARY KEY, "
                + KEY_TYPE + " TEXT NOT NULL, " + KEY_JSON + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " (" + KEY_TOKEN + " TEXT PRIMARY KEY, "
                + KEY_PRODUCT_ID + " TEXT NOT NULL, " + KEY_SKU_TYPE + " TEXT, "
                + KEY_ACKNOWLEDGED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PurchaseRepository purchaseRepository() {
        return purchaseRepository;
    }

    public SkuTypeLookup skuTypeLookup() {
        return skuTypeLookup;
    }

    /**
     * Called after a purchase is written. The premium checks read the purchases table itself, so
     * no copy of the state is kept that would need refreshing.
     */
    public void notifyPurchaseSaved() {
    }

    /** True once a purchase of the product is recorded. */
    public boolean isPurchased(String sku) {
        // Counts rows with that PRODUCT_ID, whether or not they are acknowledged. Example: two
        // tokens for the same product give a count of 2, which is true; no rows gives 0, which is
        // false.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_PURCHASES,
                KEY_PRODUCT_ID + " = ?", new String[]{sku}) > 0;
    }
}
