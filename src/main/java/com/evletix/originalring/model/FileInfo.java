package com.evletix.originalring.model;

/**
 * MV特效目录的描述: 名称, 缩略图, 帧文件列表
 */
public class FileInfo {
	public String name;
	public String pic;
	public String[] frames;
	public String dirPath;
}
