package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WorkStatusEditActivityTest extends WorkTest {

	@Test
	public void editsTitleAndPictureOfALaunchedWorkStatus() throws Exception {
		signIn();
		grantPhotoPermissions();
		String shown = "http://api.example/files/node1-a.png"; // the post already holds this photo
		JSONObject old = server.store.insert("files", new JSONObject().fluentPut("url", shown));
		server.store.row("approvals", "id", "2").fluentPut("desc_img", old.getString("id"))
				.fluentPut("desc_img_url", new JSONArray().fluentAdd(shown));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkStatusEditActivity.class).putExtra("id", "2");
		WorkStatusEditActivity activity = Robolectric.buildActivity(WorkStatusEditActivity.class, intent).setup().get();
		EditText title = activity.findViewById(R.id.work_status_edit_layout_title_name);
		waitFor(() -> "海河大桥桩基开工".equals(title.getText().toString()));
		assertTrue(screenText(activity.findViewById(R.id.work_status_edit_layout_approver_grid)).contains("王强"));

		title.setText(" ");
		activity.findViewById(R.id.work_status_edit_layout_btn).performClick();
		assertEquals("请输入标题名称", toast());

		title.setText("海河大桥桩基过半");
		activity.findViewById(R.id.work_status_edit_layout_img_layout).performClick();
		pickPhoto(activity);
		waitFor(() -> ImageLoader.getInstance().getDiskCache().get(shown).exists()); // shown: the image loader holds it
		GridView grid = activity.findViewById(R.id.work_status_edit_layout_img_grid);
		grid.performItemClick(null, 1, 1); // the add cell after the shown photo
		pickPhoto(activity);
		activity.findViewById(R.id.work_status_edit_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONObject approval = server.store.row("approvals", "id", "2");
		assertEquals("海河大桥桩基过半", approval.getString("title"));
		assertEquals("3", approval.getString("approver_ids"));
		assertTrue(approval.getString("main_img_url").startsWith("http://api.example/files/"));
		JSONArray photos = approval.getJSONArray("desc_img_url");
		assertEquals(2, photos.size());
		// the shown photo stays itself, not an empty picture
		BufferedImage again = ImageIO.read(server.store.file(photos.getString(0).substring(shown.lastIndexOf('/') + 1)));
		assertEquals(ImageIO.read(server.store.file("node1-a.png")).getWidth(), again.getWidth());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "action.RefreshIData".equals(sent.getAction())));
	}

	@Test
	public void addingAPhotoKeepsThePhotoThePostHolds() throws Exception {
		signIn();
		grantPhotoPermissions();
		JSONObject old = server.store.insert("files", new JSONObject().fluentPut("url", "http://api.example/files/node1-a.png"));
		server.store.row("approvals", "id", "2").fluentPut("main_img", old.getString("id")).fluentPut("desc_img", old.getString("id"))
				.fluentPut("desc_img_url", new JSONArray().fluentAdd(old.getString("url")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkStatusEditActivity.class).putExtra("id", "2");
		WorkStatusEditActivity activity = Robolectric.buildActivity(WorkStatusEditActivity.class, intent).setup().get();
		EditText title = activity.findViewById(R.id.work_status_edit_layout_title_name);
		waitFor(() -> "海河大桥桩基开工".equals(title.getText().toString()));
		((GridView) activity.findViewById(R.id.work_status_edit_layout_img_grid)).performItemClick(null, 1, 1); // the add cell
		pickPhoto(activity);
		activity.findViewById(R.id.work_status_edit_layout_btn).performClick();
		waitFor(activity::isFinishing);

		String[] photos = server.store.row("approvals", "id", "2").getString("desc_img").split(",");
		assertEquals(2, photos.length);
		assertEquals(old.getString("id"), photos[0]);
	}
}
