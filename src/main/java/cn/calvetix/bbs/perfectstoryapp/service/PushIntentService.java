/*
 * Receives callbacks from the com.igexin push SDK's intent service. Only the client-id callback
 * does anything: it logs the id at error level under the tag "GTIntentService". The other
 * overrides have empty bodies, so push data, online state and command results are ignored.
 */
package cn.calvetix.bbs.perfectstoryapp.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushIntentService extends GTIntentService {

	public PushIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
	}

	 @Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}
}
