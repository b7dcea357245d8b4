/*
 * Drives TeacherDetailActivity under Robolectric against the FakeServer rule, checking how one
 * teacher.get reply fills the screen, how the heart checkbox calls collect.save or
 * collect.delCollect, and where the booking, phone, comment and back controls lead. Each test
 * first sets the logged-in user with FakeServer.login, or skips it to stay logged out, then calls
 * open. Any server answer a click depends on is queued before that click, and FakeServer.settle()
 * runs before the results are read.
 */
package com.torsarex.futoubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.torsarex.futoubang.FakeServer;
import com.torsarex.futoubang.R;
import com.torsarex.futoubang.commen.AppContext;
import com.torsarex.futoubang.commen.ConstantValue;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailActivityTest {

	/**
	 * A one-element array whose four %s slots are filled by open in this order: the collected
	 * flag, ttype, the comment count and the raw commenter object fu. fu goes in unquoted, so it
	 * must be a JSON object such as {}. ouality is empty and leveall is 3.7 so the tests can check
	 * how such values are shown.
	 */
	static final String TUTOR = "[{\"leveall\":\"3.7\",\"value\":\"%s\",\"user\":{\"nickname\":\"王老师\"},"
			+ "\"ouality\":\"\",\"manner\":\"4.5\",\"speed\":\"5.0\",\"intruduction\":\"十年教龄\","
			+ "\"honor\":\"省一等奖\",\"ttype\":\"%s\",\"organization\":\"启明教育\",\"schoole\":\"一中\","
			+ "\"grade\":\"高二\",\"count\":\"%s\",\"eva\":{\"content\":\"讲得清楚\","
			+ "\"createtime\":\"2026-11-02 10:20:30\",\"fu\":%s}}]";

	/**
	 * A fresh server for each test; server.stop() is used to make a request fail as if there were
	 * no network.
	 */
	@Rule
	public FakeServer server = new FakeServer();

	/**
	 * The answer is registered before the activity is built because setup() runs onCreate, which
	 * sends teacher.get. The settle afterwards lets the reply reach the views. A test may call
	 * open twice to get a second activity built from a different reply.
	 */
	TeacherDetailActivity open(String collected, String ttype, String count, String fu) throws Exception {
		server.answer("teacher.get", "200", "", String.format(TUTOR, collected, ttype, count, fu));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class)
				.putExtra("uid", "2").putExtra("tid", "1").putExtra("stype", "2")
				.putExtra("headurl", ConstantValue.BASE_IP + "head.png");
		TeacherDetailActivity activity = Robolectric.buildActivity(TeacherDetailActivity.class, intent)
				.setup().get();
		FakeServer.settle();
		return activity;
	}

	@Test
	public void openShowsTheTutor() throws Exception {
		FakeServer.login("1", "t1", "1", "北京路1号");
		TeacherDetailActivity a = open("1", "0", "3",
				"{\"nickname\":\"小李\",\"headphoto\":\"" + ConstantValue.BASE_IP + "c.png\"}");
		// The tutor id from the intent is sent as uid and the logged-in user's id as userid.
		assertEquals("2", server.sent("teacher.get").getString("uid"));
		assertEquals("1", server.sent("teacher.get").getString("userid"));
		assertEquals("王老师", a.textViewName.getText().toString());
		assertEquals("学校:一中　高二", a.textViewSchool.getText().toString());
		// The empty ouality value is shown as 0.0.
		assertEquals("0.0", a.textViewJXZL.getText().toString());
		assertEquals("4.5", a.textViewJXTD.getText().toString());
		assertEquals("　　十年教龄", a.textViewTeacherIntroduce.getText().toString());
		assertEquals("　　省一等奖", a.textViewGoalIntroduce.getText().toString());
		// A leveall of 3.7 lands the bar on 3.5.
		assertEquals(3.5f, a.ratingBar.getRating(), 0f);
		assertTrue(a.checkBoxXin.isChecked());
		assertEquals("评论（3条）", a.textViewCommentNum.getText().toString());
		assertEquals("小李", a.textViewCommentName.getText().toString());
		assertEquals("讲得清楚", a.textViewComment.getText().toString());
		// Only the date part of createtime is shown; the time of day is dropped.
		assertEquals("2026-11-02", a.textViewConmentTime.getText().toString());
		assertEquals(View.VISIBLE, a.textViewOrder.getVisibility());
		assertEquals(View.VISIBLE, a.checkBoxXin.getVisibility());
		// Each view ends up holding a 2-pixel-wide bitmap, for headurl and for the commenter's
		// headphoto.
		assertEquals(2, ((BitmapDrawable) a.imageViewHeadSrc.getDrawable()).getBitmap().getWidth());
		assertEquals(2, ((BitmapDrawable) a.imageViewCommentHead.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void openForATutorViewerAnOrganisationAndAnUnknownCommenter() throws Exception {
		// This login passes 0 where the other tests pass 1, and for this viewer the order link and
		// the heart are hidden.
		FakeServer.login("5", "t5", "0", "");
		TeacherDetailActivity a = open("0", "1", "1", "{}");
		// ttype 1 shows the organisation in place of school and grade, and an empty fu falls back
		// to the unknown-user name.
		assertEquals("机构:启明教育", a.textViewSchool.getText().toString());
		assertEquals("未知用户", a.textViewCommentName.getText().toString());
		assertEquals(View.GONE, a.textViewOrder.getVisibility());
		assertEquals(View.GONE, a.checkBoxXin.getVisibility());
		// With a count of 0 the commenter's head image is hidden.
		a = open("0", "1", "0", "{}");
		assertEquals(View.GONE, a.imageViewCommentHead.getVisibility());
	}

	@Test
	public void collectAndRemove() throws Exception {
		FakeServer.login("1", "t1", "1", "北京路1号");
		TeacherDetailActivity a = open("0", "0", "0", "{}");
		a.checkBoxXin.performClick();
		FakeServer.settle();
		assertEquals("1", server.sent("collect.save").getString("userid"));
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());

		a = open("1", "0", "0", "{}");
		// With the collect extra set, a successful removal sets result code 97 at once, but
		// finishing waits until the main looper has run for 2 seconds.
		a.getIntent().putExtra("collect", true);
		a.checkBoxXin.performClick();
		FakeServer.settle();
		assertEquals("2", server.sent("collect.delCollect").getString("uid"));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(97, shadowOf(a).getResultCode());
		assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void collectErrors() throws Exception {
		FakeServer.login("1", "t1", "1", "北京路1号");
		TeacherDetailActivity a = open("0", "0", "0", "{}");
		// The rejected save still leaves the box checked. The next click therefore takes the
		// remove path, and each failed removal restores the check.
		server.answer("collect.save", "1029", "已经收藏过了", "[]");
		a.checkBoxXin.performClick();
		FakeServer.settle();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		assertTrue(a.checkBoxXin.isChecked());

		server.answer("collect.delCollect", "500", "取消失败", "[]");
		a.checkBoxXin.performClick();
		FakeServer.settle();
		assertEquals("取消失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.checkBoxXin.isChecked());

		server.stop();
		a.checkBoxXin.performClick();
		FakeServer.settle();
		assertEquals("网络连接不稳定或无网络！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.checkBoxXin.isChecked());
	}

	@Test
	public void loggedOutCollectAndBookAskForLogin() throws Exception {
		// Logged out: the heart stays unchecked and login starts for a result, while the order
		// link starts login without one.
		TeacherDetailActivity a = open("0", "0", "0", "{}");
		a.checkBoxXin.performClick();
		assertEquals("请您登陆后再收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(a.checkBoxXin.isChecked());
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DetailLoginActivity.class.getName(), login.getComponent().getClassName());
		a.textViewOrder.performClick();
		assertEquals(DetailLoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.checkBoxXin.setVisibility(View.GONE);
		// A result code of 1 from the login screen makes the heart visible again.
		shadowOf(a).receiveResult(login, 1, null);
		assertEquals(View.VISIBLE, a.checkBoxXin.getVisibility());
	}

	@Test
	public void book() throws Exception {
		// An address of only spaces counts as missing, so booking goes to the personal data screen
		// first.
		FakeServer.login("1", "t1", "1", "  ");
		TeacherDetailActivity a = open("0", "0", "0", "{}");
		a.textViewOrder.performClick();
		assertEquals(CQS_PersonalDataActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppContext.getInstance().getUserInfo().setAddressdetail("北京路1号");
		a.textViewOrder.performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("tid"));
		assertEquals("2", order.getStringExtra("uid"));
		assertEquals("王老师", order.getStringExtra("name"));
		assertEquals("2", order.getStringExtra("stype"));
	}

	@Test
	public void callCommentsAndBack() throws Exception {
		TeacherDetailActivity a = open("0", "0", "0", "{}");
		// Runs logged out; the phone and comment links still work, and the back image finishes the
		// activity.
		a.findViewById(R.id.linearlayout_teacherdetail_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		a.textViewCommentMore.performClick();
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
		a.imageViewBack.performClick();
		assertTrue(a.isFinishing());
	}
}
