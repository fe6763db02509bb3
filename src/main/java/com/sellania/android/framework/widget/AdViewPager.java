/*
 * Cycles the pager through its own child views as a slideshow. create() gathers the current
 * children into a list, sets an adapter over them and starts a background thread. That thread
 * posts the current index to a Handler made with the view, which calls setCurrentItem on the
 * Handler's thread. It then advances the shared atomic index with wraparound and waits up to three
 * seconds on a shared lock. setCanceled(true) ends the loop and wakes that wait early, after which
 * the thread clears the list.
 */
package com.sellania.android.framework.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告循环
 *
 */
public class AdViewPager extends ViewPager {
	private AtomicInteger what = new AtomicInteger(0);

	private boolean isContinue = true;

	private List<View> advPics = null;
	private boolean mCanceled = false;
	private Object waitObject = new Object();

	public AdViewPager(Context context) {
		super(context);
	}

	public void create() {
		if (advPics != null)
			advPics.clear();

		advPics = new ArrayList<View>();
		for (int j = 0; j < getChildCount(); j++) {
			View v = getChildAt(j);
			if (v != null)
				advPics.add(v);
		}

		this.setAdapter(new AdvAdapter(advPics));
		// 轮播线程，每隔一段时间切换到下一页
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isCanceled()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						// 修改且必须有序，从0到最后一条循环，所以要做出相应的改变
						whatOption();
					}
				}

				advPics.clear();
			}
		}).start();
	}

	/**
	 * 判断线程是否需要终止
	 */
	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * 设置停止线程标志，更换广告过程将停止
	 */
	public void setCanceled(boolean aFlag) {
		mCanceled = aFlag;
		if (mCanceled) {
			// 唤醒线程
			synchronized (waitObject) {
				waitObject.notify();
			}
		}
	}

	/**
	 * 页面跳转
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AdViewPager.this.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * 更换图片
	 */
	private void whatOption() {
		what.incrementAndGet();
		// With 3 pages, index 2 increments to 3, which is above 2, so 3 is lowered by 3 back to 0.
		if (what.get() > advPics.size() - 1)// 如果到了最后一个,变成第一个
			what.getAndAdd(-advPics.size());
		try {
			synchronized (waitObject) {
				waitObject.wait(3000);
			}
		} catch (InterruptedException ex) {
		}
	}
}
