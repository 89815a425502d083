// Stand-in for the Juspay HyperSDK: only the members this app calls, no network, no payments.
package in.juspay.hypersdk.data;

/** The SDK's reply channel for events that need an answer; the stand-in sends none such. */
public interface JuspayResponseHandler {
}
