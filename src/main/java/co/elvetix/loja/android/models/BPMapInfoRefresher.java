/*
 * Glide target that loads a bitmap at a fixed size given to the constructor. When the image
 * arrives, it hands the bitmap and the map Marker it was created for to a notifier. The notifier
 * decides how to apply the image to the marker.
 */
package co.elvetix.loja.android.models;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;
import com.google.android.gms.maps.model.Marker;

public class BPMapInfoRefresher extends BaseTarget<Bitmap> {

    private Marker markerToRefresh;
    private IImageLoadedNotifier notifier;
    private final int width;
    private final int height;

    public BPMapInfoRefresher(int width, int height, Marker markerToRefresh, IImageLoadedNotifier notifier) {
        this.width = width;
        this.height = height;
        this.markerToRefresh = markerToRefresh;
        this.notifier = notifier;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Rejects sizes Glide cannot use. Both values must be positive or Target.SIZE_ORIGINAL, or
        // the request fails here.
        if (!Util.isValidDimensions(this.width, this.height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + this.width + " and height: " + this.height + ", either provide dimensions in the constructor or call override()");
        } else {
            cb.onSizeReady(this.width, this.height);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // Any animation is ignored, and the bitmap is passed on together with the stored marker.
        notifier.onImageLoaded(resource, markerToRefresh);
    }

    public interface IImageLoadedNotifier {
        void onImageLoaded(Bitmap newBitmap, Marker markerToRefresh);
    }


}
