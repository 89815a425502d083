package co.valmera.app.data.model.videostore.filters

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/** One page of a store filter's options. */
class FilterOptionsModel : BaseResponseModel() {

    @SerializedName("data")
    var data: ArrayList<NameId> = ArrayList()
}
