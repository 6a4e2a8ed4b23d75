package com.ixrario.app.common.daos;

import com.ixrario.app.common.Constants;

import java.util.Date;

/**
 * Locally logged app start or end of a user, kept until it is sent to the server.
 */
public class UserActivity {

    private Long id;
    private Date date;
    private int type;
    private Long userId;

    public UserActivity(Long id, Date date, int type, Long userId) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.userId = userId;
    }

    public UserActivity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** Sets userId to the id of the given user. */
    public void setUser(User user) {
        this.userId = user != null ? user.getId() : null;
    }

    /** The type as a UserActivityType, or null for an unknown id. */
    public Constants.UserActivityType getCastedType() {
        return Constants.UserActivityType.fromInt(type);
    }

    /**
     * SQL deleting the activities of the users whose email is LIKE the first parameter and, when a
     * date is given, dated up to it. The values are bound from getDeleteArgs.
     */
    public static String getDeleteQuery(String email, Date date) {
        return "DELETE FROM \"USER_ACTIVITY\" WHERE \"USER_ID\" IN"
                + " (SELECT \"_id\" FROM \"USER\" WHERE \"EMAIL\" LIKE ?)"
                + (date != null ? " AND \"DATE\" <= ?" : "");
    }

    /** Parameters of getDeleteQuery for the same email and date. */
    public static Object[] getDeleteArgs(String email, Date date) {
        return date != null ? new Object[]{email, date.getTime()} : new Object[]{email};
    }

}
