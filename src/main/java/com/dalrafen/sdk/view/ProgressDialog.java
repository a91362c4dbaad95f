/*
 * A floating download-progress window added to the WindowManager, centred at 400×200 dp. isMust,
 * fixed at construction, decides whether the cancel button is shown and clickable. Close is always
 * available: it hides the window and shows a toast saying the download continues in the
 * background. setProgress stores the value and applies it to the FloatTextProgressBar on the
 * view's queue. isShown is static and separate from AlertWindowDialog's flag, so only one progress
 * window at a time can be showing across instances.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrafen.sdk.R;
import com.dalrafen.sdk.util.ScreenUtils;

public class ProgressDialog extends LinearLayout {
    private FloatTextProgressBar mFloatTextProgressBar;
    private TextView tv_cancel;
    private TextView tv_close;
    private int mProgress;
    private Context mContext;
    private static boolean isShown;
    private WindowManager wm;
    private WindowManager.LayoutParams windowManagerParams;
    private boolean mIsMust;
    private ProgressDialogListener progressDialogListener;

    public ProgressDialog(Context context, boolean isMust) {
        this(context, null, isMust);
    }

    public ProgressDialog(Context context, @Nullable AttributeSet attrs, boolean isMust) {
        this(context, attrs, 0, isMust);
    }

    public ProgressDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean isMust) {
        super(context, attrs, defStyleAttr);
        mIsMust = isMust;
        mContext = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = new WindowManager.LayoutParams();
        View root = View.inflate(mContext, R.layout.progressdialog_layout, this);
        mFloatTextProgressBar = root.findViewById(R.id.id_pb_progress_progress_dialog);
        tv_cancel = root.findViewById(R.id.id_tv_pb_cancel);
        // When isMust is true the cancel button is both hidden and made non-clickable, so cancel()
        // can only fire when isMust is false.
        tv_cancel.setVisibility(isMust ? GONE : VISIBLE);
        tv_cancel.setClickable(!isMust);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() already calls listener.hide(), so a cancel click reaches the listener as
                // hide() followed by cancel().
                ProgressDialog.this.hide();
                if (progressDialogListener != null) {
                    progressDialogListener.cancel();
                }
            }
        });
        tv_close = root.findViewById(R.id.id_tv_pb_close);
        tv_close.setClickable(true);
        tv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes only through hide(), so the listener gets hide() alone, the same as a
                // hide called from code.
                ProgressDialog.this.hide();
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "正在后台下载...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void show() {
        if (!isShown) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            windowManagerParams.format = PixelFormat.RGBA_8888;
            windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            int width = ScreenUtils.dp2px(getContext(), 400);
            int height = ScreenUtils.dp2px(getContext(), 200);
            windowManagerParams.x = (ScreenUtils.getScreenWidth(getContext()) - width) / 2;
            windowManagerParams.y = (ScreenUtils.getScreenHeight(getContext()) - height) / 2;
            windowManagerParams.width = width;
            windowManagerParams.height = height;
            wm.addView(this, windowManagerParams);
            isShown = true;
        }
    }

    /**
     * listener.hide() fires only when the window was actually showing, so repeated hide calls
     * notify once.
     */
    public void hide() {
        if (isShown) {
            wm.removeView(this);
            isShown = false;
            if (progressDialogListener != null) {
                progressDialogListener.hide();
            }
        }
    }

    public void setProgress(int progress) {
        // The runnable reads the field, not the argument, so a quick series of calls shows the
        // latest stored value when it runs.
        this.mProgress = progress;
        post(new Runnable() {
            @Override
            public void run() {
                if (mFloatTextProgressBar != null) {
                    mFloatTextProgressBar.setProgress(mProgress);
                }
            }
        });
    }

    public void setProgressDialogListener(ProgressDialogListener progressDialogListener) {
        this.progressDialogListener = progressDialogListener;
    }

    /**
     * Overrides View.isShown() and returns the shared static flag, not this view's visibility.
     */
    public boolean isShown() {
        return isShown;
    }

    public interface ProgressDialogListener {
        void hide();
        void cancel();
    }
}
