/*
 * Holds the data for one navigation drawer entry: a drawable id, label text, drawer id, badge
 * count and an Action0 callback. The single constructor sets all five public fields.
 */
package com.ixrario.app.common.models;

import rx.functions.Action0;

public class NavDrawerMenuItem {
    public int drawableId;
    public String labelString;
    public int navDrawerId;
    public int badgeValue;
    public Action0 navDrawerClick;

    public NavDrawerMenuItem(int drawableId, String labelString, int navDrawerId, int badgeValue, Action0 navDrawerClick) {
        this.drawableId = drawableId;
        this.labelString = labelString;
        this.navDrawerId = navDrawerId;
        this.badgeValue = badgeValue;
        this.navDrawerClick = navDrawerClick;
    }
}
