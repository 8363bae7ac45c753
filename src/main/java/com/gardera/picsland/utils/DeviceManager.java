package com.gardera.picsland.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gardera.picsland.holders.Photo;
import com.gardera.picsland.holders.PhotoAlbum;
import com.gardera.picsland.interfaces.OnLocalImagesObtained;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads what the device itself holds.
 */
public class DeviceManager {

    /**
     * Groups the device's images into one album per MediaStore bucket, each with its photos newest
     * first. The query runs on the calling thread and the callback is called there, once: onError
     * when the query gives no cursor or fails, otherwise onComplete, with an empty list when there
     * are no images.
     */
    public static void getPhoneAlbums(Context ctx, OnLocalImagesObtained callback) {
        String[] projection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        ArrayList<PhotoAlbum> result = null;

        try {
            Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The rows come newest first, so each album's photos keep that order.
                LinkedHashMap<String, PhotoAlbum> albums = new LinkedHashMap<>();
                while (cursor.moveToNext()) {
                    String bucketName = cursor.getString(bucketColumn);
                    PhotoAlbum album = albums.get(bucketName);
                    if (album == null) {
                        album = new PhotoAlbum(bucketName);
                        albums.put(bucketName, album);
                    }
                    album.getAlbumPhotos().add(new Photo(cursor.getString(dataColumn)));
                }
                cursor.close();
                result = new ArrayList<>(albums.values());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback is called outside the try, so an exception in it can't also bring onError.
        if (result == null) {
            callback.onError();
        } else {
            callback.onComplete(result);
        }
    }
}
