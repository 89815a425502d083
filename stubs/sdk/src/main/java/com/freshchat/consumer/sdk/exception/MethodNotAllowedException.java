// Stand-in for the Freshchat Android SDK: only the members this app calls, no network.
package com.freshchat.consumer.sdk.exception;

/** Thrown by user calls Freshchat does not allow in its current state. */
public class MethodNotAllowedException extends Exception {
}
