/*
 * Boots the app, binds the main service and makes one merchant pay call per test, then checks
 * which screen settles on top and what Start.callbacks has recorded. A complete order should open
 * ChannelMainActivity with its channel grid and no callback yet. An order without productPrice
 * should end on PayFailActivity, where ENTER closes the screen and reports code 2 with the refusal
 * message.
 */
package tv.huan.sdk.pay2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import tv.huan.sdk.pay2.R;
import tv.huan.sdk.pay2.Start;

/** Job 1: a merchant's pay call opens the channel list, or the fail page for a refused order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayJobTest {

	@Test
	public void payOpensTheChannelList() throws Exception {
		Start.boot();
		Start.bindMainService().pay(Start.payCallback(), "t1", Start.SAMPLE_PAY);
		assertTrue(Start.settleUntil(ChannelMainActivity.class, 15000) instanceof ChannelMainActivity);
		assertTrue(Start.texts(), Start.texts().contains("高清电影"));
		// The pager's first child is the first grid page; more than one adapter item shows several
		// channels were loaded.
		ViewPager pager = (ViewPager) Start.top().findViewById(R.id.myviewpager);
		GridView page = (GridView) pager.getChildAt(0);
		assertTrue(page.getAdapter().getCount() > 1);
		assertEquals("[]", Start.callbacks.toString());
	}

	@Test
	public void refusedOrderEndsOnTheFailPageAndTellsTheMerchant() throws Exception {
		Start.boot();
		// The parameter string leaves out productPrice, and that missing parameter is the refusal
		// reason checked below.
		Start.bindMainService().pay(Start.payCallback(), "t2", "appSerialNo=A2&appPayKey=k&productName=电影&signType=md5");
		assertTrue(Start.settleUntil(PayFailActivity.class, 15000) instanceof PayFailActivity);
		assertTrue(Start.texts().contains("缺少参数productPrice"));
		Start.key("ENTER");
		Start.settle(1500);
		assertNull(Start.top());
		assertEquals("[pay 2 缺少参数productPrice]", Start.callbacks.toString());
	}
}
