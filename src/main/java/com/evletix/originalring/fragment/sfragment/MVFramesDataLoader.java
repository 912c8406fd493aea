/*
 * Scans the directory at RingApi.mvFramesPath on an AsyncTask and reports a list of FileInfo, one
 * for each subdirectory holding an "MVINI" file that RingApi.parseFileInfo turns into a non-null
 * result. loadData starts a LoadFramesTask with code 1, the only code runTask handles. The
 * listener gets onStart before the scan and onComplete with the result after it. The result is
 * null, not empty, when the directory is missing or is not a directory.
 */
package com.evletix.originalring.fragment.sfragment;

import android.os.AsyncTask;

import com.evletix.originalring.model.FileInfo;
import com.evletix.originalring.utils.ErrorLog;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MVFramesDataLoader implements MVFramesDataManager {
    private static final String TAG = MVFramesDataLoader.class.getSimpleName();

    @Override
    public void loadData(OnEventHandleListener<List> listener) {
        LoadFramesTask task = new LoadFramesTask(listener);
        // Code 1 selects the frame scan; runTask returns null for any other code.
        task.execute(1);
    }

    private static class LoadFramesTask extends AsyncTask<Integer, Integer, Object> {
        /**
         * May be null, in which case the start and completion callbacks are skipped.
         */
        private OnEventHandleListener listener = null;

        public LoadFramesTask(OnEventHandleListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Integer... params) {
            return runTask(params);
        }

        protected Object runTask(Integer... params) {
            Object result = null;
            switch (params[0]) {
                case 1:
                    result = loadFramesFromDir();
                    break;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publishProgressUpdate(values);
        }

        protected void publishProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The object passed on may be null when the frames directory is missing.
            if (listener != null) listener.onComplete(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onStart();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
        }
    }

    private static List<FileInfo> loadFramesFromDir() {
        Logger.log(TAG, "getItemsFromDir");
        List<FileInfo> list = new ArrayList<>();
        File rootFile = new File(RingApi.mvFramesPath);
        // A null list marks a missing frames directory, while an existing but empty directory
        // gives an empty list.
        if (rootFile == null || !rootFile.exists() || !rootFile.isDirectory()) {
            list = null;
        } else {
            File[] rootfiles = rootFile.listFiles();
            Logger.log(TAG, "rootfiles_:" + rootfiles);
            for (File f : rootfiles) {
                Logger.log(TAG, "desfile_:" + f.getAbsolutePath() + File.separator + "MVINI");
                FileInfo mvfi = parseFrameFile(f.getAbsolutePath() + File.separator + "MVINI");
                Logger.log(TAG, "mvfi_:" + mvfi);
                // Subdirectories whose MVINI is missing, is a directory, cannot be read or parses
                // to null add no entry.
                if (mvfi != null) {
                    // The stored path ends with a separator, so a subdirectory "a" under the
                    // frames path gives ".../a/".
                    mvfi.dirPath = f.getAbsolutePath() + File.separator;
                    list.add(mvfi);
                }
            }
        }
        return list;
    }

    private static FileInfo parseFrameFile(String filepath) {
        FileInfo fi = null;
        File file = new File(filepath);
        if (file == null || !file.exists() || file.isDirectory()) {

        } else {
            String filecon;
            try {
                filecon = ErrorLog.readFileToString(filepath);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure returns null, so this subdirectory is skipped.
                return fi;
            }
            fi = RingApi.parseFileInfo(filecon);
        }
        return fi;
    }
}
