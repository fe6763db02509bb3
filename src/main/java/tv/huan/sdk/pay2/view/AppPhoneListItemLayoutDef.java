/*
 * Phone-card grid cell that inflates phone_grid_item and attaches those views directly to this
 * LinearLayout.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tv.huan.sdk.pay2.R;

/**
 * 话费卡列表的一格，内含图片 image3。
 */
public class AppPhoneListItemLayoutDef extends LinearLayout {

	public AppPhoneListItemLayoutDef(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.phone_grid_item, this, true);
	}
}
