package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * A store course's overview as the server sends it: details, prices (amounts to pay in paise),
 * flags, instalment plan and the states a buyer picks from.
 */
class GetOverviewModel : BaseResponseModel() {

    @SerializedName("data")
    var overViewModel: OverViewModel? = null

    class OverViewModel {
        @SerializedName("course")
        var overViewCourseModel: OverViewCourseModel? = null

        /** The buyer's saved state (empty name when none was saved). */
        @SerializedName("selectedState")
        var selectedState: States? = null
    }

    class OverViewCourseModel {
        @SerializedName("details")
        var details: OverviewCourseDetailModel? = null

        @SerializedName("priceDetails")
        var priceDetails: PriceDetails? = null

        @SerializedName("metadata")
        var metadata: MetaData? = null

        @SerializedName("installments")
        var installments: Installments? = null

        @SerializedName("states")
        var states: ArrayList<States>? = null

        // region course edit
        @SerializedName("duration")
        var duration: Duration? = null

        @SerializedName("taxDetails")
        var taxDetails: TaxDetails? = null

        @SerializedName("videoRestrictions")
        var videoRestrictionModel: VideoRestrictionModel? = null

        @SerializedName("samplingData")
        var samplingData: SamplingData? = null

        /** The course's categories, each with its chosen sub-categories. */
        @SerializedName("categories")
        var categories: ArrayList<co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse>? = null

        @SerializedName("createdBy")
        var createdBy: CreatedBy? = null
        // endregion
    }

    class OverviewCourseDetailModel {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String? = null

        @SerializedName("description")
        var description: String? = null

        @SerializedName("thumbnail")
        var thumbnail: String? = null

        /** Percent off the list price. */
        @SerializedName("discount")
        var discount: Float = 0f

        @SerializedName("label")
        var label: Label? = null

        @SerializedName("tag")
        var tag: Label? = null
    }

    class Label {
        @SerializedName("text")
        var text: String? = null

        @SerializedName("iconUrl")
        var iconUrl: String? = null
    }

    class PriceDetails {
        /** Rupees, as shown. */
        @SerializedName("coursePrice")
        var coursePrice: Long = 0

        /** The list price in rupees before the discount; -1 when there is none to strike through. */
        @SerializedName("totalAmount")
        var totalAmount: Long? = null

        /** Paise the buyer pays now (0 once bought). */
        @SerializedName("totalPayableAmount")
        var totalPayableAmount: Long = 0

        /** 1 while the user has not bought the course. */
        @SerializedName("isPreview")
        var isPreview: Int? = null

        // region course edit
        /** Rupees off the price. */
        @SerializedName("discount")
        var discount: Float? = null

        /** Percent of the discounted price added for internet handling, unless the tutor bears it. */
        @SerializedName("handlingFactor")
        var handlingFactor: Float? = null

        @SerializedName("ifFeeHandledByTutor")
        var ifFeeHandledByTutor: Int? = null

        @SerializedName("resalePricing")
        var resalePricing: ResalePricing? = null
        // endregion
    }

    class MetaData {
        @SerializedName("isRecommendedCourseAvailable")
        var isRecommendedCourseAvailable: Int? = null

        @SerializedName("isPurchased")
        var isPurchased: Int? = null

        // region course edit
        /** 1 when the caller created the course. */
        @SerializedName("isOwn")
        var isOwn: Int? = null

        /** 1 when the caller resells another tutor's course. */
        @SerializedName("isReselling")
        var isReselling: Int? = null

        @SerializedName("isNameEditable")
        var isNameEditable: Int? = null

        @SerializedName("isDescriptionEditable")
        var isDescriptionEditable: Int? = null

        @SerializedName("isImageEditable")
        var isImageEditable: Int? = null

        @SerializedName("isPriceEditable")
        var isPriceEditable: Int? = null

        /** Rupees before the discount. */
        @SerializedName("price")
        var price: Int = 0

        /** Rupees off the price. */
        @SerializedName("discount")
        var discount: Int = 0

        @SerializedName("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = null

        /** Days to deliver the offline material; 0 when not promised. */
        @SerializedName("tentativeDeliveryDays")
        var tentativeDeliveryDays: Int? = null

        @SerializedName("isShareable")
        var isShareable: Int? = null

        @SerializedName("canEditPermissions")
        var canEditPermissions: Int? = null

        @SerializedName("isDocDownloadable")
        var isDocDownloadable: Int? = null
        // endregion
    }

    class Installments {
        @SerializedName("installmentId")
        var installmentId: Int? = null

        /** 1 when the user pays this course by instalments, 0 when bought in full, null before any purchase. */
        @SerializedName("purchasedViaInstallment")
        var purchasedViaInstallment: Int? = null

        // region course edit
        /** 1 when the course is sold by instalments. */
        @SerializedName("isInstallmentEnabled")
        var isInstallmentEnabled: Int? = null

        /** 1 while some buyer is still paying by instalments. */
        @SerializedName("isInstallmentActive")
        var isInstallmentActive: Int? = null
        // endregion

        /** 0 no plan, 1 plan offered, 2 an instalment is due, 3 every instalment paid. */
        @SerializedName("installmentAlertState")
        var installmentAlertState: Int? = null

        @SerializedName("installmentAlert")
        var installmentAlert: InstallmentAlert? = null

        @SerializedName("paidInstallmentSummary")
        var paidInstallmentSummary: PaidInstallmentSummary? = null
    }

    class InstallmentAlert : java.io.Serializable {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("message")
        var message: String? = null

        /** Paise due now. */
        @SerializedName("amount")
        var amount: Long = 0

        @SerializedName("buttonText")
        var buttonText: String? = null
    }

    class PaidInstallmentSummary {
        /** The instalment numbers paid so far, and the next one due last. */
        @SerializedName("installmentNumbers")
        var installmentNumbers: ArrayList<Int>? = null
    }

    class States {
        @SerializedName("name")
        var name: String = ""

        @SerializedName("key")
        var key: String = ""
    }

    // region course edit
    /** How long a purchase lasts: N days/months/years (expiryDateType 1/2/3), until a fixed date, or for life. */
    class Duration {
        @SerializedName("lifetime")
        var isLifetime: Int? = null

        @SerializedName("isExpiryFixed")
        var isExpiryFixed: Int? = null

        @SerializedName("fixedExpiryDate")
        var fixedExpiryDate: String? = null

        @SerializedName("dateValue")
        var expiryDateValue: Int = 0

        @SerializedName("dateType")
        var expiryDateType: Int = 0
    }

    class TaxDetails {
        /** 1 when tax is included in the price. */
        @SerializedName("ifInclude")
        var ifInclude: Int? = null
    }

    /** -1 for videoMaxCount or videoMaxDuration (milliseconds) means no limit. */
    class VideoRestrictionModel {
        @SerializedName("isWebVideoAllowed")
        var isWebVideoAllowed: Int? = null

        @SerializedName("isVideoRestricted")
        var isVideoRestricted: Int? = null

        @SerializedName("maxCount")
        var videoMaxCount: Int = -1

        @SerializedName("maxDuration")
        var videoMaxDuration: Long = -1
    }

    /** The free preview section of the course edit screen. */
    class SamplingData {
        @SerializedName("headerText")
        var headerText: String? = null

        @SerializedName("text")
        var text: String? = null

        @SerializedName("hintText")
        var hintText: String? = null

        @SerializedName("showNewIcon")
        var showNewIcon: Int? = null

        @SerializedName("isEnabled")
        var isEnabled: Int? = null

        @SerializedName("isEditable")
        var isEditable: Int? = null

        @SerializedName("showHint")
        var showHint: Int? = null
    }

    /** Rupee amounts and the creator's percent share when a course is resold; sent as text. */
    class ResalePricing {
        @SerializedName("minPrice")
        var minPrice: String? = null

        @SerializedName("priceShare")
        var priceShare: String? = null

        @SerializedName("resellerMinimumPrice")
        var resellerMinimumPrice: String? = null
    }

    class CreatedBy {
        /** What resellers of the course may change. */
        @SerializedName("sharedPermissions")
        var sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }
    // endregion
}
