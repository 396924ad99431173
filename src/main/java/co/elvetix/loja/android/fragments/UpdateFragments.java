/*
 * Groups the pieces an event update list uses. Three RecyclerView holders extend
 * EventAdapter.UpdateViewHolder and look up the image view of a video, single-image or multi-image
 * item, plus a counter text for the multi-image one. Two click listeners open the media. One
 * launches the YouTube standalone player for a video id, and the other opens
 * FullScreenViewActivity with a list of image URLs.
 */
package co.elvetix.loja.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.activities.FullScreenViewActivity;
import co.elvetix.loja.android.adapters.EventAdapter;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

public class UpdateFragments {

    /**
     * The layout used with this holder must contain R.id.image.
     */
    public static class VideoUpdateHolder extends EventAdapter.UpdateViewHolder {
        public ImageView image;

        public VideoUpdateHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * The layout used with this holder needs both R.id.image and R.id.counter_txt.
     */
    public static class MultipleImagesUpdateHolder extends EventAdapter.UpdateViewHolder {

        public ImageView image;
        public TextView counter;

        public MultipleImagesUpdateHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            counter = (TextView) v.findViewById(R.id.counter_txt);
        }
    }

    public static class SingleImageUpdateHolder extends EventAdapter.UpdateViewHolder {

        public ImageView image;

        public SingleImageUpdateHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }

    public static class OnVideoClickListener implements View.OnClickListener {

        String VIDEO_ID;
        Activity activity;

        public OnVideoClickListener(String VIDEO_ID, Activity activity) {
            this.VIDEO_ID = VIDEO_ID;
            this.activity = activity;
        }

        /**
         * The context is cast to Activity, so it must be an Activity; any other Context throws
         * ClassCastException here.
         */
        public OnVideoClickListener(String VIDEO_ID, Context context) {
            this.VIDEO_ID = VIDEO_ID;
            this.activity = (Activity) context;
        }

        @Override
        public void onClick(View v) {
            // The stored activity builds the intent and supplies the string resource used as the
            // player key, but the intent is started from the clicked view's context.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                    activity.getString(R.string.google_maps_key), VIDEO_ID);
            v.getContext().startActivity(intent);
        }
    }

    public static class OnImageClickListener implements View.OnClickListener {

        ArrayList<String> urls;

        public OnImageClickListener(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), FullScreenViewActivity.class);
            // The receiving activity reads the URL list under the extra key "imagenes", so both
            // sides must use the same key.
            intent.putExtra("imagenes", urls);
            v.getContext().startActivity(intent);
        }
    }
}
