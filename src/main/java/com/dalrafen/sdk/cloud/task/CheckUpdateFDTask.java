/*
 * Downloads one file from a URL into a local file named by the caller, optionally behind a
 * progress dialog, and hands the finished File to a listener. readyDownload stores the listener
 * and shows the dialog if asked, then startDownload picks the target location. If a file is
 * already there, it is deleted on a background thread and the download is posted back through the
 * Handler. FileDownloader callbacks update the dialog's percentage and hide it on completion or
 * error, and only completion reaches the listener.
 */
package com.dalrafen.sdk.cloud.task;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalrafen.sdk.util.FileUtils;
import com.dalrafen.sdk.view.ProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class CheckUpdateFDTask {


    private static final String TAG = "SDK-Core--CheckUpdate";
    private String name;
    private Context mContext;
    private boolean isMust;
    private Handler mHandler;
    private File mFile;


    private boolean isShowDialog;
    private ProgressDialog progressDialog;         //下载过程的对话框
    private CheckUpdateDownLoadCompletedListener loadCompletedListener;
    /**
     * Static, so every instance shares it: it holds the id from the latest start call, and a
     * dialog's cancel pauses whatever id is stored at that moment.
     */
    static private int id = 0;
    private FileDownloadListener fileDownloadListener;


    /**
     * Must be constructed on a thread with a Looper, usually the main thread, because new
     * Handler() binds to the current thread's Looper and throws otherwise; the deferred download
     * later runs on that thread.
     */
    public CheckUpdateFDTask(Context context, String name, boolean isShowDialog, boolean isMust) {
        this.mContext = context;
        this.name = name;
        this.isShowDialog = isShowDialog;
        this.isMust = isMust;
        mHandler = new Handler();
    }

    public void readyDownload(String url, CheckUpdateDownLoadCompletedListener listener) {
        this.loadCompletedListener = listener;
        Log.d(TAG, "downLoadApk: isMust " + isMust + " isShowDialog " + isShowDialog);
        Log.d(TAG, "readyDownload: " + url);
        if (isShowDialog)
            initProgressDialog();
        //下载
        startDownload(url);
    }


    private void startDownload(final String url) {
        Log.d(TAG, "startDownload: " + url);
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "startDownload: ");
        }

        // With external storage mounted, the file goes in its root; otherwise it goes in the app's
        // external cache, or the internal cache when getExternalCacheDir returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFile = new File(Environment.getExternalStorageDirectory(), this.name);
        } else {
            if (mContext.getExternalCacheDir() == null) {
                mFile = new File(mContext.getCacheDir().getAbsolutePath() + File.separator + this.name);
            } else
                mFile = new File(mContext.getExternalCacheDir() + File.separator + this.name);
        }


        // Deletion runs off the UI thread and down is posted back only afterwards, so the
        // downloader never starts against the old file; the class-wide lock keeps deletions from
        // several instances from overlapping.
        if (mFile.exists()) {
            // 先在后台删除旧文件，再回到主线程开始下载
            new Thread() {
                @Override
                public void run() {
                    synchronized (CheckUpdateFDTask.class) {
                        FileUtils.deleteFile(mFile.getPath());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                down(url);
                            }
                        });
                    }
                }
            }.start();
        } else {
            down(url);
        }
    }

    private void down(final String url) {
        Log.d(TAG, "down: " + url);
        fileDownloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d(TAG, "pending: ");
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                Log.d(TAG, "started: " + id);

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d(TAG, "progress: " + soFarBytes + "  AllBytes :" + totalBytes + "\n---id---" + id);
                // Computed in float so large byte counts cannot overflow int: 512 of 2048 bytes
                // gives 0.25 × 100 = 25. A totalBytes of 0 yields Infinity (cast to
                // Integer.MAX_VALUE) or NaN (cast to 0) instead of throwing.
                int currentPercent = (int) (soFarBytes * 1.0f / totalBytes * 100);
                if (null != progressDialog)
                    progressDialog.setProgress(currentPercent);


            }

            @Override
            protected void blockComplete(BaseDownloadTask task) throws Throwable {
                super.blockComplete(task);
                Log.d(TAG, "blockComplete: ");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.d(TAG, "completed: ");
                if (null != progressDialog)
                    progressDialog.hide();
                // The listener from readyDownload is called without a null check, so it must be
                // non-null.
                loadCompletedListener.completed(mFile);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d(TAG, "paused: ");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.d(TAG, "error: " + e.getCause() + e.getMessage());
                if (null != progressDialog)
                    progressDialog.hide();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.d(TAG, "warn: ");
            }
        };


        id = FileDownloader.getImpl().create(url).setPath(mFile.getAbsolutePath()).setListener(fileDownloadListener).start();
        FileDownloader.getImpl().replaceListener(id, fileDownloadListener);

    }


    /**
     * Reuses an existing dialog. Once its hide callback clears the field, the next call builds a
     * new one, and the progress and completion callbacks skip the null dialog.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext, isMust);
            progressDialog.setProgressDialogListener(new ProgressDialog.ProgressDialogListener() {
                @Override
                public void hide() {
                    progressDialog = null;
                }

                @Override
                public void cancel() {
                    // A mandatory update cannot be paused from the dialog.
                    if (!isMust)
                        FileDownloader.getImpl().pause(id);
                }
            });

        }
        progressDialog.show();

    }

    public interface CheckUpdateDownLoadCompletedListener {
        void completed(File file);
    }
}
