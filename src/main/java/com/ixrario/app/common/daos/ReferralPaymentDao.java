/*
 * Persists ReferralPayment objects in the REFERRAL_PAYMENT table through greenDAO's AbstractDao,
 * with the id, user id, payment time and amount in columns 0 to 3. Each nullable field is bound
 * only when present and read back as null when its column is NULL, so a round trip keeps nulls.
 * The payment time is stored as epoch milliseconds and the amount as an SQLite REAL.
 */
package com.ixrario.app.common.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REFERRAL_PAYMENT".
 */
public class ReferralPaymentDao extends AbstractDao<ReferralPayment, Long> {

    public static final String TABLENAME = "REFERRAL_PAYMENT";

    /**
     * Properties of entity ReferralPayment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A plain INTEGER column; the table declares no foreign key, so nothing here checks that
         * the user exists.
         */
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property DatePaid = new Property(2, java.util.Date.class, "datePaid", false, "DATE_PAID");
        public final static Property AmountPaid = new Property(3, Double.class, "amountPaid", false, "AMOUNT_PAID");
    }

    public ReferralPaymentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Property ordinals, the bind indexes minus one and
        // the cursor offsets used below.
        db.execSQL("CREATE TABLE " + constraint + "\"REFERRAL_PAYMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"DATE_PAID\" INTEGER," + // 2: datePaid
                "\"AMOUNT_PAID\" REAL);"); // 3: amountPaid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REFERRAL_PAYMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReferralPayment entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        java.util.Date datePaid = entity.getDatePaid();
        if (datePaid != null) {
            // Stored as milliseconds since the epoch; for example, a Date 2500 ms after the epoch
            // is stored as 2500.
            stmt.bindLong(3, datePaid.getTime());
        }

        Double amountPaid = entity.getAmountPaid();
        if (amountPaid != null) {
            // bindDouble keeps the value as a 64-bit floating-point REAL, so 12.5 stays 12.5.
            stmt.bindDouble(4, amountPaid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReferralPayment entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        java.util.Date datePaid = entity.getDatePaid();
        if (datePaid != null) {
            stmt.bindLong(3, datePaid.getTime());
        }

        Double amountPaid = entity.getAmountPaid();
        if (amountPaid != null) {
            stmt.bindDouble(4, amountPaid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReferralPayment readEntity(Cursor cursor, int offset) {
        // Each isNull check comes before its getter because Cursor getters do not signal NULL.
        // Without the checks, a NULL amount could read back as a number such as 0.0 instead of
        // null.
        ReferralPayment entity = new ReferralPayment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // datePaid
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3) // amountPaid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReferralPayment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Applies the millisecond conversion in reverse, so a stored 2500 yields a Date 2500 ms
        // after the epoch.
        entity.setDatePaid(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setAmountPaid(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ReferralPayment entity, long rowId) {
        // On insert, SQLite fills a null _id with a new rowid; writing it back gives the payment
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReferralPayment entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReferralPayment entity) {
        // The entity must not be null here, unlike in getKey, which returns null for a null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing payment rows.
        return true;
    }

}
