/*
 * Screen for buying either SMS units or live-stream credits, with the mode picked by the "live"
 * intent extra. The presenter fetches details and passes them back through showSmsDetails or
 * showLiveStreamDetails. Quick-add buttons then add to the count shown in tv_sms_units, which is
 * the only place the chosen quantity is kept, and each change recomputes the displayed amounts.
 * Pay launches CommonOnlinePayActivity with request code 6009; an OK result passes the payment id,
 * the amount and the units to the matching presenter recharge call, whose success callback
 * finishes with RESULT_OK. The button handlers dereference the fetched details with !!, so details
 * must have arrived first.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel.SmsDetailsData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.vs.R

import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.ViewUtils
import app.shared.core.ui.tutor.smsrecharge.SmsRechargeBasePresenter
import app.shared.core.ui.tutor.smsrecharge.SmsRechargeView

import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_sms_recharge.*

class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    // Filled in by injectDependencies; it must run before any presenter call, because a lateinit
    // property throws if read before it is set.
    @Inject
    lateinit var presenter: SmsRechargeBasePresenter<SmsRechargeView>

    // Set by showSmsDetails and read by the SMS-mode handlers and updateSmsTotals.
    private var smsDetails: SmsDetailsData? = null

    // Set by showLiveStreamDetails and read by the live-mode handlers and updateLiveTotals.
    private var liveStreamResponse: LiveStreamResponseModel? = null

    private var live: Boolean = false

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    val isLive: Boolean get() = live

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)

        // A missing extra defaults to false, which means SMS mode.
        live = intent.getBooleanExtra("live", false)

        // Injection comes before setupListeners and the permission check, since both of those go
        // through the presenter.
        injectDependencies()

        setupListeners()
        // Without permission, nothing is fetched and the screen closes after showing a message.
        if (presenter.hasPermission()) {
            if (isLive) presenter.fetchLiveStreamDetails() else presenter.fetchSmsDetails()
        } else {
            showMessage(getString(R.string.no_permission))
            finish()
        }
    }

    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) supportActionBar!!.setTitle(getString(R.string.recharge_live)) else supportActionBar!!.setTitle(getString(R.string.sms_recharge_header))
    }

    fun setupListeners() {
        setupToolbar(isLive)

        tv_min_sms.setOnClickListener {addMinSms(it) }
        tv_min_sms_2x.setOnClickListener { addMinSms2x(it) }
        tv_min_sms_5x.setOnClickListener { addMinSms5x(it) }
        tv_clear.setOnClickListener { clearUnits(it) }
        btn_pay.setOnClickListener { onPayClick(it) }
    }

    // Resets the count and every amount label, then calls updateSmsTotals. Because tv_sms_units is
    // now empty, smsUnits is 0 and the totals show zero amounts. The GST row is shown only when
    // tax is above 0.
    override fun showSmsDetails(smsDetailsData: SmsDetailsData?) {
        smsDetails = smsDetailsData

        tv_sms_left_text.text = getString(R.string.sms_left)
        tv_sms_left.text = smsDetailsData!!.smsLeft.toString()

        // Quick-add labels; for example, a minimumSMS of 100 gives "+ 100", "+ 200" and "+ 500".
        tv_min_sms.text = java.lang.String.format("+ %d", smsDetailsData.minimumSMS)
        tv_min_sms_2x.text = java.lang.String.format("+ %d", smsDetailsData.minimumSMS * 2)
        tv_min_sms_5x.text = java.lang.String.format("+ %d", smsDetailsData.minimumSMS * 5)
        tv_note.text = smsDetailsData.text
        tv_total_sms.text = "0"

        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"

        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)

        totalText.text = getString(R.string.total_sms)

        if (smsDetailsData.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsDetailsData.tax)
        } else {
            llGst.visibility = View.GONE
        }

        updateSmsTotals()
    }

    // Live-mode version of showSmsDetails. Here the third button adds four times minimumLive, so a
    // minimumLive of 2 gives "+ 2", "+ 4" and "+ 8".
    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        liveStreamResponse = liveStreamData

        tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamData.data?.durationLeft

        tv_min_sms.text = java.lang.String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = java.lang.String.format("+ %d", liveStreamData.data?.minimumLive!! * 2)
        tv_min_sms_5x.text = java.lang.String.format("+ %d", liveStreamData.data?.minimumLive!! * 4)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"

        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"

        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)

        totalText.text = getString(R.string.total_duration_in_hrs)

        // The GST row's visibility is changed only when tax is non-null; otherwise it keeps
        // whatever visibility it already has.
        liveStreamData.data?.tax?.toFloat()?.let {
            llGst.visibility = ViewUtils.getVisibility(it > 0)
            if (it > 0) {
                gstText.text = getString(R.string.gst_percent, it)
            }
        }
        updateLiveTotals()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 6009 is the same request code that startPayment uses.
        if (requestCode == 6009 && resultCode == RESULT_OK) {

            // If no payment id comes back, an error is shown and no recharge request is made.
            val razorpayPaymentID: String? = data?.getStringExtra("PARAM_RAZORPAY_ID")

            if (razorpayPaymentID == null) {
                showMessageRes(R.string.error_occured)
                return
            }

            if (isLive)
                // The amount defaults to 0 when the extra is absent. The units are read from the
                // current count at the moment the result arrives.
                presenter.rechargeLiveStream(razorpayPaymentID, data!!.getLongExtra("PARAM_AMOUNT", 0), smsUnits)
            else
                presenter.rechargeSms(razorpayPaymentID, data!!.getLongExtra("PARAM_AMOUNT", 0), smsUnits)

        }
    }

    // An empty field reads as 0; otherwise the text is parsed as a Long. The field is only ever
    // set to digits or null by the add and clear handlers.
    val smsUnits: Long
        get() = if (TextUtils.isEmpty(tv_sms_units.text)) {
            0
        } else tv_sms_units.text.toString().toLong()

    override fun onSmsRechargeSuccess() {
        showMessage(getString(R.string.sms_recharge_success))
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onLiveRechargeSuccess() {
        showMessage(getString(R.string.live_stream_recharge_success))
        setResult(RESULT_OK, Intent())
        finish()
    }

    // The subtotal is units times perSmsCost divided by 100, and GST is a percentage of it,
    // rounded. For example, 500 units at a perSmsCost of 20 with tax 18 gives a subtotal of 100,
    // GST of 18.0 and a total of 118.
    fun updateSmsTotals() {
        tv_total_sms.text = smsUnits.toString()
        val subTotalFloat = (smsUnits * smsDetails!!.perSmsCost) / 100
        val gst: Float = smsDetails!!.tax!!
        val gstFloat = roundToTwoDecimals((gst * subTotalFloat / 100).toFloat())
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotalFloat
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gstFloat
        tv_price.text = getString(R.string.rupee_symbol) + " " + (subTotalFloat+ gstFloat)
        val total = subTotalFloat+gstFloat
        btn_pay.text = getString(R.string.recharge_for, total)


        // The clear control is drawn in the secondary colour when there is nothing to clear.
        if (smsUnits == 0L)
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    // Unlike the SMS path, perLiveCost is applied per unit with no division by 100. For example, 4
    // units at 250.5 with tax 18 gives 1002.0, GST of 180.36 and a total of 1182.36.
    fun updateLiveTotals() {
        tv_total_sms.text = smsUnits.toString()
        val subTotalFloat = roundToTwoDecimals(smsUnits.toFloat() * liveStreamResponse?.data?.perLiveCost!!)
        val gst = liveStreamResponse?.data?.tax!!
        val gstFloat = roundToTwoDecimals(gst * subTotalFloat / 100)
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotalFloat
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gstFloat
        tv_price.text = getString(R.string.rupee_symbol) + " " + (subTotalFloat + gstFloat)
        val total = subTotalFloat + gstFloat
        btn_pay.text = getString(R.string.recharge_for, roundToTwoDecimals(total))


        if (smsUnits == 0L)
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    // The presenter is detached before super.onDestroy so that it stops referring to this view.
    public override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Adds one minimum block to the existing count rather than replacing it, then re-renders the
    // totals for the current mode.
    private fun addMinSms(view: View) {
        if (isLive) {
            tv_sms_units.text = (smsUnits + liveStreamResponse?.data?.minimumLive!!).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (smsUnits + smsDetails!!.minimumSMS).toString()
            updateSmsTotals()
        }
    }

    private fun addMinSms2x(view: View) {
        if (isLive) {
            tv_sms_units.text = (smsUnits + liveStreamResponse?.data?.minimumLive!! * 2).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (smsUnits + smsDetails!!.minimumSMS * 2).toString()
            updateSmsTotals()
        }
    }

    // In live mode this adds four times minimumLive; in SMS mode it adds five times minimumSMS.
    private fun addMinSms5x(view: View) {
        if (isLive) {
            tv_sms_units.text = (smsUnits + liveStreamResponse?.data?.minimumLive!! * 4).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (smsUnits + smsDetails!!.minimumSMS * 5).toString()
            updateSmsTotals()
        }
    }

    // Clearing empties the field, so smsUnits becomes 0 and the totals re-render as zero.
    private fun clearUnits(view: View) {

        if( isLive) {
            tv_sms_units.text = null
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = null
            updateSmsTotals()
        }
    }

    private fun onPayClick(view: View) {
        // A zero count is refused before any payment starts.
        if (smsUnits == 0L) {
            showMessageRes(R.string.select_non_zero_value)
        }
        else{
            if (isLive) {
                // outstanding negative credits have to be covered on top of the minimum
                val minCredits = (liveStreamResponse?.data?.negativeCredits?.toLong() ?: 0) + liveStreamResponse?.data?.minimumLive!!
                Log.d("mincredits",minCredits.toString())
                // For example, 3 negative credits plus a minimumLive of 2 gives a minimum of 5, so
                // a count of 4 is rejected with a snackbar.
                if (smsUnits < minCredits)
                    showSnackbar(getString(R.string.minimun_recharge_should_be_of, minCredits));
                else{
                    val subTotal = roundToTwoDecimals(smsUnits.toFloat() * liveStreamResponse?.data?.perLiveCost!!)
                    val tax = roundToTwoDecimals(liveStreamResponse?.data?.tax!! *subTotal / 100.0f)
                    // The amount is sent in hundredths: for example, 1182.36 is multiplied by 100
                    // and then cut to a Long, which drops any fraction.
                    val finalAmount =((subTotal + tax)*100).toLong()
                    startPayment(finalAmount, smsUnits, "Live Recharge")
                }
            } else {
                // No division by 100 happens here, so this amount is the hundredths form of what
                // updateSmsTotals displays. With 500 units at 20 and tax 18, the amount is 10000 +
                // 1800 = 11800, against a displayed total of 118.
                val subTotal = (smsUnits * smsDetails!!.perSmsCost).toFloat()
                val f = (subTotal + roundToTwoDecimals(smsDetails?.tax!! * subTotal / 100)).toLong()
                startPayment(f, smsUnits, "SMS Recharge")
            }
        }
    }

    // Rounds by formatting the value to two decimals and parsing the result back. Locale.US keeps
    // the decimal separator as '.', which toFloat needs in order to parse the string.
    fun roundToTwoDecimals(value:Float) : Float{
        return String.format(Locale.US, "%.2f", value).toFloat()
    }


    // The units go in as a string extra, and the label tells the payment screen which kind of
    // recharge it is. The result comes back to onActivityResult under request code 6009.
    fun startPayment(amount: Long, id: Long, idLabel: String) {
        Log.d("amount",amount.toString())
        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", id.toString())
                .putExtra("PARAM_ID_LABEL", idLabel), 6009)
    }

    companion object {

    }


}
