/*
 * Adapter for a fixed set of three phone images. Each position loads one bundled drawable into the
 * item's ImageView through the shared ImageLoader, passing the resource id as a string. Item views
 * are reused by keeping the ImageView lookup in a ViewID tag.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.huan.sdk.pay2.R;

public class PhoneImageAdapter extends BaseAdapter {
	private Context mContext;


	public PhoneImageAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Fixed at three to match the three position checks in getView; getItem and getItemId carry no
	 * data.
	 */
	public int getCount() {
		return 3;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewID viewID;
		// New views are built in code and their ImageView is looked up once; recycled views take
		// it back from the tag, so findViewById runs only on creation.
		if (convertView == null) {
			viewID = new ViewID();
			view = new AppListItemLayoutDef(mContext);

			viewID.image3 = (ImageView) view.findViewById(R.id.image3);

			view.setTag(viewID);
		} else {
			view = convertView;
			viewID = (ViewID) view.getTag();
		}

		// String.valueOf turns the drawable id into its decimal text, and the loader receives that
		// text as the image source.
		if (position == 0) {
			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image_phone_1), viewID.image3, true);
		}
		if (position == 1) {
			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image_phone_2), viewID.image3, true);
		}
		if (position == 2) {
			ImageLoader.getInstance().displayImage(
					String.valueOf(R.drawable.image_phone_3), viewID.image3, true);
		}
		return view;
	}

	static class ViewID {
		ImageView image3;
	}

}
