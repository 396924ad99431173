/*
 * Pages through a list of image URLs full screen, one zoomable PhotoView per page. Glide loads
 * each page's image, with a fallback drawable on error. A tap outside the photo triggers the
 * page's close button, which finishes the hosting activity. Pages are created and removed by the
 * ViewPager through instantiateItem and destroyItem.
 */
package co.elvetix.loja.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.elvetix.loja.android.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<String> urls;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this._activity = activity;
        this.urls = imagePaths;
    }

    @Override
    public int getCount() {
        // The page count is the URL count, so imagePaths must not be null.
        return this.urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so identity
        // comparison matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        final PhotoView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);

        final Button btnClose = viewLayout.findViewById(R.id.dummy_button);

        Glide.with(container.getContext())
                .load(urls.get(position))
                .error(R.drawable.buen_plan_banner)
                .animate(android.R.anim.fade_in)
                .into(imgDisplay);

        imgDisplay.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }

            @Override
            public void onOutsidePhotoTap() {
                // Reuses the button's click handler, so both ways of closing finish the activity.
                btnClose.callOnClick();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.finish();
            }
        });

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_fullscreen_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);

    }

}
