/*
 * Covers the grid maker started from the splash screen. A picture picked through the cropper is
 * cut by BitmapSplitter into nine numbered square pieces shown in a grid. A tapped piece is shared
 * to Instagram, and auto post logs in and uploads every piece through PhotoUploader with a
 * caption. The splitter and uploader are also tested alone, on painted bitmaps whose colours show
 * which piece went where. Native graphics mode keeps real pixels in bitmaps, which those colour
 * checks read.
 */
package com.quavavel.followersandlikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.activities.ActivitySplash;
import com.quavavel.followersandlikes.classes.BitmapSplitter;
import com.quavavel.followersandlikes.classes.api.PhotoUploader;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import dev.daltalor.com.instagram4android.requests.InstagramUserFeedRequest;
import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest extends Stubs {
    private ActivitySplash splash;
    private RecyclerView grid;

    @Before
    public void openSplash() throws Exception {
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        grid = splash.findViewById(R.id.recyclerView);
    }


    /** Picks a picture through the cropper, after the policy box is checked and storage allowed. */
    private void cropPicture() throws Exception {
        // Writes a real 300 x 200 PNG to the cache; it is later handed to the cropper as the
        // picked content.
        File file = new File(splash.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((CheckBox) splash.findViewById(R.id.cb_policy)).setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.splash_create_grid).performClick();
        // The splash starts the cropper for a result, and that intent is replayed into a real
        // CropImageActivity.
        Intent cropIntent = shadowOf(splash).getNextStartedActivityForResult().intent;

        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper in turn asks for content, which is answered with the file's URI.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Forwards the cropper's result code and data to the splash, as if the cropper had
        // finished.
        shadowOf(splash).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waits until at least the nine pieces are bound in the grid.
        Stubs.await(() -> grid.getChildCount() >= 9);
    }

    private View piece(int position) {
        // Only valid for positions already laid out; for any other position the holder lookup
        // gives null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anUncheckedPolicyBoxShowsTheTooltip() {
        splash.findViewById(R.id.splash_create_grid).performClick();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(splash.getString(R.string.agree_policy_first), ((TextView) tooltip.getContentView()).getText().toString());
        // Without the box checked, nothing is started.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
    }

    @Test
    public void aCroppedPictureShowsAsNineNumberedSquarePiecesUntilCleared() throws Exception {
        cropPicture();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cardView_grid).getVisibility());
        // Pieces are numbered in reverse: the top-left piece shows 9 and the last one shows 1.
        assertEquals("9", ((TextView) piece(0).findViewById(R.id.item_order_id)).getText().toString());
        assertEquals("1", ((TextView) piece(8).findViewById(R.id.item_order_id)).getText().toString());
        // Robolectric's MediaStore reads every picture as a blank 100 x 100 one
        Bitmap first = ((BitmapDrawable) ((ImageView) piece(0).findViewById(R.id.item_bm_block)).getDrawable()).getBitmap();
        // 100 / 3 in whole pixels gives 33 for both sides.
        assertEquals(33, first.getWidth());
        assertEquals(33, first.getHeight());

        // Closing empties the adapter and brings back the splash layout in place of the grid card.
        splash.findViewById(R.id.btn_close_dialog).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.cardView_grid).getVisibility());
    }

    @Test
    public void tappingAPieceSharesItToInstagram() throws Exception {
        cropPicture();
        // Robolectric's resolver gives the first insert the id 1 and writes it to the stream registered for it
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(splash.getContentResolver()).registerOutputStream(stored, picture);
        // Piece 4 is the centre of the three-by-three grid.
        piece(4).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        // The started activity is a chooser wrapping the actual send intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(stored, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The piece's image bytes were written to the stored entry.
        assertTrue(picture.size() > 0);
    }

    @Test
    public void autoPostUploadsEveryPieceWithTheCaptionAgainAfterAnotherCrop() throws Exception {
        cropPicture();
        splash.findViewById(R.id.btn_auto_post).performClick();
        // Auto post first asks for an Instagram login, and erin's details are entered there.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_username)).setText("erin");
        ((EditText) login.findViewById(R.id.edit_password)).setText("erinpw");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login dialog to close before the upload confirmation is read.
        Stubs.await(() -> !login.isShowing());

        // Keeps a running total of the posts expected in erin's feed across both rounds.
        int uploaded = 0;
        for (int round = 1; round <= 2; round++) {
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The pieces build up: after the second crop the confirmation counts 18 images, so 9 +
            // 18 = 27 uploads in all.
            assertEquals("Upload " + 9 * round + " images?", shadowOf(confirm).getMessage().toString());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the confirm click run before the progress dialog is picked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Upload picture " + 9 * round + " ok", awaitClosed((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()));

            String feed = Stubs.instagram("api/v1/feed/user/1005/");
            uploaded += 9 * round;
            // Splits the feed JSON on the caption and takes the length minus one, which counts the
            // caption's occurrences and so the uploaded posts.
            assertEquals(uploaded, feed.split("Made with Followers and Likes #grid").length - 1);
            if (round == 1) {
                // The second crop comes while the first pieces are still listed, and auto post is
                // pressed again without a new login.
                cropPicture();
                splash.findViewById(R.id.btn_auto_post).performClick();
            }
        }
    }

    /** Runs the main looper a task at a time until the progress closes, and gives its message then. */
    private static String awaitClosed(ProgressDialog progress) throws Exception {
        // Sets a ten-second deadline, checked on each pass.
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps briefly while the looper is idle, so background upload work can post its next
            // step. Otherwise it runs exactly one task, so isShowing is re-checked after each.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Read after closing, so this is the last message the progress showed.
        return shadowOf(progress).getMessage().toString();
    }

    @Test
    public void theSplitterCutsNineEqualPiecesRowByRowFromTheTopLeft() {
        Bitmap picture = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        for (int cell = 0; cell < 9; cell++) {
            Paint paint = new Paint();
            // Cell n gets red n * 25, so cell 5 is red 125 and each piece's colour names its cell.
            paint.setColor(Color.rgb(cell * 25, 0, 0));
            // cell % 3 is the column and cell / 3 the row, so cell 5 covers x 60 to 90 and y 30 to
            // 60.
            canvas.drawRect(cell % 3 * 30, cell / 3 * 30, cell % 3 * 30 + 30, cell / 3 * 30 + 30, paint);
        }
        List<Bitmap> pieces = new ArrayList<>();
        new BitmapSplitter(picture, pieces::add);

        assertEquals(9, pieces.size());
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(30, pieces.get(cell).getWidth());
            // The middle pixel of piece n must match cell n, which proves the pieces come row by
            // row from the top left.
            assertEquals(Color.rgb(cell * 25, 0, 0), pieces.get(cell).getPixel(15, 15));
        }
    }

    @Test
    public void theUploaderPostsTheListsLastPieceFirst() throws Exception {
        Stubs.login("erin");
        List<Bitmap> pieces = new ArrayList<>();
        // The list's first piece is red 250 and its second is black.
        for (int red : new int[]{250, 0}) {
            Bitmap piece = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            piece.eraseColor(Color.rgb(red, 0, 0));
            pieces.add(piece);
        }
        List<Boolean> outcomes = new ArrayList<>();
        // Reports one outcome per piece through the callback.
        new PhotoUploader(splash, pieces, "grid", outcomes::add);
        Stubs.await(() -> outcomes.size() == 2);

        // Reads erin's feed, user 1005, from the stub Instagram, newest first.
        List<InstagramFeedItem> feed = InstagramHelper.instagramClient.sendRequest(new InstagramUserFeedRequest(1005)).getItems();
        assertEquals(Arrays.asList(true, true), outcomes);
        assertTrue(Color.red(centre(feed.get(0))) > 200); // newest: the list's first
        // The oldest post is the list's last piece, so that piece went up first. Thresholds
        // instead of exact reds allow for colour change in the stored image.
        assertTrue(Color.red(centre(feed.get(1))) < 50);
    }

    private static int centre(InstagramFeedItem item) throws Exception {
        // Downloads the item's media through the URL InstagramHelper picks for it, and reads the
        // centre pixel (15, 15) of the 30 x 30 piece.
        try (InputStream in = new URL(InstagramHelper.getMediaUrl(item)).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(15, 15);
        }
    }
}
