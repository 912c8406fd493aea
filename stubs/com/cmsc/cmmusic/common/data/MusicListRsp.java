// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
package com.cmsc.cmmusic.common.data;

import java.util.List;

/** A page of songs found by a query. */
public class MusicListRsp {
	private final List<MusicInfo> musics;

	public MusicListRsp(List<MusicInfo> musics) {
		this.musics = musics;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}

	@Override
	public String toString() {
		return "MusicListRsp [musics=" + musics.size() + "]";
	}
}
