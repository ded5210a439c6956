/*
 * Plain mutable holder of a role's id, server id and name, all strings filled through setters;
 * each field stays null until its setter runs, and no value is checked.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The role that Facebook activity requests are made for.
 */
public class RoleBean {
    private String role_id;
    private String server_id;
    private String role_name;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
