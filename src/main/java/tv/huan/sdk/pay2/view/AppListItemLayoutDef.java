/*
 * Grid cell that inflates grid_item and attaches the inflated views directly as this layout's
 * children.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tv.huan.sdk.pay2.R;

/**
 * 渠道列表的一格，内含图片 image3。
 */
public class AppListItemLayoutDef extends LinearLayout {

	public AppListItemLayoutDef(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.grid_item, this, true);
	}
}
