/*
 * Stand-in for the push SDK (com.igexin.sdk is not served): a command result, handed to
 * GTIntentService.onReceiveCommandResult.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
