/*
 * Mutable value holder whose equality covers all three fields. hashCode is built from the same
 * fields, so the model behaves consistently as a HashSet or HashMap key as long as it is not
 * changed.
 */
package com.bravoro.helper.tthree.entity;

import java.util.Objects;

/**
 * One number of a contact. Field names are the JSON keys sent to the other phone.
 */
public class ContactsModel {

    private String name;
    /**
     * The number.
     */
    private String content;
    private String mimeType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactsModel)) return false;
        ContactsModel that = (ContactsModel) o;
        // Objects.equals lets null fields match each other, so the same name and number with a
        // different mimeType count as different entries.
        return Objects.equals(name, that.name)
                && Objects.equals(content, that.content)
                && Objects.equals(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, content, mimeType);
    }
}
