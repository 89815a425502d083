/*
 * A tap on pay creates an order on the server and hands its payload to a gateway session. The
 * gateway runs two steps, initiate and then the payment page. When the page finishes, the screen
 * asks the server for the order status instead of reading the gateway's result. orderId links
 * order creation to every later status check. Each new order replaces it, and at most one gateway
 * session is kept. Server calls go into one CompositeDisposable that is disposed in onDestroy.
 */
package co.valmera.app.ui.common.utils

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.bundlerecommendation.OrderStatusResponse
import co.valmera.app.data.model.bundlerecommendation.Payload
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import com.google.gson.JsonObject
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.juspay.services.HyperServices
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * Pays an amount online. The server creates a payment order for what is being bought (PARAM_ID,
 * PARAM_ID_LABEL), the payment gateway takes the payment, and the server's order status decides:
 * only a CHARGED order ends this screen with RESULT_OK, returning the gateway's payment id
 * (PARAM_RAZORPAY_ID) with PARAM_AMOUNT and PARAM_ID as they came in. Otherwise the order can be
 * checked again or paid again.
 */
class CommonOnlinePayActivity : BaseActivity() {

    private val disposables = CompositeDisposable()
    /**
     * startGateway terminates the previous session and onDestroy terminates the last one, so only
     * one lives at a time.
     */
    private var hyperServices: HyperServices? = null
    /**
     * This is set by each successful order creation, so a status check always looks at the latest
     * order.
     */
    private var orderId: String? = null

    private lateinit var statusText: TextView
    private lateinit var payButton: Button
    private lateinit var checkButton: Button

    /**
     * The amount is read from the intent on every use. A missing extra gives 0, which onCreate
     * rejects.
     */
    private val amount: Long get() = intent.getLongExtra(PARAM_AMOUNT, 0L)

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_online_pay)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.online_payment)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        statusText = findViewById(R.id.tv_payment_status)
        payButton = findViewById(R.id.btn_pay_now)
        checkButton = findViewById(R.id.btn_check_payment)
        findViewById<TextView>(R.id.tv_pay_for).text = intent.getStringExtra(PARAM_ID_LABEL)
        findViewById<TextView>(R.id.tv_pay_amount).text = getString(R.string.pay_amount, formatRupees(amount))
        payButton.setOnClickListener { createOrder() }
        checkButton.setOnClickListener { checkStatus() }
        // The check button stays hidden until an order has come back without being charged.
        checkButton.visibility = View.GONE

        // The amount is checked after the views are built. finish() sets no result here, so the
        // caller gets the default cancelled result.
        if (amount <= 0) {
            showMessageRes(R.string.invalid_payment_amount)
            finish()
        }
    }

    /** A new order each time, so a payment left unpaid can be tried again. */
    private fun createOrder() {
        val body = JsonObject().apply {
            // This is the same value that was shown through formatRupees, sent unchanged.
            addProperty("amount", amount)
            addProperty("referenceId", intent.getStringExtra(PARAM_ID))
            addProperty("referenceType", intent.getStringExtra(PARAM_ID_LABEL))
            // Optional extras are added only when present, so absent ones are left out of the body
            // rather than sent as null.
            intent.getStringExtra("PARAM_COURSE_ID")?.let { addProperty("courseId", it) }
            intent.getStringExtra("PARAM_COUPON_CODE")?.let { addProperty("couponCode", it) }
            intent.getStringExtra("PARAM_STATE")?.let { addProperty("state", it) }
        }
        showProgress()
        disposables.add(userRepository.createPaymentOrder(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                val payload = response.data
                val id = payload?.orderId
                // Without an order id there is nothing to pay or to check later, so the gateway is
                // not started.
                if (payload == null || id == null) {
                    showMessageRes(R.string.error_occured)
                } else {
                    orderId = id
                    startGateway(payload)
                }
            }, { throwable -> onRequestFailed(throwable) }))
    }

    /** Hands the signed order to the payment gateway; its result is then checked on the server. */
    private fun startGateway(payload: Payload) {
        // Any earlier session is ended first, for example when Pay again is tapped after a failed
        // attempt.
        hyperServices?.terminate()
        val services = HyperServices(this)
        hyperServices = services
        statusText.setText(R.string.payment_in_progress)
        services.initiate(sdkPayload("initiate", payload), object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject, handler: JuspayResponseHandler?) {
                // When the initiate result arrives, the payment page opens for the same order.
                // When the page's result arrives, only the server's status is checked. Other
                // events are ignored.
                when (data.optString("event")) {
                    "initiate_result" -> services.process(sdkPayload("paymentPage", payload))
                    "process_result" -> checkStatus()
                }
            }
        })
    }

    private fun sdkPayload(action: String, payload: Payload): JSONObject {
        val inner = JSONObject()
            .put("action", action)
            .put("clientId", payload.clientId)
            .put("merchantId", payload.merchantId)
            .put("merchantKeyId", payload.merchantKeyId)
            .put("environment", payload.environment)
            .put("orderId", payload.orderId)
            .put("amount", payload.amount)
            .put("customerId", payload.customerId)
            .put("customerEmail", payload.customerEmail)
            .put("customerMobile", payload.customerMobile)
            .put("orderDetails", payload.orderDetails)
            .put("signature", payload.signature)
            .put("signaturePayload", payload.signaturePayload)
        // Every call gets a fresh requestId. The order's fields sit under payload, and action
        // selects the gateway step.
        return JSONObject()
            .put("requestId", UUID.randomUUID().toString())
            .put("service", "in.juspay.hyperpay")
            .put("payload", inner)
    }

    private fun checkStatus() {
        // Nothing happens before an order exists, for example if the gateway reports back without
        // one.
        val id = orderId ?: return
        showProgress()
        disposables.add(userRepository.fetchOrderStatus(id)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                hideProgress()
                onOrderStatus(response)
            }, { throwable -> onRequestFailed(throwable) }))
    }

    private fun onOrderStatus(response: OrderStatusResponse) {
        val data = response.data
        // Both CHARGED and a data block are needed. A CHARGED response without data falls through
        // to the not-completed message.
        if (response.status == STATUS_CHARGED && data != null) {
            // The gateway's transaction id comes first and the gateway reference is the fallback.
            // If both are missing, a null id is returned.
            val paymentId = data.paymentGatewayResponse?.txnId ?: data.gatewayRefId?.toString()
            setResult(RESULT_OK, Intent()
                .putExtra(PARAM_RAZORPAY_ID, paymentId)
                .putExtra(PARAM_AMOUNT, amount)
                .putExtra(PARAM_ID, intent.getStringExtra(PARAM_ID)))
            finish()
            return
        }
        // A null status shows as an empty string in the message.
        statusText.text = getString(R.string.payment_not_completed, response.status ?: "")
        // The next tap on this button runs createOrder again, which makes a new order instead of
        // reusing this one.
        payButton.setText(R.string.pay_again)
        checkButton.visibility = View.VISIBLE
    }

    private fun onRequestFailed(throwable: Throwable) {
        hideProgress()
        // Only a RetrofitException carries an error onward; any other throwable reaches onError as
        // null.
        onError((throwable as? RetrofitException)?.error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The gateway session is ended and pending server calls are disposed, so their callbacks
        // no longer run on a finished screen.
        hyperServices?.terminate()
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_ID = "PARAM_ID"
        const val PARAM_ID_LABEL = "PARAM_ID_LABEL"
        const val PARAM_RAZORPAY_ID = "PARAM_RAZORPAY_ID"
        /**
         * This is compared exactly, including case, with the order status the server returns.
         */
        private const val STATUS_CHARGED = "CHARGED"

        /** Paise as rupees: 11800 -> "118.00". */
        fun formatRupees(paise: Long): String = String.format(Locale.US, "%.2f", paise / 100.0)
    }
}
