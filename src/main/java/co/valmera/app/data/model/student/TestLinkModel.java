package co.valmera.app.data.model.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** The link to take an online test. */
public class TestLinkModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private TestLink data;

    public TestLink getData() {
        return data;
    }

    /**
     * Where a test is taken: a ProProfs page (onlineTestType PRO_PROFS), the in-app test
     * (isNative YES or absent) or a CMS web page.
     */
    public static class TestLink {

        @Expose
        @SerializedName("onlineTestType")
        private int onlineTestType;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("isNative")
        private Integer isNative;

        @Expose
        @SerializedName("testId")
        private int testId;

        @Expose
        @SerializedName("cmsAccessToken")
        private String cmsAccessToken;

        public int getOnlineTestType() {
            return onlineTestType;
        }

        public String getUrl() {
            return url;
        }

        public Integer getIsNative() {
            return isNative;
        }

        public int getTestId() {
            return testId;
        }

        public String getCmsAccessToken() {
            return cmsAccessToken;
        }
    }
}
