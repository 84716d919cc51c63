/*
 * Serves a fixed set of prebuilt views as pager pages. Each view is added to the container when
 * its page is needed and removed when the page is dropped. The view itself is the page's key
 * object, and titles needs an entry for every index of views.
 */
package com.seldevan.common.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per view, titled by the title at the same index.
 */
public final class AdapterPagerView extends PagerAdapter {
    private final View[] views;
    private final String[] titles;

    public AdapterPagerView(View[] views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the key of its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views[position];
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
