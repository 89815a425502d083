/*
 * Gson reads the store filters reply into this shape: the RecipientFilter list sits under
 * data.filters, and either level stays null when the reply leaves it out.
 */
package app.shared.core.ui.common.store.filters

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The filters the store listing offers. */
class GenericFiltersModel : BaseResponseModel() {

    @SerializedName("data")
    var data: GenericFiltersData? = null

    class GenericFiltersData {
        @SerializedName("filters")
        var filters: ArrayList<RecipientFilter>? = null
    }
}
