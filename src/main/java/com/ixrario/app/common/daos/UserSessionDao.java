/*
 * Maps UserSession entities to the USER_SESSION table for greenDAO and lists the sessions of one
 * user. The key is a primitive long that is always bound, so each row keeps the id its entity
 * carries. Dates are stored as epoch milliseconds and the three flags as 1 or 0. The two
 * bindValues overloads write rows, and readEntity and readKey read them back. _queryUser_Sessions
 * builds one shared query under the DAO's lock and runs a per-thread copy with the user id bound.
 */
package com.ixrario.app.common.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "USER_SESSION".
 */
public class UserSessionDao extends AbstractDao<UserSession, Long> {

    public static final String TABLENAME = "USER_SESSION";

    /**
     * Properties of entity UserSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A primitive long, so the key column is NOT NULL and readKey reads it without a null
         * check.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property BarId = new Property(2, long.class, "barId", false, "BAR_ID");
        public final static Property ExamState = new Property(3, long.class, "examState", false, "EXAM_STATE");
        public final static Property StartDate = new Property(4, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, java.util.Date.class, "endDate", false, "END_DATE");
        /**
         * Booleans are stored as INTEGER 1 or 0, and any nonzero value reads back as true.
         */
        public final static Property IsBabyBar = new Property(6, boolean.class, "isBabyBar", false, "IS_BABY_BAR");
        public final static Property IsEarlyAssignmentStudent = new Property(7, boolean.class, "isEarlyAssignmentStudent", false, "IS_EARLY_ASSIGNMENT_STUDENT");
        public final static Property Retaker = new Property(8, boolean.class, "retaker", false, "RETAKER");
    }

    /**
     * Built lazily on the first lookup and reused afterwards; guarded by this DAO's monitor.
     */
    private Query<UserSession> user_SessionsQuery;

    public UserSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every primitive field gets a NOT NULL column; userId and the two dates are the only
        // nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"BAR_ID\" INTEGER NOT NULL," + // 2: barId
                "\"EXAM_STATE\" INTEGER NOT NULL," + // 3: examState
                "\"START_DATE\" INTEGER," + // 4: startDate
                "\"END_DATE\" INTEGER," + // 5: endDate
                "\"IS_BABY_BAR\" INTEGER NOT NULL," + // 6: isBabyBar
                "\"IS_EARLY_ASSIGNMENT_STUDENT\" INTEGER NOT NULL," + // 7: isEarlyAssignmentStudent
                "\"RETAKER\" INTEGER NOT NULL);"); // 8: retaker
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSession entity) {
        // Clearing first makes a null user id or date bind as SQL NULL instead of keeping an
        // earlier entity's value on the same statement.
        stmt.clearBindings();

        // Bound even when it is 0, so a session whose id was never set is stored under key 0
        // rather than given a new row id.
        stmt.bindLong(1, entity.getId());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        stmt.bindLong(3, entity.getBarId());

        stmt.bindLong(4, entity.getExamState());

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Milliseconds since the epoch; readEntity turns the same number back into a Date.
            stmt.bindLong(5, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }

        // true becomes 1 and false becomes 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(7, entity.isBabyBar() ? 1L : 0L);

        stmt.bindLong(8, entity.isEarlyAssignmentStudent() ? 1L : 0L);

        stmt.bindLong(9, entity.hasRetaker() ? 1L : 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android statement type; both must bind the
     * same nine parameters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSession entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        stmt.bindLong(3, entity.getBarId());

        stmt.bindLong(4, entity.getExamState());

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(5, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }

        stmt.bindLong(7, entity.isBabyBar() ? 1L : 0L);

        stmt.bindLong(8, entity.isEarlyAssignmentStudent() ? 1L : 0L);

        stmt.bindLong(9, entity.hasRetaker() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so no null check is needed.
        return cursor.getLong(offset + 0);
    }

    @Override
    public UserSession readEntity(Cursor cursor, int offset) {
        // Values are read at offset + ordinal in Properties order. Only userId and the two dates
        // can be NULL, and each flag is true for any nonzero value.
        UserSession entity = new UserSession( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // barId
                cursor.getLong(offset + 3), // examState
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDate
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endDate
                cursor.getShort(offset + 6) != 0, // isBabyBar
                cursor.getShort(offset + 7) != 0, // isEarlyAssignmentStudent
                cursor.getShort(offset + 8) != 0 // retaker
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserSession entity, int offset) {
        // Overwrites all nine fields of the given entity, clearing userId or a date when its
        // column is NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBarId(cursor.getLong(offset + 2));
        entity.setExamState(cursor.getLong(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setIsBabyBar(cursor.getShort(offset + 6) != 0);
        entity.setIsEarlyAssignmentStudent(cursor.getShort(offset + 7) != 0);
        entity.setRetaker(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(UserSession entity, long rowId) {
        // A row inserted with its own id gets that id back as its row id, so an entity with id 42
        // receives 42 again.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserSession entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserSession entity) {
        // A primitive id always holds a number, so the id cannot show whether the entity is
        // already stored; the method throws instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "sessions" to-many relationship of User. */
    public List<UserSession> _queryUser_Sessions(Long userId) {
        // The lock ensures that only one thread builds and stores the shared query.
        synchronized (this) {
            if (user_SessionsQuery == null) {
                QueryBuilder<UserSession> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0 and is replaced on each call below.
                queryBuilder.where(Properties.UserId.eq(null));
                user_SessionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy tied to this thread, so setting the parameter does not
        // disturb other threads running the same query.
        Query<UserSession> query = user_SessionsQuery.forCurrentThread();
        // With userId 5, this lists every session whose USER_ID column is 5.
        query.setParameter(0, userId);
        return query.list();
    }

}
