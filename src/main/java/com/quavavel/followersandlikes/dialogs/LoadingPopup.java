/*
 * Shows an indeterminate spinner in a transparent popup centred over a floating action button
 * while work runs, and greys out and disables that button until loading ends. Call
 * setLoading(true) before setLoading(false) on the same button, because the false branch puts back
 * the tint that the true branch saved.
 */
package com.quavavel.followersandlikes.dialogs;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LoadingPopup {

    private PopupWindow loadingPopup;
    /**
     * The button's tint captured when loading starts, and restored when loading ends.
     */
    private ColorStateList savedTint;

    public LoadingPopup(Activity activity){
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);

        loadingPopup = new PopupWindow(activity);
        // A transparent background makes only the spinner visible, not a popup frame.
        loadingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingPopup.setContentView(progressBar);
    }

    public void setLoading(boolean loading, FloatingActionButton targetView){
        if(loading){
            loadingPopup.showAtLocation(targetView, Gravity.CENTER, 0,0);
            savedTint = targetView.getBackgroundTintList();
            targetView.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
            targetView.setEnabled(false);
        }else{
            if(loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            targetView.setBackgroundTintList(savedTint);
            targetView.setEnabled(true);
        }
    }
}
