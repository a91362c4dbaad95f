/*
 * A floating update prompt that is added straight to the WindowManager as an overlay window
 * instead of an Activity dialog. show() adds the inflated layout centred on screen at 400×300 dp,
 * and hide() removes it. The update, ignore and close buttons each hide the window first and then
 * notify the listener. isShown is static, so while any instance is showing, show() on every other
 * instance does nothing. Text setters post their changes to the view's queue instead of setting
 * the text directly.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.sdk.R;
import com.dalrafen.sdk.util.ScreenUtils;

public class AlertWindowDialog extends LinearLayout {
    private WindowManager wm;
    private WindowManager.LayoutParams windowManagerParams;
    private static boolean isShown;
    private TextView title;
    private TextView content;
    private TextView update;
    private TextView ignore;
    private TextView close;
    private String alias;
    private String updateContent;
    private AlertWindowDialogListener alertWindowDialogListener;

    public AlertWindowDialog(Context context) {
        this(context, null);
    }

    public AlertWindowDialog(Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    public AlertWindowDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = new WindowManager.LayoutParams();
        View root = View.inflate(context, R.layout.selectdialog_layout, this);
        title = root.findViewById(R.id.id_tv_pb_title);
        content = root.findViewById(R.id.id_tv_pb_content);
        update = root.findViewById(R.id.id_tv_pb_sure);
        ignore = root.findViewById(R.id.id_tv_pb_ignore);
        close = root.findViewById(R.id.id_tv_pb_close);
        update.setVisibility(VISIBLE);
        ignore.setVisibility(VISIBLE);
        close.setVisibility(VISIBLE);
        // Both fields are still null while the constructor runs, so this always takes the
        // default-text branch. setUpdateContent makes the same choice again with real values.
        if (TextUtils.isEmpty(updateContent)) {
            content.setText(alias + "有新的版本哦，点击确定进行升级");
        } else {
            content.setText(updateContent);
        }
        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first means the static isShown is already false when the listener runs,
                // so a listener that calls show() again re-adds the window.
                AlertWindowDialog.this.hide();
                if (alertWindowDialogListener != null) {
                    alertWindowDialogListener.update();
                }
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertWindowDialog.this.hide();
                if (alertWindowDialogListener != null) {
                    alertWindowDialogListener.close();
                }
            }
        });

        ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertWindowDialog.this.hide();
                if (alertWindowDialogListener != null) {
                    alertWindowDialogListener.ignore();
                }
            }
        });
    }

    public void show() {
        if (!isShown) {
            // TYPE_PHONE is a system overlay type, so adding the window needs the app's
            // system-alert-window permission.
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            windowManagerParams.format = PixelFormat.RGBA_8888;
            windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            int width = ScreenUtils.dp2px(getContext(), 400);
            int height = ScreenUtils.dp2px(getContext(), 300);
            // Centres the window from its top-left corner. For example, if dp2px returns 600 and
            // the screen is 1920 wide, x is (1920 - 600) / 2 = 660.
            windowManagerParams.x = (ScreenUtils.getScreenWidth(getContext()) - width) / 2;
            windowManagerParams.y = (ScreenUtils.getScreenHeight(getContext()) - height) / 2;
            windowManagerParams.width = width;
            windowManagerParams.height = height;
            wm.addView(this, windowManagerParams);
            // The flag is set only after addView returns, so if addView throws, isShown stays
            // false and a later show() tries again.
            isShown = true;
        }
    }

    public void hide() {
        if (isShown) {
            wm.removeView(this);
            isShown = false;
        }
    }

    /**
     * Overrides View.isShown() and returns the shared static flag, not this view's visibility.
     */
    public boolean isShown() {
        return isShown;
    }

    public void setCanIgnore(final boolean val) {
        if (ignore != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ignore.setVisibility(val ? VISIBLE : GONE);
                }
            });
        }
    }

    public void setAlertWindowDialogListener(AlertWindowDialogListener alertWindowDialogListener) {
        this.alertWindowDialogListener = alertWindowDialogListener;
    }

    public void setTitle(final String mtitle){
        post(new Runnable() {
            @Override
            public void run() {
                title.setText(mtitle);
            }
        });
    }

    /**
     * The fields are stored and the text is rebuilt on the view's queue. Null or empty content
     * falls back to the alias followed by the default upgrade sentence.
     */
    public void setUpdateContent(final String alias, final String updateContent){
        this.alias = alias;
        this.updateContent = updateContent;
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(updateContent)) {
                    content.setText(alias + "有新的版本哦，点击确定进行升级");
                } else {
                    content.setText(updateContent);
                }
            }
        });
    }

    public interface AlertWindowDialogListener {
        void update();
        void ignore();
        void close();
    }
}
