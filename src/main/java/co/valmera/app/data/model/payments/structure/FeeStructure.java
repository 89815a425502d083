/*
 * Carries one fee structure template from the server, through Gson and the SerializedName keys,
 * and between Android components as a Parcelable. The Parcel constructor and writeToParcel move
 * the nine fields in one order: the instalments and batches as typed lists, and the two nullable
 * Integer fields as values. Every field has a setter, so one object can be edited in place and
 * sent back.
 */
package co.valmera.app.data.model.payments.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;

/**
 * A fee structure template: name, amount, tax mode (AppConstants.FEE_TAX value), its instalments,
 * whether it applies itself to new students of its batches (autoStructure), paymentType (1: the
 * first instalment is paid on joining) and whether EzCred EMI is allowed on it.
 */
public class FeeStructure implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("amount")
    private double amount;

    @SerializedName("taxType")
    private int taxType;

    @SerializedName("autoStructure")
    private int autoStructure;

    /**
     * Starts empty, so a new FeeStructure(), or JSON without the key, gives an empty list;
     * batchIds has no initializer and starts null.
     */
    @SerializedName("instalments")
    private ArrayList<StructureInstalment> instalments = new ArrayList<>();

    /**
     * Despite the name, this holds whole BatchBaseModel objects read from the "batches" key, not
     * bare ids.
     */
    @SerializedName("batches")
    private ArrayList<BatchBaseModel> batchIds;

    /**
     * Integer rather than int, so a missing paymentType stays null and can be told apart from 0.
     */
    @SerializedName("paymentType")
    private Integer paymentType;

    /**
     * Defaults to 0 for new structures and for JSON without the key, but as an Integer it can
     * still be set to null.
     */
    @SerializedName("ezEMIAllowed")
    private Integer ezEMIAllowed = 0;

    public FeeStructure() {
    }

    /**
     * Reads in the order writeToParcel writes; every later field depends on the earlier ones being
     * read with the matching type.
     */
    protected FeeStructure(Parcel in) {
        id = in.readInt();
        name = in.readString();
        amount = in.readDouble();
        taxType = in.readInt();
        autoStructure = in.readInt();
        // A null list written by writeTypedList comes back null here, not empty.
        instalments = in.createTypedArrayList(StructureInstalment.CREATOR);
        batchIds = in.createTypedArrayList(BatchBaseModel.CREATOR);
        // readValue returns the boxed Integer or null, matching writeValue, so the cast keeps
        // nulls.
        paymentType = (Integer) in.readValue(Integer.class.getClassLoader());
        ezEMIAllowed = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<FeeStructure> CREATOR = new Creator<FeeStructure>() {
        @Override
        public FeeStructure createFromParcel(Parcel in) {
            return new FeeStructure(in);
        }

        @Override
        public FeeStructure[] newArray(int size) {
            return new FeeStructure[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(amount);
        dest.writeInt(taxType);
        dest.writeInt(autoStructure);
        dest.writeTypedList(instalments);
        dest.writeTypedList(batchIds);
        dest.writeValue(paymentType);
        dest.writeValue(ezEMIAllowed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public int getAutoStructure() {
        return autoStructure;
    }

    public void setAutoStructure(int autoStructure) {
        this.autoStructure = autoStructure;
    }

    public ArrayList<StructureInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<StructureInstalment> instalments) {
        this.instalments = instalments;
    }

    public ArrayList<BatchBaseModel> getBatchIds() {
        return batchIds;
    }

    public void setBatchIds(ArrayList<BatchBaseModel> batchIds) {
        this.batchIds = batchIds;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public Integer getEzEMIAllowed() {
        return ezEMIAllowed;
    }

    public void setEzEMIAllowed(Integer ezEMIAllowed) {
        this.ezEMIAllowed = ezEMIAllowed;
    }
}
