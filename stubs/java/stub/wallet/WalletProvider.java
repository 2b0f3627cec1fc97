/*
 * Stand-in for the wallet app's content provider (com.rocketsafepay.wallet, another app). The real
 * wallet keeps a record of each payment it made until the game's server has been told of it; this
 * keeps those records in memory, registered on the wallet's authority by the example and the tests.
 */
package stub.wallet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalletProvider extends ContentProvider {

    public static final String AUTHORITY = "com.rocketsafepay.wallet.room.appdatabase";
    private static final String[] COLUMNS = {"order_id", "json_str", "url_str"};

    private final List<String[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new String[]{values.getAsString("order_id"), values.getAsString("json_str"), values.getAsString("url_str")});
        return uri;
    }

    /** Removes the records whose order_id is one of selectionArgs. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<String[]> it = rows.iterator(); it.hasNext(); ) {
            String[] row = it.next();
            for (String orderId : selectionArgs) {
                if (orderId.equals(row[0])) {
                    it.remove();
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
