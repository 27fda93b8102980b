package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.AppTest;
import com.draroren.pm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	private MainActivity main;

	@Before
	public void open() {
		signIn();
	}

	private MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** A tap on a bottom tab, then the fragment shows. */
	private void tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String screen() {
		return screenText(main.getWindow().getDecorView());
	}

	@Test
	public void homeShowsWorkDynamicsAndTheUsersWorkbench() {
		start();
		waitFor(() -> screen().contains("资金统计"));
		assertTrue(screen().contains("督办审批"));
		assertEquals("1", ((TextView) main.findViewById(R.id.home_new_layout_supervisor_audit_num)).getText());
		assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.image_round_layout)).getChildCount());
		ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.carousel_image_layout)).getChildAt(0);
		waitFor(() -> banner.getChildCount() > 0 // a seeded 32x16 picture, not the 48x48 placeholder
				&& ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 32);
		ViewPager pager = (ViewPager) banner; // each page beside the shown one holds a picture, to slide in
		for (int page = pager.getCurrentItem() - 1; page <= pager.getCurrentItem() + 1; page += 2) {
			int left = pager.getScrollX() + (page - pager.getCurrentItem()) * pager.getWidth();
			boolean held = page < 0 || page >= pager.getAdapter().getCount();
			for (int i = 0; i < pager.getChildCount(); i++) {
				held |= pager.getChildAt(i).getLeft() == left;
			}
			assertTrue("page " + page, held);
		}
	}

	@Test
	public void tabsShowPhoneBookAndMine() {
		start();
		tab(R.id.phone_book);
		waitFor(() -> screen().contains("征收办"));
		assertTrue(screen().contains("工程管理处"));
		tab(R.id.mine);
		waitFor(() -> "2".contentEquals(((TextView) main.findViewById(R.id.has_not_count)).getText()));
		assertTrue(screen().contains("张伟"));
		tab(R.id.home);
		assertTrue(main.homeFragment.isVisible());
		assertFalse(main.mineFragment.isVisible());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndTheSameDoesNot() {
		start();
		waitFor(() -> screen().contains("资金统计"));
		waitForAnswers();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		JSONObject version = new JSONObject();
		version.put("version", "1.1");
		version.put("content", "修复问题");
		version.put("must_update", "0");
		version.put("path", "http://api.example/files/pm.apk");
		server.store.table("versions").add(version);
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("修复问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void pickedAvatarIsUploadedAndStored() throws Exception {
		grantPhotoPermissions();
		start();
		tab(R.id.mine);
		main.findViewById(R.id.mine_layout_img).performClick();
		answerPhotoPicker(main);
		// the crop the screen then asks for writes the picture where the screen told it to
		Intent crop = nextStarted(main);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> !server.store.row("users", "user_id", "1").getString("image").isEmpty());
		assertTrue(server.store.row("users", "user_id", "1").getString("image").startsWith("http://api.example/files/"));
	}

	@Test
	public void logOffClearsTheUserAndOpensLogin() {
		start();
		tab(R.id.mine);
		main.findViewById(R.id.mine_layout_log_off).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("user_id", null));
	}
}
