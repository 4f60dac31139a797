/*
 * Feeds a pager a fixed list of already built page views. instantiateItem attaches the page for a
 * position to the container and returns that same view as the page key, destroyItem detaches it,
 * and isViewFromObject matches the two by identity. Titles come from a four-entry table read
 * through MainActivity.context, which must be set before the tab strip asks.
 */
package com.meldenor.liferpg;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the main screen: the four views MainActivity inflates (main, habits, to-do, rewards),
 * titled for the tab strip.
 */
public class MainPageAdapter extends PagerAdapter {

    private static final int[] TITLES = {R.string.mainM, R.string.habitsM, R.string.todoM, R.string.achievesM};

    private final List<View> pages;

    public MainPageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by position, so a list longer than the four-entry table throws
        // ArrayIndexOutOfBoundsException here.
        return MainActivity.context.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // The stored view itself is attached, not a copy, so it must not still belong to another
        // parent when the pager asks for it again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
