/*
 * Carries one page of search output: paging counters, the keyword, the matched SongItem entries
 * and a return code.
 */
package com.cydanor.appplayer.model;

import java.util.List;

public class SearchResult {

	public int curnum;
	public int perpage;
	public int totalnum;
	public int curpage;

	public String keyword;
	public List<SongItem> list;
	public int retcode;
}
