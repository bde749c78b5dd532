/*
 * Holds app-wide static state shared between screens: the logged-in Instagram4Android client,
 * preference key names, server settings, the credit balance and costs, and cached profile and
 * following data. It also holds stateless helpers. sha256Hex hashes a string and records the
 * result in lastHash. formatTimestamp renders epoch milliseconds in the device's locale and time
 * zone. getMediaUrl picks the first URL of a feed item, and encodeShortId turns a numeric id into
 * a base-64 string. Nothing here synchronizes access to the static fields.
 */
package com.quavavel.followersandlikes.helpers;

import dev.daltalor.com.instagram4android.Instagram4Android;
import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;
import dev.daltalor.com.instagram4android.requests.payload.InstagramImageVersions2;
import dev.daltalor.com.instagram4android.requests.payload.InstagramUserSummary;
import dev.daltalor.com.instagram4android.requests.payload.InstagramVideoVersions;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InstagramHelper {

    /**
     * LoginDialog checks this client and skips its form when the client is already logged in.
     */
    public static Instagram4Android instagramClient;

    public static String prefsName = "shared-prefs-l4l";
    public static String usernameKey = "mcMchr0om";
    public static String passwordKey = "me-vRb0se3";
    public static String clientSecret = "YOUR_CLIENT_SECRET";
    public static String signingSeed = "YOUR_SIGNING_SEED";
    public static String baseUrl = "https://api.example/web/l4l/";
    public static String bundleUserPkKey = "bundle_userpk";
    public static String bundleKeyName = "bundle_key";
    public static int credits = 0;
    public static String lastHash;
    public static boolean isPrivate;
    public static String username;
    public static String profilePicUrl;
    public static String currentPassword;
    public static int likeCost = 1;
    public static int followCost = 5;
    public static List<InstagramUserSummary> followingList;
    public static long followingTimestamp;
    public static String lastMessage;

    public static void logMessage(String message){
        Log.d("FollowersAndLikes", message);
    }

    public static String sha256Hex(String original) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The signum 1 makes BigInteger treat the 32 digest bytes as a positive number, and %064x
        // pads with leading zeros. A digest that starts with byte 0x0a therefore prints as "0a…"
        // and stays 64 characters long.
        String hashString = String.format("%064x", new BigInteger(1, digest.digest(original.getBytes(StandardCharsets.UTF_8))));
        logMessage(hashString);

        // This is overwritten on every call, so it only ever holds the hash of the most recent
        // input.
        lastHash = hashString;

        return hashString;
    }

    public static String formatTimestamp(long timestamp){
        Date date = new Date(timestamp);
        // Produces day/month/year with a 24-hour clock, for example "05/03/2021 17:04", in the
        // device's current zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = simpleDateFormat.format(date);
        logMessage("converted " + timestamp + " to " + formattedDate);
        return formattedDate;
    }

    // Media types: 1 = image, 2 = video, 8 = carousel (first item is used)
    public static String getMediaUrl(InstagramFeedItem item){
        InstagramImageVersions2 candidates = null;
        String result = null;

        // Only the first candidate in each list is used. Any other media type, or a carousel whose
        // first item is neither an image nor a video, leaves the result null.
        switch(item.getMedia_type()){
            case 8:
                switch(item.getCarousel_media().get(0).getMedia_type()){
                    case 1:
                        candidates = item.getCarousel_media().get(0).getImage_versions2();
                        result = candidates.getCandidates().get(0).getUrl();
                        break;
                    case 2:
                        List<InstagramVideoVersions> videoCandidates = item.getCarousel_media().get(0).getVideo_versions();
                        result = videoCandidates.get(0).getUrl();
                        break;
                }
                break;
            case 1:
                candidates = item.getImage_versions2();
                result = candidates.getCandidates().get(0).getUrl();
                break;
            case 2:
                List<InstagramVideoVersions> videoCandidates = item.getVideo_versions();
                result = videoCandidates.get(0).getUrl();
                break;
        }

        return result;
    }

    // Encodes a numeric id in base 64 using the URL-safe alphabet
    public static String encodeShortId(String numericId) {
        String shortId = "";
        long id = 0;

        // Non-numeric or overflowing input is caught and leaves id at 0, so the result is an empty
        // string. Zero and negative ids also produce an empty string.
        try {
            id = Long.parseLong(numericId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Digits come out least significant first and are prepended. For 65: 65 % 64 = 1 gives
        // "B", then id becomes 1, and 1 % 64 = 1 gives "BB".
        while (id > 0) {
            long modulo = id % 64;
            // Subtracting the remainder first makes the division exact; for positive ids it gives
            // the same result as id / 64.
            id = (id - modulo) / 64;

            shortId = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((int)modulo) + shortId;
        }

        return shortId;
    }
}
