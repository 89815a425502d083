/*
 * Holds one instalment of a fee record, filled by Gson from the record's instalments array and
 * moved between Android components as a Parcelable. The Parcel constructor and writeToParcel carry
 * the ten fields in the same order. Setters exist only for discountedAmount, dueDate, isActive,
 * remarks and excludeDiscount; id, isPaid, receiptDate, taxValue and ezEMIActive stay as read.
 */
package co.valmera.app.data.model.payments.feerecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One instalment of a fee record (id 0 = not saved yet). dueDate and receiptDate travel as
 * yyyy-MM-dd or GMT (date_format_Z_gmt); isActive, isPaid and ezEMIActive are
 * AppConstants.STATUS values; taxValue is the tax percent a paid instalment was charged;
 * excludeDiscount marks an instalment the tutor set by hand, which the record's discount does not
 * touch.
 */
public class FeeRecordInstalment implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("discountedAmount")
    private double discountedAmount;

    @Expose
    @SerializedName("dueDate")
    private String dueDate;

    /**
     * Defaults to 1 for an instalment made with new FeeRecordInstalment(), or read by Gson from
     * JSON without the key. The Parcel constructor overwrites it with whatever was written.
     */
    @Expose
    @SerializedName("isActive")
    private int isActive = 1;

    @Expose
    @SerializedName("isPaid")
    private int isPaid;

    @Expose
    @SerializedName("receiptDate")
    private String receiptDate;

    @Expose
    @SerializedName("remarks")
    private String remarks;

    /**
     * Stored as a boolean here but carried through the parcel as a byte, 1 or 0.
     */
    @Expose
    @SerializedName("excludeDiscount")
    private boolean excludeDiscount;

    @Expose
    @SerializedName("taxValue")
    private float taxValue;

    @Expose
    @SerializedName("ezEMIActive")
    private int ezEMIActive;

    public FeeRecordInstalment() {
    }

    /**
     * Reads in the order writeToParcel writes. A change to one side must be mirrored in the other,
     * or every later field is misread.
     */
    protected FeeRecordInstalment(Parcel in) {
        id = in.readInt();
        discountedAmount = in.readDouble();
        dueDate = in.readString();
        isActive = in.readInt();
        isPaid = in.readInt();
        receiptDate = in.readString();
        remarks = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        excludeDiscount = in.readByte() != 0;
        taxValue = in.readFloat();
        ezEMIActive = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(discountedAmount);
        dest.writeString(dueDate);
        dest.writeInt(isActive);
        dest.writeInt(isPaid);
        dest.writeString(receiptDate);
        dest.writeString(remarks);
        dest.writeByte((byte) (excludeDiscount ? 1 : 0));
        dest.writeFloat(taxValue);
        dest.writeInt(ezEMIActive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild instalments, and FeeRecord passes it to
     * createTypedArrayList.
     */
    public static final Creator<FeeRecordInstalment> CREATOR = new Creator<FeeRecordInstalment>() {
        @Override
        public FeeRecordInstalment createFromParcel(Parcel in) {
            return new FeeRecordInstalment(in);
        }

        @Override
        public FeeRecordInstalment[] newArray(int size) {
            return new FeeRecordInstalment[size];
        }
    };

    public int getId() {
        return id;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    /**
     * Changes only this instalment; nothing here updates the owning FeeRecord's amounts.
     */
    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isExcludeDiscount() {
        return excludeDiscount;
    }

    public void setExcludeDiscount(boolean excludeDiscount) {
        this.excludeDiscount = excludeDiscount;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }
}
