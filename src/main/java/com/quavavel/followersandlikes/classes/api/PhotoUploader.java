/*
 * Uploads run one at a time on a single plain background thread, each blocking on
 * InstagramHelper.instagramClient, so a login must have set that client first. For every picture,
 * upload compresses it to JPEG and sends it with the same caption. Its true or false is posted to
 * the UI thread, so the callback runs once per picture, in upload order.
 */
package com.quavavel.followersandlikes.classes.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavavel.followersandlikes.callbacks.ServerResponseCallback;

import dev.daltalor.com.instagram4android.requests.InstagramUploadPhotoRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.logMessage;

/**
 * Posts the pictures to the user's feed one after the other, from the list's last (the grid's piece 1) to its first,
 * so that they line up on the profile as the grid shows them. The callback gets each picture's outcome on the UI thread.
 */
public class PhotoUploader {

    public PhotoUploader(Activity activity, List<Bitmap> bitmaps, String caption, ServerResponseCallback serverResponseCallback) {
        // Copies the list so that changes the caller makes to its own list after this call don't
        // alter what is uploaded; the Bitmaps themselves are the same objects.
        List<Bitmap> pictures = new ArrayList<>(bitmaps);

        new Thread(() -> {
            for (int i = pictures.size() - 1; i >= 0; i--) {
                boolean uploaded = upload(pictures.get(i), caption);
                activity.runOnUiThread(() -> serverResponseCallback.onServerResponse(uploaded));
            }
        }).start();
    }

    private static boolean upload(Bitmap bitmap, String caption) {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // JPEG at quality 95 of 100, written into memory and sent as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, photo);
        try {
            String status = instagramClient.sendRequest(new InstagramUploadPhotoRequest(photo.toByteArray(), caption)).getStatus();
            logMessage("upload -> " + status);
            // Only an ok status counts, ignoring case; an IOException also reports false, and the
            // loop goes on to the next picture.
            return status.equalsIgnoreCase("ok");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
