/*
 * Stand-in for the photo chooser activity (action com.ns.mutiphotochoser.action.CHOSE_PHOTOS), a
 * module not served by any registry: lists the .jpg, .jpeg and .png files in the Pictures
 * directory and at the root of external storage; a tap returns RESULT_OK with that one path in
 * the ArrayList<String> extra com.ns.mutiphotochoser.extra.PHOTO_PATHS. One path never exceeds
 * the caller's PHOTO_LIMIT (at least 1).
 */
package com.ns.mutiphotochoser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class ChoosePhotoActivity extends Activity {
    private static final String EXTRA_PHOTO_PATHS = "com.ns.mutiphotochoser.extra.PHOTO_PATHS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = new ArrayList<>();
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        addImages(Environment.getExternalStorageDirectory(), paths);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picked = new ArrayList<>();
                picked.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PHOTO_PATHS, picked));
                finish();
            }
        });
        setContentView(listView);
    }

    private static void addImages(File dir, ArrayList<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
