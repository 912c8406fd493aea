/*
 * Reports the free bytes on the internal data partition and on external storage as the available
 * block count times the block size.
 */
package com.evletix.originalring.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
	
	public static long getDataAvailableBytes(){
		StatFs staFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = staFs.getBlockSize();
		// The int block count is multiplied by a long, so the product cannot overflow; e.g.
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
		long availableSize = staFs.getAvailableBlocks() * blockSize;
		return availableSize;
	}
	
	public static long getExternalAvailableBytes(){
		StatFs staFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = staFs.getBlockSize();
		long availableSize = staFs.getAvailableBlocks() * blockSize;
		return availableSize;
	}

}
