/*
 * Feeds a ViewPager with one ImageView for each drawable resource id in the list; the page count
 * is the list's size. instantiateItem builds the view, adds it to the container and returns the
 * view itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * can remove the same object.
 */
package internal.app.core.ui.feature.common.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** The onboarding carousel: one full-size image per page. */
public class OnboardingPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Integer> images;

    public OnboardingPagerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // FIT_CENTER scales the whole image into the page and keeps its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(images.get(position));
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
