/*
 * Maps SproutVideoSubtitle objects to the SPROUT_VIDEO_SUBTITLE table through greenDAO's
 * AbstractDao, keyed by the text column ID, with the owning video id, language, language label and
 * content alongside. createTable and dropTable manage the schema, bindValues copies five getters
 * into statement slots 1 to 5, and readEntity reads the same five columns back from a cursor
 * offset. _querySproutVideo_Subtitles returns all subtitles of one video using a query it builds
 * once and reuses, binding only the video id again on each call.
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
 * DAO for table "SPROUT_VIDEO_SUBTITLE".
 */
public class SproutVideoSubtitleDao extends AbstractDao<SproutVideoSubtitle, String> {

    public static final String TABLENAME = "SPROUT_VIDEO_SUBTITLE";

    /**
     * Properties of entity SproutVideoSubtitle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Not declared as a foreign key in createTable, so the database does not check that the
         * video exists; the link is kept only through the subtitles query.
         */
        public final static Property SproutVideoId = new Property(1, String.class, "sproutVideoId", false, "SPROUT_VIDEO_ID");
        public final static Property Language = new Property(2, String.class, "language", false, "LANGUAGE");
        public final static Property LanguageDescription = new Property(3, String.class, "languageDescription", false, "LANGUAGE_DESCRIPTION");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    }

    /**
     * Built lazily on first use and then shared; each call takes a per-thread copy of it, so the
     * cached instance itself is never run directly.
     */
    private Query<SproutVideoSubtitle> sproutVideo_SubtitlesQuery;

    public SproutVideoSubtitleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPROUT_VIDEO_SUBTITLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SPROUT_VIDEO_ID\" TEXT," + // 1: sproutVideoId
                "\"LANGUAGE\" TEXT," + // 2: language
                "\"LANGUAGE_DESCRIPTION\" TEXT," + // 3: languageDescription
                "\"CONTENT\" TEXT);"); // 4: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPROUT_VIDEO_SUBTITLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SproutVideoSubtitle entity) {
        // Null fields are skipped, so clearing is what makes them NULL rather than values left
        // from the previous entity; e.g. a subtitle without a languageDescription stores NULL in
        // that column.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String sproutVideoId = entity.getSproutVideoId();
        if (sproutVideoId != null) {
            stmt.bindString(2, sproutVideoId);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }

        String languageDescription = entity.getLanguageDescription();
        if (languageDescription != null) {
            stmt.bindString(4, languageDescription);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SproutVideoSubtitle entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String sproutVideoId = entity.getSproutVideoId();
        if (sproutVideoId != null) {
            stmt.bindString(2, sproutVideoId);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }

        String languageDescription = entity.getLanguageDescription();
        if (languageDescription != null) {
            stmt.bindString(4, languageDescription);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SproutVideoSubtitle readEntity(Cursor cursor, int offset) {
        SproutVideoSubtitle entity = new SproutVideoSubtitle( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sproutVideoId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // language
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // languageDescription
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SproutVideoSubtitle entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSproutVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLanguage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguageDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(SproutVideoSubtitle entity, long rowId) {
        // The TEXT key is not SQLite's rowid, so rowId goes unused and the entity's own id is the
        // key.
        return entity.getId();
    }

    @Override
    public String getKey(SproutVideoSubtitle entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SproutVideoSubtitle entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "subtitles" to-many relationship of SproutVideo. */
    public List<SproutVideoSubtitle> _querySproutVideo_Subtitles(String sproutVideoId) {
        // Locking on the DAO makes concurrent first callers build the query only once, and the
        // null check inside the lock keeps a second builder from replacing it.
        synchronized (this) {
            if (sproutVideo_SubtitlesQuery == null) {
                QueryBuilder<SproutVideoSubtitle> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real video id is set below before every
                // run.
                queryBuilder.where(Properties.SproutVideoId.eq(null));
                sproutVideo_SubtitlesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter here
        // cannot change a query another thread is running.
        Query<SproutVideoSubtitle> query = sproutVideo_SubtitlesQuery.forCurrentThread();
        query.setParameter(0, sproutVideoId);
        // Returns an empty list when no row has this video id.
        return query.list();
    }

}
