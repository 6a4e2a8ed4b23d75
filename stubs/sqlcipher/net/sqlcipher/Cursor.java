// Stand-in for SQLCipher's net.sqlcipher.Cursor (the library is not served here). It only wraps an
// android.database cursor; nothing is encrypted.
package net.sqlcipher;

import android.database.CursorWrapper;

/**
 * Query result handed back by {@link net.sqlcipher.database.SQLiteDatabase#rawQuery}.
 */
public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
