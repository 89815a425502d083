/*
 * Shows the country list in a dialog once setup has been called; before that the dialog has no
 * content. Header rows are disabled in the adapter and also ignored by the click listener. Any
 * other row is handed to the listener and closes the dialog. The list scrolls to the first
 * non-header entry whose code matches the selected one, ignoring case.
 */
package internal.app.core.ui.common.signup.country

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.vs.R

/**
 * Lets the user pick the country of their mobile number from the list, whose letter rows are
 * headers. The list opens at the selected country; a pick is handed to the listener.
 */
class CountryPickerDialog(
    context: Context,
    private val selected: CountryResponse,
    private val countries: ArrayList<CountryResponse>,
    private val listener: CountrySelectListener
) : Dialog(context) {

    /**
     * Receives only non-header entries.
     */
    interface CountrySelectListener {
        fun onCountrySelected(countryResponse: CountryResponse)
    }

    /**
     * Sets the content view and list, so it must run before the dialog is shown.
     */
    fun setup() {
        setContentView(R.layout.dialog_country_picker)
        val list = findViewById<ListView>(R.id.lv_countries)
        list.adapter = CountryAdapter(context, countries)
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val country = countries[position]
            // A second guard besides isEnabled, so a header can never be reported as a pick.
            if (!country.header) {
                listener.onCountrySelected(country)
                dismiss()
            }
        }
        // -1 when nothing matches, and the list then stays at the top.
        val index = countries.indexOfFirst { !it.header && it.courtryCode.equals(selected.courtryCode, ignoreCase = true) }
        if (index >= 0) list.setSelection(index)
    }

    private class CountryAdapter(context: Context, private val items: List<CountryResponse>) :
        ArrayAdapter<CountryResponse>(context, R.layout.item_country, items) {

        /**
         * Disabled header rows cannot be clicked.
         */
        override fun isEnabled(position: Int): Boolean = !items[position].header

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are recycled, so the typeface is set in both branches; otherwise a country row
            // could keep a header's bold.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_country, parent, false)
            val text = view.findViewById<TextView>(R.id.tv_country)
            val country = items[position]
            if (country.header) {
                text.text = country.countryname
                text.setTypeface(null, Typeface.BOLD)
            } else {
                // Null flag, name or ISO fields become empty strings in the formatted row.
                text.text = context.getString(R.string.country_row, country.countryFlag ?: "", country.countryname ?: "", country.countryISO ?: "")
                text.setTypeface(null, Typeface.NORMAL)
            }
            return view
        }
    }
}
