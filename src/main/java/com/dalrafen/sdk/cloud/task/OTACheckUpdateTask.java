/*
 * Checks a server-hosted JSON descriptor for a newer system firmware package, downloads it as a
 * zip and passes the file path to a system updater app through an intent. The server versionCode
 * is compared with Build.VERSION.INCREMENTAL parsed as an integer; once a package path has been
 * saved, it is compared with the stored downloaded code instead. After a download the code and
 * path are saved. If the updater package is not installed, the bundled AutoUpdate.apk asset is
 * copied next to the package and installed before the updater is launched. The key prefix otaname
 * is static, so every instance and the static helpers share it.
 */
package com.dalrafen.sdk.cloud.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalrafen.sdk.cloud.ApiCallBack;
import com.dalrafen.sdk.cloud.ApiTask;
import com.dalrafen.sdk.util.FileUtils;
import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.PackageUtils;
import com.dalrafen.sdk.util.SPUtils;
import com.dalrafen.sdk.view.AlertWindowDialog;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OTACheckUpdateTask {
    private static final String TAG = "--OTACheckUpdateTask";

    /**
     * Package whose presence checkAppInstalled tests before the update intent is sent.
     */
    private static final String UPDATE_OTAAPP_PACKAGE = "com.softwinner.autoupdate";
    private Context mContext;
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
    private final int UPDATE_CLIENT = 1;           //有更新
    private final int GET_UPDATEINFO_ERROR = 2;   //获取更新信息失败
    private final int DOWN_ERROR = 3;             //下载apk失败
    private final int NONEED_UPDATE = 4;          //没有更新
    private final int DEFAULT_INSTALL = 5;          //强制更新
    private final int HAVE_IGNORE = 6;          //已忽略本次升级
    private boolean isCancelDialog = false;
    private AlertWindowDialog alertWindowDialog;
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private DownLoadCompletedListener downLoadCompletedListener;
    private boolean isShowTip = false;
    /**
     * Static, so it holds the name from the latest response of any instance; every preference key
     * is built from it.
     */
    private static String otaname = "";

    public interface DownLoadCompletedListener {
        void completed(File file);
    }

    public OTACheckUpdateTask(Context context, String server_url) {
        this(context, server_url, false, null);
    }

    public OTACheckUpdateTask(Context context, String server_url, boolean isCancelDialog, DownLoadCompletedListener listener) {
        // The timestamp is fixed here, so repeated checks by this instance request the same URL.
        this.server_url = server_url + "?v=" + System.currentTimeMillis();
        mContext = context;
        // Handler() binds to the constructing thread's Looper, so construction needs a thread with
        // a Looper.
        handler = new MyHandler(context);
        this.isCancelDialog = isCancelDialog;
        downLoadCompletedListener = listener;
        if (context != null) {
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
                        otaname = jsonObject.getString("name");
                        alias = jsonObject.getString("alias");
                        versionCode = jsonObject.getString("versionCode");
                        versionName = jsonObject.getString("versionName");
                        apk_url = jsonObject.getString("url");
                        updateContent = jsonObject.getString("updateContent");
                        isMust = jsonObject.getString("is_force");
                        notify = jsonObject.getString("notify");

                        int versionCodeValue = Integer.parseInt(versionCode);
                        // Example: with no saved path and INCREMENTAL "20", server code 21 gives
                        // an update; after that package is saved, server code 21 is not greater
                        // than the stored 21, so the next branch runs.
                        if (versionCodeValue > getVersionCode(mContext)) {
                            if (isMust.equals("no")) {
                                handler.sendEmptyMessage(UPDATE_CLIENT);
                            } else {
                                handler.sendEmptyMessage(DEFAULT_INSTALL);
                            }
                        } else if (!getOtaFilePath(mContext).isEmpty()) {
                            updateOta(mContext);
                        } else {
                            handler.sendEmptyMessage(NONEED_UPDATE);
                        }
                    } catch (Exception e) {
                        // Also catches a non-numeric INCREMENTAL thrown inside getVersionCode.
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
     * Repeats run(isShow) on the single scheduler thread; after a shutdown, scheduleAtFixedRate
     * throws RejectedExecutionException.
     */
    public void run(boolean isShow, long initDelayed, long fixedRate, TimeUnit timeUnit) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                OTACheckUpdateTask.this.run(isShow);
            }
        };
        scheduledExecutorService.scheduleAtFixedRate(mRunnable, initDelayed, fixedRate, timeUnit);

    }

    /**
     * Shutdown happens only while mContext is set, so a second call only clears queued messages.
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
     * Keeps the context weakly; messages handled after it is collected are ignored.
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
                    // A forced update always downloads with isMust true, whatever notify says.
                    downLoadApk(true);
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
            // Without the dialog, an optional update downloads with isMust false, while the
            // dialog's update button passes true.
            downLoadApk(false);
        } else {
            if (alertWindowDialog == null) {
                alertWindowDialog = new AlertWindowDialog(mContext);
                alertWindowDialog.setTitle("系统固件升级");
                alertWindowDialog.setCanIgnore(false);
                alertWindowDialog.setUpdateContent(alias, updateContent);
                //设置按钮触发事件
                alertWindowDialog.setAlertWindowDialogListener(new AlertWindowDialog.AlertWindowDialogListener() {
                    @Override
                    public void update() {
                        downLoadApk(true);
                    }

                    @Override
                    public void ignore() {
                        // Stores the code under the unprefixed key "versionCode", which
                        // getVersionCode does not read.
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
     * 下载ota升级包
     */
    protected void downLoadApk(boolean isMust) {
        Log.d(TAG, "downLoadApk: isMust " + isMust);

        String pgName = mContext.getPackageName();
        // Example: package "com.example.app" gives "com_example_app.zip"; the download progress
        // dialog flag passed below is always false.
        String mDownloadFileName = pgName.replaceAll("\\.", "_") + ".zip";
        CheckUpdateFDTask mFDTask = new CheckUpdateFDTask(mContext, mDownloadFileName, false, isMust);
        mFDTask.readyDownload(apk_url, new CheckUpdateFDTask.CheckUpdateDownLoadCompletedListener() {
            @Override
            public void completed(File downloadfile) {
                Log.d(TAG, "completed: ");
                // With both the code and the path saved, later checks compare against the stored
                // code instead of the build's INCREMENTAL.
                setVersionCode(mContext, Integer.parseInt(versionCode));
                setOtaFilePath(mContext, downloadfile.getAbsolutePath());
                // If the updater is missing, the bundled installer APK is written into the
                // download's folder and installed first.
                if (!checkAppInstalled(mContext)) {
                    copyAutoUpdateFileToSd(mContext, downloadfile.getParent());
                }
                // updateOta checks again whether the updater is installed; if it is not present
                // yet, no intent is sent now, and a later check retries through run's reuse
                // branch.
                updateOta(mContext);
            }
        });
    }

    /**
     * Does nothing when no path is saved, the file no longer exists or the updater package is
     * absent.
     */
    private static void updateOta(Context mContext) {
        String otapath = getOtaFilePath(mContext);
        if (!otapath.isEmpty()) {
            if (!FileUtils.isFileExist(otapath))
                return;
            if (checkAppInstalled(mContext)) {
                // The updater receives the package's absolute path in the "file" extra.
                Intent mIntent = new Intent("softwinner.intent.action.autoupdate");
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mIntent.putExtra("file", otapath);
                mContext.startActivity(mIntent);
            }
        }
    }

    public static boolean checkAppInstalled(Context context) {//检查系统更新应用是否安装
        // Scans every installed package and compares names case-insensitively; the first match
        // returns true.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(UPDATE_OTAAPP_PACKAGE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取ota文件路径
     */
    private static String getOtaFilePath(Context context) {
        // Default "" means no package has been downloaded under the current otaname prefix.
        return (String) SPUtils.get(context, otaname + "ota-absolutePath", "");
    }

    /**
     * 设置ota文件路径
     */
    private static void setOtaFilePath(Context mContext, String absolutePath) {
        SPUtils.put(mContext, otaname + "ota-absolutePath", absolutePath);
    }

    public void checkUpdateTaskRease() {
        if (!scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    //获取当前ota版本code，已下载过升级包时取保存的版本
    private int getVersionCode(Context context) {
        // Integer.valueOf throws NumberFormatException when INCREMENTAL is not a plain integer;
        // run's catch turns that into GET_UPDATEINFO_ERROR.
        int versionCode = Integer.valueOf(Build.VERSION.INCREMENTAL);
        if (!getOtaFilePath(context).isEmpty())
            versionCode = (Integer) SPUtils.get(context, otaname + "ota-versionCode", 0);

        Log.d("duanyl", "ota getVersionCode: " + versionCode);
        return versionCode;
    }

    //保存已下载的ota版本code
    private void setVersionCode(Context context, int versionCode) {
        SPUtils.put(context, otaname + "ota-versionCode", versionCode);
    }

    private static void copyAutoUpdateFileToSd(Context context, String dir) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            // The asset is written as AutoUpdate.apk in the given folder, overwriting any earlier
            // copy.
            String outFileName = dir + "/AutoUpdate.apk";
            myOutput = new FileOutputStream(outFileName);
            myInput = context.getAssets().open("AutoUpdate.apk");
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // Positive read counts are written and the next 1 KB chunk is read; end of stream
            // returns -1, which installs the copied APK and returns, and finally then closes both
            // streams.
            while (length != 0) {
                if (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                    continue;
                }
                if (length <= 0) {
                    PackageUtils.install(context, outFileName);
                    return;
                }
            }
        } catch (Exception e) {
            // A missing asset or unwritable folder is only printed, so nothing is installed and
            // updateOta then finds no updater.
            e.printStackTrace();
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.flush();
                    myOutput.close();
                }
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
