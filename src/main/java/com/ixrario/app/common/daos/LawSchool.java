package com.ixrario.app.common.daos;

/**
 * Law school from the server; lawSchools is its name (User.lawSchool holds the id).
 */
public class LawSchool {

    private Long id;
    private String lawSchools;

    public LawSchool(Long id, String lawSchools) {
        this.id = id;
        this.lawSchools = lawSchools;
    }

    public LawSchool() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLawSchools() {
        return lawSchools;
    }

    public void setLawSchools(String lawSchools) {
        this.lawSchools = lawSchools;
    }

}
