package com.torsarex.futoubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.torsarex.futoubang.FakeServer;
import com.torsarex.futoubang.info.GrideInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTimeTableChangeActivityTest {

	@Rule
	public FakeServer server = new FakeServer();

	@Before
	public void setUp() throws Exception {
		// Logs in with usertype "0", which the profile treats as a teacher.
		FakeServer.login("3", "t3", "0", "");
	}

	/** The screen on a calendar made by ClassInfo.InfoToMap from server states, one string a day. */
	MyTimeTableChangeActivity open(String... states) {
		GrideInfo grideInfo = new GrideInfo();
		for (int d = 0; d < states.length; d++) {
			for (int k = 0; k < 12; k++) {
				grideInfo.addInfo("数学", "11", "80", "2026-12-2" + d, k + "",
						states[d].charAt(k) - '0');
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTimeTableChangeActivity.class)
				.putExtra("map", grideInfo.mapClass.get("数学").InfoToMap());
		return Robolectric.buildActivity(MyTimeTableChangeActivity.class, intent).setup().get();
	}

	/** The server's states come back in tday, with the tapped free slot chosen. */
	@Test
	public void changeSendsTheCheckedDays() throws Exception {
		MyTimeTableChangeActivity a = open("012000000000", "000000000000");
		((ViewGroup) a.myRili.getChildAt(1)).getChildAt(4).performClick();
		a.textViewSure.performClick();
		FakeServer.settle();
		assertEquals("3", server.sent("teacher.change").getString("uid"));
		// Only the first day has a chosen slot, so tday holds just that day. Slot k is sent as
		// ttime(k+9) with its state number: slot 1, closed, reads ttime10=1, the preset slot 2
		// reads ttime11=2 and the tapped slot 4 reads ttime13=2.
		assertEquals("{2026-12-20={ttime9=0,ttime10=1,ttime11=2,ttime12=0,ttime13=2,ttime14=0,"
				+ "ttime15=0,ttime16=0,ttime17=0,ttime18=0,ttime19=0,ttime20=0}}",
				server.sent("teacher.change").getString("tday"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// After a successful change, the screen returns result code 1 and closes.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void noCheckedDaySendsEmptyTdayAndARefusalStays() throws Exception {
		// The only day has no chosen slot, so nothing goes into tday and it is sent as an empty
		// string.
		MyTimeTableChangeActivity a = open("010000000000");
		server.answer("teacher.change", "500", "发布失败", "[]");
		a.textViewSure.performClick();
		FakeServer.settle();
		assertEquals("", server.sent("teacher.change").getString("tday"));
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		// On a refusal, the screen shows the server's msg and stays open.
		assertFalse(a.isFinishing());
	}
}
