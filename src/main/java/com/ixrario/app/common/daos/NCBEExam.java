package com.ixrario.app.common.daos;

/**
 * NCBE exam from the server. Its id is the questionTypeId of the exams generated from it.
 */
public class NCBEExam {

    private Long id;
    private String name;
    private Integer year;

    public NCBEExam(Long id, String name, Integer year) {
        this.id = id;
        this.name = name;
        this.year = year;
    }

    public NCBEExam() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

}
