/*
 * Runs uploads of local media files keyed by a task id. startUpload and uploadInBackground start a
 * thread that runs doUpload. doUpload checks the cached item's status, records new tasks in both
 * DownloadStatusCache and RingDbHelper, and hands the file to an AppConfig upload routine picked
 * by type. The success and fail callbacks then clear the task, and success also reports the
 * publish through RingApi when the item has a publish id. State is shared through static fields,
 * and each doUpload call reassigns currentRecord.
 */
package com.evletix.originalring.download;

import android.util.Log;

import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.RingDbHelper;
import com.evletix.originalring.utils.AppConfig;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 上传管理器
 */
public class UploadManager {
    /**
     * These three fields hold the last values set by startUpload; uploadInBackground leaves them
     * unchanged.
     */
    public static String filePath;
    public static String taskId;
    public static String fileType;
    /**
     * Set by startUpload, then replaced by every doUpload call with the cache lookup, which may be
     * null.
     */
    public static DownloadItem currentRecord;

    /**
     * The static fields and the record object are left alone here; doUpload finds any existing
     * item in the cache by taskId, and the new thread keeps the caller from blocking.
     */
    public static void uploadInBackground(final String taskId, final String filePath, final String fileType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("ryan", "video_localPaths " + filePath);
                doUpload(taskId, filePath, fileType);
            }
        }).start();
    }

    /**
     * The static fields are filled before the thread starts, but the worker reads its arguments
     * from the record itself, not from the fields.
     */
    public static void startUpload(final DownloadItem record) {
        currentRecord = record;
        taskId = record.getTaskId();
        filePath = record.getFilePath();
        fileType = record.getFileType();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doUpload(record.getTaskId(), record.getFilePath(), record.getFileType());
            }
        }).start();
    }

    // 上传成功回调
    public static void onUploadSuccess(String taskId, String filePath, String fileType) {
        // The item is fetched again from the cache rather than passed in, so a task that is
        // already gone from the cache gets no report.
        DownloadItem down = DownloadStatusCache.getInstance(MyApp.getInstance()).getDownItem(taskId);
        Log.e("ryan", "ReportUpload start");
        if (down != null) {
            if (down.getPublishId() != null) {
                Log.e("ryan", "ReportUpload ");
                reportUpload(down);
                Log.e("ryan", "ReportUpload end");
            }
        }

        Log.e("ryan", "UploadSuccess");
        // The cache entry and the database record are both dropped, whether or not a report was
        // sent.
        DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(taskId);
        RingDbHelper.getInstance(MyApp.getInstance()).deleteRecord(taskId);

    }

    // 上传失败回调
    public static void onUploadFail(String taskId, String filePath, String fileType) {
        Log.e("ryan", "UploadFail");
        // Only the cache entry is removed; the database record written by doUpload stays.
        DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(taskId);
    }


    public static void doUpload(String taskId, String filePath, String fileType) {
        // This lookup picks the path below: null means a first upload, otherwise the stored status
        // chooses the branch.
        currentRecord = DownloadStatusCache.getInstance(MyApp.getInstance()).getDownItem(taskId);
        if (isEmpty(filePath) || isEmpty(taskId) || isEmpty(fileType)) {
            RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.data_error));
            // A null path is swapped out because the File constructor throws on null.
            File file = new File(filePath == null ? "" : filePath);
            if (file.exists()) {
                file.delete();
            }
            DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(taskId);
            RingDbHelper.getInstance(MyApp.getInstance()).deleteRecord(taskId);
            Logger.log("GBUL", filePath + " upload data error");
            return;
        }

        Logger.log("GBUL", filePath + " upload START");
        if (currentRecord != null) {
            ///里面的状态值
            if (currentRecord.getStatus() != null) {
                if ("12".equals(currentRecord.getStatus())) {// 之前已经上传过了
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The task is cleared without a new upload.
                    DownloadStatusCache.getInstance(MyApp.getInstance()).removeDownItem(taskId);
                    RingDbHelper.getInstance(MyApp.getInstance()).deleteRecord(taskId);
                    Logger.log("GBUL", filePath + " had upload succ");
                } else if ("13".equals(currentRecord.getStatus())) {
                    // If the file is missing, nothing is uploaded and the record keeps status 13.
                    File file = new File(filePath);
                    if (file.exists()) {
                        // 非第一次上传 更新数据库状态为11
                        currentRecord.setStatus("11");
                        RingDbHelper.getInstance(MyApp.getInstance()).updateRecord(currentRecord);
                        uploadByType(currentRecord, taskId, filePath, fileType);
                        Logger.log("GBUL", filePath + " reupload start");
                    }
                } else {
                    // Any other non-null status uploads without rewriting the status; a null
                    // status, checked above, leaves the task untouched.
                    uploadByType(currentRecord, taskId, filePath, fileType);
                    Logger.log("GBUL", filePath + " reupload start2");
                }
            }
        } else {// 第一次上传
            DownloadItem newRecord = new DownloadItem();
            newRecord.setTaskId(taskId);
            newRecord.setFilePath(filePath);

            newRecord.setStatus("11");
            newRecord.setExtra(fileType);
            newRecord.setFileType(fileType);
            // The record goes into the cache and database before the upload starts, so
            // onUploadSuccess and a later doUpload call can find it.
            DownloadStatusCache.getInstance(MyApp.getInstance()).addDownItem(newRecord);
            RingDbHelper.getInstance(MyApp.getInstance()).insertRecord(newRecord);
            uploadByType(newRecord, taskId, filePath, fileType);
            Logger.log("GBUL", filePath + " first upload start");
        }
    }

    /**
     * 按类型上传
     */
    public static void uploadByType(DownloadItem currentRecord, String taskId, String filePath, String fileType) {
        // The type is read from the record, not from the fileType parameter; for values other than
        // 1, 2 or 3 nothing is uploaded.
        if ("1".equals(currentRecord.getFileType())) {
            AppConfig.uploadVideo(taskId, filePath);
        } else if ("2".equals(currentRecord.getFileType())) {
            AppConfig.uploadAudio(taskId, filePath);
        } else if ("3".equals(currentRecord.getFileType())) {
            AppConfig.uploadImage(taskId, filePath);
        }
    }


    /**
     * The path joins the type's head, a yyyy/MM/dd/ date folder, the current millis, the type and
     * the format suffix; for example, millis 1700 with type "2" gives the date folder followed by
     * "17002". Any other type returns an empty result.
     */
    public static String getFileSavePath(String fileType) {
        String pathHead = "";
        String pathFormat = "";
        if ("2".equals(fileType)) {//音频
            pathHead = "";
            pathFormat = "";
        } else if ("1".equals(fileType)) {//视频
            pathHead = "";
            pathFormat = "";
        } else if ("3".equals(fileType)) {//图片
            pathHead = "";
            pathFormat = "";
        } else {
            return "";
        }

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd/");
        String date = simpleDateFormat.format(new Date());
        String formatDate = pathHead + date + System.currentTimeMillis() + fileType + pathFormat;

        Logger.log("ryan", "getFileSavePath" + formatDate);

        return formatDate;
    }

    /**
     * Returns true only for null or zero length; whitespace-only strings count as non-empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Sends the record's publish details through RingApi. A null result map is shown as the
     * no-network tip, and a ret other than "1" shows the server's desc text as a toast.
     */
    public static void reportUpload(DownloadItem record) {
        try {
            Log.e("ryan", "ReportUpload 1");
            RingApi ringApi = RingApi.getInstance(MyApp.getInstance());
            Map<String, String> result_ = ringApi.reportPublished(MyApp.getInstance()
                    , record.getPublishType(), record.getPublishId(), record.getPrice()
                    , record.getRingId(), record.getOtherPid(), record.getRemindNames());
            Log.e("ryan", "ReportUpload 2 result_:" + result_);
            String res;
            if (result_ != null) {
                if (result_.get("ret") != null) {
                    res = result_.get("ret");
                    if (res.equals("1")) {
                        if (result_.get("desc") != null) {
                            String msg = String.valueOf(result_.get("desc"));
                        }
                    } else {
                        if (result_.get("desc") != null) {
                            String msg = result_.get("desc");
                            // desc is already known to be non-null here, so only an empty text
                            // falls back to publish_fail.
                            if (msg == null || "".equals(msg)) {
                                msg = MyApp.getInstance().getResources().getString(R.string.publish_fail);
                            }
                            RingUtils.showToast(MyApp.getInstance(), msg);
                        }

                    }
                }
            } else {
                RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.no_net_tip));
            }
        } catch (Exception e) {
            // Any exception thrown by the request or the result handling ends up here and
            // dismisses the wait dialog.
            RingUtils.dismissWaitDialog();
            e.printStackTrace();
        }
    }
}
