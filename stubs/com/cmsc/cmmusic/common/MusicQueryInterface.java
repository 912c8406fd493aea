// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import java.util.ArrayList;

public class MusicQueryInterface {
	/** A search by key word: the catalogue here is empty, so the page has no songs. */
	public static MusicListRsp getMusicsByKey(Context context, String key, String type, int pageNumber,
			int numberPerPage) {
		return new MusicListRsp(new ArrayList<MusicInfo>());
	}
}
