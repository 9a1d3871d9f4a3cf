/*
 * Stand-in for the push SDK (com.igexin.sdk is not served). The push SDK starts the app's subclass
 * of this service with what it received in the intent's extras; the service hands each part on to
 * its callback: the service pid, the client id, a message, the online state and a command result.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_SERVICE_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_COMMAND = "command";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        Context context = getApplicationContext();
        if (extras.containsKey(EXTRA_SERVICE_PID)) {
            onReceiveServicePid(context, extras.getInt(EXTRA_SERVICE_PID));
        }
        if (extras.containsKey(EXTRA_CLIENT_ID)) {
            onReceiveClientId(context, extras.getString(EXTRA_CLIENT_ID));
        }
        if (extras.containsKey(EXTRA_MESSAGE)) {
            onReceiveMessageData(context, (GTTransmitMessage) extras.getSerializable(EXTRA_MESSAGE));
        }
        if (extras.containsKey(EXTRA_ONLINE)) {
            onReceiveOnlineState(context, extras.getBoolean(EXTRA_ONLINE));
        }
        if (extras.containsKey(EXTRA_COMMAND)) {
            onReceiveCommandResult(context, (GTCmdMessage) extras.getSerializable(EXTRA_COMMAND));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
