/*
 * Carries one student's fee record from the fee-record response into the screens and, as a
 * Parcelable, between Android components. Gson fills the fields by their SerializedName keys. The
 * Parcel constructor and writeToParcel move the same twelve fields in one fixed order, ending with
 * the instalments as a typed list of FeeRecordInstalment. Only id and instalments have setters;
 * the rest stay as read.
 */
package co.valmera.app.data.model.payments.feerecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's fee record: the fee (structure) it was made from, the amounts in rupees
 * (totalStructureFee before the discount, discountedAmount after it, amountPaid so far), the tax
 * mode (AppConstants.FEE_TAX value) and percent, the date of joining (GMT) from which instalments
 * may fall due, and its instalments. The screens that open a record pass only its id.
 */
public class FeeRecord implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("studentName")
    private String studentName;

    @Expose
    @SerializedName("totalStructureFee")
    private double totalStructureFee;

    /**
     * Nothing here derives discountedAmount from totalStructureFee and discount; all three are
     * stored as the server sent them.
     */
    @Expose
    @SerializedName("discount")
    private double discount;

    @Expose
    @SerializedName("discountedAmount")
    private double discountedAmount;

    @Expose
    @SerializedName("amountPaid")
    private double amountPaid;

    @Expose
    @SerializedName("taxType")
    private int taxType;

    @Expose
    @SerializedName("taxValue")
    private float taxValue;

    @Expose
    @SerializedName("dateOfJoining")
    private String dateOfJoining;

    @Expose
    @SerializedName("ezEMIAvailable")
    private int ezEMIAvailable;

    /**
     * Starts as an empty list, so a record built with new FeeRecord(), or read by Gson from JSON
     * without the key, has a list before any are set.
     */
    @Expose
    @SerializedName("instalments")
    private ArrayList<FeeRecordInstalment> instalments = new ArrayList<>();

    public FeeRecord() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later read onto the wrong bytes.
     */
    protected FeeRecord(Parcel in) {
        id = in.readInt();
        name = in.readString();
        studentName = in.readString();
        totalStructureFee = in.readDouble();
        discount = in.readDouble();
        discountedAmount = in.readDouble();
        amountPaid = in.readDouble();
        taxType = in.readInt();
        taxValue = in.readFloat();
        dateOfJoining = in.readString();
        ezEMIAvailable = in.readInt();
        // createTypedArrayList returns null when a null list was written, so after a parcel trip
        // instalments can be null despite the initializer.
        instalments = in.createTypedArrayList(FeeRecordInstalment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(studentName);
        dest.writeDouble(totalStructureFee);
        dest.writeDouble(discount);
        dest.writeDouble(discountedAmount);
        dest.writeDouble(amountPaid);
        dest.writeInt(taxType);
        dest.writeFloat(taxValue);
        dest.writeString(dateOfJoining);
        dest.writeInt(ezEMIAvailable);
        // Each instalment is written by FeeRecordInstalment.writeToParcel and read back through
        // its CREATOR.
        dest.writeTypedList(instalments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild records from a Parcel.
     */
    public static final Creator<FeeRecord> CREATOR = new Creator<FeeRecord>() {
        @Override
        public FeeRecord createFromParcel(Parcel in) {
            return new FeeRecord(in);
        }

        @Override
        public FeeRecord[] newArray(int size) {
            return new FeeRecord[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getStudentName() {
        return studentName;
    }

    public double getTotalStructureFee() {
        return totalStructureFee;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public double getAmountPaid() {
        return amountPaid;
    }

    public int getTaxType() {
        return taxType;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public String getDateOfJoining() {
        return dateOfJoining;
    }

    public int getEzEMIAvailable() {
        return ezEMIAvailable;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * record.
     */
    public ArrayList<FeeRecordInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<FeeRecordInstalment> instalments) {
        this.instalments = instalments;
    }
}
