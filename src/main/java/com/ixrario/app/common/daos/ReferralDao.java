/*
 * Persists Referral objects in the seven-column REFERRAL table through greenDAO's AbstractDao.
 * Strings and the id are bound as they are when non-null, the two flags are always bound as 1 or
 * 0, and the creation Date is bound as epoch milliseconds; readEntity reverses each conversion.
 * Both bindValues overloads and both readEntity overloads address columns by position, so they
 * must change together with createTable and the Properties ordinals.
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
 * DAO for table "REFERRAL".
 */
public class ReferralDao extends AbstractDao<Referral, Long> {

    public static final String TABLENAME = "REFERRAL";

    /**
     * Properties of entity Referral.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReferredEmail = new Property(1, String.class, "referredEmail", false, "REFERRED_EMAIL");
        public final static Property ReferredName = new Property(2, String.class, "referredName", false, "REFERRED_NAME");
        public final static Property ReferralCode = new Property(3, String.class, "referralCode", false, "REFERRAL_CODE");
        /**
         * A primitive boolean, matching the NOT NULL INTEGER column.
         */
        public final static Property CodeUsed = new Property(4, boolean.class, "codeUsed", false, "CODE_USED");
        public final static Property Paid = new Property(5, boolean.class, "paid", false, "PAID");
        /**
         * Stored in an INTEGER column as milliseconds, not as a text date.
         */
        public final static Property DateCreated = new Property(6, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
    }

    public ReferralDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CODE_USED and PAID are NOT NULL, which is why bindValues always binds them; leaving
        // either unbound would give NULL and make the insert fail.
        db.execSQL("CREATE TABLE " + constraint + "\"REFERRAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REFERRED_EMAIL\" TEXT," + // 1: referredEmail
                "\"REFERRED_NAME\" TEXT," + // 2: referredName
                "\"REFERRAL_CODE\" TEXT," + // 3: referralCode
                "\"CODE_USED\" INTEGER NOT NULL," + // 4: codeUsed
                "\"PAID\" INTEGER NOT NULL," + // 5: paid
                "\"DATE_CREATED\" INTEGER);"); // 6: dateCreated
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REFERRAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Referral entity) {
        // The statement is reused across entities; after clearing, any nullable field skipped
        // below is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String referredEmail = entity.getReferredEmail();
        if (referredEmail != null) {
            stmt.bindString(2, referredEmail);
        }

        String referredName = entity.getReferredName();
        if (referredName != null) {
            stmt.bindString(3, referredName);
        }

        String referralCode = entity.getReferralCode();
        if (referralCode != null) {
            stmt.bindString(4, referralCode);
        }

        // true becomes 1L and false becomes 0L. There is no null case, because the getter returns
        // a primitive.
        stmt.bindLong(5, entity.getCodeUsed() ? 1L : 0L);

        stmt.bindLong(6, entity.getPaid() ? 1L : 0L);

        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // getTime gives milliseconds since the epoch; for example, a Date one second after the
            // epoch is stored as 1000.
            stmt.bindLong(7, dateCreated.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Referral entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String referredEmail = entity.getReferredEmail();
        if (referredEmail != null) {
            stmt.bindString(2, referredEmail);
        }

        String referredName = entity.getReferredName();
        if (referredName != null) {
            stmt.bindString(3, referredName);
        }

        String referralCode = entity.getReferralCode();
        if (referralCode != null) {
            stmt.bindString(4, referralCode);
        }

        stmt.bindLong(5, entity.getCodeUsed() ? 1L : 0L);

        stmt.bindLong(6, entity.getPaid() ? 1L : 0L);

        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            stmt.bindLong(7, dateCreated.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Referral readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which matches the column order,
        // so offset + 4 feeds codeUsed.
        Referral entity = new Referral( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // referredEmail
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // referredName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // referralCode
                cursor.getShort(offset + 4) != 0, // codeUsed
                cursor.getShort(offset + 5) != 0, // paid
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // dateCreated
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Referral entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReferredEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReferredName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReferralCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false. No isNull
        // check is needed, because the column is NOT NULL.
        entity.setCodeUsed(cursor.getShort(offset + 4) != 0);
        entity.setPaid(cursor.getShort(offset + 5) != 0);
        // Rebuilds the Date from the stored milliseconds, so 1000 reads back as one second after
        // the epoch; NULL stays null.
        entity.setDateCreated(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Referral entity, long rowId) {
        // Called after an insert: the row id SQLite picked for _id becomes the referral's id,
        // replacing a null one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Referral entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Referral entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
