/*
 * Holds one search hit with public fields; the getters expose the id, the m4a URL, the singer name
 * and the song name.
 */
package com.cydanor.appplayer.model;

public class SongItem {
	public int id;
	public int ring;
	public int t;
	public String f;
	public String downUrl;

	public String m4a;

	public String singername;
	public String songname;
	public String albumname;

	public int getId(){
		return id;
	}
	public String getM4aUrl(){
		return m4a;
	}
	public String getSingerName(){
		return singername;
	}
	public String getSongName(){
		return songname;
	}

}
