// Stand-in for the Juspay HyperSDK: only the members this app calls, no network, no payments.
package in.juspay.hypersdk.ui;

import org.json.JSONObject;

import in.juspay.hypersdk.data.JuspayResponseHandler;

/** Receives the SDK's events (initiate_result, process_result, ...). */
public abstract class HyperPaymentsCallbackAdapter {

    public abstract void onEvent(JSONObject data, JuspayResponseHandler handler);
}
