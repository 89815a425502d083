/*
 * Carries one instalment row of the fee lists from the server, through Gson and the SerializedName
 * keys, and between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * move all eighteen fields in the same order, with the student as a nested Parcelable and the two
 * booleans as bytes. Only sendSMS and sendInvoice have setters, so they are the only values a
 * caller can change.
 */
package co.valmera.app.data.model.payments.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.StudentBaseModel;

/**
 * One instalment of a student's fee record as the fee lists show it (id = the instalment's id,
 * userFeeId = the fee record's). Dates are GMT (date_format_Z_gmt); isActive, isPaid and
 * ezEMIActive are AppConstants.STATUS values; taxType is an AppConstants.FEE_TAX value and
 * taxValue the tax percent. sendSMS and sendInvoice travel with a recorded payment.
 */
public class FeeTransaction implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("transactionName")
    private String transactionName;

    /**
     * The fee record's id, which every instalment of that record shares, while id identifies this
     * instalment.
     */
    @Expose
    @SerializedName("userFeeId")
    private int userFeeId;

    @Expose
    @SerializedName("instalmentNumber")
    private int instalmentNumber;

    /**
     * isActive and isPaid are ints, not booleans, so they carry whatever STATUS value the server
     * sends.
     */
    @Expose
    @SerializedName("isActive")
    private int isActive;

    @Expose
    @SerializedName("isPaid")
    private int isPaid;

    /**
     * The instalment's amount. amountPaid further down is a separate field, and nothing here
     * relates the two.
     */
    @Expose
    @SerializedName("discountedAmount")
    private double discountedAmount;

    @Expose
    @SerializedName("dueDate")
    private String dueDate;

    @Expose
    @SerializedName("taxType")
    private int taxType;

    @Expose
    @SerializedName("taxValue")
    private float taxValue;

    @Expose
    @SerializedName("ezEMIActive")
    private int ezEMIActive;

    @Expose
    @SerializedName("remarks")
    private String remarks;

    /**
     * A nested StudentBaseModel. It is parcelled with writeParcelable, so a null student survives
     * the trip.
     */
    @Expose
    @SerializedName("student")
    private StudentBaseModel student;

    /**
     * The receipt details receiptDate, paymentMode and amountPaid are plain values as read;
     * nothing here checks them against isPaid.
     */
    @Expose
    @SerializedName("receiptDate")
    private String receiptDate;

    @Expose
    @SerializedName("paymentMode")
    private String paymentMode;

    @Expose
    @SerializedName("amountPaid")
    private double amountPaid;

    /**
     * Defaults to false for a new FeeTransaction() and for JSON without the key.
     */
    @Expose
    @SerializedName("sendSMS")
    private boolean sendSMS;

    @Expose
    @SerializedName("sendInvoice")
    private boolean sendInvoice;

    public FeeTransaction() {
    }

    /**
     * Reads in the order writeToParcel writes; inserting a field in one place only misaligns every
     * read after it.
     */
    protected FeeTransaction(Parcel in) {
        id = in.readInt();
        transactionName = in.readString();
        userFeeId = in.readInt();
        instalmentNumber = in.readInt();
        isActive = in.readInt();
        isPaid = in.readInt();
        discountedAmount = in.readDouble();
        dueDate = in.readString();
        taxType = in.readInt();
        taxValue = in.readFloat();
        ezEMIActive = in.readInt();
        remarks = in.readString();
        // StudentBaseModel's class loader lets readParcelable find that type; a null written
        // earlier comes back null.
        student = in.readParcelable(StudentBaseModel.class.getClassLoader());
        receiptDate = in.readString();
        paymentMode = in.readString();
        amountPaid = in.readDouble();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        sendSMS = in.readByte() != 0;
        sendInvoice = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(transactionName);
        dest.writeInt(userFeeId);
        dest.writeInt(instalmentNumber);
        dest.writeInt(isActive);
        dest.writeInt(isPaid);
        dest.writeDouble(discountedAmount);
        dest.writeString(dueDate);
        dest.writeInt(taxType);
        dest.writeFloat(taxValue);
        dest.writeInt(ezEMIActive);
        dest.writeString(remarks);
        dest.writeParcelable(student, flags);
        dest.writeString(receiptDate);
        dest.writeString(paymentMode);
        dest.writeDouble(amountPaid);
        dest.writeByte((byte) (sendSMS ? 1 : 0));
        dest.writeByte((byte) (sendInvoice ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild transactions from a Parcel and to
     * size arrays of them.
     */
    public static final Creator<FeeTransaction> CREATOR = new Creator<FeeTransaction>() {
        @Override
        public FeeTransaction createFromParcel(Parcel in) {
            return new FeeTransaction(in);
        }

        @Override
        public FeeTransaction[] newArray(int size) {
            return new FeeTransaction[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getTaxType() {
        return taxType;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public String getRemarks() {
        return remarks;
    }

    public StudentBaseModel getStudent() {
        return student;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public double getAmountPaid() {
        return amountPaid;
    }

    public boolean getSendSMS() {
        return sendSMS;
    }

    /**
     * Setting this changes only this object's value, which is then parcelled and serialised with
     * it.
     */
    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public boolean getSendInvoice() {
        return sendInvoice;
    }

    public void setSendInvoice(boolean sendInvoice) {
        this.sendInvoice = sendInvoice;
    }
}
