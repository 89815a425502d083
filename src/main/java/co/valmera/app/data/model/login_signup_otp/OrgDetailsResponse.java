/*
 * Gson unwraps the two envelope levels into OrgDetailsData and then OrganizationDetails. Callers
 * reach the org through two getters, either of which returns null when its key is missing from the
 * body.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Organization details of the logged-in user's org: {"data": {"organization": {...}}}.
 */
public class OrgDetailsResponse extends BaseResponseModel {

    /**
     * The Java name differs from the JSON key, so the annotation alone keeps the mapping.
     */
    @Expose
    @SerializedName("data")
    private OrgDetailsData orgDetailsData;

    public OrgDetailsData getOrgDetailsData() {
        return orgDetailsData;
    }

    public void setOrgDetailsData(OrgDetailsData orgDetailsData) {
        this.orgDetailsData = orgDetailsData;
    }

    public static class OrgDetailsData {

        @Expose
        @SerializedName("organization")
        private OrganizationDetails organizationDetails;

        public OrganizationDetails getOrganizationDetails() {
            return organizationDetails;
        }

        public void setOrganizationDetails(OrganizationDetails organizationDetails) {
            this.organizationDetails = organizationDetails;
        }
    }
}
