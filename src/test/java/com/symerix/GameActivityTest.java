/*
 * Robolectric tests of the menu activity. The launcher intent must resolve to GameActivity, with
 * its four labelled, clickable buttons shown. Both the quit button and the Back key must ask
 * before leaving: a negative answer keeps the activity and a positive one finishes it.
 */
package com.symerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void menuOpensFromTheLauncherWithFourButtons() {
		// setPackage keeps the query to this app, so the first match is its launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.symerix");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(GameActivity.class.getName(), info.activityInfo.name);
		// setup() runs the lifecycle through resume, so the buttons can report isShown.
		GameActivity menu = Robolectric.buildActivity(GameActivity.class, launcher).setup().get();
		int[] ids = { R.id.vs_computer, R.id.vs_human, R.id.vs_canju, R.id.quit };
		String[] words = { "人机对弈", "双人对弈", "残局挑战", "退出" };
		for (int i = 0; i < ids.length; i++) {
			Button button = menu.findViewById(ids[i]);
			assertEquals(words[i], button.getText().toString());
			assertTrue(button.isShown() && button.hasOnClickListeners());
		}
	}

	static AlertDialog asked() {
		// Runs pending main-looper work first, so a dialog raised by it is showing when fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你真的要退出吗?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void quitAndBackAskFirst() {
		GameActivity menu = Robolectric.setupActivity(GameActivity.class);
		menu.findViewById(R.id.quit).performClick();
		asked().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isFinishing());
		// Back is sent as a down and up pair, like a real key press.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = asked();
		assertFalse(menu.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}
}
