// Stand-in for the device's media index (MediaStore's provider, authority "media"), which is part
// of Android's system, not of this app: it answers MediaStore.Files queries from the files found
// under one folder when index() was called, so its rows outlive files deleted since then.
package com.melverix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaIndexProvider extends ContentProvider {
    private final List<File> mIndexed = new ArrayList<>();

    /** Indexes every file under folder, replacing the index. */
    public void index(File folder) {
        mIndexed.clear();
        addFiles(folder);
    }

    private void addFiles(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                addFiles(file);
            } else {
                mIndexed.add(file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < mIndexed.size(); i++) {
            File file = mIndexed.get(i);
            cursor.addRow(new Object[]{i + 1, file.getAbsolutePath(), file.length(), file.lastModified() / 1000});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
