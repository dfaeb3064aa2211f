/*
 * Holds uploader details in private fields with no setters. Only the username is readable, and it
 * stays null unless filled reflectively.
 */
package com.cydanor.appplayer.model;

public class User {
    private int id;
    private String kind;
    private String permalink;
    private String username;
    private String last_modified;
    private String uri;
    private String permalink_url;
    private String avatar_url;

    public User(){

    }

    public String getUsername(){
        return username;
    }
}
