/*
 * Holds SoundCloud request URL templates, fragments of search result HTML markup, and a fixed list
 * of genre names. Every field except genres is public, static and not final, so any code can
 * reassign it; the genres array reference is final, but its elements can still be changed.
 */
package com.cydanor.appplayer.support;

public class SiteConstants {

	public static String songsJsonKey = "json_songs";
    public static String soundcloudSearchUrl = "http://api.soundcloud.com/tracks.json?client_id=CCCCCCCCC&q=PPPPPPPPP&limit=50&streamable=true";
    /**
     * MusicService fills this template with replaceAll, putting the song id in place of IIIIIIIII
     * and the first configured client id in place of CCCCCCCCC; replaceAll treats those
     * replacement values as replacement patterns, so a dollar sign or backslash in them is
     * interpreted rather than copied.
     */
    public static String soundcloudStreamUrl = "http://api.soundcloud.com/i1/tracks/IIIIIIIII/streams?client_id=CCCCCCCCC";

	public static String goearMarker = "#GOEAR#";
	public static String goearSearchUrl = "http://www.goear.com/search/";
	public static String goearSoundUrl = "http://www.goear.com/action/sound/get/";
	public static String goearBandUrl = "http://www.goear.com/band/soundpicture/";
	public static String plusSign = "+";
	
	public static String goearBoardListOpen = "<ol class=\"board_list results_list\">";
	public static String boardListClose = "</ol>";
	public static String goearItemOpen = "<li class=\"board_item sound_item group\">";
	public static String goearItemClose = "</li>";
	public static String goearListenLinkOpen = "<ul class=\"group board_content\" redir=\"http://www.goear.com/listen/";
	public static String pathSeparator = "/";
	public static String goearTitleOpen = "<li class=\"title\">";
	public static String anchorClose = "</a>";
	public static String tagEnd = ">";
	public static String goearBandOpen = "<li class=\"band\">";	
	public static String bandAnchorClose = "</a>";
	public static String bandTagEnd = ">";
	
	public static final String[] genres = new String[] { 
		"alternative rock", "ambient", "classical", "country", "dance & edm", "dancehall", 
		"deep house", "disco", "drum & bass", "dubstep", "electronic", "hip hop & rap", 
		"house", "indie", "jazz & blues", "latin", "metal", "piano", "pop", "r&b & soul", 
		"reggae", "reggaeton", "rock", "soundtrack", "techno", "trance", "trap", "trip hop", "world"
	};
	
}
