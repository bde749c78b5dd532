/*
 * Start screen that turns one cropped square picture into a set of pieces and shows them in a
 * three-column grid. From there the user can share a single piece to the Instagram app or, after a
 * login, upload all pieces with a caption. Before a grid can be made, the policy checkbox must be
 * ticked (its state is kept in App.preferences) and storage write permission must be granted. The
 * crop activity then runs, its result comes back in onActivityResult, and BitmapSplitter passes
 * its output to onImageCropped, which adds each bitmap it gets to selectedBitmaps. That list is
 * shared with BitmapAdapter, and uploadCount is compared with its size to tell when an upload run
 * is done.
 */
package com.quavavel.followersandlikes.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.quavavel.followersandlikes.App;
import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.adapters.BitmapAdapter;
import com.quavavel.followersandlikes.helpers.InstagramHelper;
import com.quavavel.followersandlikes.classes.BitmapSplitter;
import com.quavavel.followersandlikes.classes.api.PhotoUploader;
import com.quavavel.followersandlikes.dialogs.LoginDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * use to create grid images in bitmap and display as a list
 */
public class ActivitySplash extends AppCompatActivity {

    /**
     * Pieces shown by imageAdapter and uploaded by PhotoUploader; the close button empties the
     * list.
     */
    private List<Bitmap> selectedBitmaps=new ArrayList<>();

    private BitmapAdapter imageAdapter;
    private CallbackManager callbackManager;
    private CardView splashLayout;
    private Button followersButton;
    private CardView gridCard;
    /**
     * Matches the request code checked in onRequestPermissionsResult; a final field with a
     * constant value, so it can serve as a switch case label.
     */
    private final int permissionRequestCode=215;

    /**
     * Both outcomes advance the count; the progress dialog closes when every picture has an outcome.
     * The counter is reset when an upload starts.
     */
    private void onUploadResult(ProgressDialog progressDialog, boolean success) {
        InstagramHelper.logMessage("upload result = "+success);

        uploadCount++;

        progressDialog.setMessage(success?"Upload picture "+uploadCount+" ok":"failed to upload pic "+uploadCount);

        // With 9 pieces, the ninth result of either kind brings uploadCount to 9 and closes the
        // dialog.
        if(uploadCount==selectedBitmaps.size()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Results seen in the current upload run; startUpload resets it to zero.
     */
    int uploadCount=0;

    /**
     * uploads the generated grid images to Instagram
     */
    private void startUpload( DialogInterface dialogInterface, int which) {

        String caption_raw = getString(R.string.default_caption);
        // The caption resource is read as text:text, and the app name goes at the first colon;
        // anything after a second colon is dropped, and a resource with nothing after its colon
        // has no parts[1].
        String[] parts = caption_raw.split(":");

        String caption_final=parts[0]+" "+getString(R.string.app_name)+" "+parts[1];

        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until the last upload result arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("preparing files");
        progressDialog.show();
        // Reset before the uploader starts, so counting begins at zero even after an earlier run.
        uploadCount=0;

        new PhotoUploader(ActivitySplash.this,selectedBitmaps, caption_final,( success)->onUploadResult(progressDialog, success));
    }


    /**
     * once image is cropped gathers it and puts it in the list
     * @param cropped cropped image
     */
    private void onImageCropped(Bitmap cropped) {
        InstagramHelper.logMessage("done cropping image");
        selectedBitmaps.add(cropped);
        imageAdapter.notifyDataSetChanged();
        // Adding a piece also switches from the splash card to the grid card.
        splashLayout.setVisibility(View.GONE);
        gridCard.setVisibility(View.VISIBLE);
    }

    private void onAutoPostClicked(View view) {
        // LoginDialog reports whether the login worked through confirmUpload and uses the same
        // callbackManager that onActivityResult feeds.
        new LoginDialog(this,callbackManager,this::confirmUpload);

    }

    private void onCreateGridClicked(CheckBox cb_policy, View view) {
        // The policy must be accepted first; otherwise a tooltip on the checkbox asks for it.
        if(cb_policy.isChecked()) {

            if(hasStoragePermission()) {
                startCrop();
            }else{
                requestStoragePermission();
            }
        }else{

            new Tooltip.Builder(this)
                    .anchor(cb_policy, 0, 0, false)
                    .text(getString(R.string.agree_policy_first))
                    .arrow(true) // we want to show an arrow
                    .closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME()) // when to consider tooltip to be auto-closed
                    .showDuration(5000)
                    .floatingAnimation(Tooltip.Animation.Companion.getDEFAULT())
                    .fadeDuration(300)
                    .overlay(true)
                    .create() // the create() method returns a Tooltip instance
                    .show(cb_policy, Tooltip.Gravity.RIGHT, true); // show the tooltip at the right side of the anchor view

        }
    }

    private static void onPolicyChecked(CompoundButton compoundButton, boolean isChecked) {
        // Only ticking is stored; unticking leaves the saved value true, so the box comes back
        // ticked on the next launch.
        if(isChecked) {
            App.preferences.edit().putBoolean(InstagramHelper.signingSeed, true).apply();
        }
    }

    private void confirmUpload(boolean logged_in) {

        // A failed login shows nothing.
        if(logged_in) {
            // The message is split at its colon and the piece count goes between the halves, so
            // with 9 pieces and text A:B the result is "A 9 B".
            String[] parts = getString(R.string.proceed_upload).split(":");

            String message=parts[0]+" "+ selectedBitmaps.size()+" "+parts[1];

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setIcon(R.drawable.ic_ok)
                    .setTitle(getString(R.string.confirm_upload))
                    .setPositiveButton(getString(android.R.string.ok),this::startUpload)
                    .setNegativeButton(getString(android.R.string.cancel),null)
                    .create().show();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        callbackManager =CallbackManager.Factory.create();

        Button create_grid_btn=findViewById(R.id.splash_create_grid);
        followersButton =findViewById(R.id.splash_get_followers);
        splashLayout =findViewById(R.id.splash_layout);
        gridCard=findViewById(R.id.cardView_grid);
        Button btn_auto_post=findViewById(R.id.btn_auto_post);
        ImageView close_iv=findViewById(R.id.btn_close_dialog);
        TextView privacy_tv =findViewById(R.id.tv_policy);
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox cb_policy=findViewById(R.id.cb_policy);
        cb_policy.setChecked(App.preferences.getBoolean(InstagramHelper.signingSeed,false));
        cb_policy.setOnCheckedChangeListener(ActivitySplash::onPolicyChecked);

        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        imageAdapter = new BitmapAdapter(this, selectedBitmaps);
        recyclerView.setAdapter(imageAdapter);

        create_grid_btn.setOnClickListener(view->onCreateGridClicked(cb_policy,view));
        // Tapping a single piece shares it on its own.
        imageAdapter.setListener(bitmap -> {
            shareToInstagram(bitmap);});
        /*followers*/
        followersButton.setOnClickListener(this::onGetFollowersClicked);

        close_iv.setOnClickListener(this::onClearClicked);
        btn_auto_post.setOnClickListener(view->{
            onAutoPostClicked(view);
        });
    }

    private void shareToInstagram(Bitmap bitmap) {
        // The piece is inserted into the shared image store, and the URI string returned is parsed
        // for the share intent.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "post.jpg", null));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The intent is restricted to the Instagram package, so the chooser offers only that app.
        share.setPackage("com.instagram.android");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share to"));
    }

    private void onClearClicked(View view) {
        // Drops all pieces and returns to the splash card.
        selectedBitmaps.clear();
        imageAdapter.notifyDataSetChanged();
        splashLayout.setVisibility(View.VISIBLE);
        gridCard.setVisibility(View.GONE);
    }

    private void onGetFollowersClicked(View view) {
        startActivity(new Intent(this,MainActivity.class));
        // finish removes this screen from the back stack.
        finish();
    }

    private void startCrop() {
        // The crop uses a square aspect ratio with guidelines, and its result arrives in
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(this);
    }

    private boolean hasStoragePermission() {
        // When the permission is missing this also requests it, so callers get false and the grant
        // arrives later in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck== PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            requestStoragePermission();
            return false;
        }
    }
    private void requestStoragePermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
    }
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    InstagramHelper.logMessage("permission granted");
                    // A grant goes straight on to cropping, so the user does not have to tap
                    // again.
                    startCrop();
                }
                else {
                    InstagramHelper.logMessage("no permission");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to callbackManager first, before the crop request code is checked.
        callbackManager.onActivityResult(requestCode, resultCode, intent);

        if ( requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                try {
                   // The cropped image is read back from its URI and split; any failure while
                   // reading is only printed.
                   Bitmap bitmap_raw = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    new BitmapSplitter(bitmap_raw, this::onImageCropped);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }else {
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError().printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The followers button is made visible again on every resume.
        followersButton.setVisibility(View.VISIBLE);
    }

}
