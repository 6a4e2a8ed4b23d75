// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the library is not served here).
// It hands every call on to android.database.sqlite.SQLiteDatabase and does NOT encrypt: the
// password is ignored and the file is plain SQLite. Only the members greenDAO 3.3.0's encrypted
// classes call are here.
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * Plain SQLite database behind greenDAO's EncryptedDatabase.
 */
public class SQLiteDatabase {

    /**
     * Type of the unused cursor factory argument of {@link SQLiteOpenHelper}.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * No native library to load here.
     */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(db.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return db.isDbLockedByCurrentThread();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
