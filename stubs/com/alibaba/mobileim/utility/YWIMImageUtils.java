// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alibaba.wxlib.util.SysUtil;

/** Stand-in for the Alibaba IM SDK's image helper: decoded resources (nine-patch chunk kept) are cached. */
public class YWIMImageUtils {
    private static final SparseArray<Bitmap> cache = new SparseArray<>();

    public static synchronized Bitmap getFromCacheOrDecodeResource(int resId) {
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(SysUtil.getApplication().getResources(), resId);
            cache.put(resId, bitmap);
        }
        return bitmap;
    }
}
