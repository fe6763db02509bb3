/*
 * PagerAdapter over a map from page index to GridView. The page count is the map size, so the keys
 * are expected to run from 0 to size-1.
 */
package tv.huan.sdk.pay2.adapter;

import java.util.Map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 渠道列表的翻页适配器：每页一个 GridView，按页码取用。
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private Map<Integer, GridView> map;

	/**
	 * The context argument is not stored.
	 */
	public MyViewPagerAdapter(Context context, Map<Integer, GridView> map) {
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the GridView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = map.get(position);
		// A view can have only one parent, so destroyItem has to remove the GridView before the
		// same page is added again.
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
