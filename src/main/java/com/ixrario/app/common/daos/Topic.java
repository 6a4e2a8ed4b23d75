/*
 * Holds one topic row: its id, title, sort order and the id of its subject, with plain accessors.
 * Equality and hashing use only the id, so two Topic objects with the same id match in sets and
 * lists whatever their other fields hold.
 */
package com.ixrario.app.common.daos;

import java.util.Objects;

/**
 * Legal topic of a subject (legalSubject). Topics are equal when their ids are, so filters
 * restored from JSON still match.
 */
public class Topic {

    private Long id;
    private String title;
    private Integer sortOrder;
    private Long legalSubject;

    public Topic(Long id, String title, Integer sortOrder, Long legalSubject) {
        this.id = id;
        this.title = title;
        this.sortOrder = sortOrder;
        this.legalSubject = legalSubject;
    }

    public Topic() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getLegalSubject() {
        return legalSubject;
    }

    public void setLegalSubject(Long legalSubject) {
        this.legalSubject = legalSubject;
    }

    @Override
    public boolean equals(Object o) {
        // Two topics that both have a null id also compare equal, since Objects.equals(null, null)
        // is true.
        return o instanceof Topic && Objects.equals(id, ((Topic) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }

}
