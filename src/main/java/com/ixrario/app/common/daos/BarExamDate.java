package com.ixrario.app.common.daos;

/**
 * Bar exam date from the server, stored by id.
 */
public class BarExamDate {

    private Long id;

    public BarExamDate(Long id) {
        this.id = id;
    }

    public BarExamDate() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
