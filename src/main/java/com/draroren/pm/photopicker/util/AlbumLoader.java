/*
 * Queries the device's external image store for JPEG and PNG files, newest modification first, and
 * groups their file paths into Folder objects keyed by the absolute path of each parent directory.
 * An extra Folder under the key "所有图片" is created before the query and receives every photo read,
 * so the returned map holds it alongside one entry per directory. Each Photo object is shared by
 * the all-photos list and its own directory's list, and both lists keep the cursor's newest-first
 * order.
 */
package com.draroren.pm.photopicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.draroren.pm.photopicker.model.Folder;
import com.draroren.pm.photopicker.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {
    public static Map<String, Folder> getPhotos(Context context){

        Map<String, Folder> dirList = new HashMap<String, Folder>();
        Folder defaultFolder = new Folder();
        defaultFolder.setName("所有图片");
        defaultFolder.setDirPath("所有图片");
        List<Photo> tempPictureList = new ArrayList<Photo>();
        defaultFolder.setPhotoList(tempPictureList);
        // This entry is put in first, so both branches below can add to it unconditionally.
        dirList.put("所有图片",defaultFolder);
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // The two placeholders take the two MIME types in order, and sorting by DATE_MODIFIED
        // descending gives every folder list newest-first order.
        Cursor cursor = contentResolver.query(imageUri, null,
                MediaStore.Images.Media.MIME_TYPE + " in(?, ?)",
                new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED+" desc");
        // The DATA column holds the file's full path, and the path is the only value read from
        // each row.
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path;
        String parentFile;
        File imgFile;
        File dirFile;
        Folder folder;
        Photo picture;
        List<Photo> temppPictureList;
        if (cursor.moveToFirst()) {
            do {
                path=cursor.getString(index);
                imgFile=new File(path);
                dirFile=imgFile.getParentFile();
                // A path with no parent directory, such as a bare file name, is skipped, and the
                // do-while condition still advances the cursor.
                if (dirFile==null) {
                    continue;
                }
                parentFile=dirFile.getAbsolutePath();
                // A directory already seen gets the photo appended to its list; otherwise a new
                // Folder is created for it.
                if (dirList.containsKey(parentFile)) {
                    picture =new Photo(path);
                    dirList.get(parentFile).getPhotoList().add(picture);
                    dirList.get("所有图片").getPhotoList().add(picture);
                } else {
                    folder=new Folder();
                    temppPictureList=new ArrayList<Photo>();
                    picture=new Photo(path);
                    temppPictureList.add(picture);
                    folder.setPhotoList(temppPictureList);
                    folder.setDirPath(parentFile);
                    // The folder name is the last path segment, so
                    // "/storage/emulated/0/DCIM/Camera" becomes "Camera".
                    folder.setName(parentFile.substring(parentFile.lastIndexOf(File.separator) + 1, parentFile.length()));
                    dirList.put(parentFile, folder);
                    dirList.get("所有图片").getPhotoList().add(picture);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dirList;
    }
}
