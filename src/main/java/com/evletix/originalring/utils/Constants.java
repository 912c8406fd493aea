package com.evletix.originalring.utils;

public class Constants {
	/** 待上传的封面图 */
	public static final String publishAlbumPath = RingApi.publishAlbumPath;
}
