/*
 * Holds one Sprout video's id, security token and up to five stream links, one per resolution, and
 * can reload itself from the database. getVideoResolutions walks the fixed RESOLUTIONS order and
 * keeps each label for which getVideoUrlForVideo finds a non-null link, so both methods must agree
 * on the label strings. refresh works only after SproutVideoDao has attached the entity and passed
 * its session to __setDaoSession.
 */
package com.ixrario.app.common.daos;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Video on the Sprout service with its stream links by resolution.
 */
public class SproutVideo {

    /**
     * The order here fixes the order of getVideoResolutions' result, and each label must also be a
     * case in getVideoUrlForVideo or it is never listed.
     */
    private static final String[] RESOLUTIONS = {"240p", "360p", "480p", "720p", "1080p"};

    private String id;
    private String securityToken;
    private String link240p;
    private String link360p;
    private String link480p;
    private String link720p;
    private String link1080p;

    /**
     * Marked transient, so it is left out of Java serialization. It stays null until a DAO
     * attaches the entity, and passing a null session clears it.
     */
    private transient SproutVideoDao myDao;

    public SproutVideo(String id, String securityToken, String link240p, String link360p,
            String link480p, String link720p, String link1080p) {
        this.id = id;
        this.securityToken = securityToken;
        this.link240p = link240p;
        this.link360p = link360p;
        this.link480p = link480p;
        this.link720p = link720p;
        this.link1080p = link1080p;
    }

    public SproutVideo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getLink240p() {
        return link240p;
    }

    public void setLink240p(String link240p) {
        this.link240p = link240p;
    }

    public String getLink360p() {
        return link360p;
    }

    public void setLink360p(String link360p) {
        this.link360p = link360p;
    }

    public String getLink480p() {
        return link480p;
    }

    public void setLink480p(String link480p) {
        this.link480p = link480p;
    }

    public String getLink720p() {
        return link720p;
    }

    public void setLink720p(String link720p) {
        this.link720p = link720p;
    }

    public String getLink1080p() {
        return link1080p;
    }

    public void setLink1080p(String link1080p) {
        this.link1080p = link1080p;
    }

    /** Resolutions ("240p" to "1080p") that have a link, lowest first. */
    public List<String> getVideoResolutions() {
        List<String> resolutions = new ArrayList<>();
        // Example: with only link360p and link720p set, the loop returns ["360p", "720p"]; with no
        // links it returns an empty list.
        for (String resolution : RESOLUTIONS) {
            if (getVideoUrlForVideo(resolution) != null) {
                resolutions.add(resolution);
            }
        }
        return resolutions;
    }

    /** Link for a resolution from getVideoResolutions, or null for any other value. */
    public String getVideoUrlForVideo(String quality) {
        // Switching on a String calls hashCode on it, so a null quality throws
        // NullPointerException instead of returning null.
        switch (quality) {
            case "240p":
                return link240p;
            case "360p":
                return link360p;
            case "480p":
                return link480p;
            case "720p":
                return link720p;
            case "1080p":
                return link1080p;
            default:
                return null;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getSproutVideoDao() : null;
    }

}
