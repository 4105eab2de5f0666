/*
 * Stores and loads one bitmap per author or user as a file in the app cache directory, named by
 * that record's id. Each instance is bound to a single record by its constructor. When an author
 * is set its id is used, otherwise the user's. putBitmap writes a JPEG and getBitmap reads it
 * back, so a later put for the same id replaces the earlier file.
 */
package com.example.quotes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.quotes.models.Author;
import com.example.quotes.models.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheManager {
    private Author author;
    private User user;

    public ImageCacheManager(Author author) {
        this.author = author;
    }
    public ImageCacheManager(User user) {
        this.user = user;
    }

    public Bitmap getBitmap(Context context) {
        String id;
        if (author != null) {
            id = author.getId();
        } else {
            id = user.get_id();
        }
        // Example: an id of abc gives the file abc directly inside the cache directory.
        String path = context.getCacheDir() + "/"+ id;
        File file = new File(path);

        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                // Returns null when the file holds data that cannot be decoded; a missing file
                // also ends in null below.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void putBitmap(Context context, Bitmap image) {
        // A failed download hands no bitmap, and nothing is kept for it.
        if (image == null) {
            return;
        }
        String id;
        if(author != null) {
            id = author.getId();
        } else {
            id = user.get_id();
        }
        String path = context.getCacheDir() + "/"+ id;
        File file = new File(path);
        FileOutputStream ous = null;
        try {
            ous = new FileOutputStream(file);
            // Quality 85 on a 0 to 100 scale; JPEG keeps no alpha channel.
            image.compress(Bitmap.CompressFormat.JPEG, 85, ous);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ous != null) {
                    ous.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
