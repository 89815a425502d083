/*
 * Holds a tutor's fields beyond the shared login data, set one by one through setters with no
 * validation. The int fields start at -1 so an unset value differs from a real zero; the String,
 * Long and model fields start null.
 */
package co.valmera.app.data.model.login_signup_otp;

/**
 * Login details of a tutor: tutor id, profile and premium state. premiumExpiry is epoch
 * milliseconds, null when unknown; premiumStatus 1 means premium is active. Filled by
 * UserLoginDetails' parsers.
 */
public class TutorLoginDetails extends UserLoginDetails {

    private int tutorId = -1;
    private String qualification;
    private int experience = -1;
    /**
     * Boxed so null can stand for unknown; unboxing it into a long without a null check throws
     * NullPointerException.
     */
    private Long premiumExpiry;
    /**
     * Stays -1 until a parser sets it, so a check for 1 treats an unset status as not active.
     */
    private int premiumStatus = -1;
    private String premiumType;
    private UpgradeToProModel upgradeToProModel;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public Long getPremiumExpiry() {
        return premiumExpiry;
    }

    public void setPremiumExpiry(Long premiumExpiry) {
        this.premiumExpiry = premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(int premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public void setPremiumType(String premiumType) {
        this.premiumType = premiumType;
    }

    public UpgradeToProModel getUpgradeToProModel() {
        return upgradeToProModel;
    }

    public void setUpgradeToProModel(UpgradeToProModel upgradeToProModel) {
        this.upgradeToProModel = upgradeToProModel;
    }
}
