/*
 * Exercises WTY_MyOrderActivity, which lists the logged-in user's orders in five tabs, each loaded
 * by an order.getAll request that sends the tab index as state. The first showTab builds the
 * activity, whose setup loads tab 0, so every test opens tab 0 first. Later calls switch tabs by
 * clicking a radio child. Rows are checked for their per-tab time text and for the detail, pay,
 * evaluate and book-again actions.
 */
package com.torsarex.futoubang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsarex.futoubang.FakeServer;
import com.torsarex.futoubang.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WTY_MyOrderActivityTest {

	@Rule
	public FakeServer server = new FakeServer();

	/**
	 * Null until the first showTab of a test; JUnit makes a new test instance for each test, so it
	 * never carries over.
	 */
	WTY_MyOrderActivity a;

	@Before
	public void setUp() throws Exception {
		FakeServer.login("1", "t1", "1", "北京路1号");
	}

	/**
	 * The time field means different things by tab: a lesson time on tabs 0 and 1, and on tab 4 an
	 * evaluation level such as 0, 1 or 2.
	 */
	static String row(String ordernum, String time) {
		return "{\"ordernum\":\"" + ordernum + "\",\"headphoto\":\"\",\"total\":\"120\",\"nickname\":\"王老师\","
				+ "\"cname\":\"数学\",\"time\":\"" + time + "\",\"tid\":\"7\",\"uid\":\"2\"}";
	}

	/** Opens the screen, shows the tab with the given rows and returns the view of row 0. */
	View showTab(int tab, String rows) throws Exception {
		server.answer("order.getAll", "200", "", "[" + rows + "]");
		// On the first call, setup itself sends the tab 0 request, so tab must be 0 for the state
		// check below to pass.
		if (a == null) {
			a = Robolectric.buildActivity(WTY_MyOrderActivity.class).setup().get();
		} else {
			a.radioGroupTab.getChildAt(tab).performClick();
		}
		FakeServer.settle();
		assertEquals(tab + "", server.sent("order.getAll").getString("state"));
		// A null convertView makes the adapter inflate and bind a fresh row.
		return a.listView.getAdapter().getView(0, null, a.listView);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachTabListsItsOrdersAndOpensTheirDetail() throws Exception {
		// Tabs 2 and 3 ignore time and show fixed prompts; on tab 4 the value 0 is shown as the
		// good rating.
		String[] times = { "12-20 9:00", "12-21 10:00", "", "", "0" };
		String[] shown = { "辅导时间：12-20 9:00", "辅导时间：12-21 10:00", "授课已经结束，请提醒老师改变课程状态",
				"快去评价：你的评价是对教师的鼓励！", "评价：好评" };
		for (int tab = 0; tab < 5; tab++) {
			View row = showTab(tab, row("N" + tab, times[tab]));
			assertEquals("1", server.sent("order.getAll").getString("uid"));
			assertEquals("订单号：N" + tab, text(row, R.id.textview_taughtlist_item_orderid));
			assertEquals("120元", text(row, R.id.textview_taughtlist_item_price));
			assertEquals("姓名：王老师", text(row, R.id.textview_taughtlist_item_name));
			assertEquals("辅导科目：数学", text(row, R.id.textview_taughtlist_item_course));
			assertEquals(shown[tab], text(row, R.id.textview_taughtlist_item_time));
			// Some row layouts wrap their body in R.id.include. The click goes to that body when
			// present, or else to the row, and either way opens OrderDetailActivity with the order
			// number.
			View body = row.findViewById(R.id.include);
			(body == null ? row : body).performClick();
			Intent detail = shadowOf(a).getNextStartedActivity();
			assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("N" + tab, detail.getStringExtra("ordernum"));
		}
	}

	@Test
	public void completedRowShowsTheEvaluationLevel() throws Exception {
		showTab(0, row("N0", "12-20 9:00"));
		showTab(4, row("N0", "0") + "," + row("N1", "1") + "," + row("N2", "2") + ","
				+ row("N3", "3") + "," + row("N4", "好"));
		// Levels 0, 1 and 2 map to good, middle and poor; 3 and the non-numeric value leave only
		// the label.
		String[] shown = { "评价：好评", "评价：中评", "评价：差评", "评价：", "评价：" };
		for (int i = 0; i < 5; i++) {
			View row = a.listView.getAdapter().getView(i, null, a.listView);
			assertEquals(shown[i], text(row, R.id.textview_taughtlist_item_time));
		}
	}

	@Test
	public void bookAgain() throws Exception {
		showTab(0, row("N0", "12-20 9:00"));
		View row = showTab(4, row("N4", "1"));
		row.findViewById(R.id.button_completedlist_gosubscribe).performClick();
		Intent teacher = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("7", teacher.getStringExtra("tid"));
		assertEquals("2", teacher.getStringExtra("uid"));
		assertEquals("", teacher.getStringExtra("headurl"));
	}

	@Test
	public void evaluate() throws Exception {
		showTab(0, row("N0", "12-20 9:00"));
		View row = showTab(3, row("N3", ""));
		row.findViewById(R.id.button_evaluatelist_goevaluate).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		RadioGroup levels = (RadioGroup) dialog.findViewById(R.id.radiogroup_dialog_evaluate);
		// The third radio button gives level 2. The empty answer is queued before confirming
		// because the evaluation is followed by a reload of tab 3, which then lists nothing.
		levels.getChildAt(2).performClick();
		server.answer("order.getAll", "200", "", "[]");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeServer.settle();
		assertEquals("1", server.sent("order.evaluate").getString("uid"));
		assertEquals("N3", server.sent("order.evaluate").getString("ordernum"));
		assertEquals("2", server.sent("order.evaluate").getString("level"));
		assertEquals("3", server.sent("order.getAll").getString("state"));
		assertEquals(0, a.listView.getAdapter().getCount());
	}

	@Test
	public void payIsRefused() throws Exception {
		showTab(0, row("N0", "12-20 9:00"));
		View row = showTab(1, row("N1", "12-21 10:00"));
		TextView pay = (TextView) row.findViewById(R.id.button_confirmedlist_confirmedorder);
		assertEquals("支付订单", pay.getText().toString());
		// On a refused payment the server message is toasted and the row stays, so the count is
		// still 1; a stopped server gives the network-failure toast.
		server.answer("order.pay", "402", "未支付", "[]");
		pay.performClick();
		FakeServer.settle();
		assertEquals("N1", server.sent("order.pay").getString("ordernum"));
		assertEquals("1", server.sent("order.pay").getString("uid"));
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.listView.getAdapter().getCount());

		server.stop();
		pay.performClick();
		FakeServer.settle();
		assertEquals("网络连接不稳定或无网络！", ShadowToast.getTextOfLatestToast());
	}
}
