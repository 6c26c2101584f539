/*
 * Resolves a gallery Uri to a file path. Document Uris from external storage are rebuilt from
 * their id. Media document Uris and plain content Uris are looked up through the MediaStore data
 * column. File Uris give their path directly, and any other Uri gives null.
 */
package com.telralor.game.qrcode.encode;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 相册选图: 取图片路径
 */
public class ImageUtils {
    /**
     * 相册返回的Uri对应的文件路径(文档、content、file三种Uri), 找不到时返回null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form volume:relative path; for example, primary:DCIM/a.jpg
            // splits into primary and DCIM/a.jpg.
            String[] parts = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                // Any volume other than primary maps to /storage/volume/path.
                return "/storage/" + parts[0] + "/" + parts[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For media documents, the part after the colon is the image row id, which is used
                // as the _ID filter.
                return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{parts[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryPath(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
        // query can return null, for example when the provider cannot be reached.
        if (cursor == null) {
            return null;
        }
        try {
            // No matching row gives null; the finally block closes the cursor on every return
            // path.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
