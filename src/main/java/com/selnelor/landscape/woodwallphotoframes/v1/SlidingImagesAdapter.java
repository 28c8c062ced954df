/*
 * Supplies ViewPager pages, each an inflated layout whose ImageView shows one drawable id from the
 * list. Pages are built on demand, added to the container and removed again in destroyItem. The
 * page view itself is the key object, which is why isViewFromObject compares the view to it. No
 * pager state is saved or restored.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

class SlidingImagesAdapter extends PagerAdapter
{

    /**
     * Static, so each constructor call replaces the list for every instance, and getCount always
     * reflects the last list passed.
     */
    private static ArrayList<Integer> imageIds;
    private LayoutInflater inflater;

    SlidingImagesAdapter(Context context, ArrayList<Integer> images)
    {
        imageIds = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position)
    {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        assert imageLayout != null;
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        imageView.setImageResource(imageIds.get(position));

        // The returned layout is the key object that destroyItem later removes from the container.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    @Override
    public Parcelable saveState()
    {
        // Null means no pager state is saved; restoreState ignores whatever it is given.
        return null;
    }

}
