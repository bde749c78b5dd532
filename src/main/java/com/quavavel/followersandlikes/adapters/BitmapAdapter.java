/*
 * Shows a list of bitmaps in a RecyclerView, each row with its image and a number that counts down
 * from the list size, and reports row taps to an optional listener. The adapter keeps a reference
 * to the caller's list rather than a copy, so changes to that list show only after the caller
 * notifies the adapter.
 */
package com.quavavel.followersandlikes.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;

import java.util.List;

public class BitmapAdapter extends RecyclerView.Adapter<BitmapAdapter.BitmapViewHolder> {
    private Context context;
    private List<Bitmap> bitmaps;
    private OnImageClickListener listener;

    public interface OnImageClickListener{
        void onImageClicked(Bitmap image);
    }


    public BitmapAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public BitmapViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(BitmapViewHolder holder, int i) {
        Bitmap bm = bitmaps.get(i);
        holder.image.setImageBitmap(bm);
        // Numbers run in reverse: with 3 bitmaps, position 0 shows 3 and position 2 shows 1.
        holder.position.setText(String.valueOf(bitmaps.size() - i));
    }

    /**
     * Optional; while it is null, taps are ignored.
     */
    public void setListener(OnImageClickListener listener){this.listener = listener;}

    /**
     * Passes the parent for layout params but does not attach, since RecyclerView attaches the row
     * itself.
     */
    public BitmapViewHolder createHolder(ViewGroup viewGroup, int i){
        View view = LayoutInflater.from(context).inflate(R.layout.item_bm, viewGroup, false);
        return new BitmapViewHolder(view);
    }

    class BitmapViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView position;
        BitmapViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_bm_block);
            position = itemView.findViewById(R.id.item_order_id);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (listener != null){
                // The bitmap is looked up by the row's current adapter position at tap time, not
                // by the position it was bound at.
                listener.onImageClicked(bitmaps.get(getAdapterPosition()));
            }
        }
    }

}
