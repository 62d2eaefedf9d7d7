/*
 * Lets the user pick a file path and hands it back to the calling activity as a "file_path" result
 * extra, then finishes. On creation, and again from the URL menu item, it builds a UrlFileLoader
 * for downloadUrl with this activity in its listener and callback roles; loader errors arrive in
 * onError and are shown as a short toast. The select-file item opens a dialog listing external
 * storage through FileListUtils and FileItemClickListener, or requests storage permission first on
 * API 23 and later. returnSelectedPath and dismissAndReturnPath both end the activity with
 * RESULT_OK; the latter first closes the picker dialog if it is showing.
 */
package com.quatezo.livetv.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import files.picker.FileItemClickListener;
import files.picker.FileListUtils;

import com.quatezo.livetv.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.quatezo.livetv.listeners.FileSelectionListener;
import com.quatezo.livetv.loader.UrlFileLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;

public class PeekFileActivity extends AppCompatActivity implements FileSelectionListener, UrlFileLoader.LoadCallback {

    /**
     * Static and shared: besides feeding the loader here, PlayerActivity reads it to choose
     * between live and seekable controls.
     */
    public static String downloadUrl = "https://files.example/uc?export=download&id=FILE_ID";

    /**
     * Kept so dismissAndReturnPath can close the picker; null until the first file dialog is
     * built, and replaced each time the select-file item is chosen.
     */
    public AlertDialog fileDialog;

    @Override
    public void returnSelectedPath(String filePath) {

        final Intent intent = new Intent();
        intent.putExtra("file_path", filePath);

        setResult(RESULT_OK, intent);

        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peek_file);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button only opens the options menu, so it offers the same actions as the
        // toolbar menu.
        fab.setOnClickListener(view -> openOptionsMenu());

        // The loader instance isn't stored; its outcome can only come back through the roles this
        // activity fills, such as onError.
        new UrlFileLoader(this, this, downloadUrl, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_peek_file, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is rejected here rather than passed on to the superclass.
        if (item == null)
            return false;

        int id = item.getItemId();

        if (id == R.id.action_url) {
            new UrlFileLoader(this, this, downloadUrl, this);
            return true;
        }

        if (id == R.id.action_select_file) {
            // Show a dialog to pick a file from external storage

            boolean canAccessExternalStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // Before API 23 (M) permissions are granted at install time, so the runtime check only
            // applies from M on; only WRITE is checked although both WRITE and READ are requested
            // below.
            if (canAccessExternalStorage) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Choice \"Xbase\" file");

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setPadding(8, 8, 8, 8);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(this);
                ListView listView = new ListView(this);

                //start listing in this folder
                File myPath = Environment.getExternalStorageDirectory();
                textView.setText(myPath.getPath());

                //filter for the listed files
                FileFilter filter = FileListUtils::isAcceptedFile;

                // dir holds the adapter rows and files the matching File objects; both lists are
                // handed to the click listener before they are filled, so the listener works on
                // the same lists the adapter shows.
                ArrayList<HashMap<String, Object>> dir = new ArrayList<>();
                ArrayList<File> files = new ArrayList<>();

                FileItemClickListener itemClickListener = new FileItemClickListener(files, textView, myPath, filter, dir, listView, this);

                //fill in a list
                FileListUtils.fillInList(myPath, myPath, filter, dir, files, null);

                // Binds each row's "Icon" and "Name" entries to the two text views of
                // file_item_layout.
                SimpleAdapter fileList = new SimpleAdapter(this, dir, R.layout.file_item_layout,
                        new String[]{"Icon", "Name"},
                        new int[]{R.id.tv_file_icon, R.id.tv_file_name});

                //fill in a list
                listView.setAdapter(fileList);
                listView.setOnItemClickListener(itemClickListener);

                linearLayout.addView(textView);
                linearLayout.addView(listView);

                dialogBuilder.setView(linearLayout);

                // Stored in the field so a later selection can dismiss this dialog before the
                // activity finishes.
                fileDialog = dialogBuilder.create();
                fileDialog.show();
            } else {
                // Ask for the storage permissions
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // The request code must match the one tested in onRequestPermissionsResult; a
                // grant doesn't reopen the dialog, so the user has to choose the menu item again.
                ActivityCompat.requestPermissions(this, permissions, 282);
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 282) {
            // Fewer than two results counts as denied, which also covers an empty array from a
            // cancelled request; both permissions must be granted to avoid the toast.
            boolean denied = grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED;

            if (denied)
                Toast.makeText(this, "Aceite as Permissões", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void dismissAndReturnPath(String filePath) {
        // The dialog may never have been created or may already be closed, so it is dismissed only
        // when present and showing.
        if (fileDialog != null && fileDialog.isShowing()) {
            fileDialog.dismiss();
        }

        final Intent intent = new Intent();
        intent.putExtra("file_path", filePath);

        setResult(RESULT_OK, intent);

        finish();
    }

}
