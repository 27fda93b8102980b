package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.draroren.pm.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the approval, publishing, problem, meeting and account screens share. */
abstract class WorkTest extends AppTest {

	/** The view of the screen's fragment (its ids may repeat ids of the activity's own layout). */
	static View page(FragmentActivity activity) {
		return activity.getSupportFragmentManager().getFragments().get(0).getView();
	}

	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the photo picker the screen opened with one small picture, then waits for its upload. */
	static void pickPhoto(Activity activity) throws Exception {
		ShadowToast.reset();
		answerPhotoPicker(activity);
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
