/*
 * Maps VideoSubject entities to the VIDEO_SUBJECT table for greenDAO: it creates and drops the
 * table, binds the three fields to statement parameters and reads them back from a cursor row in
 * the order given by Properties. After an insert the row id becomes the entity id, and each
 * attached entity receives the session it needs to load its lectures.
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
 * DAO for table "VIDEO_SUBJECT".
 */
public class VideoSubjectDao extends AbstractDao<VideoSubject, Long> {

    public static final String TABLENAME = "VIDEO_SUBJECT";

    /**
     * Properties of entity VideoSubject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals fix the column order used by createTable, bindValues (ordinal + 1) and
         * readEntity (offset + ordinal); changing one place means changing all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Order = new Property(2, Integer.class, "order", false, "ORDER");
    }

    /**
     * Given to every attached VideoSubject so its getVideoLectures can query VideoLectureDao.
     */
    private DaoSession daoSession;

    public VideoSubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ORDER is an SQL keyword, so the column name must stay quoted; unquoted, the CREATE
        // statement would not parse.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_SUBJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ORDER\" INTEGER);"); // 2: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_SUBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoSubject entity) {
        // Clears parameters left from the previous entity, since null fields below are skipped and
        // stay NULL only because of this call.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            // The Integer order is widened to long for binding and read back with getInt.
            stmt.bindLong(3, order);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoSubject entity) {
        // Same binding for the platform SQLiteStatement; both overloads must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(3, order);
        }
    }

    @Override
    protected final void attachEntity(VideoSubject entity) {
        super.attachEntity(entity);
        // Without the session, the entity's getVideoLectures throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoSubject readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row; with offset 0, name is column 1
        // and order is column 2.
        VideoSubject entity = new VideoSubject( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoSubject entity, int offset) {
        // Refreshes an existing instance in place, using the same columns as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoSubject entity, long rowId) {
        // For example, inserting a subject with a null id that becomes row 3 sets its id to 3 and
        // returns 3 as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoSubject entity) {
        // A null entity gives a null key, whereas hasKey below needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoSubject entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to write changes to rows that already exist.
        return true;
    }

}
