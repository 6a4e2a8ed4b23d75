package com.ixrario.app.common.daos;

/**
 * Region from the server, stored by id (User.region holds it).
 */
public class Region {

    private Long id;

    public Region(Long id) {
        this.id = id;
    }

    public Region() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
