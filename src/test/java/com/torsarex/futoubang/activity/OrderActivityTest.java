/*
 * Tests the booking screen against FakeServer with a student profile. open answers the
 * teacher.getAll request with a teacher whose courses fall in two grades and whose timetable has
 * two dates in reverse order, then starts the screen with the teacher's extras and waits for the
 * load. The tests walk through grade and course choice, slot picking, address choice with a server
 * update, and the start of order confirmation with its extras.
 */
package com.torsarex.futoubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsarex.futoubang.FakeServer;
import com.torsarex.futoubang.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	@Rule
	public FakeServer server = new FakeServer();

	@Before
	public void setUp() throws Exception {
		// Logs in a student, usertype "1", with a saved address that becomes the default.
		FakeServer.login("1", "t1", "1", "北京路1号");
	}

	/** One date of the timetable: states of ttime9 to ttime20. */
	static String day(String date, String states) {
		// For example, the states "010000000000" make ttime10 equal to "1" and every other ttime
		// "0".
		StringBuilder day = new StringBuilder("{\"tdate\":\"" + date + "\"");
		for (int k = 0; k < 12; k++) {
			day.append(",\"ttime" + (k + 9) + "\":\"" + states.charAt(k) + "\"");
		}
		return day + "}";
	}

	OrderActivity open(String ttype) throws Exception {
		// Two courses share stype "2" and one has stype "0"; the dates arrive later date first, so
		// the calendar's sorting decides which day is shown.
		server.answer("teacher.getAll", "200", "", "[{\"ttype\":\"" + ttype + "\",\"site\":\"北京路1号\",\"tc\":["
				+ "{\"value\":\"80\",\"cou\":{\"cname\":\"数学\",\"stype\":\"2\",\"cid\":\"11\"}},"
				+ "{\"value\":\"90\",\"cou\":{\"cname\":\"物理\",\"stype\":\"2\",\"cid\":\"12\"}},"
				+ "{\"value\":\"60\",\"cou\":{\"cname\":\"语文\",\"stype\":\"0\",\"cid\":\"13\"}}],\"tdate\":["
				+ day("2026-12-21", "000000000000") + "," + day("2026-12-20", "010000000000") + "]}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra("tid", "7").putExtra("name", "王老师").putExtra("headurl", "")
				.putExtra("stype", "2");
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		FakeServer.settle();
		return activity;
	}

	/** Slot k of the day that the calendar shows. */
	static TextView slot(OrderActivity a, int k) {
		// Child 0 of the calendar is the day list and child 1 is the slot grid.
		return (TextView) ((ViewGroup) a.myRili.getChildAt(1)).getChildAt(k);
	}

	static Map<String, Object> shownDay(OrderActivity a) {
		// This key is the earlier date, the one the calendar shows first after sorting.
		return (Map<String, Object>) a.myRili.getdate().get("2026-12-20");
	}

	@Test
	public void loadFillsGradesAndClasses() throws Exception {
		OrderActivity a = open("0");
		assertEquals("7", server.sent("teacher.getAll").getString("tid"));
		assertEquals("1", server.sent("teacher.getAll").getString("uid"));
		// Courses are grouped by stype and keep the server's order.
		assertEquals(Arrays.asList("数学", "物理"), a.mapGride.get("2").listName);
		assertEquals(Arrays.asList("语文"), a.mapGride.get("0").listName);
		// With the intent's stype "2", the test expects the fifth grade button checked and the
		// course list filled with that grade's two courses.
		assertTrue(((RadioButton) a.radioGroupGride.getChildAt(4)).isChecked());
		assertEquals(2, a.myRadioGroupClass.getChildCount());
		assertEquals("物理", ((TextView) a.myRadioGroupClass.getChildAt(1)).getText().toString());
		// With ttype "0", the address is not preset and the row shows a prompt, while the
		// profile's address is kept as the default.
		assertEquals("选择地址", a.textViewAddress.getText().toString());
		assertEquals("北京路1号", a.defaultAddress);

		// With ttype "1", the teacher's site becomes the address and the address row stops taking
		// taps.
		a = open("1");
		assertEquals("北京路1号", a.textViewAddress.getText().toString());
		assertFalse(a.findViewById(R.id.rl_order_select_address).isClickable());
	}

	@Test
	public void pickClassAndSlots() throws Exception {
		OrderActivity a = open("0");
		// Tapping the first course loads its calendar and shows its price per hour.
		a.myRadioGroupClass.getChildAt(0).performClick();
		assertEquals("数学", a.myRili.getdate().get("NAME"));
		assertEquals("80元/时", a.textViewMoney.getText().toString());
		assertEquals("9:00", slot(a, 0).getText().toString());
		// Slot 0 is free and becomes CHECK; slot 1 came in closed, so its tap changes nothing, and
		// the day still turns CHECK because of slot 0.
		slot(a, 0).performClick();
		slot(a, 1).performClick();
		Map<String, Map<String, String>> slots = (Map<String, Map<String, String>>) shownDay(a).get("CLASS");
		assertEquals("CHECK", slots.get("0").get("ISCHECK"));
		assertEquals("NOCHECK", slots.get("1").get("ISCHECK"));
		assertEquals("CHECK", shownDay(a).get("ISCHECK"));

		Map<String, Object> picked = a.myRili.getdate();
		// Tapping the same course again keeps the same map object, so the slots chosen so far
		// survive.
		a.myRadioGroupClass.getChildAt(0).performClick();
		assertSame(picked, a.myRili.getdate());

		// The first grade button lists only the stype "0" course.
		a.radioGroupGride.getChildAt(0).performClick();
		assertEquals(1, a.myRadioGroupClass.getChildCount());
		assertEquals("语文", ((TextView) a.myRadioGroupClass.getChildAt(0)).getText().toString());
	}

	@Test
	public void chooseAddress() throws Exception {
		OrderActivity a = open("0");
		a.findViewById(R.id.rl_order_select_address).performClick();
		assertTrue(a.popupWindow.isShowing());
		a.popupWindow.getContentView().findViewById(R.id.button_pop_default_address).performClick();
		assertEquals("授课地址:北京路1号", a.textViewAddress.getText().toString());

		a.popupWindow.getContentView().findViewById(R.id.button_pop_new_address).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext_dialog_newaddress)).setText(" 南京路2号 ");
		server.answer("ftbuser.update", "500", "地址太长", "[]");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeServer.settle();
		assertEquals("地址太长", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.rl_order_select_address).performClick();
		a.popupWindow.getContentView().findViewById(R.id.button_pop_new_address).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext_dialog_newaddress)).setText(" 南京路2号 ");
		// On success, the trimmed address is sent with the uid, shown with its prefix, stored as
		// the default and in the profile, and the popup closes.
		server.answer("ftbuser.update", "200", "", "[]");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FakeServer.settle();
		assertEquals("南京路2号", server.sent("ftbuser.update").getString("addressdetail"));
		assertEquals("1", server.sent("ftbuser.update").getString("uid"));
		assertEquals("授课地址:南京路2号", a.textViewAddress.getText().toString());
		assertEquals("南京路2号", a.defaultAddress);
		assertEquals("南京路2号", a.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString("addressdetail", ""));
		assertFalse(a.popupWindow.isShowing());
	}

	@Test
	public void order() throws Exception {
		OrderActivity a = open("0");
		// Booking without a chosen slot, and then without an address, each stop at a toast before
		// any screen starts.
		a.textViewOrder.performClick();
		assertEquals("您还未预定任何课程或时间", ShadowToast.getTextOfLatestToast());
		a.myRadioGroupClass.getChildAt(0).performClick();
		slot(a, 2).performClick();
		a.textViewOrder.performClick();
		assertEquals("请选择授课地址", ShadowToast.getTextOfLatestToast());

		a.popupWindow.getContentView().findViewById(R.id.button_pop_default_address).performClick();
		a.textViewOrder.performClick();
		// With a slot and an address, the confirmation screen starts with the calendar map, the
		// teacher's ID, name and picture URL, the course price and the address text.
		Intent sure = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSureActivity.class.getName(), sure.getComponent().getClassName());
		assertEquals(a.myRili.getdate(), sure.getSerializableExtra("map"));
		assertEquals("7", sure.getStringExtra("tid"));
		assertEquals("王老师", sure.getStringExtra("tname"));
		assertEquals("", sure.getStringExtra("headurl"));
		assertEquals("80", sure.getStringExtra("value"));
		assertEquals("授课地址:北京路1号", sure.getStringExtra("address"));
	}
}
