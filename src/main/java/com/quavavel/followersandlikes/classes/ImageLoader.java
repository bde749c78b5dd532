/*
 * Thin wrappers over Glide that load a URL into an ImageView, with the request tied to the
 * activity's lifecycle; one loads the picture as it is, the other crops it to a circle.
 */
package com.quavavel.followersandlikes.classes;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url).into(imageView);
    }

    // profile pictures are shown cropped to a circle
    public static void loadRoundedImage(Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
