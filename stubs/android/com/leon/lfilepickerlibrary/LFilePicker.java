// Stand-in for LFilePicker (not served): opens a file list that returns the chosen file's path
// under the result extra "paths".
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private String title = "";
    private String[] fileFilter = new String[0];
    private boolean multiMode;

    public LFilePicker withActivity(Activity a) { activity = a; return this; }

    public LFilePicker withRequestCode(int code) { requestCode = code; return this; }

    public LFilePicker withTitle(String t) { title = t; return this; }

    public LFilePicker withFileFilter(String[] filter) { fileFilter = filter; return this; }

    /**
     * Stored but never sent, so the picker always returns one path; the library's multi mode lets
     * several be chosen.
     */
    public LFilePicker withMutilyMode(boolean multi) { multiMode = multi; return this; }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class)
                .putExtra(LFilePickerActivity.TITLE, title)
                .putExtra(LFilePickerActivity.FILTER, fileFilter);
        activity.startActivityForResult(intent, requestCode);
    }
}
