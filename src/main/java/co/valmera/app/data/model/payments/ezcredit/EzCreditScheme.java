/*
 * Read-only holder for one scheme as Gson reads it from the schemes list; each field comes from
 * the JSON key of the same name and is exposed only through a getter.
 */
package co.valmera.app.data.model.payments.ezcredit;

import com.google.gson.annotations.SerializedName;

/** An EzCred EMI scheme a student's fee can be financed under. */
public class EzCreditScheme {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("tenureMonths")
    private int tenureMonths;

    @SerializedName("interestRate")
    private float interestRate;

    /**
     * Like the other numbers, this is 0 when the key is missing.
     */
    @SerializedName("minAmount")
    private double minAmount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    public float getInterestRate() {
        return interestRate;
    }

    public double getMinAmount() {
        return minAmount;
    }
}
