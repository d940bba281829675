/*
 * Caches product details in SKUS, keyed by product id. Each read fetches one column, either the
 * type or the stored JSON; findSku turns the JSON back into a SkuRecord through the billing
 * library's SkuDetails.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.BillingDatabase;
import app.model.SkuRecord;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

/**
 * The product details cached in the billing database, by product id.
 */
public class SkuTypeLookup {

    private final BillingDatabase database;

    public SkuTypeLookup(BillingDatabase database) {
        this.database = database;
    }

    public void saveSku(SkuRecord sku) {
        ContentValues values = new ContentValues();
        values.put(BillingDatabase.KEY_SKU, sku.getSku());
        values.put(BillingDatabase.KEY_TYPE, sku.getType());
        values.put(BillingDatabase.KEY_JSON, sku.getOriginalJson());
        // Saving a product again replaces its row, so fresh details overwrite stale ones.
        database.getWritableDatabase().insertWithOnConflict(BillingDatabase.TABLE_SKUS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Returns "inapp" or "subs", or null when the product is not cached. */
    public String getSkuType(String sku) {
        return read(BillingDatabase.KEY_TYPE, sku);
    }

    /** Returns the cached details of the product, or null when it is not cached. */
    public SkuRecord findSku(String sku) {
        String json = read(BillingDatabase.KEY_JSON, sku);
        if (json == null)
            return null;
        // Stored JSON that fails to parse also returns null, so a caller cannot tell it from a
        // product that was never cached.
        try {
            return new SkuRecord(new SkuDetails(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private String read(String column, String sku) {
        try (Cursor cursor = database.getReadableDatabase().query(BillingDatabase.TABLE_SKUS,
                new String[]{column}, BillingDatabase.KEY_SKU + " = ?", new String[]{sku},
                null, null, null)) {
            // With the product id as primary key there is at most one row; with none, moveToFirst
            // is false and the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
