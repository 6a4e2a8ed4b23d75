/*
 * Maps VideoLecture entities to the VIDEO_LECTURE table for greenDAO: it creates and drops the
 * table, binds an entity's six fields to statement parameters and reads them back from a cursor
 * row, all in the column order fixed by Properties. Rows are keyed by the nullable _id, and after
 * an insert the new row id is written back into the entity. Each entity it attaches receives the
 * DAO session. The cached query at the end returns the lectures whose VIDEO_SUBJECT equals a given
 * subject id, which VideoSubject uses to fill its lecture list.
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
 * DAO for table "VIDEO_LECTURE".
 */
public class VideoLectureDao extends AbstractDao<VideoLecture, Long> {

    public static final String TABLENAME = "VIDEO_LECTURE";

    /**
     * Properties of entity VideoLecture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 5 fix the column order shared by createTable, the 1-based parameter
         * index in bindValues (ordinal + 1) and the cursor column in readEntity (offset +
         * ordinal). Changing one place without the others shifts every field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property SproutId = new Property(2, String.class, "sproutId", false, "SPROUT_ID");
        /**
         * Holds the _id of a VIDEO_SUBJECT row and is the column the relationship query filters
         * on.
         */
        public final static Property VideoSubject = new Property(3, Long.class, "videoSubject", false, "VIDEO_SUBJECT");
        public final static Property DownloadStatus = new Property(4, String.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property DownloadTaskId = new Property(5, Long.class, "downloadTaskId", false, "DOWNLOAD_TASK_ID");
    }

    /**
     * Handed to every entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryVideoSubject_VideoLectures and reused after that, so the
     * SQL is prepared only once.
     */
    private Query<VideoLecture> videoSubject_VideoLecturesQuery;

    public VideoLectureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so inserting a row with a null id lets
        // SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_LECTURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"SPROUT_ID\" TEXT," + // 2: sproutId
                "\"VIDEO_SUBJECT\" INTEGER," + // 3: videoSubject
                "\"DOWNLOAD_STATUS\" TEXT," + // 4: downloadStatus
                "\"DOWNLOAD_TASK_ID\" INTEGER);"); // 5: downloadTaskId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_LECTURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoLecture entity) {
        // The statement is reused for many entities and null fields are skipped rather than bound.
        // Clearing first resets every parameter to NULL, so a skipped field cannot keep the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes start at 1, so the id of ordinal 0 goes to parameter 1.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String sproutId = entity.getSproutId();
        if (sproutId != null) {
            stmt.bindString(3, sproutId);
        }

        Long videoSubject = entity.getVideoSubject();
        if (videoSubject != null) {
            stmt.bindLong(4, videoSubject);
        }

        String downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindString(5, downloadStatus);
        }

        Long downloadTaskId = entity.getDownloadTaskId();
        if (downloadTaskId != null) {
            stmt.bindLong(6, downloadTaskId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoLecture entity) {
        // Same binding for the platform SQLiteStatement; both overloads must keep the same
        // indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String sproutId = entity.getSproutId();
        if (sproutId != null) {
            stmt.bindString(3, sproutId);
        }

        Long videoSubject = entity.getVideoSubject();
        if (videoSubject != null) {
            stmt.bindLong(4, videoSubject);
        }

        String downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindString(5, downloadStatus);
        }

        Long downloadTaskId = entity.getDownloadTaskId();
        if (downloadTaskId != null) {
            stmt.bindLong(6, downloadTaskId);
        }
    }

    @Override
    protected final void attachEntity(VideoLecture entity) {
        super.attachEntity(entity);
        // The session must be set after the base attach so the entity can reach its DAOs for lazy
        // lookups.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. A NULL there gives a null key instead of
        // a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoLecture readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row. With offset 0 the title is
        // column 1; with offset 6 it is column 7.
        VideoLecture entity = new VideoLecture( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sproutId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // videoSubject
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // downloadStatus
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // downloadTaskId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoLecture entity, int offset) {
        // Refreshes an existing instance in place, using the same column positions as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSproutId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoSubject(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDownloadStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadTaskId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoLecture entity, long rowId) {
        // The insert's row id becomes the entity id. For example, inserting with a null id that
        // SQLite gives row 12 leaves the entity with id 12 and returns 12 as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoLecture entity) {
        // A null entity yields a null key here, whereas hasKey dereferences its argument and needs
        // a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoLecture entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "videoLectures" to-many relationship of VideoSubject. */
    public List<VideoLecture> _queryVideoSubject_VideoLectures(Long videoSubject) {
        // Locks the DAO so that only one thread builds the shared query.
        synchronized (this) {
            if (videoSubject_VideoLecturesQuery == null) {
                QueryBuilder<VideoLecture> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call fills it through setParameter.
                queryBuilder.where(Properties.VideoSubject.eq(null));
                videoSubject_VideoLecturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so a parameter set on one
        // thread does not change another thread's query.
        Query<VideoLecture> query = videoSubject_VideoLecturesQuery.forCurrentThread();
        query.setParameter(0, videoSubject);
        // Returns an empty list when no lecture has this subject id.
        return query.list();
    }

}
