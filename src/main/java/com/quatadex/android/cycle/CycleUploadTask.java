/*
 * Runnable that carries a Context and a LoginResponse and, when run, passes both to the owning
 * LoginUiTask's handleLoginResponse, so that call can be posted and run later on whichever thread
 * executes it.
 */
package com.quatadex.android.cycle;

import android.content.Context;

import com.quatadex.android.h.response.LoginResponse;

class CycleUploadTask implements Runnable {
	final LoginUiTask _owner;

	final Context context;
	final LoginResponse data;

	CycleUploadTask(LoginUiTask owner, Context context, LoginResponse data) {
		this._owner = owner;
		this.context = context;
		this.data = data;
	}

	@Override
	public void run() {
		this._owner.handleLoginResponse(this.context, this.data);
	}
}
