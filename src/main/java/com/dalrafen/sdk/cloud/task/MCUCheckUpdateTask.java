/*
 * Checks a server-hosted JSON descriptor for a newer MCU firmware build, downloads the binary and
 * passes the file to the caller's listener. run(boolean) fetches the descriptor through ApiTask
 * and compares its versionCode with two values: the code saved in shared preferences after an
 * earlier download, and the code set through setVersionCode(int). It then posts a message code to
 * MyHandler, which shows toasts, shows the dialog or starts the download on the handler's thread.
 * After a successful download the file path and version code are saved under keys prefixed with
 * the descriptor's name, so a later check can hand over the stored file instead of downloading
 * again. Periodic checks stop through destroy or checkUpdateTaskRease.
 */
package com.dalrafen.sdk.cloud.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrafen.sdk.cloud.ApiCallBack;
import com.dalrafen.sdk.cloud.ApiTask;
import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.SPUtils;
import com.dalrafen.sdk.view.AlertWindowDialog;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MCUCheckUpdateTask {
    private static final String TAG = "--MCUCheckUpdateTask";

    private Context mContext;
    /**
     * Caller's URL with a "?v=" timestamp query appended; the timestamp is taken once in the
     * constructor, so every check by this instance requests the same URL.
     */
    private String server_url;
    /* 信息保存 */
    private String apk_url;
    private String icon_url;
    private String alias;
    private String versionCode;
    private String versionName;
    private String updateContent;
    private String isMust;
    private String notify;
    private boolean isMustUpdate;
    private MyHandler handler;
    /**
     * Values of Message.what that run posts and MyHandler.handleMessage switches on.
     */
    private final int UPDATE_CLIENT = 1;           //有更新
    private final int GET_UPDATEINFO_ERROR = 2;   //获取更新信息失败
    private final int DOWN_ERROR = 3;             //下载apk失败
    private final int NONEED_UPDATE = 4;          //没有更新
    private final int DEFAULT_INSTALL = 5;          //强制更新
    private final int HAVE_IGNORE = 6;          //已忽略本次升级
    /**
     * When true, an optional update starts downloading at once instead of showing the confirmation
     * dialog.
     */
    private boolean isCancelDialog = false;
    private AlertWindowDialog alertWindowDialog;
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private DownLoadCompletedListener downLoadCompletedListener;
    /**
     * Overwritten by each run call; when false, the error, up-to-date and network toasts are
     * suppressed, but dialogs and downloads still happen.
     */
    private boolean isShowTip = false;
    /**
     * Descriptor "name" value that prefixes every shared-preference key, so keys read before the
     * first successful response carry no prefix.
     */
    private String mcuname = "";
    /**
     * Code set through setVersionCode(int); it stays 0 until then, so any positive server code
     * passes the comparison against it.
     */
    private int mCurrentCode=0;
    public interface DownLoadCompletedListener {
        void completed(File file);
    }

    public MCUCheckUpdateTask(Context context, String server_url, DownLoadCompletedListener listener) {
        this(context, server_url, false, listener);
    }

    public MCUCheckUpdateTask(Context context, String server_url, boolean isCancelDialog, DownLoadCompletedListener listener) {
        this.server_url = server_url + "?v=" + System.currentTimeMillis();
        mContext = context;
        // Handler() binds to the Looper of the constructing thread, so this constructor needs a
        // thread with a Looper; all posted results are handled there.
        handler = new MyHandler(context);
        this.isCancelDialog = isCancelDialog;
        downLoadCompletedListener = listener;
        if (context != null) {
            // FileDownloader is set up with the application context before any download can start.
            FileDownloader.setup(context.getApplicationContext());
        }
    }

    public void run(boolean isShow) {
        isShowTip = isShow;
        if (NetWorkUtils.checkNetWork(mContext)) {
            ApiTask.getCheckUpdateResult(server_url, new ApiCallBack<String>() {
                @Override
                public void onResult(String result) {
                    try {
                        Log.d(TAG, "配置文件：" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when a key is missing, which lands in the catch below
                        // and reports GET_UPDATEINFO_ERROR.
                        mcuname = jsonObject.getString("name");
                        alias = jsonObject.getString("alias");
                        versionCode = jsonObject.getString("versionCode");
                        versionName = jsonObject.getString("versionName");
                        apk_url = jsonObject.getString("url");
                        updateContent = jsonObject.getString("updateContent");
                        isMust = jsonObject.getString("is_force");
                        notify = jsonObject.getString("notify");

                        // A non-numeric versionCode throws NumberFormatException, handled by the
                        // same catch.
                        int versionCodeValue = Integer.parseInt(versionCode);
                        // Example: stored 4, device 4, server 5 gives an update; stored 5, device
                        // 4, server 5 falls to the next branch and reuses the saved file; stored
                        // 5, device 5, server 5 reports NONEED_UPDATE.
                        if (versionCodeValue > getVersionCode(mContext) && versionCodeValue > mCurrentCode) {
                            // Only the exact value "no" gives the optional dialog path; any other
                            // is_force value forces the download.
                            if (isMust.equals("no")) {
                                handler.sendEmptyMessage(UPDATE_CLIENT);
                            } else {
                                handler.sendEmptyMessage(DEFAULT_INSTALL);
                            }
                        } else if(mCurrentCode<versionCodeValue) {
                            // This branch means the server build was already downloaded but is
                            // newer than the device code; with no listener it does nothing at all.
                            if(downLoadCompletedListener!=null){
                                File file = new File(getMcuFilePath(mContext));
                                if(file.exists()){
                                    // Called directly from the ApiTask callback, not through the
                                    // handler.
                                    downLoadCompletedListener.completed(file);
                                }else{
                                    //已下载的文件不存在，重新提示升级
                                    handler.sendEmptyMessage(UPDATE_CLIENT);
                                }
                            }
                        }else {
                            handler.sendEmptyMessage(NONEED_UPDATE);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(GET_UPDATEINFO_ERROR);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    handler.sendEmptyMessage(GET_UPDATEINFO_ERROR);
                }
            });

        } else {
            // Posted through the handler because run may execute on the scheduler thread.
            if (isShowTip)
                handler.post(() -> Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show());
        }
    }


    /**
     * Runs run(isShow) repeatedly on the single scheduler thread; after destroy or
     * checkUpdateTaskRease has shut the executor down, scheduleAtFixedRate throws
     * RejectedExecutionException.
     */
    public void run(boolean isShow, long initDelayed, long fixedRate, TimeUnit timeUnit) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                MCUCheckUpdateTask.this.run(isShow);
            }
        };
        scheduledExecutorService.scheduleAtFixedRate(mRunnable, initDelayed, fixedRate, timeUnit);

    }

    /**
     * The executor is shut down only while mContext is still set, so a second call only clears
     * queued messages; clearing them drops pending dialogs and toasts.
     */
    public void destroy() {
        if (mContext != null) {
            mContext = null;
            if (!scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdown();
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the context weakly so queued messages do not keep it alive; messages that arrive after
     * it is collected are dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<Context> mActivity;

        public MyHandler(Context activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            Context activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_CLIENT:
                    //对话框通知用户升级程序
                    showUpdateDialog();
                    break;
                case GET_UPDATEINFO_ERROR:
                    //获取更新信息失败
                    if (!isShowTip)
                        return;
                    Toast.makeText(activity, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    if (!isShowTip)
                        return;
                    Toast.makeText(activity, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                case NONEED_UPDATE:
                    //已是最新版本
                    if (!isShowTip)
                        return;
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case DEFAULT_INSTALL:
                    // A forced update shows the download dialog only when notify is exactly "yes";
                    // the isEmpty check also covers a null notify.
                    if (!TextUtils.isEmpty(notify) && notify.equals("yes")) {
                        downLoadApk(true, true);
                    } else {
                        downLoadApk(true, false);
                    }
                    break;
                case HAVE_IGNORE:
                    //你已忽略本次版本升级
                    if (!isShowTip)
                        return;
                    Toast.makeText(activity, "你已忽略本次版本升级", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    /*
     * 显示更新dialog
     */
    private void showUpdateDialog() {
        if (isCancelDialog) {
            downLoadApk(false, true);
        } else {
            // Built only on first use; title and content are set then, and later calls reuse that
            // text.
            if (alertWindowDialog == null) {
                alertWindowDialog = new AlertWindowDialog(mContext);
                alertWindowDialog.setTitle("MCU版本升级");
                alertWindowDialog.setCanIgnore(false);
                alertWindowDialog.setUpdateContent(alias, updateContent);
                //设置按钮触发事件
                alertWindowDialog.setAlertWindowDialogListener(new AlertWindowDialog.AlertWindowDialogListener() {
                    @Override
                    public void update() {
                        downLoadApk(false, true);
                    }

                    @Override
                    public void ignore() {
                        // Stores the server code under the unprefixed key "versionCode", which is
                        // not one of the keys getVersionCode reads.
                        SPUtils.put(mContext, "versionCode", versionCode);
                    }

                    @Override
                    public void close() {

                    }
                });
            }
            alertWindowDialog.show();
        }
    }

    /*
     * 下载mcu升级文件
     */
    protected void downLoadApk(boolean isMust, boolean isShowDialog) {
        Log.d(TAG, "downLoadApk: isMust " + isMust + " isShowDialog " + isShowDialog);
        String pgName = mContext.getPackageName();
        // Example: package "com.example.app" gives "com_example_app.bin", so every download uses
        // the same file name.
        String mDownloadFileName = pgName.replaceAll("\\.", "_") + ".bin";
        Log.d("duanyl", "downLoadApk: "+apk_url);
        CheckUpdateFDTask mFDTask = new CheckUpdateFDTask(mContext, mDownloadFileName, isShowDialog, isMust);
        mFDTask.readyDownload(apk_url, new CheckUpdateFDTask.CheckUpdateDownLoadCompletedListener() {
            @Override
            public void completed(File downloadfile) {
                Log.d(TAG, "completed: " + versionCode);
                // Saving the path and code means a later check with the same server code takes the
                // reuse branch in run instead of downloading again.
                setMcuFilePath(mContext, downloadfile.getAbsolutePath());
                setVersionCode(mContext, Integer.parseInt(versionCode));
                if (downLoadCompletedListener != null) {
                    downLoadCompletedListener.completed(downloadfile);
                }
            }
        });
    }

    /**
     * Stops periodic checks like destroy, but keeps the context and any queued messages.
     */
    public void checkUpdateTaskRease() {
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 获取mcu文件路径
     */
    private String getMcuFilePath(Context context) {
        return (String) SPUtils.get(context, mcuname + "mcu-absolutePath", "");
    }

    /**
     * 设置mcu文件路径
     */
    private void setMcuFilePath(Context mContext, String absolutePath) {
        SPUtils.put(mContext, mcuname + "mcu-absolutePath", absolutePath);
    }

    //获取已下载的mcu版本code
    private int getVersionCode(Context context) {
        // Reads the prefixed key with a default of 0, so a device with no saved download compares
        // against 0.
        int versionCode = (Integer) SPUtils.get(context, mcuname + "mcu-versionCode", 0);
        Log.d("duanyl", "getVersionCode: "+versionCode);
        return versionCode;
    }

    //保存已下载的mcu版本code
    public void setVersionCode(Context context, int versionCode) {
        SPUtils.put(context, mcuname + "mcu-versionCode", versionCode);
    }
    /**
     * Returns this so it can be chained before run.
     */
    public MCUCheckUpdateTask setVersionCode(int versionCode) {
        mCurrentCode = versionCode;
        return this;
    }

}
