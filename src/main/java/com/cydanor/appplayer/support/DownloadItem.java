/*
 * Holds one download's id, name, URL, progress percentage and file path, and can be sent through a
 * Parcel. Only id, name and progress are written, so an item rebuilt from a parcel has null url
 * and filePath. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them: long, string, int.
 */
package com.cydanor.appplayer.support;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable{

	private final long id;
	private final String name;
	private String url;

	private int progress;
	private String filePath;
	
	public DownloadItem(long id, String name, String url){
		this.id = id;
		this.name = name;
		this.url = url;
	}

	private DownloadItem(Parcel parcel){
		this.id = parcel.readLong();
		this.name = parcel.readString();
		this.setProgress(parcel.readInt());
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public void setProgress(int p){
		progress = p;
	}

	public void setFilePath(String p){
		filePath = p;
	}

	public long getId() {
		return this.id;
	}

	public String getName(){
		return this.name;
	}

	public int getProgress() {
		return this.progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.getProgress());
	}

	public static final Parcelable.Creator<DownloadItem> CREATOR
			= new Parcelable.Creator<DownloadItem>() {
		public DownloadItem createFromParcel(Parcel in) {
			return new DownloadItem(in);
		}

		public DownloadItem[] newArray(int size) {
			return new DownloadItem[size];
		}
	};

	@Override
	public String toString() {
		// Renders the name, the progress and a percent sign, for example "song 40 %".
		return this.name+" "+getProgress()+" %";
	}
}
