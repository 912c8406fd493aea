// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
package com.cmsc.cmmusic.common.data;

/** A song of the catalogue. */
public class MusicInfo {
	private String musicId, crbtValidity, price, songName, singerName, albumPicDir, ringListenDir;

	public String getMusicId() {
		return musicId;
	}

	public String getCrbtValidity() {
		return crbtValidity;
	}

	public String getPrice() {
		return price;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getAlbumPicDir() {
		return albumPicDir;
	}

	public String getRingListenDir() {
		return ringListenDir;
	}
}
