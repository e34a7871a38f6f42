// Stand-in for LFilePicker (not served): lists the files of external storage whose names end with
// one of the filters; a tap returns that file's path in the "paths" list.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;

public class LFilePickerActivity extends Activity {
    public static final String TITLE = "title";
    public static final String FILTER = "filter";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(TITLE));
        String[] filter = getIntent().getStringArrayExtra(FILTER);
        ArrayList<String> paths = new ArrayList<>();
        // Only the top level of external storage is listed; the library's picker lets the user
        // walk into folders.
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        if (files != null) {
            for (File f : files) {
                for (String suffix : filter) {
                    if (f.isFile() && f.getName().endsWith(suffix)) { paths.add(f.getAbsolutePath()); break; }
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", chosen));
            finish();
        });
        setContentView(list);
    }
}
