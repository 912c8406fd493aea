package com.evletix.originalring.utils;

public class AppConstants {
	/** 微信开放平台的应用号 (要换成申请到的) */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/** 下载上报的类型: 开始下载, 下载完成, 安装完成 */
	public static final String REPORT_DOWNLOAD = "1";
	public static final String REPORT_DOWNLOAD_SUCCESS = "2";
	public static final String REPORT_INSTALL_SUCCESS = "3";

	/** 移动彩铃 */
	public static final String RING_TYPE_OFFICIAL = "7";
	public static final String ROOM_LIST_TYPE = "ROOM_LIST_TYPE";

	/** 趣拍录制 */
	public static final int RECORD_REQUEST_CODE = 1001;
	public static final int VIDEO_BITRATE = 800 * 1000;
	public static final String VIDEO_PRESET = "faster";
	public static final int VIDEO_RATE_CRF = 6;
	public static final int VIDEO_LEVEL = 30;
	public static final String VIDEO_TUNE = "zerolatency";
	public static final String MUXER_OPTION_KEY = "movflags";
	public static final String MUXER_OPTION_VALUE = "+faststart";
	public static final float DURATION_LIMIT = 8;
	public static final float DURATION_MIN = 2;
	/** 编辑视频的默认总时长 (毫秒) */
	public static final int DEFAULT_TOTAL_DURING = 8 * 1000;

	/** 服务器下发的渠道号 */
	public static String marketId = "";
	/** 趣拍认证得到的令牌 */
	public static String x = "";
}
