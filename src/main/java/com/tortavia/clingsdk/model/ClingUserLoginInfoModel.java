package com.tortavia.clingsdk.model;

/**
 * The stored sign-in of one account. mnUserId is -1 until known; mIsDefaultUser is 1 once the
 * account's profile has been saved.
 */
public class ClingUserLoginInfoModel {
    public String mstrUserName;
    public String mstrPassword;
    public String mstrAccessToken;
    public String mstrRequestToken;
    public int mnUserId = -1;
    public String mstrClingId;
    public long mlLastLoginTimestamp;
    public String mstrUserProfileJsonString;
    public int mIsDefaultUser;

    public void reset() {
        mstrUserName = null;
        mstrPassword = null;
        mstrAccessToken = null;
        mstrRequestToken = null;
        mnUserId = -1;
        mstrClingId = null;
        mlLastLoginTimestamp = 0;
        mstrUserProfileJsonString = null;
        mIsDefaultUser = 0;
    }

    // leaves out the password and tokens, since this is logged
    @Override
    public String toString() {
        return "user=" + mstrUserName + ", userid=" + mnUserId + ", clingid=" + mstrClingId
                + ", lastLogin=" + mlLastLoginTimestamp + ", default=" + mIsDefaultUser;
    }
}
