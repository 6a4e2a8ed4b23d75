/*
 * Supplies ViewPager pages from a list of ChartPagerItem, each of which gives a title, a layout
 * resource and a bindView step. instantiateItem inflates and binds the item's layout, adds it to
 * the container and returns the view itself as the page key. isViewFromObject matches that key and
 * destroyItem removes it.
 */
package com.ixrario.app.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

@SuppressWarnings("TypeMayBeWeakened")
public class ChartPagerAdapter extends PagerAdapter {
	/**
	 * The list is held by reference, not copied, so the page count follows its current size.
	 */
	List<ChartPagerItem> pagerItemList;

	public ChartPagerAdapter(List<ChartPagerItem> pagerItemList) {
		this.pagerItemList = pagerItemList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ChartPagerItem pagerItem = pagerItemList.get(position);
		// With attachToRoot false, inflate returns the new layout rather than the container. That
		// makes addView below the only attach and keeps the returned key equal to the page view.
		View layout = LayoutInflater
				.from(container.getContext())
				.inflate(pagerItem.getLayoutRes(), container, false);
		pagerItem.bindView(layout);

		container.addView(layout);
		return layout;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagerItemList.get(position).getTitle();
	}

	@Override
	public int getCount() {
		return pagerItemList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public static abstract class ChartPagerItem {
		private final CharSequence mTitle;
		private final int layoutRes;

		public ChartPagerItem(CharSequence title, int layoutRes) {
			mTitle = title;
			this.layoutRes = layoutRes;
		}

		public int getLayoutRes() {
			return layoutRes;
		}

		public CharSequence getTitle() {
			return mTitle;
		}

		public abstract void bindView(View view);
	}
}
