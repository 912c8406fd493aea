/*
 * Encodes frames drawn on a QpEgl11Surface into H.264 with MediaCodec and passes the encoded
 * packets and codec config data to a PacketWriter. The surface drives the work through its
 * callbacks. onSurfaceStartRendering fixes the time base. Each onSurfaceRendered queues a
 * microsecond timestamp, reports progress and drains the encoder, and each encoded frame consumes
 * one queued timestamp. start and stop talk to the render side through surface flags and the
 * monitor on this: stop raises flag 8 and blocks until a render callback has drained the encoder
 * and cleared mIsRecording. The expected order is constructor, start(writer), stop, release.
 */
package com.duanqu.qupai.recording;

import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.duanqu.qupai.android.camera.mediacodec.opengl.QpEgl11Surface;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.utils.MonitorUtil;
import com.duanqu.qupai.utils.ProgressIndicator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class MediaCodecRecorder implements QpEgl11Surface.Callback, ProgressIndicator {
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int IFRAME_INTERVAL = 1;
    private static final String TAG = "MediaCodecRecoder";

    private MediaCodec mEncoder;
    private byte[] mConfigData = null;
    private PacketWriter mWriter = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private Matrix mMatrix = new Matrix();
    private long mStartTime = 0;
    private int mFrameCount = 0;
    QpEgl11Surface mQpEglSurface = null;

    private long mDuration = 0;
    private long mDurationLimit = 0;
    private long mTimeInterval = 33;
    private boolean mDurationLimitReached = false;
    private ProgressListener mProgressListener = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private boolean mIsRecording = false;
    /**
     * One entry is added per render and one is removed per encoded frame, so output frames are
     * matched in order with their render times.
     */
    Queue<Long> timestamp_que = new LinkedList<Long>();

    public MediaCodecRecorder(int width, int height, int bitsPerPixel, int frameRate, int scale) {
        Log.i(TAG, "Media codec recorder resolution is " + width + "/" + height + ".");

        // For example, 640x480 with bitsPerPixel 1 and scale 8 gives 640*480*8*3/2*1/8 = 460800
        // bits per second; the integer steps run left to right.
        int bitRate = width * height * 8 * 3 / 2 * bitsPerPixel / scale;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        try{
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        }
        catch(IOException e){
            e.printStackTrace();
        }


        // configure has to come before createInputSurface, and both before start, as MediaCodec
        // requires for surface input.
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mQpEglSurface = new QpEgl11Surface(mEncoder.createInputSurface(), width, height);

        mEncoder.start();
        mQpEglSurface.setCallback(this);
        mQpEglSurface.removeFlag(2);
        mQpEglSurface.addFlag(1);

        this.mWidth = width;
        this.mHeight = height;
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
        synchronized (this) {
            mProgressListener = listener;
        }
    }

    public QpEgl11Surface getInputSurface()
    {
        return mQpEglSurface;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }


    public void setDisplayMatrix(Matrix matrix)
    {
        mMatrix.set(matrix);
    }

    public Matrix getDisplayMatrix()
    {
        return mMatrix;
    }

    /**
     * mWriter is set before the lock, so it must not be null when render callbacks start writing
     * frames.
     */
    public void start(PacketWriter writer) {
        mWriter = writer;

        synchronized (this)
        {
            mFrameCount = 0;
            mDurationLimitReached = false;
            mQpEglSurface.addFlag(4);
        }
    }


    /**
     * Blocks until the render thread has written the remaining frames. Only after that are
     * writeEOS and dispose called on the writer.
     */
    public void stop() {
        //keep ensure all the data have written into the file.
        long startTime = System.nanoTime() / 1000000;

        synchronized (this)
        {
            mQpEglSurface.addFlag(8);
            // If onSurfaceStartRendering never ran, mIsRecording is false and this returns at
            // once.
            while (mIsRecording)
                MonitorUtil.wait(this);

            // Re-entering the lock here is allowed because Java monitors are reentrant.
            setProgressListener(null);
        }

        // Called outside the synchronized block, so this happens after
        // onSurfaceRendered has finished and writer.write is done.
        mWriter.writeEOS();
        mWriter.dispose();
        mWriter = null;
        Log.i(TAG, "It takes " + (System.nanoTime() / 1000000 - startTime) + "ms to stop video recorder!");
        Log.i(TAG, "Frame count = " + mFrameCount + ", duration = " + mDuration + "ms!");
    }

    /**
     * The null check makes a second call do nothing.
     */
    public void release() {
        if (mEncoder != null) {
            mEncoder.signalEndOfInputStream();
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    @Override
    public void onSurfaceStartRendering()
    {
        synchronized (this)
        {
            mIsRecording = true;
            notifyAll();
            // Microseconds; every frame timestamp is measured from this point.
            mStartTime = System.nanoTime() / 1000;
        }
    }

    @Override
    public void onSurfaceRendered() {
        synchronized (this)
        {
            boolean endOfStream = ((mQpEglSurface.getFlag() & 8) != 0);
            // For example, 1.5 s after start gives 1500000 µs, and the listener receives 1500 ms.
            long timestamp = System.nanoTime() / 1000 - mStartTime;
            timestamp_que.add(timestamp);
            if (mProgressListener != null) {
                mProgressListener.onProgress(timestamp / 1000);
                // The check uses mDuration from frames already written, so it lags one render.
                // With a limit of 15000, a frame at 14967000 µs sets mDuration to 14967 + 33 =
                // 15000, and the next render fires onLimitReached once.
                if (mDurationLimit != 0 && !mDurationLimitReached && mDuration >= mDurationLimit) {
                    mProgressListener.onLimitReached();
                    mDurationLimitReached = true;
                }
            }
            writeSampleToFile(endOfStream);

            // Finishing needs at least one written frame; otherwise flag 8 stays set and the next
            // render tries again.
            if (endOfStream && mFrameCount > 0)
            {
                mQpEglSurface.removeFlag(8);
                mQpEglSurface.removeFlag(2);
                mIsRecording = false;
                notifyAll();
            }
        }
    }

    private void writeSampleToFile(boolean endOfStream){
        // Polls with a zero timeout and normally stops at the first INFO_TRY_AGAIN_LATER. At end
        // of stream it keeps polling until every queued timestamp has a matching output frame.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; at end of stream keep draining while frames are pending
                if (!endOfStream || timestamp_que.isEmpty()) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // nothing to do
            } else if (encoderStatus < 0) {
                Log.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Config output is not a frame, so it consumes no timestamp; it is stored and
                // handed to the writer.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    //save codec config data here
                    mConfigData = new byte[ mBufferInfo.size];
                    encodedData.position(mBufferInfo.offset);
                    encodedData.get(mConfigData, 0, mBufferInfo.size);
                    this.mWriter.configure(mWidth, mHeight, mConfigData);
                } else {
                    // The writer is configured before every frame with the latest config data,
                    // which is still null if none has arrived.
                    this.mWriter.configure(mWidth, mHeight, mConfigData);

                    // The timestamp is removed before either skip below, so the queue stays
                    // aligned with the encoder output.
                    long timestamp = timestamp_que.remove();
                    // After the limit, further frames are drained and dropped. mFrameCount > 0
                    // keeps at least one frame from being dropped this way.
                    if (mDurationLimitReached && mFrameCount > 0) {
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    // Non-key frames are dropped until the first key frame, so the written stream
                    // starts decodable.
                    if (!isKeyFrame && mFrameCount == 0) {
                        // the first written frame has to be a key frame
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    if (mFrameCount == 0) {
                        Log.e("YYL3", "First video frame available is at " + System.nanoTime() / 1000000);
                    }

                    mFrameCount++;
                    // Estimated length in ms: a frame at 2000000 µs gives 2000 + 33 = 2033.
                    mDuration = timestamp / 1000 + mTimeInterval;
                    // The last argument marks the final pending frame of the stream.
                    if (endOfStream && timestamp_que.isEmpty()) {
                        this.mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, timestamp, isKeyFrame, true);
                    } else {
                        this.mWriter.write(encodedData, mBufferInfo.size, mBufferInfo.offset, timestamp, isKeyFrame, false);
                    }
                }
                // Reached for config buffers and written frames; the skip paths release their
                // buffers before continue.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }

}
