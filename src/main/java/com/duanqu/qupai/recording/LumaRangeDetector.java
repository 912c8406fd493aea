/*
 * Tracks the darkest and brightest luma seen at five fixed pixels of each frame, so a caller can
 * tell whether the sampled points have ever differed. reset must run first: it clears the range
 * and computes the sample offsets from the frame size. After that, each addSample widens the range
 * and reports whether it changed.
 */
package com.duanqu.qupai.recording;

public class LumaRangeDetector {

    private int _LumaValueMin;
    private int _LumaValueMax;

    private int _Width;
    private int _Height;

    /**
     * Offsets into the luma plane: first pixel, start of the second row, start of the last row,
     * last pixel, and the centre.
     */
    private final int[] _PixelOffsetList = new int[5];

    public LumaRangeDetector() {
        _LumaValueMax = 0;
        _LumaValueMin = 255;
    }

    public void reset(int width, int height) {
        _LumaValueMin = 255;
        _LumaValueMax = 0;

        _Width = width;
        _Height = height;

        _PixelOffsetList[0] = 0;
        _PixelOffsetList[1] = _Width;
        _PixelOffsetList[2] = _Width * (_Height - 1);
        _PixelOffsetList[3] = _Width * _Height - 1;
        // Centre for 640x480: 640*480/2 + 640/2 = 153600 + 320 = 153920.
        _PixelOffsetList[4] = _Width * _Height / 2 + _Width / 2;
    }


    public boolean addSample(byte[] src) {
        boolean colorChanged = false;
        for (int offset : _PixelOffsetList) {
            if (addLumaPixel(src[offset])) {
                colorChanged = true;
            }
        }
        return colorChanged;
    }

    private boolean addLumaPixel(int lumaValue) {
        boolean colorChanged = false;
        // Masking turns the signed Java byte into 0..255, so a byte of -1 counts as 255.
        int value = lumaValue & 0xff;

        if (value > _LumaValueMax) {
            _LumaValueMax = value;
            colorChanged = true;
        }

        if (value < _LumaValueMin) {
            _LumaValueMin = value;
            colorChanged = true;
        }
        return colorChanged;
    }

    public boolean isBlank() {
        // True before any sample, since min starts at 255 and max at 0, and also when every
        // sampled value has been identical.
        return _LumaValueMax <= _LumaValueMin;
    }

    /**
     * @return the _LumaValueMin
     */
    public int getLumaValueMin() {
        return _LumaValueMin;
    }

    /**
     * @return the _LumaValueMax
     */
    public int getLumaValueMax() {
        return _LumaValueMax;
    }
}
