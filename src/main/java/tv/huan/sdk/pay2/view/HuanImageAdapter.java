/*
 * Shows one page of payment-channel codes as images in an AdapterView and reports clicks to a
 * Handler. The constructor cuts the page out of the full code array and keeps that slice as both
 * mList and codes. getView and str_select therefore index within the page, and onItemClick adds
 * the page offset back before posting message 1000.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.huan.sdk.pay2.R;

public class HuanImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String[] codes;
	private List<String> list;
	private List<String> mList;
	private Handler handler = null;
	public static final int APP_PAGE_SIZE = 6;
	private int page;

	public HuanImageAdapter(Context mContext, String[] codes, int page,
			Handler handler) {
		this.mContext = mContext;
		this.codes = codes;
		this.page = page;
		this.handler = handler;
		this.list = Arrays.asList(codes);

		mList = new ArrayList<String>();
		// The slice runs from page * 6 up to the smaller of page * 6 + 6 and the array length. For
		// example, with 14 codes, page 2 yields indices 12 and 13. A page past the end gives an
		// empty adapter.
		int mCount = page * APP_PAGE_SIZE + APP_PAGE_SIZE;
		for (int i = page * APP_PAGE_SIZE; i < list.size() && i < mCount; i++) {
			mList.add(list.get(i));
		}
		// After this, codes holds only this page, which is why str_select uses the page-relative
		// position.
		this.codes = mList.toArray(new String[mList.size()]);

	}

	public int getPage() {
		return page;
	}

	/**
	 * Changes only the offset that onItemClick adds. The slice built in the constructor is not
	 * rebuilt.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, so clicks are identified by position alone.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewID vi = null;
		// A new item view gets a ViewID holder in its tag, and a recycled view reuses it, so
		// findViewById runs once per view.
		if (v == null) {
			v = new AppListItemLayoutDef(mContext);
			vi = new ViewID();
			vi.image3 = (ImageView) v.findViewById(R.id.image3);

			v.setTag(vi);
		} else {
			vi = (ViewID) v.getTag();
		}
		if (mList.size()-1 >= position) {
			str_select(position, vi.image3);

		}

		return v;
	}

	/**
	 * Codes "05" through "10" each pick a drawable, and any other code leaves image3 untouched.
	 * There is no "00" branch and no bounds check here; getView's position test is the only guard.
	 */
	private void str_select(int position, ImageView image3) {
		if (codes[position].equals("05")) {
			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image4), image3, true);

		} else if (codes[position].equals("06")) {

			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image3), image3, true);
		} else if (codes[position].equals("07")) {
			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image5), image3, true);

		} else if (codes[position].equals("08")) {

			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image2), image3, true);
		} else if (codes[position].equals("09")) {

			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image6), image3, true);
		} else if (codes[position].equals("10")) {

			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.drawable_channel_golive), image3,
					true);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, page 1 and position 2 give 8, the index in the array passed to the
		// constructor. The handler given to the constructor receives it under "position" with what
		// 1000.
		int absolutePosition = getPage() * APP_PAGE_SIZE + position; 
		Bundle bundle = new Bundle(); 
		bundle.putInt("position", absolutePosition); 
		Message message = new Message(); 
		message.what = 1000; 
		message.setData(bundle);
		handler.sendMessage(message); 

		
	}

	static class ViewID {
		ImageView image3;
	}

}
