/*
 * Downloads an APK over HTTP into the app's external Downloads directory in five Range requests,
 * each run by a fresh AsyncTask, and reports progress, success or failure to a DownloadListener.
 * startDownload must come first, because it fixes the URL, the save directory and the file name
 * that every later task and installApk use. After each task, onPostExecute compares the file
 * length with the fifth boundaries. It then starts the next segment through resumeDownload,
 * reports success at full length, or reports failure. A second path, built on DownloadManager,
 * reads status by downloadId through a completion receiver and a content observer that polls
 * progress once a second. installApk opens the system installer for the saved file.
 */
package com.wx.sdk.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.wx.sdk.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApkDownloader {
    /**
     * Static, so every instance shares it; startDownload replaces it with the last path segment of
     * the URL, for example a URL ending in /app.apk gives app.apk.
     */
    private static String fileName = "更新包.apk";
    private ScheduledExecutorService scheduler;
    private DownloadManager downloadManager;
    /**
     * Id of the DownloadManager entry that checkDownloadStatus and queryStatus look up.
     */
    private long downloadId;
    private File saveDir;
    private DownloadObserver observer;
    private DownloadListener listener;
    DownloadTask downloadTask;

    /**
     * Reacts only to the DownloadManager completion broadcast: it checks the result first, then
     * stops polling and detaches the observer.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                checkDownloadStatus(context);
                cleanup(context);
            }
        }
    };

    /**
     * Only the successful and failed states act, and each of them unregisters the receiver; any
     * other status leaves it registered, and nothing happens if no row matches downloadId.
     */
    private void checkDownloadStatus(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    // The listener is told about success before the installer is launched.
                    installApk(context);
                    context.unregisterReceiver(completeReceiver);
                    break;
                case DownloadManager.STATUS_FAILED:
                    if (listener != null) {
                        listener.onFailure();
                    }
                    Toast.makeText(context, "下载失败,请重新重新下载", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(completeReceiver);
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Builds the installer intent for saveDir/fileName, so startDownload must have set both;
     * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
     */
    public void installApk(Context context) {
        File apkFile = new File(saveDir, fileName);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".PWXFileProvider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            apkUri = Uri.fromFile(apkFile);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        context.startActivity(installIntent);
    }

    // 进度查询
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            queryProgress();
        }
    };


    /**
     * Bound to the looper of the thread that constructs ApkDownloader; it turns DOWNLOADING
     * messages into a 0..1 fraction, e.g. arg1 512 and arg2 2048 give 0.25, and drops the -1
     * defaults from queryStatus.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case DOWNLOADING:
                    int downloaded = msg.arg1;
                    int total = msg.arg2;
                    if (downloaded >= 0 && total > 0) {
                        listener.onProgress((float) downloaded / total);
                    }
                    break;
            }
        }
    };

    private static final int DOWNLOADING = 1;

    private RandomAccessFile randomAccessFile;
    /**
     * Running byte count of the current task, starting at the segment offset.
     */
    long downloadedBytes = 0;
    /**
     * Content-Length read by the task; onPostExecute treats 0 or less as failure.
     */
    int totalSize = 0;
    String url = "";
    /**
     * Start byte of the next segment, set by onPostExecute to k*totalSize/5; any other value makes
     * the next task restart from byte 0.
     */
    int resumeOffset = 0;

    /**
     * Run once a second through progressRunnable; the status value rides in msg.obj, but the
     * handler reads only arg1 and arg2.
     */
    private void queryProgress() {
        int[] status = queryStatus(downloadId);
        int downloadedBytes = status[0];
        int totalBytes = status[1];
        int downloadStatus = status[2];
        Message msg = progressHandler.obtainMessage(DOWNLOADING, downloadedBytes, totalBytes, downloadStatus);
        progressHandler.sendMessage(msg);
    }

    private int[] queryStatus(long downloadId) {
        // Defaults of -1 bytes make the handler ignore the result when no row is found; the
        // finally block closes the cursor even if a column lookup throws.
        int[] status = {-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Stops new polls first, then drops queued progress messages, then detaches the observer.
     */
    private void cleanup(Context context) {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        unregisterObserver(context);
    }

    private void unregisterObserver(Context context) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Deleting any leftover file of the same name makes the first task's exists() check fail, so
     * it starts at byte 0.
     */
    public void startDownload(Context context, String url, DownloadListener listener) {
        this.listener = listener;
        saveDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        this.url = url;
        fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
        File file = new File(saveDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        downloadTask = new DownloadTask();
        downloadTask.execute(this.url);
    }

    /**
     * Called from onPostExecute after a segment ends; a new AsyncTask is needed because each
     * instance can execute only once.
     */
    public void resumeDownload() {
        downloadTask.cancel(true);
        downloadTask = new DownloadTask();
        downloadTask.execute(this.url);
    }


    public class DownloadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // 获取文件的URL和本地保存路径
                String fileUrl = params[0];
                URL url = new URL(fileUrl);
                // This first connection only reads Content-Length; if the size is unknown the task
                // throws, and onPostExecute reports failure.
                URLConnection conn = url.openConnection();
                totalSize = conn.getContentLength();
                if (totalSize <= 0) {
                    throw new RuntimeException("无法获知文件大小 ");
                }

                long startTime = System.currentTimeMillis();
                LogUtils.i("DOWNLOAD", "startTime=" + startTime);
                downloadedBytes = 0;
                url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                File localFile = new File(saveDir, fileName);
                if (localFile.exists()) {
                    // Segment k spans k*f to (k+1)*f-1 with f = totalSize/5, and the last segment
                    // runs to totalSize-1 to take the remainder. Example totalSize 1003: f is 200,
                    // and the ranges are 0-199, 200-399, 400-599, 600-799, 800-1002.
                    if (resumeOffset == totalSize / 5) {
                        downloadedBytes = resumeOffset;
                        connection.setRequestProperty("Range", "bytes=" + totalSize / 5 + "-" + (totalSize / 5 * 2 - 1));
                    } else if (resumeOffset == totalSize / 5 * 2) {
                        downloadedBytes = resumeOffset;
                        connection.setRequestProperty("Range", "bytes=" + totalSize / 5 * 2 + "-" + (totalSize / 5 * 3 - 1));
                    } else if (resumeOffset == totalSize / 5 * 3) {
                        downloadedBytes = resumeOffset;
                        connection.setRequestProperty("Range", "bytes=" + totalSize / 5 * 3 + "-" + (totalSize / 5 * 4 - 1));
                    } else if (resumeOffset == totalSize / 5 * 4) {
                        downloadedBytes = resumeOffset;
                        connection.setRequestProperty("Range", "bytes=" + totalSize / 5 * 4 + "-" + (totalSize - 1));
                    } else {
                        // An offset that is not on a boundary discards the file and starts over at
                        // segment 0.
                        localFile.delete();
                        connection.setRequestProperty("Range", "bytes=0-" + (totalSize / 5 - 1));
                    }

                } else {
                    connection.setRequestProperty("Range", "bytes=0-" + (totalSize / 5 - 1));
                }
                connection.connect();
                randomAccessFile = new RandomAccessFile(localFile, "rw");
                // The write position equals the Range start, so each segment lands at its own
                // offset in the same file.
                randomAccessFile.seek(downloadedBytes);
                InputStream input = connection.getInputStream();
                if (input != null) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    //记录下载进度
                    float pro = 0f;
                    while (true) {
                        len = input.read(buffer);
                        if (len == -1) {
                            break;
                        } else {
                            randomAccessFile.write(buffer, 0, len);
                            downloadedBytes += len;
                            //实时计算下载进度,进度变化时回调
                            if (downloadedBytes * 100 / totalSize > pro + 0.5) {
                                pro = downloadedBytes * 100 / totalSize;
                                publishProgress((int) (downloadedBytes * 100 / totalSize));
                            }
                        }
                    }
                    LogUtils.i("DOWNLOAD", "download success");
                    LogUtils.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    input.close();
                    randomAccessFile.close();
                } else {
                    throw new RuntimeException("stream is null");
                }
            } catch (Exception e) {
                // Errors are only logged; onPostExecute decides the outcome from the file length.
                LogUtils.e("DOWNLOAD", "error: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                // Turns the whole percent back into a fraction, e.g. 38 becomes 0.38.
                listener.onProgress(values[0] / 100f);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            //校验文件大小是否一致
            //停在整段上时继续下一段，否则(未取到大小或下载中断)报失败
            File apkFile = new File(saveDir, fileName);
            // Example totalSize 1000: length 400 sets resumeOffset 400 and fetches 400-599 next;
            // length 1000 reports success; a length off the boundaries, such as 350 after a broken
            // stream, reports failure.
            if (totalSize > 0) {
                if (totalSize / 5 == apkFile.length()) {
                    resumeOffset = totalSize / 5;
                    resumeDownload();
                } else if (totalSize / 5 * 2 == apkFile.length()) {
                    resumeOffset = totalSize / 5 * 2;
                    resumeDownload();
                } else if (totalSize / 5 * 3 == apkFile.length()) {
                    resumeOffset = totalSize / 5 * 3;
                    resumeDownload();
                } else if (totalSize / 5 * 4 == apkFile.length()) {
                    resumeOffset = totalSize / 5 * 4;
                    resumeDownload();
                } else if (totalSize == apkFile.length()) {
                    // Reset so that a later download starts again at the first segment.
                    resumeOffset = 0;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else if (listener != null) {
                    listener.onFailure();
                }
            } else if (listener != null) {
                listener.onFailure();
            }
            super.onPostExecute(integer);
        }
    }

    /**
     * The null handler means onChange is not posted through a Handler; each change schedules
     * queryProgress at a one-second fixed rate on the downloader's scheduler.
     */
    private class DownloadObserver extends ContentObserver {
        ApkDownloader downloader;

        protected DownloadObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            downloader.scheduler.scheduleAtFixedRate(downloader.progressRunnable, 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Progress values are fractions from 0 to 1.
     */
    public interface DownloadListener {
        void onSuccess();

        void onProgress(float progress);

        void onFailure();
    }
}
