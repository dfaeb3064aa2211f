/*
 * Holds one track's metadata in snake_case fields and exposes a few of them through camelCase
 * getters: id, title, duration, genre, counts, artwork and permalink URLs, size and uploader. The
 * class never assigns a field and has no setters, so values can only arrive through reflection.
 * Until then, every field keeps its Java default of 0, false or null.
 */
package com.cydanor.appplayer.model;

public class Track {
    private String kind;
    private int id;
    private String created_at;
    private int user_id;
    private String last_modified;
    private int duration;
    private String genre;
    private String permalink;
    private String permalink_url;
    private int playback_count;
    private int download_count;
    private int favoritings_count;
    private String tag_list;
    private String release_year;
    private String embeddable_by;
    private int comment_count;
    private boolean downloadable;
    private String download_url;
    private String uri;
    private String license;
    private String purchase_url;
    private String label_id;
    private String purchase_title;
    private String artwork_url;
    private String stream_url;
    private User user;
    private String sharing;
    private boolean streamable;
    private String title;

    private boolean commentable;
    private String policy;
    private int reposts_count;
    private int likes_count;
    private String attachments_uri;
    private int original_content_size;
    private String release;
    private String label_name;
    private String original_format;
    private String isrc;
    private String state;
    private String track_type;
    private String key_signature;
    private String release_month;
    private String release_day;
    private boolean user_favorite;
    private String user_playback_count;
    private String bpm;
    private String video_url;
    private String waveform_url;

    /**
     * Explicit no-argument constructor that leaves every field at its default, so a tool that
     * creates the object reflectively can fill the fields afterwards.
     */
    public Track(){

    }
    public String getArtworkUrl(){
        return artwork_url;
    }
    public int getDownloadCount(){
        return download_count;
    }
    public String getGenre(){
        return genre;
    }
    /**
     * Held as an int, so sizes above Integer.MAX_VALUE (about 2 GB) cannot be represented.
     */
    public int getOriginalContentSize(){
        return original_content_size;
    }
    public int getPlaybackCount(){
        return playback_count;
    }
    /**
     * Returns null when no user was filled in, so callers chaining getUser().getUsername() must
     * check for that.
     */
    public User getUser(){
        return user;
    }
    public int getId(){
        return id;
    }
    public String getPermalinkUrl(){
        return permalink_url;
    }
    public String getTitle(){
        return title;
    }
    public int getDuration() {
        return duration;
    }
}
