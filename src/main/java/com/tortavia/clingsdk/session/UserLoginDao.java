/*
 * Reads and writes login records in ClingUserLoginInfoTable, one lookup per username, through the
 * shared ClingDatabaseHelper. findByUsername maps the first matching row into a
 * ClingUserLoginInfoModel, and saveUserLoginInfo uses it to merge a partial model with the stored
 * row before an INSERT OR REPLACE. The update methods set or null single columns by username. Each
 * query catches SQLException: findByUsername prints it and returns null, and the writers drop it.
 */
package com.tortavia.clingsdk.session;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.ClingUserLoginInfoModel;

public class UserLoginDao
{
    private static final String TAG = UserLoginDao.class.getSimpleName();

    /**
     * The private constructor keeps the class static-only.
     */
    private UserLoginDao() {}

    /**
     * Maps the row the cursor currently points at, by column name; the caller must position it
     * first, as findByUsername does with moveToFirst.
     */
    private static ClingUserLoginInfoModel fromCursor(Cursor cursor)
    {
        ClingUserLoginInfoModel loginInfoModel = null;
        if (cursor != null)
        {
            loginInfoModel = new ClingUserLoginInfoModel();
            loginInfoModel.mstrUserName = cursor.getString(cursor.getColumnIndex("username"));
            loginInfoModel.mstrPassword = cursor.getString(cursor.getColumnIndex("password"));
            loginInfoModel.mlLastLoginTimestamp = cursor.getLong(cursor.getColumnIndex("lastTimestamp"));
            loginInfoModel.mstrRequestToken = cursor.getString(cursor.getColumnIndex("requesttoken"));
            loginInfoModel.mnUserId = cursor.getInt(cursor.getColumnIndex("userid"));
            loginInfoModel.mstrAccessToken = cursor.getString(cursor.getColumnIndex("accesstoken"));
            loginInfoModel.mstrClingId = cursor.getString(cursor.getColumnIndex("clingid"));
            loginInfoModel.mstrUserProfileJsonString = cursor.getString(cursor.getColumnIndex("userprofile"));
            loginInfoModel.mIsDefaultUser = cursor.getInt(cursor.getColumnIndex("isdefault"));
        }
        return loginInfoModel;
    }

    public static ClingUserLoginInfoModel findByUsername(String username)
    {
        ClingUserLoginInfoModel ret = null;
        if (username != null)
        {
            SQLiteDatabase db = ClingDatabaseHelper.getInstance().getReadableDatabase();
            try
            {
                // The username is bound as a parameter rather than spliced into the SQL; only the
                // first row is read, and a null username, no row or an error gives null.
                String sql = String.format("Select * from %s where username = ?",
                        "ClingUserLoginInfoTable");
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                if (cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        ret = fromCursor(cursor);
                    }
                    cursor.close();
                }
            }
            catch (SQLException exception)
            {
                exception.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Null models or usernames are ignored. The model is changed in place, so the caller sees the
     * merged values afterwards.
     */
    public static void saveUserLoginInfo(ClingUserLoginInfoModel userInfo)
    {
        if (userInfo != null && userInfo.mstrUserName != null)
        {
            ClingLogger.debugInfo(TAG, "UserInfo: save: " + userInfo.toString());
            ClingUserLoginInfoModel prevUserInfo = findByUsername(userInfo.mstrUserName);
            // Fields the new model leaves unset (null strings, a timestamp of 0 or less, a
            // negative user id) are taken from the stored row, while mIsDefaultUser comes from the
            // new model unchanged. Example: stored password "p" with a null new password saves
            // "p".
            if (prevUserInfo != null)
            {
                if (userInfo.mstrPassword == null)
                    userInfo.mstrPassword = prevUserInfo.mstrPassword;
                if (userInfo.mstrRequestToken == null)
                    userInfo.mstrRequestToken = prevUserInfo.mstrRequestToken;
                if (userInfo.mstrAccessToken == null)
                    userInfo.mstrAccessToken = prevUserInfo.mstrAccessToken;
                if (userInfo.mstrClingId== null)
                    userInfo.mstrClingId= prevUserInfo.mstrClingId;
                if (userInfo.mstrUserProfileJsonString == null)
                    userInfo.mstrUserProfileJsonString = prevUserInfo.mstrUserProfileJsonString;
                if (userInfo.mlLastLoginTimestamp <= 0L)
                    userInfo.mlLastLoginTimestamp = prevUserInfo.mlLastLoginTimestamp;
                if (userInfo.mnUserId < 0)
                    userInfo.mnUserId = prevUserInfo.mnUserId;
            }
            // Remaining nulls become empty strings, so these text columns are written as "" rather
            // than NULL; with no stored row, a null password saves "".
            if(userInfo.mstrPassword==null)
            {
                userInfo.mstrPassword = "";
            }
            if(userInfo.mstrRequestToken==null)
            {
                userInfo.mstrRequestToken = "";
            }
            if(userInfo.mstrAccessToken==null)
            {
                userInfo.mstrAccessToken = "";
            }
            if(userInfo.mstrClingId ==null)
            {
                userInfo.mstrClingId = "";
            }
            if(userInfo.mstrUserProfileJsonString==null)
            {
                userInfo.mstrUserProfileJsonString = "";
            }
            SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try
            {
                // The nine placeholders line up with args in column order; INSERT OR REPLACE swaps
                // in the new row when it conflicts with an existing one under the table's
                // constraints.
                String sql = "INSERT or REPLACE INTO ClingUserLoginInfoTable (username, password, lastTimestamp, requesttoken, userid, accesstoken, clingid, userprofile, isdefault) VALUES(?,?,?,?,?,?,?,?,?);";
                Object [] args = {userInfo.mstrUserName, userInfo.mstrPassword, userInfo.mlLastLoginTimestamp,
                        userInfo.mstrRequestToken, userInfo.mnUserId, userInfo.mstrAccessToken,
                        userInfo.mstrClingId, userInfo.mstrUserProfileJsonString, userInfo.mIsDefaultUser};
                db.execSQL(sql, args);
            }
            catch (SQLException exception) {}
        }
    }

    public static void updateClingId(String username, String clingId)
    {
        if (username != null)
        {
            SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try
            {
                String sql = String.format("UPDATE %s SET clingid = ? WHERE username = ?", "ClingUserLoginInfoTable");
                // A null clingId binds SQL NULL.
                db.execSQL(sql, new Object[]{clingId, username});
            }
            catch (SQLException exception) {}
        }
    }

    public static void clearTokens(String username)
    {
        if (username != null)
        {
            SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try
            {
                // Tokens become NULL, not ""; a later saveUserLoginInfo with null tokens reads
                // null back from this row and stores "".
                String sql = String.format("UPDATE %s SET requesttoken = NULL ,accesstoken = NULL WHERE username = ?",
                        "ClingUserLoginInfoTable");
                db.execSQL(sql, new Object[]{username});
            }
            catch (SQLException exception) {}
        }
    }

    public static void clearClingId(String username)
    {
        // Unlike the other writers, this one also skips an empty username.
        if (username != null && username.length() > 0)
        {
            SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
            try
            {
                String sql = String.format("UPDATE %s SET clingid = NULL WHERE username = ?", "ClingUserLoginInfoTable");
                db.execSQL(sql, new Object[]{username});
            }
            catch (SQLException exception) {}
        }
    }
}
