/*
 * Read-only holder for a cached best-coupon record: it has no setters and no constructor
 * arguments, so its values come only from Gson parsing the stored JSON.
 */
package co.valmera.app.data.model.videostore.overview;

import com.google.gson.annotations.SerializedName;

/**
 * The best coupon offer seen for a course, cached as JSON for the user it was shown to (userID).
 */
public class CourseMaxCouponModel {

    /**
     * Stays 0 when the cached JSON has no userID.
     */
    @SerializedName("userID")
    private int userID;

    @SerializedName("orgName")
    private String orgName;

    @SerializedName("courseID")
    private int courseID;

    @SerializedName("courseName")
    private String courseName;

    /**
     * A missing key leaves this false.
     */
    @SerializedName("hasCoupon")
    private boolean hasCoupon;

    /**
     * The three amounts are boxed Doubles, so a key missing from the cached JSON leaves them null
     * and their getters return null; unboxing them without a check throws.
     */
    @SerializedName("coursePrice")
    private Double coursePrice;

    @SerializedName("finalAmount")
    private Double finalAmount;

    @SerializedName("maxDiscount")
    private Double maxDiscount;

    @SerializedName("couponCode")
    private String couponCode;

    public int getUserID() {
        return userID;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getCourseID() {
        return courseID;
    }

    public String getCourseName() {
        return courseName;
    }

    public boolean getHasCoupon() {
        return hasCoupon;
    }

    public Double getCoursePrice() {
        return coursePrice;
    }

    public Double getFinalAmount() {
        return finalAmount;
    }

    public Double getMaxDiscount() {
        return maxDiscount;
    }

    public String getCouponCode() {
        return couponCode;
    }
}
