package app.shared.core.ui.common.store.filters

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * One store filter: options picked by check or radio (selectedOptions, by option id), or a range
 * (selectedMin..selectedMax within minLimit..maxLimit; selectedMax 0 means unset). The listing
 * sends it under key.
 */
class RecipientFilter {
    /** The filter type id, for its full option list. */
    @SerializedName("id")
    var id: Int = -1

    @SerializedName("key")
    var key: String = ""

    @SerializedName("name")
    var name: String? = null

    /** "check", "radio" or "range". */
    @SerializedName("filterType")
    var filterType: String? = null

    /** The first few options; the rest are on the all-filters screen. */
    @SerializedName("options")
    var options: ArrayList<NameId> = ArrayList()

    @SerializedName("totalOptions")
    var totalOptions: Int = 0

    @SerializedName("minLimit")
    var minLimit: Int = 0

    @SerializedName("maxLimit")
    var maxLimit: Int = 0

    var selectedMin: Int = 0
    var selectedMax: Int = 0
    var selectedOptions: HashMap<Int, NameId> = HashMap()

    /** A copy whose selection can change without touching this one. */
    fun copy(): RecipientFilter = RecipientFilter().also {
        it.id = id
        it.key = key
        it.name = name
        it.filterType = filterType
        it.options = options
        it.totalOptions = totalOptions
        it.minLimit = minLimit
        it.maxLimit = maxLimit
        it.selectedMin = selectedMin
        it.selectedMax = selectedMax
        it.selectedOptions = HashMap(selectedOptions)
    }
}
