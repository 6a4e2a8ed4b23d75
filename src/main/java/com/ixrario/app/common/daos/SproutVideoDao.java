/*
 * Stores SproutVideo entities in the SPROUT_VIDEO table through greenDAO's AbstractDao, keyed by
 * the text column ID and holding the security token and five resolution links. createTable and
 * dropTable manage the schema, and the two bindValues variants copy the seven getters into
 * statement slots 1 to 7. The readEntity methods read the same seven columns back starting at a
 * cursor offset. Each entity the DAO attaches receives the session passed to the constructor,
 * which is what lets SproutVideo.refresh reach this DAO. Keys are supplied by the caller rather
 * than generated, so an id must be set before inserting.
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
 * DAO for table "SPROUT_VIDEO".
 */
public class SproutVideoDao extends AbstractDao<SproutVideo, String> {

    public static final String TABLENAME = "SPROUT_VIDEO";

    /**
     * Properties of entity SproutVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String column named ID, not _id, so it is not SQLite's rowid alias and
         * greenDAO uses it exactly as given.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property SecurityToken = new Property(1, String.class, "securityToken", false, "SECURITY_TOKEN");
        public final static Property Link240p = new Property(2, String.class, "link240p", false, "LINK240P");
        public final static Property Link360p = new Property(3, String.class, "link360p", false, "LINK360P");
        public final static Property Link480p = new Property(4, String.class, "link480p", false, "LINK480P");
        public final static Property Link720p = new Property(5, String.class, "link720p", false, "LINK720P");
        public final static Property Link1080p = new Property(6, String.class, "link1080p", false, "LINK1080P");
    }

    /**
     * Kept alongside the superclass's copy so that attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    public SproutVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPROUT_VIDEO\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SECURITY_TOKEN\" TEXT," + // 1: securityToken
                "\"LINK240P\" TEXT," + // 2: link240p
                "\"LINK360P\" TEXT," + // 3: link360p
                "\"LINK480P\" TEXT," + // 4: link480p
                "\"LINK720P\" TEXT," + // 5: link720p
                "\"LINK1080P\" TEXT);"); // 6: link1080p
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPROUT_VIDEO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SproutVideo entity) {
        // Each field is bound only when non-null, so clearing is what turns a missing link into
        // NULL; e.g. a video with only link720p stores NULL in the other four link columns rather
        // than values from the last statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String securityToken = entity.getSecurityToken();
        if (securityToken != null) {
            stmt.bindString(2, securityToken);
        }

        String link240p = entity.getLink240p();
        if (link240p != null) {
            stmt.bindString(3, link240p);
        }

        String link360p = entity.getLink360p();
        if (link360p != null) {
            stmt.bindString(4, link360p);
        }

        String link480p = entity.getLink480p();
        if (link480p != null) {
            stmt.bindString(5, link480p);
        }

        String link720p = entity.getLink720p();
        if (link720p != null) {
            stmt.bindString(6, link720p);
        }

        String link1080p = entity.getLink1080p();
        if (link1080p != null) {
            stmt.bindString(7, link1080p);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SproutVideo entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String securityToken = entity.getSecurityToken();
        if (securityToken != null) {
            stmt.bindString(2, securityToken);
        }

        String link240p = entity.getLink240p();
        if (link240p != null) {
            stmt.bindString(3, link240p);
        }

        String link360p = entity.getLink360p();
        if (link360p != null) {
            stmt.bindString(4, link360p);
        }

        String link480p = entity.getLink480p();
        if (link480p != null) {
            stmt.bindString(5, link480p);
        }

        String link720p = entity.getLink720p();
        if (link720p != null) {
            stmt.bindString(6, link720p);
        }

        String link1080p = entity.getLink1080p();
        if (link1080p != null) {
            stmt.bindString(7, link1080p);
        }
    }

    @Override
    protected final void attachEntity(SproutVideo entity) {
        // The superclass runs first, then the entity receives the session so that refresh() works;
        // a null daoSession leaves myDao null and refresh throws DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns the ID text at the offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SproutVideo readEntity(Cursor cursor, int offset) {
        // The constructor argument order must match column order 0 to 6, because swapping two
        // links here would attach a URL to the wrong resolution.
        SproutVideo entity = new SproutVideo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // securityToken
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link240p
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link360p
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link480p
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // link720p
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // link1080p
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SproutVideo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSecurityToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink240p(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink360p(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink480p(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLink720p(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLink1080p(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(SproutVideo entity, long rowId) {
        // rowId is ignored because the TEXT key is not the rowid, so the key is whatever id the
        // entity already carried.
        return entity.getId();
    }

    @Override
    public String getKey(SproutVideo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SproutVideo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
