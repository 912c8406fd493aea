/*
 * Acts as the buffer queue between the camera preview and a VideoWriter. It lends pooled buffers
 * sized for NV21 frames. While idle, each filled buffer is kept as the latest preview sample;
 * while recording, it is timestamped and written. The first sample kept after an empty state posts
 * a ready message to the UI handler, and start requires that readiness. start and stop post
 * messages to the handler made in setBuffersGeometry, then block on this monitor until
 * doRecordStart or doRecordStop flips _Recording. A LumaRangeDetector samples every enqueued
 * frame, and takePicture encodes the held sample as JPEG. The expected order is
 * setBuffersGeometry, a first enqueueBuffer, ready, start and stop.
 */
package com.duanqu.qupai.recording;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.buffer.PooledSample;
import com.duanqu.qupai.buffer.SampleAllocator;
import com.duanqu.qupai.buffer.SynchronizedPool;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.Assertions;
import com.duanqu.qupai.utils.MonitorUtil;
import com.duanqu.qupai.utils.ProgressIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreviewSource implements PreviewQueue, SynchronizedPool.OnBufferAvailableListener , ProgressIndicator{
    private static final String TAG = "PreviewSource9";
    private static final int WHAT_RECORD_START = 0;
    private static final int WHAT_RECORD_STOP = 1;
    private static final int WHAT_READY = 3;
    /**
     * Both callbacks are static and find their instance in msg.obj; sendToPreviewHandler and
     * sendToUIHandler put this there.
     */
    private static final Handler.Callback PREVIEW_CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            PreviewSource that = (PreviewSource) msg.obj;
            switch (msg.what) {
            case WHAT_RECORD_START:
                that.doRecordStart();
                return true;
            case WHAT_RECORD_STOP:
                that.doRecordStop();
                return true;
            }

            // Any other message code is rejected rather than ignored.
            throw new IllegalArgumentException("invalid message: " + msg.what);
        }

    };
    private static final Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            PreviewSource that = (PreviewSource) msg.obj;
            switch (msg.what) {
            case WHAT_READY:
                that.onReady();
                return true;

            }

            throw new IllegalArgumentException("invalid message: " + msg.what);
        }

    };

    private final LumaRangeDetector 	_ColorDetector = new LumaRangeDetector();
    private final SynchronizedPool<PooledSample> _Alloc;
    private final Matrix _DisplayMatrix;
    private final Rect _DataCrop;
    private final Handler _UIHandler;
    private Handler _PreviewHandler;
    private int _Width;
    private int _Height;
    private VideoWriter _Writer;
    private PreviewQueue.OnBufferAvailableListener _OnBufferAvailableListener;
    private boolean _Recording;
    private boolean _Ready;
    private long _RecordStartTimestamp;
    private PooledSample _LastSample;

    private long mDuration = 0;
    private long mDurationLimit = 0;
    private long mTimeInterval = 33;
    private boolean mDurationLimitReached = false;
    private ProgressListener mProgressListener;
    
    public PreviewSource(int width, int height, RectF center, Matrix cmatrix, int bcount) {

        _UIHandler = new Handler(CALLBACK);
        _DisplayMatrix = new Matrix();
        _DataCrop = new Rect();

        _Width = width;
        _Height = height;

        // NV21 size: 640x480 gives 460800 bytes per buffer, and bcount 3 makes a pool of 1382400
        // bytes.
        int byteCount = _Width * _Height * 3 / 2;
        int poolByteCount = byteCount * bcount;

        try {
            // Allocates and drops one array the size of the whole pool before the pool is built.
            // Any Throwable, including OutOfMemoryError, is caught and only logged.
            byte[] heapHack = new byte[poolByteCount];
            Log.e(TAG, "heap grown: " + heapHack.toString());
        } catch (Throwable e) {
            Log.e(TAG, "growing-heap hack failed", e);
        }

        // Holds bcount samples of byteCount bytes each; this is notified through onBufferAvailable
        // when one comes back.
        _Alloc = new SynchronizedPool<PooledSample>(new SampleAllocator(byteCount, false), this, bcount);

        // The float edges are truncated toward zero.
        _DataCrop.set((int) center.left, (int) center.top, (int) center.right, (int) center.bottom);

        _ColorDetector.reset(_Width, _Height);

        _DisplayMatrix.set(cmatrix);

        // preTranslate applies the crop offset before cmatrix, so crop-relative points are first
        // moved into full-frame coordinates.
        _DisplayMatrix.preTranslate(_DataCrop.left, _DataCrop.top);
    }
    
    public boolean isReady() {
        return _Ready;
    }
    
    /**
     * Each start uses up the ready state. Another start needs doRecordStart to clear _LastSample
     * and a new sample to be saved after stop, which posts WHAT_READY again.
     */
    public void start() {
        Assertions.assertFalse(_Recording);
        Assertions.assertTrue(_Ready);
        _Ready = false;
        mDurationLimitReached = false;
        sendToPreviewHandler(WHAT_RECORD_START);
        synchronized (this) {
            while (!_Recording)
                MonitorUtil.wait(this);
        }
        
    }

    /**
     * The file is opened before the lock, so if no sample is held it is still created, left empty,
     * and false is returned. Compressing under the lock keeps saveSample from releasing the sample
     * mid-encode. The full NV21 frame is given and only _DataCrop is encoded, at quality 100.
     */
    public boolean takePicture(String path){
        File file = new File(path);
        FileOutputStream fileOutputStream;
        boolean result = false;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        }
        synchronized (this){
            if (_LastSample != null){
                result = new
                        YuvImage(_LastSample.getByteArray(),
                        ImageFormat.NV21, this._Width, this._Height, null)
                        .compressToJpeg(this._DataCrop, 100, fileOutputStream);
            }
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed close makes the result false even if compression succeeded.
            result = false;
        }
        return result;
    }
    
    /**
     * Waits until doRecordStop on the preview handler's thread clears _Recording.
     */
    public void stop() {
        Assertions.assertTrue(_Recording);
        sendToPreviewHandler(WHAT_RECORD_STOP);
        synchronized (this) {
            while (_Recording)
                MonitorUtil.wait(this);
        }
    }

    @Override
    public void setDurationLimit(long durationLimit) {
        mDurationLimit = durationLimit;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Samples are released unwritten once the limit is hit; otherwise the sample goes to the
     * writer and is not released here.
     */
    private void writeSample(PooledSample sample) {

        Log.v(TAG, "recording frame " + sample);
        
        if(mDurationLimitReached){
            sample.release();
        }else {
            // Microseconds since doRecordStart; mDuration adds one 33 ms interval to the frame
            // time.
            long timeStamp = System.nanoTime()/1000 - _RecordStartTimestamp;
            mDuration = timeStamp/1000 + mTimeInterval;
            _Writer.write(sample, timeStamp);

            if (mProgressListener != null) {
                mProgressListener.onProgress(timeStamp/1000);
                // The limit is in ms and is compared in µs: a limit of 10000 fires once timeStamp
                // reaches 10000000. It is only checked when a progress listener is set.
                if (mDurationLimit != 0 && !mDurationLimitReached && timeStamp >= mDurationLimit*1000) {
                    mProgressListener.onLimitReached();
                    mDurationLimitReached = true;
                }
            }
        }
    }

    /**
     * Keeps only the newest preview sample and returns the older one to the pool. WHAT_READY is
     * sent only when going from no sample to one.
     */
    private void saveSample(PooledSample sample) {

        boolean wasEmpty;
        synchronized (this) { // lock
            wasEmpty = _LastSample == null;
            if (!wasEmpty)
                _LastSample.release();
            _LastSample = sample;
        }

        if (wasEmpty)
            sendToUIHandler(WHAT_READY);
    }

    /**
     * Runs on the preview handler's thread. The held preview sample becomes the first recorded
     * frame at a timestamp near zero. _LastSample is then cleared without release, because
     * writeSample either passed it on or released it.
     */
    private void doRecordStart() {

        Assertions.assertNotNull(_LastSample);
        Assertions.assertFalse(_Recording);

        _RecordStartTimestamp = System.nanoTime() / 1000;

        synchronized (this) {
            _Recording = true;
            notifyAll();
        }

        writeSample(_LastSample);
        _LastSample = null;
    }

    private void doRecordStop() {
        // While recording, enqueueBuffer writes samples instead of saving them, so nothing can be
        // held here.
        Assertions.assertNull(_LastSample);
        Assertions.assertTrue(_Recording);
        synchronized (this) {
            _Recording = false;
            notifyAll();
        }
    }

    private void onReady() {
        _Ready = true;
    }

    // PreviewQueue

    @Override
    public ByteArrayHolder dequeueBuffer() {
        // Callers must give the buffer back through enqueueBuffer or cancelBuffer, which cast it
        // back to PooledSample.
        return _Alloc.allocate();
    }

    @Override
    public void cancelBuffer(ByteArrayHolder buffer) {
        ((PooledSample) buffer).release();
    }

    /**
     * The buffer must be a PooledSample from dequeueBuffer. It is first fed to the luma detector,
     * then kept or written depending on whether recording is on.
     */
    @Override
    public void enqueueBuffer(ByteArrayHolder buffer) {

        if (_ColorDetector.addSample(buffer.getByteArray())) {
            Log.i(TAG, "color changed:"
                    + " min: " + _ColorDetector.getLumaValueMin()
                    + " max: " + _ColorDetector.getLumaValueMax());
        }

        PooledSample sample = (PooledSample) buffer;

        if (!_Recording) {
            saveSample(sample);
        } else {
            writeSample(sample);
        }

    }


    public void setVideoWriter(VideoWriter writer) {
        _Writer = writer;
    }

    public VideoWriter getVideoWriter() {
        return _Writer;
    }

    public Matrix getDisplayMatrix(Matrix matrix) {
        // Copies into the caller's matrix, so the internal matrix cannot be changed through it.
        matrix.set(_DisplayMatrix);
        return matrix;
    }

    public Rect getDataCrop() {
        // Returns the internal Rect, so changes made by a caller alter the crop that takePicture
        // uses.
        return _DataCrop;
    }


    public int getWidth() {
        return _Width;
    }

    public int getHeight() {
        return _Height;
    }

    /**
     * Allowed once; the dimensions must match the constructor's. The preview handler uses the
     * Looper of the thread calling this, so record start and stop run on that thread.
     */
    @Override
    public void setBuffersGeometry(int width, int height, int format) {
        Assertions.assertNull(_PreviewHandler);
        Assertions.assertEquals(_Width, width);
        Assertions.assertEquals(_Height, height);
        _PreviewHandler = new Handler(PREVIEW_CALLBACK);
    }

    @Override
    public synchronized void setOnBufferAvailableListener(PreviewQueue.OnBufferAvailableListener listener) {
        _OnBufferAvailableListener = listener;
    }

    /**
     * Shares this monitor with the setter, so the listener cannot change mid-notification.
     */
    @Override
    public synchronized void onBufferAvailable(SynchronizedPool<?> pool) {
        if (_OnBufferAvailableListener != null)
            _OnBufferAvailableListener.onBufferAvailable(this);
    }

    private void sendToUIHandler(int what) {
        _UIHandler.obtainMessage(what, this).sendToTarget();
    }

    private void sendToPreviewHandler(int what) {
        _PreviewHandler.obtainMessage(what, this).sendToTarget();
    }
}
