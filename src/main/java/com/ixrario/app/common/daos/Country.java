package com.ixrario.app.common.daos;

/**
 * Country from the server, stored by id (User.country holds it).
 */
public class Country {

    private Long id;

    public Country(Long id) {
        this.id = id;
    }

    public Country() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
