/*
 * Maps Topic entities to the TOPIC table for greenDAO and looks up the topics that belong to one
 * subject. Writes go through the two identical bindValues overloads and reads through readEntity
 * and readKey. updateKeyAfterInsert stores the row id a new insert receives. _querySubject_Topics
 * builds its query once, shares it under the DAO's lock, and runs a per-thread copy with the
 * subject id bound, so callers on several threads can use it.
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
 * DAO for table "TOPIC".
 */
public class TopicDao extends AbstractDao<Topic, Long> {

    public static final String TABLENAME = "TOPIC";

    /**
     * Properties of entity Topic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset + n and statement parameter n + 1, so LegalSubject is
         * read at offset + 3 and bound at parameter 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property SortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Holds the id of the owning subject; _querySubject_Topics filters on this column.
         */
        public final static Property LegalSubject = new Property(3, Long.class, "legalSubject", false, "LEGAL_SUBJECT");
    }

    /**
     * Built lazily on the first lookup and reused afterwards; guarded by this DAO's monitor.
     */
    private Query<Topic> subject_TopicsQuery;

    public TopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TOPIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"SORT_ORDER\" INTEGER," + // 2: sortOrder
                "\"LEGAL_SUBJECT\" INTEGER);"); // 3: legalSubject
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOPIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Topic entity) {
        // Clearing first makes any null field bind as SQL NULL and not as a value from an earlier
        // entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(3, sortOrder);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(4, legalSubject);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android statement type; both must bind the
     * same four parameters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Topic entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(4, legalSubject);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Topic readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, so a NULL column stays null in the
        // entity instead of becoming a number.
        Topic entity = new Topic( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // legalSubject
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Topic entity, int offset) {
        // Overwrites every field of the given entity, so a NULL column clears the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLegalSubject(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Topic entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key and is copied back into the
        // entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Topic entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Topic entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "topics" to-many relationship of Subject. */
    public List<Topic> _querySubject_Topics(Long legalSubject) {
        // The lock ensures that only one thread builds and stores the shared query; later calls
        // skip the build.
        synchronized (this) {
            if (subject_TopicsQuery == null) {
                QueryBuilder<Topic> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0 and is replaced on each call below.
                queryBuilder.where(Properties.LegalSubject.eq(null));
                subject_TopicsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy tied to this thread, so setting the parameter does not
        // disturb another thread running the same query.
        Query<Topic> query = subject_TopicsQuery.forCurrentThread();
        // With legalSubject 7, this lists every topic whose LEGAL_SUBJECT column is 7.
        query.setParameter(0, legalSubject);
        return query.list();
    }

}
