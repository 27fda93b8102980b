/*
 * Uploads the screenshots of an issue report and then posts the report as a JSON feedback payload.
 * Each call to put queues an UploadTask on a single-thread executor, so packets are handled one at
 * a time in submission order. uploadAttachments loads the report's attachments from the
 * SessionStorage by local issue id, uploads each screenshot and records the returned URL on the
 * report. Once isFinishSend holds, or when there are no attachments, sendFeedback builds the
 * payload with device details from fillDeviceInfo and hands it to a SendFeedbackThread. The
 * sentReport field is the state these steps share: it stops the same report object from being
 * posted twice.
 */
package com.quatadex.android.cycle.feedback;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.quatadex.android.QuataDex;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.cycle.Attachment;
import com.quatadex.android.cycle.SessionStorage;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.report.BaseMessage;
import com.quatadex.android.report.IssueReport;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Version;
import com.quatadex.android.net.Utils;
import com.quatadex.android.net.DeviceInfo;
import com.quatadex.android.net.ApiClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackSender {
	/**
	 * Supplies the app version, the device readings and the AuthStorage lookups.
	 */
	private Context context;
	
	static final String TAG = FeedbackSender.class.getSimpleName();
	
	SessionInfo uploader = null;
	
	SessionStorage store;
	/**
	 * Holds the identity of the last report posted. Within this class it is read and written only
	 * by sendFeedback, which is reached only from UploadTask.run.
	 */
	private IssueReport sentReport;
	/**
	 * A single worker thread, so uploads never overlap and run in the order put was called.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public FeedbackSender(Context context, SessionStorage store) {
		this.context = context;
		this.store = store;
	}

	/**
	 * A null report sends nothing, nor does the report sent last: every packet of the session is
	 * handed on with the same issue. The single report is wrapped in a "messages" array and posted
	 * on a new thread, so this returns before the request completes.
	 */
	private void sendFeedback(IssueReport report, String packetId) {
		// The check uses reference identity, so a different report object with the same content
		// would still be posted.
		if (report != null && report != this.sentReport) {
			this.sentReport = report;
            Version version = Utils.getApplicationVersion(this.context);
			JSONObject feedbackData = new JSONObject();
			JsonUtils.safePut(feedbackData, "sv", "2.1.0");
			// Concatenating with "" stores the version code as a string, so a version number of 12
			// is sent as "12".
			JsonUtils.safePut(feedbackData, "version_code", "" + version.getNumber());
			JsonUtils.safePut(feedbackData, "app_version", version.getName());
			JsonUtils.safePut(feedbackData, "appkey", QuataDex.Config.apiKey);
			JsonUtils.safePut(feedbackData, "packetid", packetId);

			JSONArray jsMessages = new JSONArray();
			JsonUtils.safePut(jsMessages, report.toJson());
			JsonUtils.safePut(feedbackData, "messages", jsMessages);
			JsonUtils.safePut(feedbackData, "user_data", QuataDex.Config.getUserData());
			JsonUtils.safePut(feedbackData, "logs", DeviceInfo.getSysLogInfo());

			// When there is no step trace, the "operatetrace" key is left out of the payload
			// rather than sent empty.
			JSONArray jsSteps = QuataDex.Config.getStepTrace();
			if (jsSteps != null) {
				JsonUtils.safePut(feedbackData, "operatetrace", jsSteps);
			}

			// The payload is complete before the thread starts, and this method does not touch it
			// afterwards, so the sending thread is its only user from then on.
			this.fillDeviceInfo(feedbackData);
			(new SendFeedbackThread(this, feedbackData)).start();
		}
	}
	
	/**
	 * Adds a nested "device" object and does nothing when feedbackData is null. Size readings that
	 * are empty are left out of their sub-object, but the "ram", "rom" and "sd" objects are always
	 * added, even when they are empty.
	 */
	private void fillDeviceInfo(JSONObject feedbackData) {
		if (feedbackData != null) {
			JSONObject jsDevice = new JSONObject();
			JsonUtils.safePut(jsDevice, "und", QuataDex.Config.deviceId);
			JsonUtils.safePut(jsDevice, "model", Build.MODEL);
			JsonUtils.safePut(jsDevice, "sysver", Build.VERSION.RELEASE);
			JsonUtils.safePut(jsDevice, "sysname", 2);

			JSONObject jsRam = new JSONObject();
			String totalRam = DeviceInfo.getTotalMemory();
			if (!TextUtils.isEmpty(totalRam)) {
				// No catch surrounds this parse, so a non-numeric total RAM string makes
				// Float.parseFloat throw out of this method and out of sendFeedback.
				JsonUtils.safePut(jsRam, "total", Float.parseFloat(totalRam));
			}

			JsonUtils.safePut(jsRam, "free", DeviceInfo.getAvailMemory(context));
			JsonUtils.safePut(jsDevice, "ram", jsRam);

			JSONObject jsRom = new JSONObject();
			// Total and free each sit in their own try block, so a failed or non-numeric total
			// still lets free be recorded, and the reverse.
			try {
				String totalRom = DeviceInfo.getDiskTotalSpace();
				if (!TextUtils.isEmpty(totalRom)) {
					JsonUtils.safePut(jsRom, "total", Float.parseFloat(totalRom));
				}
			} catch (Exception ex) {
			}

			try {
				String freeRom = DeviceInfo.getDiskFreeSpace();
				if (!TextUtils.isEmpty(freeRom)) {
					JsonUtils.safePut(jsRom, "free", Float.parseFloat(freeRom));
				}
			} catch (Exception ex) {
			}

			JsonUtils.safePut(jsDevice, "rom", jsRom);

			JSONObject jsSD = new JSONObject();
			try {
				String totalSD = DeviceInfo.getSdCardTotalSpace();
				if (!TextUtils.isEmpty(totalSD)) {
					JsonUtils.safePut(jsSD, "total", Float.parseFloat(totalSD));
				}
			} catch (Exception ex2) {

			}

			try {
				String freeSD = DeviceInfo.getSdCardFreeSpace();
				if (!TextUtils.isEmpty(freeSD)) {
					JsonUtils.safePut(jsSD, "free", Float.parseFloat(freeSD));
				}
			} catch (Exception ex2) {

			}

			JsonUtils.safePut(jsDevice, "sd", jsSD);

			JSONObject jsNetwork = new JSONObject();
			int networkType = DeviceInfo.getNetworkMainType(context);
			// A network type of 0 leaves out "type", while "network" is still added with its
			// carrier details.
			if (networkType != 0) {
				JsonUtils.safePut(jsNetwork, "type", networkType);
			}

			JSONObject jsCarrier = new JSONObject();
			JsonUtils.safePut(jsCarrier, "isp", DeviceInfo.getNetWorkOperatorCode(context));
			JsonUtils.safePut(jsCarrier, "type", DeviceInfo.getNetWorkType(context));
			JsonUtils.safePut(jsNetwork, "carrier", jsCarrier);

			JsonUtils.safePut(jsDevice, "network", jsNetwork);

			JsonUtils.safePut(jsDevice, "battery", (float) DeviceInfo.getLastBattery(context));
			JsonUtils.safePut(jsDevice, "power", DeviceInfo.isCharging(context));
			JsonUtils.safePut(jsDevice, "root", DeviceInfo.isRooted());
			JsonUtils.safePut(jsDevice, "rotate", DeviceInfo.getShakeOrientation(context));

			JSONObject jsLocation = new JSONObject();
			Location location = DeviceInfo.getLocation(context);
			// Without a location fix, no "location" key is written at all.
			if (location != null) {
				JsonUtils.safePut(jsLocation, "lot", location.getLongitude());
				JsonUtils.safePut(jsLocation, "lat", location.getLatitude());
				JsonUtils.safePut(jsDevice, "location", jsLocation);
			}

			JsonUtils.safePut(feedbackData, "device", jsDevice);
		}
	}
	
	/**
	 * Captures the credentials, file and report when it is queued. run delegates to
	 * uploadAttachments on the executor thread and discards the boolean it returns.
	 */
	class UploadTask implements Runnable {
		String username;
		String password;
		File file;
		BaseMessage listener;
        private Context context;

        UploadTask(Context context, String username, String password, File file, BaseMessage listener) {
			this.username = username;
			this.password = password;
			this.file = file;
			this.listener = listener;
            this.context = context;
        }

		@Override
		public void run() {
			uploadAttachments(context, this.file, this.listener);
		}
	}

	public void put(File file, BaseMessage listener) {
		// AuthStorage is read on the caller's thread when the task is queued, so the username and
		// password are those current at that moment, not when the task runs.
		this.executor.execute(new UploadTask(context, AuthStorage.getInstance(this.context).getUsername(), AuthStorage.getInstance(this.context).getPassword(), file, listener));
	}
	
	/**
	 * Returns true, and discards the packet file, whenever file is non-null and listener is an
	 * IssueReport, even if every upload failed. Otherwise it returns false and leaves the file
	 * alone.
	 */
	private boolean uploadAttachments(Context context, File file, BaseMessage listener) {
		boolean wasSent = false;

		if ((file != null) && (listener instanceof IssueReport)) {
			IssueReport report = (IssueReport) listener;

			List<Attachment> attachments = this.store.getAttachments(report.getLocalIssueId());
			int attCount = attachments.size();
			// The packet file's name becomes "packetid" in the payload: a file named "p_17" is
			// sent as "p_17".
			String packetId = file.getName();

			ClientLog.debug(TAG, "Uploading " + attCount + " attachments(s)");
			if (!attachments.isEmpty()) {
				for (Attachment attachment : attachments) {
					// Whether the overlay merge succeeded is passed to addMessageKeys together
					// with the uploaded URL.
					boolean result = attachment.mergeOverlay();
					File screenshot = attachment.getScreenshot();
					try {
						JSONObject response = (new ApiClient()).doUploadFile(screenshot);
                        ClientLog.debug(TAG, "response = " + response.toString());
						// A code of 0 counts as success. The URL is read from
						// data.fileinfo.fileUrl, and a missing key throws, lands in the catch
						// below and moves on to the next attachment.
						if (response.getInt("code") == 0) {
                            report.addMessageKeys(response.getJSONObject("data").getJSONObject("fileinfo").getString("fileUrl"), result);
							// An attachment is deleted only after its upload succeeds.
							attachment.delete();
							// Feedback is sent once isFinishSend reports that all attCount
							// attachments are accounted for; with none, it is sent at once below unless
							// an earlier packet of the session sent it.
							if (report.isFinishSend(attCount)) {
								this.sendFeedback(report, packetId);
							}
						} else {
							ClientLog.debug(TAG, "send files failed");
						}
					} catch (Exception e) {
						ClientLog.debug(TAG, "Error while uploading attachments", e);
					}
				}
			} else {
				// With no attachments to wait for, the report is posted at once.
				this.sendFeedback(report, packetId);
			}

			this.store.discardPackets(file);
			wasSent = true;
		}

		return wasSent;
	}
}
