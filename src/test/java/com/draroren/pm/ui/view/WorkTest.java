package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.draroren.pm.AppTest;
import com.draroren.pm.photopicker.PhotoPickerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** What the tests of the approval, publishing, problem, meeting and account screens share. */
abstract class WorkTest extends AppTest {

	/** Clicks the row of a list that shows the text, as a finger would. */
	static void clickRow(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The view of the screen's fragment (its ids may repeat ids of the activity's own layout). */
	static View page(FragmentActivity activity) {
		return activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	/** The row of a list that shows the text, once the list shows it. */
	static View row(final AbsListView list, final String text) {
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				if (screenText(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the wait dialog of the screen's first request has gone. */
	static void waitForRequests() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void grantPhotoPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Answers the photo picker the screen opened with one small picture, then waits for its upload. */
	static void pickPhoto(Activity activity) throws Exception {
		Intent picker = nextStarted(activity);
		assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", photo);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		ShadowToast.reset();
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picker_result", picked));
		waitFor(() -> "图片上传成功".equals(toast()));
	}

	/** Answers the phone book the screen opened with the contact picked there. */
	static void pickApprover(Activity activity, String userId, String userName) {
		Intent phoneBook = nextStarted(activity);
		assertEquals(PhoneBookActivity.class.getName(), phoneBook.getComponent().getClassName());
		assertEquals("workStatus", phoneBook.getStringExtra("from"));
		com.draroren.pm.core.entity.Approver approver = new com.draroren.pm.core.entity.Approver();
		approver.setUserId(userId);
		approver.setUserName(userName);
		shadowOf(activity).receiveResult(phoneBook, 2016, new Intent().putExtra("approver", approver));
	}
}
