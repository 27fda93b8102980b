/*
 * Runs on its own thread: it logs the whole payload, posts it to "/cpi/pre" through
 * ApiClient.sendRequest and logs the outcome. Failures are only logged, never retried or reported
 * back to FeedbackSender.
 */
package com.quatadex.android.cycle.feedback;

import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.net.ApiClient;

import org.json.JSONObject;

class SendFeedbackThread extends Thread {
	final FeedbackSender owner;
	final JSONObject payload;
	
	SendFeedbackThread(FeedbackSender owner, JSONObject data) {
		super();
		this.owner = owner;
		this.payload = data;
	}

	@Override
	public void run() {
		ClientLog.debug(FeedbackSender.TAG, "send feedback data: " + this.payload.toString());
		try {
			JSONObject response = (new ApiClient()).sendRequest("/cpi/pre", this.payload.toString(), null, null);
			// optInt returns 0 when "code" is missing or not a number, so a response without a
			// code is logged as a success.
			if (response.optInt("code") == 0) {
				ClientLog.debug(FeedbackSender.TAG, "send feedback data successfully");
			} else {
				ClientLog.debug(FeedbackSender.TAG, "send feedback data failed");
			}
		} catch (Exception e) {
			ClientLog.debug(FeedbackSender.TAG, "send feedback data with Exception: " + e.toString());
		}
	}
}
