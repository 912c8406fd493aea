/*
 * Screen side of the frame picker: shows loaded frames and handles tile clicks.
 */
package com.evletix.originalring.fragment.sfragment;

import com.evletix.originalring.model.FileInfo;

import java.util.List;

public interface MVFramesView {
    /**
     * MVFrames 视图事件
     *
     * @param data
     */
    void setData(List data);

    /**
     * f is null for the no-effect tile.
     */
    void onItemClick(FileInfo f);
}
