/*
 * Stand-in for the push SDK (com.igexin.sdk is not served): a pushed message, handed to
 * GTIntentService.onReceiveMessageData.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {
}
