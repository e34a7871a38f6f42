/*
 * Base activity that keeps one loading dialog and offers toasts that any thread can request.
 * showToast posts to the main looper when called off it and drops empty text. showLoading replaces
 * an earlier dialog, and both it and dismissLoading do nothing while the activity is finishing.
 */
package com.melvotor.jiuzhou.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public abstract class LivePlayBaseActivity extends RxAppCompatActivity {
    private QMUITipDialog loadingDialog;


    /**
     * Must run on the main thread; null or empty text shows nothing.
     */
    private void toastOnUiThread(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void dismissLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public void hideActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    /**
     * requestWindowFeature must come before content is set, so this belongs before setContentView.
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideActionBar();
    }


    public void showLoading(int id) {
        if (isFinishing())
            return;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(getString(id));
        // The new dialog takes the place of one still shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = builder.create();
        // Cancelable, so the back key can close the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void showToast(final String msg) {
        if (!isOnMainThread()) {
            // A new main-looper Handler is created for each off-thread call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toastOnUiThread(msg);
                }
            });

        } else {
            toastOnUiThread(msg);
        }
    }
}
