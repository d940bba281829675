/*
 * Reads and writes PURCHASES rows, turning each row into a PurchaseRecord. Writes replace by
 * purchase token, and pruning deletes by product id within one sku type. All reads go through one
 * query helper that returns a list, empty when nothing matches.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.BillingDatabase;
import app.model.PurchaseRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The purchases kept in the billing database, one row per purchase token.
 */
public class PurchaseRepository {

    private final BillingDatabase database;

    public PurchaseRepository(BillingDatabase database) {
        this.database = database;
    }

    public void savePurchase(PurchaseRecord purchase) {
        ContentValues values = new ContentValues();
        values.put(BillingDatabase.KEY_TOKEN, purchase.getPurchaseToken());
        values.put(BillingDatabase.KEY_PRODUCT_ID, purchase.getProductId());
        values.put(BillingDatabase.KEY_SKU_TYPE, purchase.getSkuType());
        values.put(BillingDatabase.KEY_ACKNOWLEDGED, purchase.isAcknowledged() ? 1 : 0);
        // Saving the same token again replaces its row, so a repeated report adds no duplicate. A
        // new token for the same product adds a row.
        database.getWritableDatabase().insertWithOnConflict(BillingDatabase.TABLE_PURCHASES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the purchases of the type whose product is not one of the given ones. */
    public void deleteMissingPurchases(String[] skus, String skuType) {
        // The arguments are the skus followed by skuType. Example: {"a","b"} with "subs" gives
        // args {"a","b","subs"} and marks "?,?", which yields PRODUCT_ID NOT IN (?,?) AND SKU_TYPE
        // = ?.
        String[] args = Arrays.copyOf(skus, skus.length + 1);
        args[skus.length] = skuType;
        String marks = String.join(",", Collections.nCopies(skus.length, "?"));
        // Rows whose SKU_TYPE is null never match = ?, so they are never pruned here.
        database.getWritableDatabase().delete(BillingDatabase.TABLE_PURCHASES,
                BillingDatabase.KEY_PRODUCT_ID + " NOT IN (" + marks + ") AND " + BillingDatabase.KEY_SKU_TYPE + " = ?", args);
    }

    public void deletePurchasesOfType(String skuType) {
        // Removes every purchase of that type, whatever its product.
        database.getWritableDatabase().delete(BillingDatabase.TABLE_PURCHASES,
                BillingDatabase.KEY_SKU_TYPE + " = ?", new String[]{skuType});
    }

    public List<PurchaseRecord> getPurchases() {
        return query(null, null);
    }

    public void setAcknowledged(String purchaseToken, boolean acknowledged) {
        ContentValues values = new ContentValues();
        values.put(BillingDatabase.KEY_ACKNOWLEDGED, acknowledged ? 1 : 0);
        // The update matches by token; an unknown token changes no row.
        database.getWritableDatabase().update(BillingDatabase.TABLE_PURCHASES, values,
                BillingDatabase.KEY_TOKEN + " = ?", new String[]{purchaseToken});
    }

    /** Returns the purchase with the token, or null. */
    public PurchaseRecord getPurchaseByToken(String purchaseToken) {
        // The token is the primary key, so the list holds at most one record.
        List<PurchaseRecord> purchases = query(BillingDatabase.KEY_TOKEN + " = ?", new String[]{purchaseToken});
        return purchases.isEmpty() ? null : purchases.get(0);
    }

    private List<PurchaseRecord> query(String selection, String[] args) {
        List<PurchaseRecord> purchases = new ArrayList<>();
        // The column order here (product, type, token, acknowledged) is what the indexes below
        // read. try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = database.getReadableDatabase().query(BillingDatabase.TABLE_PURCHASES,
                new String[]{BillingDatabase.KEY_PRODUCT_ID, BillingDatabase.KEY_SKU_TYPE,
                        BillingDatabase.KEY_TOKEN, BillingDatabase.KEY_ACKNOWLEDGED},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // Any nonzero ACKNOWLEDGED reads as true.
                purchases.add(new PurchaseRecord(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3) != 0));
            }
        }
        return purchases;
    }
}
