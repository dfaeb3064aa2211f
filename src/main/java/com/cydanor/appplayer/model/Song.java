/*
 * Mutable holder for one song's metadata and counters, filled through setters; CoverUrlTask reads
 * its cover URL from here.
 */
package com.cydanor.appplayer.model;

public class Song {

    private String id;
	private String songTitle;
	private String songGender;
    private String songUrl;
    private String songCover;
    private String songArtist;
    private String songSize;
    private String songLenth;
    private int songDownloads;
    private int songPlaybacks;
    private int progressFile;

    /**
     * Groups digits with the default locale's separator, then turns every comma into a dot.
     * Example: 1234567 becomes "1,234,567" in an English locale and then "1.234.567". In a locale
     * that groups with another character, the replace leaves the text unchanged.
     */
    public String getFormattedPlaybacks() {
        return String.format("%,d", songPlaybacks).replace(',','.');
    }
    public void setSongPlaybacks(int songPlaybacks){
    	this.songPlaybacks = songPlaybacks;
    }
    public void setSongLenth(String songLenth){
    	this.songLenth = songLenth;
    }
    public String getSongTitle() {
        return songTitle;
    }
    public void setSongDownloads(int songDownloads){
    	this.songDownloads = songDownloads;
    }
	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
	/**
	 * Returns the id field; the accessor pair uses the name songId while the field is named id.
	 */
	public String getSongId() {
		return id;
	}
	public void setSongId(String id) {
		this.id = id;
	}
	public String getSongGender() {
		return songGender;
	}
	public void setSongSize(String songSize){
		this.songSize = songSize;
	}
	public String getSongCover() {
		return songCover;
	}
	public void setSongGender(String songGender) {
		this.songGender = songGender;
	}
	public String getSongArtist() {
		return songArtist;
	}
	public void setSongCover(String songCover) {
		this.songCover = songCover;
	}
	public String getSongUrl(){
		return songUrl;
	}
    public void setSongArtist (String songArtist){
    	this.songArtist = songArtist;
    }
	public void setSongUrl(String songUrl) {
		 this.songUrl = songUrl;
	}

}
