/*
 * Launches VideoActivity for a result from either an Activity or a Fragment, using an
 * EditorCreateInfo supplied through the nested Builder. Each launch sets the intent data to the
 * info's file URI and copies the info's extras onto the intent. It then passes the intent through
 * SessionIntents.apply with the session client class and session create info, and starts it with
 * the caller's request code.
 */
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.engine.session.SessionIntents;
import com.duanqu.qupai.recorder.EditorCreateInfo;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class QupaiServiceImpl implements Serializable {
    private final EditorCreateInfo _CreateInfo;
    public EditorCreateInfo getCreateInfo() {
        return _CreateInfo;
    }

    public static final class Builder {
        EditorCreateInfo _CreateInfo;

        public Builder setEditorCreateInfo(EditorCreateInfo info) {
            _CreateInfo = info;
            return this;
        }
        public QupaiServiceImpl build() {
            return new QupaiServiceImpl(this);
        }
    }

    /**
     * The builder's info is kept as is; if setEditorCreateInfo was never called it stays null, and
     * either showRecordPage call would throw NullPointerException.
     */
    public QupaiServiceImpl(Builder builder) {
        _CreateInfo = builder._CreateInfo;
    }

    public void showRecordPage(Activity context, int code) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.setData(_CreateInfo.getFileUri());
        _CreateInfo.putExtra(intent);
        context.startActivityForResult(
                SessionIntents.apply(intent, EditorCreateInfo.SessionClient.class, _CreateInfo.get_SessionCreateInfo()),
                code);
    }

    /**
     * Unlike the Activity overload, this first overwrites the shared info: duration 8 seconds in
     * nanoseconds, no next intent and a 240 by 427 thumbnail. These settings stay on the info for
     * later calls.
     */
    public void showRecordPage(Fragment context, int code) {
        _CreateInfo.setDurationNano(TimeUnit.SECONDS.toNanos(8));
        _CreateInfo.setNextIntent(null);
        _CreateInfo.setOutputThumbnailSize(240, 427);
        Intent intent = new Intent(context.getActivity(), VideoActivity.class);
        intent.setData(_CreateInfo.getFileUri());
        _CreateInfo.putExtra(intent);

        context.startActivityForResult(
                SessionIntents.apply(intent, EditorCreateInfo.SessionClient.class, _CreateInfo.get_SessionCreateInfo()),
                code);
    }

}
