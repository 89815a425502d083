package co.valmera.app.ui.tutor.batchdetails.students.addstudent

import android.content.Context
import co.valmera.app.utils.DateUtils2

/** Mobile numbers as the server keeps them: the country's calling code, then the number, digits only. */
object PhoneNumbers {

    /** A 10-digit number typed without the country code. */
    @JvmStatic
    fun isValidMobile(number: String?): Boolean = number != null && number.length == 10 && number.all { it.isDigit() }

    /** A typed 10-digit number with the device country's calling code in front. */
    @JvmStatic
    fun withCountryCode(context: Context, number: String): String = DateUtils2.getCountryZipCode(context) + number

    /**
     * A number as a phone's contacts hold it ("+91 90000 00009", "090000 00009"): its digits,
     * with the device country's calling code added to a 10-digit local number; null when it is
     * too short to be a mobile number.
     */
    @JvmStatic
    fun fromContact(context: Context, raw: String?): String? {
        var digits = raw?.filter { it.isDigit() } ?: return null
        if (digits.length == 11 && digits.startsWith("0")) digits = digits.substring(1)
        if (digits.length == 10) return withCountryCode(context, digits)
        return if (digits.length in 11..15) digits else null
    }
}
