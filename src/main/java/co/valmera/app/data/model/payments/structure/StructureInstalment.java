/*
 * Holds one instalment of a fee structure, read by Gson and parcelled between Android components.
 * The copy constructor and updateStructure let a screen edit a copy, then write the amount and
 * trigger back onto the original, which keeps its id.
 */
package co.valmera.app.data.model.payments.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One instalment of a fee structure template: its amount and when it falls due, as a trigger
 * (AppConstants.STRUCTURE_TRIGGER: the date of joining, or triggerValue months or days after it).
 */
public class StructureInstalment implements Parcelable {

    /**
     * Integer, so an instalment not yet saved can have a null id; the class has no getter or
     * setter for it.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("amount")
    private double amount;

    @SerializedName("trigger")
    private Integer trigger;

    @SerializedName("triggerValue")
    private int triggerValue;

    public StructureInstalment() {
    }

    /**
     * Copies id first, then the amount and trigger through updateStructure, giving a separate
     * object to edit.
     */
    public StructureInstalment(StructureInstalment other) {
        id = other.id;
        updateStructure(other);
    }

    protected StructureInstalment(Parcel in) {
        // readValue restores null for id and trigger when null was written; the read order matches
        // writeToParcel.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        amount = in.readDouble();
        trigger = (Integer) in.readValue(Integer.class.getClassLoader());
        triggerValue = in.readInt();
    }

    public static final Creator<StructureInstalment> CREATOR = new Creator<StructureInstalment>() {
        @Override
        public StructureInstalment createFromParcel(Parcel in) {
            return new StructureInstalment(in);
        }

        @Override
        public StructureInstalment[] newArray(int size) {
            return new StructureInstalment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeDouble(amount);
        dest.writeValue(trigger);
        dest.writeInt(triggerValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Takes the amount and due-date trigger of an edited copy. */
    public void updateStructure(StructureInstalment other) {
        // id is left alone. An instalment with id 12 that takes an edited copy holding id 12 or
        // null still has 12.
        amount = other.amount;
        trigger = other.trigger;
        triggerValue = other.triggerValue;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Integer getTrigger() {
        return trigger;
    }

    public void setTrigger(Integer trigger) {
        this.trigger = trigger;
    }

    public int getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(int triggerValue) {
        this.triggerValue = triggerValue;
    }
}
