package com.tortavia.clingsdk.model;

/**
 * The body data the app edits and sends with ClingSdk.updateUserProfile. mBirthday is
 * "yyyy-MM-dd", height in cm, weight in kg, step length in cm; gender 0 is male, 1 female.
 */
public class UserProfile {
    public String mBirthday = "";
    public int mGender;
    public float mMemberHight;
    public float mMemberWeight;
    public float mStepLength;
    public String mCareer = "";
    public String mIndustry = "";
    public String mMemberEmail = "";
}
