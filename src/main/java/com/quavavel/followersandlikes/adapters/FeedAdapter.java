/*
 * Shows feed items as preview tiles in a RecyclerView, picking a preview URL by media type and
 * marking videos and carousels with an icon. Binding first hides both icons, then sets the URL and
 * icon for the item's type, and finally hands the URL to ImageLoader. Tapping a row passes that
 * item to the listener.
 */
package com.quavavel.followersandlikes.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavavel.followersandlikes.R;
import com.quavavel.followersandlikes.classes.ImageLoader;

import dev.daltalor.com.instagram4android.requests.payload.InstagramFeedItem;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
    private List<InstagramFeedItem> items;
    private OnFeedClickListener listener;
    private Activity activity;

    public interface OnFeedClickListener {
        void onFeedItemClicked(InstagramFeedItem item);
    }

    public FeedAdapter(Activity activity, List<InstagramFeedItem> items) {
        this.items = items;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int i) {
        InstagramFeedItem item = items.get(i);
        // Stays null for a media type not handled below, or for a carousel whose first entry is
        // neither image nor video, and is then passed to ImageLoader as null.
        String url = null;
        // A recycled row may still show the icon of the item it held before
        holder.videoIcon.setVisibility(View.GONE);
        holder.carouselIcon.setVisibility(View.GONE);
        // media_type: 1 = image, 2 = video, 8 = carousel
        switch (item.media_type) {
            case 1:
                // Uses the first image candidate as the preview.
                url = item.getImage_versions2().getCandidates().get(0).getUrl();
                break;
            case 8:
                holder.carouselIcon.setVisibility(View.VISIBLE);

                // A carousel is previewed by its first child, chosen by that child's own media
                // type.
                switch (item.getCarousel_media().get(0).getMedia_type()) {
                    case 2:
                        // For a video child the preview URL is the first video version's URL.
                        url = item.getCarousel_media().get(0).getVideo_versions().get(0).getUrl();

                        break;
                    case 1:
                        url = item.getCarousel_media().get(0).getImage_versions2().getCandidates().get(0).getUrl();
                        break;
                }
                break;
            case 2:
                url = item.getVideo_versions().get(0).getUrl();
                holder.videoIcon.setVisibility(View.VISIBLE);
                break;
        }
        ImageLoader.loadImage(activity, url, holder.previewImage);
    }

    public void setListener(OnFeedClickListener listener) {
        this.listener = listener;
    }

    public FeedViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout_ attributes on item_feed's root are not applied.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_feed, null, false);
        return new FeedViewHolder(v);
    }


    public class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage, videoIcon, carouselIcon;

        public FeedViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.item_preview);
            videoIcon = itemView.findViewById(R.id.img_video);
            carouselIcon = itemView.findViewById(R.id.img_carousel);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // No null check here, so a listener must be set before any row is tapped.
            listener.onFeedItemClicked(items.get(getAdapterPosition()));
        }
    }

}
