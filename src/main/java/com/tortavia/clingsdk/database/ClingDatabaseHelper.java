/*
 * Stores a wearable's per-minute readings, activity sessions, daily totals, contacts, health
 * indexes and reminders in one SQLite file, with a separate set of tables for each member id taken
 * from the user session. initTableNames builds the table names and the INSERT OR REPLACE
 * statements into static fields. Until it has run with a positive member id, isTablesReady is
 * false and the methods that read or write member data return a default result (empty, null, zero,
 * false or true) without touching the database. Writers either take a database from the caller, so
 * they can join its transaction, or open one through the helper, and the batch savers wrap their
 * rows in transactions. Readers build SQL against the current member's tables and map cursor rows
 * to model objects by column name. createTables adds any missing columns to existing tables, while
 * a version change drops and recreates the current member's tables.
 */
package com.tortavia.clingsdk.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.ContactInfoModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Callers reach one helper through getInstance. The table and statement names are static, so every
 * instance shares them, and all instances switch tables when initTableNames runs with a new member
 * id.
 */
@SuppressLint("DefaultLocale")
public class ClingDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the current member's tables.
     */
    private final static int DATABASE_VERSION = 3;
    private static Context appContext;

    /**
     * Per-member table names, all null until initTableNames sees a positive member id.
     * isTablesReady needs every one of them to be set.
     */
    private static String minuteDataTable = null;
    private static String minuteRowDataTable = null;
    private static String sportDataTable = null;
    private static String dayTotalDataTable = null;
    private static String contactDataTable = null;
    private static String trailRecordTable = null;
    private static String gpsDataTable = null;
    private static String healthIndexTable = null;
    private static String healthIndexListTable = null;
    private static String reminderListTable = null;

    /**
     * Parameterised statements built together with the table names. Each value array passed to
     * them must follow the column order written in initTableNames.
     */
    private static String insertMinuteDataSql;
    private static String insertTimeActivitySql;
    private static String insertDayTotalSql;
    private static String insertContactSql;
    private static String insertTrailRecordSql;
    private static String insertGpsDataSql;
    private static String insertHealthIndexSql;
    private static String insertHealthIndexListSql;
    private static String insertReminderSql;

    private static Object lock = new Object();
    private final String logTag = ClingDatabaseHelper.class.getSimpleName();

    /**
     * Timestamp of the last minute saved by saveMinuteData, always on a minute boundary. A minute
     * whose own timestamp is out of range is filed 60 seconds after it. It starts at 0, which
     * fails the range check, so such minutes are dropped until one valid minute has been saved.
     */
    private long lastMinuteTimeStamp = 0;

    /**
     * SQLiteOpenHelper opens nothing yet; it creates or upgrades the file on the first
     * getReadableDatabase or getWritableDatabase call. The table names are prepared here so that
     * onUpgrade finds them set.
     */
    ClingDatabaseHelper(Context context) {
        super(context, "cling_db.db", null, DATABASE_VERSION);
        appContext = context;
        initTableNames();
    }

    /**
     * Returns the instance held by DatabaseHolder, the same holder that releaseDatabase calls.
     */
    public static synchronized ClingDatabaseHelper getInstance() {
        return DatabaseHolder.instance;
    }

    /**
     * Looks up the reminder at an exact hour and minute and maps only the first matching row.
     * Returns null when nothing matches, the tables are unset or an SQLException is thrown.
     * addReminder uses it to choose between updating and inserting, because the reminder table has
     * no key that INSERT OR REPLACE could collide on.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT findReminder(int hour, int minute) {
        PERIPHERAL_USER_REMINDER_CONTEXT ret = null;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                Cursor cursor = sld.rawQuery(String.format(Locale.US,
                        "SELECT * FROM %s where hour = %d AND minute = %d;", reminderListTable, hour, minute),
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = toReminder(cursor);
                    }
                    cursor.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds a MinuteData from the cursor's current row, reading each column by name so the column
     * order in the table doesn't matter. The timestamp comes from the caller rather than the row,
     * which lets getFilledMinuteData pass a value already cut down to the minute. The voc and
     * alcohol columns are not in the minute table's CREATE statement; they exist because
     * createTables adds them afterwards.
     */
    private MinuteData toMinuteData(Cursor cursor, long timeStamp) {
        if (cursor != null) {
            MinuteData minuteData = new MinuteData(
                    timeStamp,
                    // steps
                    cursor.getInt(cursor.getColumnIndex("wSteps")),
                    cursor.getInt(cursor.getColumnIndex("rSteps")),
                    // distance
                    cursor.getInt(cursor.getColumnIndex("distance")),
                    // sleep
                    cursor.getInt(cursor.getColumnIndex("sleepSecond")),
                    cursor.getInt(cursor.getColumnIndex("sleepState")),
                    // calories
                    cursor.getInt(cursor.getColumnIndex("calories")),
                    // skin temperature
                    cursor.getDouble(cursor.getColumnIndex("skinTemperature")),
                    cursor.getInt(cursor.getColumnIndex("heartRate")),
                    cursor.getInt(cursor.getColumnIndex("isWear")),
                    cursor.getInt(cursor.getColumnIndex("skin_touch")),
                    cursor.getInt(cursor.getColumnIndex("acttype")),
                    cursor.getInt(cursor.getColumnIndex("uv")),
                    cursor.getInt(cursor.getColumnIndex("voc")),
                    cursor.getInt(cursor.getColumnIndex("alcohol")),
                    cursor.getInt(cursor.getColumnIndex("activitydata"))
            );
            return minuteData;
        }
        return null;
    }

    /**
     * Maps the current reminder row. Any positive value in repeatdaily or isoclock reads as true
     * and 0 reads as false. Returns null only for a null cursor.
     */
    private PERIPHERAL_USER_REMINDER_CONTEXT toReminder(Cursor cursor) {
        PERIPHERAL_USER_REMINDER_CONTEXT ret = null;
        if (cursor != null) {
            ret = new PERIPHERAL_USER_REMINDER_CONTEXT();
            ret.hour = cursor.getInt(cursor.getColumnIndex("hour"));
            ret.minute = cursor.getInt(cursor.getColumnIndex("minute"));
            ret.name = cursor.getString(cursor.getColumnIndex("name"));
            ret.bRepeatDaily = cursor.getInt(cursor.getColumnIndex("repeatdaily")) > 0;
            ret.isOclockAlarm = cursor.getInt(cursor.getColumnIndex("isoclock")) > 0;
            ret.weekday = cursor.getInt(cursor.getColumnIndex("weekday"));
        }
        return ret;
    }

    /**
     * True once every per-member name is set. initTableNames assigns all ten together, so this in
     * effect reports whether it has run with a positive member id.
     */
    private boolean isTablesReady() {
        return null != minuteDataTable
                && null != minuteRowDataTable
                && null != sportDataTable
                && null != dayTotalDataTable
                && null != contactDataTable
                && null != trailRecordTable
                && null != gpsDataTable
                && null != healthIndexTable
                && null != healthIndexListTable
                && null != reminderListTable;
    }

    /**
     * Returns the highest uv among minutes in a window ending now, or 0 when no row falls in it or
     * the query fails. The argument is multiplied by 60 to get the window length, so passing 30
     * looks back 1800 seconds. The window excludes its start and includes the current second.
     */
    public int getMaxUv(int seconds) {
        int maxUv = 0;
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                long currentTimestamp = TimeUtils.currentSeconds();

                // Ordering by uv descending with the bound limit of 1 leaves only the peak row.
                String sSQL = String.format(Locale.US, "SELECT uv FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d " +
                                "Order By uv Desc Limit ?;",
                        minuteDataTable,
                        currentTimestamp - seconds * 60,
                        currentTimestamp);
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(1)});
                if (cursor != null && cursor.moveToFirst()) {
                    maxUv = cursor.getInt(cursor.getColumnIndex("uv"));
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                // The close above and this check in finally don't clash, because isClosed is
                // tested first; this path covers an exception thrown after the cursor was opened.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return maxUv;
    }

    public long countStillSkinTempMinutesInDay(long timeStamp, double minTemp, double maxTemp) {
        long ret = 0;
        // dayStartSeconds gives the start of the day. Adding 24 * 3600 - 1, which is 86399, ends
        // the range on that day's last second, and BETWEEN includes that second. The result is in
        // seconds, as countStillSkinTempMinutes returns it.
        long fromTimeStamp = TimeUtils.dayStartSeconds(timeStamp);
        ret = countStillSkinTempMinutes(fromTimeStamp, fromTimeStamp + 24 * 3600 - 1, minTemp, maxTemp);
        return ret;
    }

    /**
     * Same day window as countStillSkinTempMinutesInDay, applied to heart-rate minutes. The int
     * bounds are widened to double for countHeartRateMinutes.
     */
    public long countHeartRateMinutesInDay(long timeStamp, int minBPM, int maxBPM) {
        long ret = 0;
        long fromTimeStamp = TimeUtils.dayStartSeconds(timeStamp);
        ret = countHeartRateMinutes(fromTimeStamp, fromTimeStamp + 24 * 3600 - 1, minBPM, maxBPM);
        return ret;
    }

    /**
     * Counts minute rows in the inclusive time range whose heart rate is at least minBPM and below
     * maxBPM, then returns that count times 60, so 45 matching rows give 2700. The bounds are
     * written into the SQL with %f, so 60 appears as 60.000000, while the timestamps are bound
     * arguments. Returns 0 when the tables are unset, nothing matches or any exception occurs.
     */
    public long countHeartRateMinutes(long startTimeStamp, long endTimeStamp, double minBPM, double maxBPM) {
        long total = 0;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT COUNT(*) FROM %s " +
                                "WHERE (minuteTimeStamp BETWEEN ? AND ?) " +
                                "AND (heartRate >= %f AND heartRate < %f);",
                        minuteDataTable,
                        minBPM,
                        maxBPM);
                Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0) * 60;
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
        return total;
    }

    /**
     * Finds the daily total for the day containing timeStamp by matching its day start exactly
     * against daybeginTime. That column is the table's primary key, so at most one row can match.
     * Returns null when no row exists or the query fails. The method is synchronized on the
     * helper, like getDayTotals and getWritableDatabase.
     */
    public synchronized DayTotalDataModel getDayTotal(long timeStamp) {
        DayTotalDataModel ret = null;
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                long dayStamp = TimeUtils.dayStartSeconds(timeStamp);
                String sSQL = String.format(Locale.US,
                        "SELECT * FROM %s " +
                                "WHERE daybeginTime = ?;", dayTotalDataTable);
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(dayStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    // The loop keeps the last row it reads; because the match is on the primary
                    // key, it runs at most once.
                    do {
                        ret = new DayTotalDataModel(
                                cursor.getInt(cursor.getColumnIndex("daybeginTime")),
                                cursor.getInt(cursor.getColumnIndex("caloriesTotal")),
                                cursor.getInt(cursor.getColumnIndex("distanceTotal")),
                                cursor.getInt(cursor.getColumnIndex("heartRate")),
                                cursor.getInt(cursor.getColumnIndex("rstepTotal")),
                                cursor.getInt(cursor.getColumnIndex("sleepTotal")),
                                cursor.getInt(cursor.getColumnIndex("wstepTotal")),
                                cursor.getInt(cursor.getColumnIndex("stepTotal")),
                                cursor.getFloat(cursor.getColumnIndex("skinTemperature")),
                                cursor.getInt(cursor.getColumnIndex("wakeupTimes")),
                                cursor.getInt(cursor.getColumnIndex("sleepEfficent")),
                                cursor.getInt(cursor.getColumnIndex("caloriesSport")),
                                cursor.getInt(cursor.getColumnIndex("caloriesMetablism")),
                                cursor.getInt(cursor.getColumnIndex("sportsTimeTotal")),
                                cursor.getInt(cursor.getColumnIndex("acttype")),
                                cursor.getInt(cursor.getColumnIndex("uv"))
                        );
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Maps a sport-table row to a TimeActivityModel by column name. The constructor gets fixed
     * values of 0, null and an empty string in its third, thirteenth and fifteenth places, because
     * no column of the sport table feeds them. Returns null for a null cursor. getTimeActivities
     * calls this for each row.
     */
    public TimeActivityModel toTimeActivity(Cursor cursor) {
        if (cursor != null) {
            long startTimestamp = cursor.getLong(cursor.getColumnIndex("startTime"));
            long endTimestamp = cursor.getLong(cursor.getColumnIndex("endTime"));
            int sportType = cursor.getInt(cursor.getColumnIndex("sporttype"));
            int totalWSteps = cursor.getInt(cursor.getColumnIndex("totalWSteps"));
            int totalRSteps = cursor.getInt(cursor.getColumnIndex("totalRSteps"));
            int totalSteps = cursor.getInt(cursor.getColumnIndex("totalSteps"));
            int wakeUpTimes = cursor.getInt(cursor.getColumnIndex("wakeUpTimes"));
            float totalCalories = cursor.getFloat(cursor.getColumnIndex("totalCalories"));
            float avgSkinTemperature = cursor.getFloat(cursor.getColumnIndex("avgSkinTemperature"));
            int totalSleepTime = cursor.getInt(cursor.getColumnIndex("totalSleepTime"));
            int totalDistance = cursor.getInt(cursor.getColumnIndex("totalDistance"));
            String activityComment = cursor.getString(cursor.getColumnIndex("activityComment"));
            int uv = cursor.getInt(cursor.getColumnIndex("uv"));
            int avghr = cursor.getInt(cursor.getColumnIndex("avghr"));
            int gpsid = cursor.getInt(cursor.getColumnIndex("gpsid"));
            TimeActivityModel timeActivityModel = new TimeActivityModel(
                    startTimestamp,
                    endTimestamp,
                    0,
                    sportType,
                    totalWSteps,
                    totalRSteps,
                    totalSteps,
                    wakeUpTimes,
                    totalCalories,
                    avgSkinTemperature,
                    totalSleepTime,
                    totalDistance,
                    null,
                    activityComment,
                    "",
                    uv,
                    avghr,
                    gpsid
            );

            return timeActivityModel;
        }
        return null;
    }

    /**
     * Returns up to minutes stored rows starting at startTimeStamp inclusive, in ascending time
     * order. Missing minutes are simply absent, unlike in getFilledMinuteData. For example, asking
     * for 60 from time T gives the first 60 rows at or after T, which can span more than an hour
     * if there are gaps. The list is never null; it is empty when the tables are unset, nothing
     * matches or the query fails.
     */
    public ArrayList<MinuteData> getMinuteData(long startTimeStamp, int minutes) {
        ArrayList<MinuteData> ret = new ArrayList<>();
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT * FROM %s " +
                        "WHERE minuteTimeStamp >= ? " +
                        "Order By minuteTimeStamp limit ?;", minuteDataTable);
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), Integer.toString(minutes)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long timestamp = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                        MinuteData minuteData = toMinuteData(cursor, timestamp);
                        ret.add(minuteData);
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception ignore) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns reminders sorted by hour, then minute. With includeUnabled true the filter isoclock
     * <= 1 admits rows with isoclock 0 or 1; with false, only rows whose isoclock is 0 come back.
     * Returns null, not an empty list, when no row matches, the tables are unset or an
     * SQLException is thrown.
     */
    public ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> getReminders(boolean includeUnabled) {
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> ret = null;
        if (isTablesReady()) {
            try {
                SQLiteDatabase db = getReadableDatabase();
                String sSQL = String.format(Locale.US,
                        "SELECT * FROM %s where isoclock <= %d Order By hour ASC, minute ASC;",
                        reminderListTable,
                        includeUnabled ? 1 : 0);
                Cursor cursor = db.rawQuery(sSQL, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            PERIPHERAL_USER_REMINDER_CONTEXT reminder = toReminder(cursor);
                            if (reminder != null) {
                                if (ret == null) {
                                    ret = new ArrayList<>();
                                }
                                ret.add(reminder);
                                ClingLogger.debugInfo(logTag, "REMINDER: getAllReminders: " + reminder.toString());
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns sessions whose start time lies in the inclusive range; a session that began before
     * startTimeStamp is left out even if it runs into the range. Rows go into a TreeSet, so their
     * order and the dropping of equal entries follow TimeActivityModel's comparison. The set is
     * never null.
     */
    public TreeSet<TimeActivityModel> getTimeActivities(long startTimeStamp, long endTimeStamp) {
        TreeSet<TimeActivityModel> ret = new TreeSet<>();
        if (isTablesReady()) {
            SQLiteDatabase sld = this.getReadableDatabase();
            String sSQL = String.format(Locale.US, "SELECT * FROM %s WHERE startTime BETWEEN ? AND ?;", sportDataTable);
            Cursor cursor = null;
            try {
                sld.beginTransaction();
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                // The transaction writes nothing. Marking it successful right after the query
                // makes the endTransaction in finally finish it as a commit.
                sld.setTransactionSuccessful();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        TimeActivityModel timeActivityModel = toTimeActivity(cursor);
                        ret.add(timeActivityModel);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                sld.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Creates all ten per-member tables if they are absent, then brings older tables up to the
     * current columns by adding any that are missing. Each step is repeatable (CREATE TABLE IF NOT
     * EXISTS, and a check before each ALTER), so running it again on a complete schema changes
     * nothing. Does nothing while the table names are unset. onCreate calls it for a new file, and
     * onUpgrade reaches it after dropping the tables.
     */
    public void createTables(SQLiteDatabase sldb) {
        if (isTablesReady()) {
            // One row per minuteTimeStamp, the primary key, so saving the same minute twice
            // replaces the first row through INSERT OR REPLACE. The voc and alcohol columns that
            // saveMinuteData writes are not listed here; the upgrade section below adds them.
            String cmdMinuteData = "CREATE TABLE IF NOT EXISTS "
                    + minuteDataTable
                    + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "wSteps INTEGER DEFAULT 0,"
                    + "rSteps integer  DEFAULT 0,"
                    + "distance integer  DEFAULT 0,"
                    + "sleepSecond integer  DEFAULT 0,"
                    + "sleepState integer DEFAULT 0,"
                    + "calories integer  DEFAULT 0,"
                    + "skinTemperature Double,"
                    + "heartRate integer,"
                    + "isWear integer,"
                    + "skin_touch integer DEFAULT 0,"
                    + "acttype integer DEFAULT 0,"
                    + "uv integer DEFAULT 0,"
                    + "activitydata integer DEFAULT 0)";
            String cmdMinuteRowData = "CREATE TABLE IF NOT EXISTS "
                    + minuteRowDataTable
                    + "(minuteTimeStamp INTEGER  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "wSteps INTEGER DEFAULT 0,"
                    + "rSteps integer  DEFAULT 0,"
                    + "distance integer  DEFAULT 0,"
                    + "sleepSecond integer  DEFAULT 0,"
                    + "sleepState integer DEFAULT 0,"
                    + "calories integer  DEFAULT 0,"
                    + "skinTemperature Double,"
                    + "heartRate integer,"
                    + "isWear integer,"
                    + "skin_touch integer DEFAULT 0,"
                    + "acttype integer DEFAULT 0,"
                    + "uv integer DEFAULT 0,"
                    + "activitydata integer DEFAULT 0)";
            // Keyed on startTime and sporttype together. Sessions of different types may start in
            // the same second, and saving the same pair again replaces the row. deleteTimeActivity
            // deletes by this pair.
            String cmdSportData = "CREATE TABLE IF NOT EXISTS "
                    + sportDataTable
                    + "(startTime integer  NOT NULL  DEFAULT 0,"
                    + "endTime integer  NOT NULL  DEFAULT 0,"
                    + "sporttype integer  NOT NULL  DEFAULT 0,"
                    + "totalWSteps integer  DEFAULT 0,"
                    + "totalRSteps integer DEFAULT 0,"
                    + "totalSteps integer  DEFAULT 0,"
                    + "wakeUpTimes integer DEFAULT 0,"
                    + "totalCalories integer  DEFAULT 0,"
                    + "avgSkinTemperature Float  DEFAULT 0,"
                    + "totalSleepTime integer  DEFAULT 0,"
                    + "totalDistance integer  DEFAULT 0,"
                    + "activityComment Varchar DEFAULT NO,"
                    + "uv integer DEFAULT 0,"
                    + "avghr integer DEFAULT 0,"
                    + "gpsid integer DEFAULT 0,"
                    + "Primary Key(startTime, sporttype))";
            // One row per day start, so insertDayTotal replaces the whole row for a day.
            String cmdDayTotalData = "CREATE TABLE IF NOT EXISTS "
                    + dayTotalDataTable
                    + "(daybeginTime integer  NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "caloriesTotal integer DEFAULT 0,"
                    + "distanceTotal integer  DEFAULT 0,"
                    + "heartRate integer  DEFAULT 0,"
                    + "rstepTotal integer  DEFAULT 0,"
                    + "wstepTotal integer  DEFAULT 0,"
                    + "stepTotal integer DEFAULT 0,"
                    + "sleepTotal integer  DEFAULT 0,"
                    + "skinTemperature Float  DEFAULT 0,"
                    + "wakeupTimes integer  DEFAULT 0,"
                    + "sleepEfficent Float DEFAULT 0,"
                    + "caloriesSport integer  DEFAULT 0,"
                    + "caloriesMetablism integer  DEFAULT 0,"
                    + "acttype integer DEFAULT 0,"
                    + "uv integer DEFAULT 0,"
                    + "sportsTimeTotal integer  DEFAULT 0)";
            // Contacts are keyed on id, so saveContact with an existing id overwrites that
            // contact.
            String cmdContactData = "CREATE TABLE IF NOT EXISTS "
                    + contactDataTable
                    + "(id integer NOT NULL PRIMARY KEY DEFAULT 1,"
                    + "avatar Varchar DEFAULT null,"
                    + "phone Varchar  DEFAULT null,"
                    + "relation Varchar  DEFAULT null,"
                    + "myname Varchar  DEFAULT null,"
                    + "contact Varchar  DEFAULT null,"
                    + "onoff integer  DEFAULT 0)";
            String cmdTrailRecordTable = "CREATE TABLE IF NOT EXISTS "
                    + trailRecordTable
                    + "(nGpsId INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"
                    + "lStartTime INTEGER DEFAULT 0,"
                    + "lEndTime INTEGER  DEFAULT 0,"
                    + "fCalories Float  DEFAULT 0,"
                    + "fDistance Float  DEFAULT 0,"
                    + "nRunDis INTEGER  DEFAULT 0,"
                    + "lRunTime Long  DEFAULT 0,"
                    + "fPace Float  DEFAULT 0,"
                    + "bUploadFlag Boolean DEFAULT false,"
                    + "bGPSUploadFlag Boolean DEFAULT false)";
            String cmdGPSTable = "CREATE TABLE IF NOT EXISTS "
                    + gpsDataTable
                    + "(timestamp INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"
                    + "gpsid INTEGER  DEFAULT 0,"
                    + "localid INTEGER  DEFAULT 0,"
                    + "lng DOUBLE  DEFAULT 0,"
                    + "lat DOUBLE  DEFAULT 0,"
                    + "dis Float  DEFAULT 0)";
            // One row per day start in Time. The column list must match insertHealthIndexSql and
            // the value array in saveHealthIndex, 47 columns in all.
            String cmdHealthIndexTable = "CREATE TABLE IF NOT EXISTS "
                    + healthIndexTable
                    + " (Time integer NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "Level integer DEFAULT 0,"
                    + "Gender integer DEFAULT 0,"
                    + "Age integer DEFAULT 0,"
                    + "HealthIndex integer DEFAULT 0,"
                    // HeartRate
                    + "Heart integer DEFAULT 0,"
                    + "SPHRI integer DEFAULT 0,"
                    + "RHR integer DEFAULT 0,"
                    + "RHRI integer DEFAULT 0,"
                    + "RHRG integer DEFAULT 0,"
                    + "FHRM integer DEFAULT 0,"
                    + "FHRI integer DEFAULT 0,"
                    + "FHRG integer DEFAULT 0,"
                    + "BHRM integer DEFAULT 0,"
                    + "BHRI integer DEFAULT 0,"
                    + "BHRG integer DEFAULT 0,"
                    + "SHRM integer DEFAULT 0,"
                    + "SHRI integer DEFAULT 0,"
                    + "SHRG integer DEFAULT 0,"
                    + "MHRM integer DEFAULT 0,"
                    + "MHRI integer DEFAULT 0,"
                    + "MHRG integer DEFAULT 0,"
                    // Temperature
                    + "Temp2 integer DEFAULT 0,"            // Temperature Index
                    + "AVGT Float DEFAULT 0,"               // Avg Temperature
                    + "TLt27H Float DEFAULT 0,"             // Temperature Value below 27 C
                    + "T27_28H Float DEFAULT 0,"
                    + "T28_29H Float DEFAULT 0,"
                    + "T29_30H Float DEFAULT 0,"
                    + "T30_31H Float DEFAULT 0,"
                    + "T31_34H Float DEFAULT 0,"
                    + "T34_35H Float DEFAULT 0,"
                    + "T35_36H Float DEFAULT 0,"
                    + "T36_37H Float DEFAULT 0,"
                    + "T37_38H Float DEFAULT 0,"
                    + "TGt38H Float DEFAULT 0,"
                    // Sleep
                    + "Sleep Integer DEFAULT 0,"
                    + "SLT Long DEFAULT 0,"
                    + "SLG Long DEFAULT 0,"
                    + "LSL Long DEFAULT 0,"
                    + "DSL Long DEFAULT 0,"
                    // Step
                    + "Step Integer DEFAULT 0,"
                    + "SP Integer DEFAULT 0,"
                    + "SPG Integer DEFAULT 0,"
                    // Calories
                    + "Cal Integer DEFAULT 0,"
                    + "CM Integer DEFAULT 0,"
                    + "CS Integer DEFAULT 0,"
                    + "CSG Integer DEFAULT 0)";
            // Holds only time, level and index, one row per day start.
            String cmdHealthIndexListTable = "CREATE TABLE IF NOT EXISTS "
                    + healthIndexListTable
                    + " (Time integer NOT NULL  PRIMARY KEY DEFAULT 0,"
                    + "Level integer DEFAULT 0,"
                    + "HealthIndex integer DEFAULT 0)";
            // No primary key or unique constraint, so INSERT OR REPLACE never replaces anything
            // here. addReminder avoids duplicate hour and minute rows by looking one up first, and
            // deleteReminder removes every row at that hour and minute.
            String cmdReminderListTable = "CREATE TABLE IF NOT EXISTS "
                    + reminderListTable
                    + " (hour integer DEFAULT 0,"
                    + "minute integer DEFAULT 0,"
                    + "name Varchar,"
                    + "repeatdaily Integer DEFAULT 1,"
                    + "isoclock Integer DEFAULT 0,"
                    + "weekday Integer DEFAULT 0)";
            // Table creation must run before the column checks, because columnExists queries each
            // table. An SQLiteException from any step is swallowed and skips all later steps.
            try {
                sldb.execSQL(cmdMinuteData);
                sldb.execSQL(cmdMinuteRowData);
                sldb.execSQL(cmdSportData);
                sldb.execSQL(cmdDayTotalData);
                sldb.execSQL(cmdContactData);
                sldb.execSQL(cmdTrailRecordTable);
                sldb.execSQL(cmdGPSTable);
                sldb.execSQL(cmdHealthIndexTable);
                sldb.execSQL(cmdHealthIndexListTable);
                sldb.execSQL(cmdReminderListTable);

                // upgrade tables
                boolean minuteDataColumnExist = columnExists(sldb, minuteDataTable, "activitydata");
                if (!minuteDataColumnExist) {
                    addIntColumn(sldb, minuteDataTable, "activitydata");
                }
                boolean actTypeColumnExist = columnExists(sldb, minuteDataTable, "acttype");
                if (!actTypeColumnExist) {
                    addIntColumn(sldb, minuteDataTable, "acttype");
                }
                boolean rowActTypeColumnExist = columnExists(sldb, minuteRowDataTable, "acttype");
                if (!rowActTypeColumnExist) {
                    addIntColumn(sldb, minuteRowDataTable, "acttype");
                }
                boolean dayTotalActTypeColumnExist = columnExists(sldb, dayTotalDataTable, "acttype");
                if (!dayTotalActTypeColumnExist) {
                    addIntColumn(sldb, dayTotalDataTable, "acttype");
                }
                boolean uvColumnExist = columnExists(sldb, minuteDataTable, "uv");
                if (!uvColumnExist) {
                    addIntColumn(sldb, minuteDataTable, "uv");
                }
                boolean uvRowColumnExist = columnExists(sldb, minuteRowDataTable, "uv");
                if (!uvRowColumnExist) {
                    addIntColumn(sldb, minuteRowDataTable, "uv");
                }
                boolean dayTotalUvColumnExist = columnExists(sldb, dayTotalDataTable, "uv");
                if (!dayTotalUvColumnExist) {
                    addIntColumn(sldb, dayTotalDataTable, "uv");
                }
                boolean sportUvColumnExist = columnExists(sldb, sportDataTable, "uv");
                if (!sportUvColumnExist) {
                    addIntColumn(sldb, sportDataTable, "uv");
                }
                boolean sportAvghrColumnExist = columnExists(sldb, sportDataTable, "avghr");
                if (!sportAvghrColumnExist) {
                    addIntColumn(sldb, sportDataTable, "avghr");
                }
                boolean gpsidColumnExist = columnExists(sldb, sportDataTable, "gpsid");
                if (!gpsidColumnExist) {
                    addIntColumn(sldb, sportDataTable, "gpsid");
                }
                boolean gpsdataDisCExist = columnExists(sldb, gpsDataTable, "dis");
                if (!gpsdataDisCExist) {
                    addFloatColumn(sldb, gpsDataTable, "dis");
                }
                boolean trialBoolCExist = columnExists(sldb, trailRecordTable, "bUploadFlag");
                if (!trialBoolCExist) {
                    addBooleanColumn(sldb, trailRecordTable, "bUploadFlag");
                }
                boolean trialBoolBCExist = columnExists(sldb, trailRecordTable, "bGPSUploadFlag");
                if (!trialBoolBCExist) {
                    addBooleanColumn(sldb, trailRecordTable, "bGPSUploadFlag");
                }
                boolean trialRuCExist = columnExists(sldb, trailRecordTable, "nRunDis");
                if (!trialRuCExist) {
                    addIntColumn(sldb, trailRecordTable, "nRunDis");
                }

                boolean trialRunTimeCExist = columnExists(sldb, trailRecordTable, "lRunTime");
                if (!trialRunTimeCExist) {
                    addLongColumn(sldb, trailRecordTable, "lRunTime");
                }

                // voc and alcohol are absent from cmdMinuteData, so on a freshly created minute
                // table these two additions always run.
                boolean mincVOCExist = columnExists(sldb, minuteDataTable, "voc");
                if (!mincVOCExist) {
                    addIntColumn(sldb, minuteDataTable, "voc");
                }

                boolean mincALCExist = columnExists(sldb, minuteDataTable, "alcohol");
                if (!mincALCExist) {
                    addIntColumn(sldb, minuteDataTable, "alcohol");
                }

                boolean remList = columnExists(sldb, reminderListTable, "weekday");
                if (!remList) {
                    addIntColumn(sldb, reminderListTable, "weekday");
                }
            } catch (SQLiteException e) {
            }
        }
    }

    /**
     * Writes one daily total through the caller's database, so saveDayTotalList can run many
     * inside one transaction. Null input is ignored. The values follow the column order of
     * insertDayTotalSql, and a day already stored is replaced. The day start is cast to int before
     * binding. SQL errors are not caught here and propagate to the caller.
     */
    public void insertDayTotal(SQLiteDatabase sldb, DayTotalDataModel dayTotal) {
        if (null == dayTotal) {
            return;
        }
        if (isTablesReady()) {
            Object[] args = new Object[]{
                    (int) dayTotal.mDayBeginTime,        //0
                    dayTotal.mCaloriesTotal,             //1
                    dayTotal.mDistanceTotal,             //2
                    dayTotal.mHeartRate,                 //3
                    dayTotal.mRstepTotal,                //4
                    dayTotal.mWstepTotal,                //5
                    dayTotal.mStepTotal,                 //6
                    dayTotal.mSleepTotal,                //7
                    dayTotal.mSkinTemperature,           //8
                    dayTotal.mWakeupTimes,               //9
                    dayTotal.mSleepEfficent,             //10
                    dayTotal.mCaloriesSport,             //11
                    dayTotal.mCaloriesMetablism,         //12
                    dayTotal.mSportsTimeTotal,           //13
                    dayTotal.mnSportType,                //14
                    dayTotal.mnUV                        //15
            };
            sldb.execSQL(insertDayTotalSql, args);
        }
    }

    /**
     * Removes every reminder row at the argument's hour and minute; its other fields are ignored.
     * SQLExceptions are printed and swallowed.
     */
    public void deleteReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder) {
        if (null == reminder) {
            return;
        }
        if (!isTablesReady()) {
            return;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sSQL = String.format(Locale.US, "DELETE FROM %s WHERE hour = %d AND minute = %d",
                    reminderListTable, reminder.hour, reminder.minute);
            db.execSQL(sSQL);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts or replaces the contact whose id is mnId. The enabled flag is stored as 1 or 0 in
     * onoff, and getContacts reads any non-zero value back as true. SQL errors propagate.
     */
    public void saveContact(ContactInfoModel contactInfoModel) {
        if (null == contactInfoModel) {
            return;
        }
        if (!isTablesReady()) {
            return;
        }
        SQLiteDatabase sld = this.getReadableDatabase();
        Object[] val = {
                contactInfoModel.mnId,              //0
                contactInfoModel.mstrAvatar,        //1
                contactInfoModel.mstrPhone,         //2
                contactInfoModel.mstrRelation,      //3
                contactInfoModel.mstrMyName,        //4
                contactInfoModel.mstrComment,       //5
                contactInfoModel.mbEnabled ? 1 : 0, //6
        };
        sld.execSQL(insertContactSql, val);
    }

    /**
     * Stores one health index per day. The timestamp is cut down to its day start, so a second
     * save at any time that day replaces the first. The nested heart-rate, temperature, sleep,
     * step and calorie objects must be set, since they are read without checks. mfPeriod must hold
     * at least eleven entries, which map in order to the temperature band columns. SQL errors
     * propagate.
     */
    public void saveHealthIndex(HealthIndexModel healthIndexModel) {
        if (null == healthIndexModel) {
            return;
        }

        if (healthIndexModel.mlTimestamp <= 1388505600) {
            // '2014-01-01 00:00:00'
            return;
        }

        if (!isTablesReady()) {
            return;
        }

        SQLiteDatabase sld = this.getWritableDatabase();
        long dayBeginTimeStamp = TimeUtils.dayStartSeconds(healthIndexModel.mlTimestamp);
        Object[] val = {
                dayBeginTimeStamp,                                  // 0. Time
                healthIndexModel.mnLevel,                           // 1. Level
                healthIndexModel.mnGender,                          // 2. Gender
                healthIndexModel.mnAge,                             // 3. Age
                healthIndexModel.mnHealthIndex,                     // 4. HealthIndex
                healthIndexModel.mnIndexHeartrate,                  // 5. Sub Level Index Heart Rate
                healthIndexModel.mHihrm.mnSPHRI,                    // 6. SPHRI
                healthIndexModel.mHihrm.mnRHR,                      // 7. RHR
                healthIndexModel.mHihrm.mnRHRI,                     // 8. RHRI
                healthIndexModel.mHihrm.mnRHRG,                     // 9. RHRG
                healthIndexModel.mHihrm.mnFHRM,                     // 10. FHRM
                healthIndexModel.mHihrm.mnFHRI,                     // 11. FHRI
                healthIndexModel.mHihrm.mnFHRG,                     // 12. FHRG
                healthIndexModel.mHihrm.mnBHRM,                     // 13. BHRM
                healthIndexModel.mHihrm.mnBHRI,                     // 14. BHRI
                healthIndexModel.mHihrm.mnBHRG,                     // 15. BHRG
                healthIndexModel.mHihrm.mnSHRM,                     // 16. SHRM
                healthIndexModel.mHihrm.mnSHRI,                     // 17. SHRI
                healthIndexModel.mHihrm.mnSHRG,                     // 18. SHRG
                healthIndexModel.mHihrm.mnMHRM,                     // 19. MHRM
                healthIndexModel.mHihrm.mnMHRI,                     // 20. MHRI
                healthIndexModel.mHihrm.mnMHRG,                     // 21. MHRG
                healthIndexModel.mnIndexTemp,                       // 22. Sub Level Index Temperature
                healthIndexModel.mHitm.mfTempAvg,                   // 23. AVGT
                healthIndexModel.mHitm.mfPeriod[0],                 // 24. TLt27H
                healthIndexModel.mHitm.mfPeriod[1],                 // 25. T27_28H
                healthIndexModel.mHitm.mfPeriod[2],                 // 26. T28_29H
                healthIndexModel.mHitm.mfPeriod[3],                 // 27. T29_30H
                healthIndexModel.mHitm.mfPeriod[4],                 // 28. T30_31H
                healthIndexModel.mHitm.mfPeriod[5],                 // 29. T31_34H
                healthIndexModel.mHitm.mfPeriod[6],                 // 30. T34_35H
                healthIndexModel.mHitm.mfPeriod[7],                 // 31. T35_36H
                healthIndexModel.mHitm.mfPeriod[8],                 // 32. T36_37H
                healthIndexModel.mHitm.mfPeriod[9],                 // 33. T37_38H
                healthIndexModel.mHitm.mfPeriod[10],                // 34. TGt38H
                healthIndexModel.mnIndexSleep,                      // 35. Sub Level Index Sleep
                healthIndexModel.mHisleepm.mlPeriodSleepTotal,      // 36. SLT
                healthIndexModel.mHisleepm.mlPeriodSleepGoal,       // 37. SLG
                healthIndexModel.mHisleepm.mlPeriodSleepLight,      // 38. LSL
                healthIndexModel.mHisleepm.mlPeriodSleepSound,      // 39. DSL
                healthIndexModel.mnIndexStep,                       // 40. Sub Level Index Step
                healthIndexModel.mHistepm.mnStepTotal,              // 41. SP
                healthIndexModel.mHistepm.mnStepGoal,               // 42. SPG
                healthIndexModel.mnIndexCalories,                   // 43. Sub Level Index Calories
                healthIndexModel.mHicm.mnCaloriesMetablism,         // 44. CM
                healthIndexModel.mHicm.mnCaloriesSport,             // 45. CS
                healthIndexModel.mHicm.mnCaloriesSportGoal,         // 46. CSG
        };
        sld.execSQL(insertHealthIndexSql, val);
    }

    /**
     * Deletes the session identified by its start time and sport type, the sport table's key. The
     * sport type name and start time are logged first.
     */
    public void deleteTimeActivity(TimeActivityModel timeActivityModel) {
        if (null == timeActivityModel ||
                !isTablesReady()) {
            return;
        }
        SQLiteDatabase sld = this.getWritableDatabase();
        ClingLogger.debugInfo(logTag, "delete bubble: %s, %s",
                AppConfig.getSportTypeName(timeActivityModel.miSporttype),
                TimeUtils.formatTime(timeActivityModel.mlStartTime));

        // Spins, logging on each pass, while the database reports a lock held by this thread. The
        // DELETE runs only after that check turns false.
        while (sld.isDbLockedByCurrentThread()) {
            ClingLogger.debugInfo(logTag, "Locking...");
        }

        sld.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE startTime = %d AND sporttype = %d;",
                sportDataTable, timeActivityModel.mlStartTime, timeActivityModel.miSporttype));
    }

    /**
     * Writes one list entry through the caller's database, keyed by the day start of its
     * timestamp, so a later entry for the same day replaces the earlier one. Null input, a
     * timestamp at or before the cutoff and unset tables all return true: they count as nothing to
     * save, not as failures. Only an SQLException gives false, which saveHealthIndexList folds
     * into its result.
     */
    public boolean insertHealthIndexList(SQLiteDatabase sldb, HealthIndexListModel healthIndexListModel) {
        if (null == healthIndexListModel) {
            return true;
        }
        if (healthIndexListModel.mlTimestamp <= 1388505600) {
            // '2014-01-01 00:00:00'
            return true;
        }

        if (!isTablesReady()) {
            return true;
        }

        boolean ret = true;
        try {
            long dayBeginTimeStamp = TimeUtils.dayStartSeconds(healthIndexListModel.mlTimestamp);
            Object[] val = {
                    dayBeginTimeStamp,                                  // 0.Time
                    healthIndexListModel.mnLevel,                       // 1.Level
                    healthIndexListModel.mnHealthIndex                  // 2.HealthIndex
            };
            sldb.execSQL(insertHealthIndexListSql, val);
        } catch (SQLException ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Normalises one minute and stores it through the caller's database, changing the passed
     * object in place. Its timestamp may be replaced or rounded, sleepSecond is recomputed from
     * sleepState, and skinTemperature is clamped. Returns false for null input, unset tables, a
     * substitute timestamp still out of range, or an SQLException. A minute dropped because no
     * valid previous minute exists returns true.
     */
    public boolean saveMinuteData(SQLiteDatabase sldb, MinuteData minuteData) {
        boolean ret = true;
        if (null == minuteData) {
            return false;
        }
        if (!isTablesReady()) {
            return false;
        }
        long currentTimeStamp = TimeUtils.currentSeconds();
        // A timestamp in the future or below the cutoff is replaced by the minute after the last
        // one saved, as long as that one is itself in range. Otherwise the minute is skipped and
        // ret, still true, is returned.
        if (minuteData.minuteTimeStamp > currentTimeStamp ||
                minuteData.minuteTimeStamp < 1388505600 ) {
            // '2014-01-01 00:00:00'
            if (lastMinuteTimeStamp <= currentTimeStamp && lastMinuteTimeStamp >= 1388505600) {
                minuteData.minuteTimeStamp = lastMinuteTimeStamp + 60;
            } else {
                return ret;
            }
        }

        // The substitute can itself lie in the future, for example when the last saved minute is
        // the current one, so the range is checked again.
        if (minuteData.minuteTimeStamp > currentTimeStamp ||
                minuteData.minuteTimeStamp < 1388505600 ) {
            // '2014-01-01 00:00:00'
            return false;
        }

        // Example: a timestamp 35 seconds past a minute boundary M gives seconds 35, so
        // lastMinuteTimeStamp and the stored timestamp both become M + 60. A timestamp 20 seconds
        // past M sets lastMinuteTimeStamp to M and stores the timestamp unchanged, seconds
        // included.
        lastMinuteTimeStamp = (minuteData.minuteTimeStamp / 60) * 60;
        int seconds = (int) (minuteData.minuteTimeStamp % 60);

        // Round to nearest minute
        if (seconds > 30) {
            lastMinuteTimeStamp += 60;
            minuteData.minuteTimeStamp = lastMinuteTimeStamp;
        }

        // Sleep states 2, 3 and 4 count as a full sleeping minute of 60 seconds; any other state
        // stores 0, whatever the caller set. sumSleepSeconds and sumDeepSleepSeconds add these
        // values up.
        if (minuteData.sleepState == 2 ||
                minuteData.sleepState == 3 ||
                minuteData.sleepState == 4
        ) {
            minuteData.sleepSecond = 60;
        } else {
            minuteData.sleepSecond = 0;
        }

        // Clamped to the range 20 to 43, so 18.5 is stored as 20 and 45 as 43.
        if (minuteData.skinTemperature <= 20) {
            minuteData.skinTemperature = 20;
        } else if (minuteData.skinTemperature >= 43) {
            minuteData.skinTemperature = 43;
        }

        try {
            // The order must match the column list of insertMinuteDataSql; the last three values
            // fill voc, alcohol and activitydata.
            Object[] val = {
                    minuteData.minuteTimeStamp,                       // 0.Minutetimestamp
                    minuteData.wSteps,                                // 1.wSteps
                    minuteData.rSteps,                                // 2.rSteps
                    minuteData.distance,                              // 3.distance
                    minuteData.sleepSecond,                           // 4.sleepsecond
                    minuteData.sleepState,                            // 5.sleepState
                    minuteData.calories,                              // 6.calories
                    minuteData.skinTemperature,                       // 7.skinTemperature
                    minuteData.heartRate,                             // 8.heartRate
                    minuteData.isWear,                                // 9.isWear
                    minuteData.skin_touch,                            // 10.skin touch
                    minuteData.acttype,                               // 11.minute activity type
                    minuteData.uv,                                     // 12.UV
                    minuteData.voc,
                    minuteData.alcohol,
                    minuteData.activity_data
            };
            sldb.execSQL(insertMinuteDataSql, val);
        } catch (SQLException ex) {
            ClingLogger.error(logTag, "ERROR: datadbg: Saving minute data: %d(%s)",
                    minuteData.minuteTimeStamp, TimeUtils.formatTime(minuteData.minuteTimeStamp));
            ex.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Checks for a column by running SELECT * with LIMIT 0, which returns the table's column names
     * without any rows. getColumnIndex gives -1 for a missing name. A missing table makes the
     * query throw, which is logged and reported as false, so createTables creates tables before
     * checking them.
     */
    public boolean columnExists(SQLiteDatabase sldb, String tableName, String columnName) {
        boolean ret = false;
        String sql = "SELECT * FROM " + tableName + " LIMIT 0";
        Cursor c = null;
        try {
            c = sldb.rawQuery(sql, null);
            if (c != null) {
                int nameCol = c.getColumnIndex(columnName);
                ret = nameCol != -1;
            }
        } catch (Exception ex) {
            ClingLogger.error(logTag, "checkColumnExists1..." + ex.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Saves minutes in blocks of 500, each block in its own transaction, so a failure in one block
     * doesn't undo blocks already committed. Returns true when there is nothing to save or the
     * tables are unset. Returns false if any saveMinuteData call returned false; each block is
     * still committed in that case, since saveMinuteData catches its own SQL errors.
     */
    public boolean saveMinuteDataList(ArrayList<MinuteData> minuteDataList) {
        boolean ret = true;
        if (!isTablesReady()) {
            return true;
        }

        if (null == minuteDataList || minuteDataList.size() <= 0) {
            return true;
        }

        final int block = 500;
        SQLiteDatabase sld = this.getWritableDatabase();

        // count is size / 500 + 1. For 1200 minutes that gives 3 blocks of 500, 500 and 200. For
        // exactly 1000 it also gives 3, and the last block breaks at once and commits an empty
        // transaction.
        int count = minuteDataList.size() / block + 1;
        for (int i = 0; i < count; i++) {
            sld.beginTransaction();
            try {
                for (int j = 0; j < block; j++) {
                    int k = i * block + j;
                    if (k >= minuteDataList.size()) {
                        break;
                    }
                    MinuteData minuteData = minuteDataList.get(k);
                    if (!this.saveMinuteData(sld, minuteData)) {
                        ret = false;
                    }
                }
                sld.setTransactionSuccessful();
            } finally {
                sld.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Counts stored minute rows in the calendar day containing timeStamp. Unlike the heart-rate
     * and skin-temperature counters, the result is a row count, not seconds.
     */
    public int countMinutesInDay(long timeStamp) {
        long fromTimeStamp = TimeUtils.dayStartSeconds(timeStamp);
        return countMinutes(fromTimeStamp, fromTimeStamp + 24 * 3600 - 1);
    }

    /**
     * Counts minutes in the inclusive range whose skin temperature is at least minTemp and below
     * maxTemp, and whose walking plus running steps total under 50. Returns that count times 60,
     * so 30 such rows give 1800. Returns 0 when the tables are unset, nothing matches or any
     * exception occurs.
     */
    public long countStillSkinTempMinutes(long startTimeStamp, long endTimeStamp, double minTemp, double maxTemp) {
        long total = 0;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT COUNT(*) FROM %s " +
                        "WHERE (minuteTimeStamp BETWEEN ? AND ?) " +
                        "AND (skinTemperature >= %f AND skinTemperature < %f) " +
                        "AND (wSteps + rSteps < 50);", minuteDataTable, minTemp, maxTemp);
                Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0) * 60;
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
        return total;
    }

    /**
     * Returns all daily totals whose day start lies in the inclusive range. The bounds are
     * compared with daybeginTime as given, so pass the first day's start to include that day; a
     * start later in the day leaves that day out. The TreeSet's order and duplicate handling
     * follow DayTotalDataModel's comparison. Returns null when no row matches, the tables are
     * unset or the query fails.
     */
    public synchronized TreeSet<DayTotalDataModel> getDayTotals(long startTimeStamp, long endTimeStamp) {
        TreeSet<DayTotalDataModel> ret = null;
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US,
                        "SELECT * FROM %s " +
                                "WHERE daybeginTime BETWEEN ? AND ?;", dayTotalDataTable);
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        DayTotalDataModel dayTotal = new DayTotalDataModel(
                                cursor.getInt(cursor.getColumnIndex("daybeginTime")),
                                cursor.getInt(cursor.getColumnIndex("caloriesTotal")),
                                cursor.getInt(cursor.getColumnIndex("distanceTotal")),
                                cursor.getInt(cursor.getColumnIndex("heartRate")),
                                cursor.getInt(cursor.getColumnIndex("rstepTotal")),
                                cursor.getInt(cursor.getColumnIndex("sleepTotal")),
                                cursor.getInt(cursor.getColumnIndex("wstepTotal")),
                                cursor.getInt(cursor.getColumnIndex("stepTotal")),
                                cursor.getFloat(cursor.getColumnIndex("skinTemperature")),
                                cursor.getInt(cursor.getColumnIndex("wakeupTimes")),
                                cursor.getInt(cursor.getColumnIndex("sleepEfficent")),
                                cursor.getInt(cursor.getColumnIndex("caloriesSport")),
                                cursor.getInt(cursor.getColumnIndex("caloriesMetablism")),
                                cursor.getInt(cursor.getColumnIndex("sportsTimeTotal")),
                                cursor.getInt(cursor.getColumnIndex("acttype")),
                                cursor.getInt(cursor.getColumnIndex("uv"))
                        );
                        if (null == ret) {
                            ret = new TreeSet<>();
                        }
                        ret.add(dayTotal);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * getInstance hands out its instance from the same DatabaseHolder.
     */
    public void releaseDatabase() {
        DatabaseHolder.release();
    }

    /**
     * Appends an integer column that defaults to 0, with the names placed into the SQL text as
     * given. Adding a column that already exists makes SQLite raise an error, which is why
     * createTables checks columnExists first.
     */
    public void addIntColumn(SQLiteDatabase sldb, String tableName, String columnName) {
        sldb.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s integer DEFAULT 0;",
                tableName, columnName));
    }

    /**
     * Updates the reminder stored at the same hour and minute; the time itself never changes here.
     * When isOclockAlarm is set, only repeatdaily and weekday change, and the stored name and
     * isoclock stay as they are. For any other reminder the name is replaced and isoclock is
     * forced to 0. SQLExceptions are printed and swallowed.
     */
    public void updateReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder) {
        if (null == reminder) {
            return;
        }
        if (!isTablesReady()) {
            return;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (reminder.isOclockAlarm) {
                String sSQL = String.format(Locale.US,
                        "UPDATE %s set repeatdaily = %d, weekday= %d WHERE hour = %d AND minute = %d",
                        reminderListTable, reminder.bRepeatDaily ? 1 : 0, reminder.weekday,
                        reminder.hour, reminder.minute);
                db.execSQL(sSQL);
            } else {
                // the name is passed as a bound argument
                String sSQL = String.format(Locale.US,
                        "UPDATE %s set name = ?, repeatdaily = %d, isoclock = %d, weekday = %d WHERE hour = %d AND minute = %d",
                        reminderListTable, reminder.bRepeatDaily ? 1 : 0, 0, reminder.weekday,
                        reminder.hour, reminder.minute);
                // A null name is stored as an empty string, as in addReminder.
                db.execSQL(sSQL, new Object[]{null == reminder.name ? "" : reminder.name});
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts or replaces the session keyed by start time and sport type. The start and end times,
     * total calories, sleep time and distance are cast to int before binding, and the value order
     * follows insertTimeActivitySql. SQL errors propagate.
     */
    public void saveTimeActivity(TimeActivityModel timeActivityModel) {
        if (null == timeActivityModel) {
            return;
        }
        if (!isTablesReady()) {
            return;
        }
        SQLiteDatabase sld = this.getWritableDatabase();
        Object[] val = {
                (int) timeActivityModel.mlStartTime,                 //0
                (int) timeActivityModel.mlEndTime,                   //1
                timeActivityModel.miSporttype,                       //2
                timeActivityModel.miTotalWSteps,                     //3
                timeActivityModel.miTotalRSteps,                     //4
                timeActivityModel.miTotalSteps,                      //5
                timeActivityModel.miWakeUpTimes,                     //6
                (int) timeActivityModel.mfTotalCalories,             //7
                timeActivityModel.mfAvgSkinTemperature,              //8
                (int) timeActivityModel.mfTotalSleepTime,            //9
                (int) timeActivityModel.mfTotalDistance,             //10
                timeActivityModel.mstrActivityComment,               //11
                timeActivityModel.miUV,                              //12
                timeActivityModel.miAvgHr,                           //13
                timeActivityModel.miGPSID
        };
        sld.execSQL(insertTimeActivitySql, val);
    }

    /**
     * Saves the whole list in one transaction. An exception from any insertDayTotal skips
     * setTransactionSuccessful, so endTransaction rolls back every row of the list before the
     * exception propagates. insertDayTotal skips null entries. A null or empty list does nothing.
     */
    public void saveDayTotalList(final ArrayList<DayTotalDataModel> dayTotalList) {
        if (null != dayTotalList && dayTotalList.size() > 0) {
            if (!isTablesReady()) {
                return;
            }

            SQLiteDatabase sld = this.getWritableDatabase();
            sld.beginTransaction();
            try {
                for (DayTotalDataModel dayTotal : dayTotalList) {
                    insertDayTotal(sld, dayTotal);
                }
                sld.setTransactionSuccessful();
            } finally {
                sld.endTransaction();
            }
        }
    }

    /**
     * Averages heart rate over the calendar day containing timeStamp through averageHeartRate,
     * widening its int result to float. Returns 0 when the tables are unset or no minute
     * qualifies.
     */
    public float getAverageHeartRateInDay(long timeStamp) {
        float ret = 0;
        long fromTimeStamp = TimeUtils.dayStartSeconds(timeStamp);
        if (isTablesReady()) {
            ret = averageHeartRate(fromTimeStamp, fromTimeStamp + 24 * 3600 - 1);
        }
        return ret;
    }

    /**
     * Adds up sleepSecond over minutes in the inclusive range, ignoring values outside 0 to 60.
     * saveMinuteData stores 60 for a sleeping minute and 0 otherwise, so 420 sleeping minutes give
     * 25200. Returns 0 when the tables are unset or any exception occurs.
     */
    public int sumSleepSeconds(long startTimeStamp, long endTimeStamp) {
        int total = 0;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US,
                        "SELECT SUM(sleepSecond) FROM %s " +
                                "WHERE sleepSecond <= 60 And sleepSecond >= 0 " +
                                "AND  minuteTimeStamp BETWEEN ? AND ?;", minuteDataTable);
                Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
        return total;
    }

    public void initTableNames() {
        ClingLogger.enableTag(logTag);
        // mMemberId is read from the current session profile on every call, so calling again after
        // the member changes switches every name to that member's tables.
        int memberId = UserSession.getInstance().getUserProfile().mMemberId;
        // Each name is a fixed prefix plus the member id, so member 42 gets MinuteData42,
        // SportData42 and so on. With an id of 0 or less nothing is assigned: names from an
        // earlier call stay in place, or stay null on the first call.
        if (0 < memberId) {
            minuteDataTable = "MinuteData" + memberId;
            minuteRowDataTable = "MinuteRowData" + memberId;
            sportDataTable = "SportData" + memberId;
            dayTotalDataTable = "DayTotalData" + memberId;
            contactDataTable = "ContactData" + memberId;
            trailRecordTable = "TrailRecord" + memberId;
            gpsDataTable = "GPSData" + memberId;
            healthIndexTable = "HealthIndex" + memberId;
            healthIndexListTable = "HealthIndexList" + memberId;
            reminderListTable = "ReminderList" + memberId;

            // The placeholders follow the listed column order, and each save method's value array
            // must match it. INSERT OR REPLACE turns a clash on a table's primary key into an
            // overwrite.
            insertMinuteDataSql = "INSERT or REPLACE INTO " + minuteDataTable
                    + " (minuteTimeStamp,wSteps,rSteps,distance,sleepSecond,sleepState,calories,skinTemperature,heartRate,isWear,skin_touch," +
                    "acttype,uv,voc,alcohol,activitydata) "
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            insertTimeActivitySql = "INSERT or REPLACE INTO " + sportDataTable
                    + " (startTime,endTime,sporttype,totalWSteps,totalRSteps,totalSteps,wakeUpTimes,totalCalories," +
                    "avgSkinTemperature,totalSleepTime,totalDistance,activityComment,uv,avghr,gpsid)" +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertDayTotalSql = "INSERT or REPLACE INTO " + dayTotalDataTable
                    + " (daybeginTime, caloriesTotal, distanceTotal, heartRate, rstepTotal, wstepTotal, stepTotal, sleepTotal, skinTemperature," +
                    " wakeupTimes, sleepEfficent, caloriesSport, caloriesMetablism, sportsTimeTotal,acttype,uv)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            insertContactSql = "INSERT or REPLACE INTO " + contactDataTable
                    + " (id, avatar, phone, relation, myname, contact, onoff)"
                    + "VALUES(?,?,?,?,?,?,?)";
            insertTrailRecordSql = "INSERT or REPLACE INTO " + trailRecordTable
                    + " (nGpsId, lStartTime, lEndTime, fCalories, fDistance,nRunDis,lRunTime, fPace, bUploadFlag, bGPSUploadFlag )"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?)";
            insertGpsDataSql = "INSERT or REPLACE INTO " + gpsDataTable
                    + " (timestamp, gpsid, localid, lng, lat,dis)"
                    + "VALUES(?,?,?,?,?,?)";
            insertHealthIndexSql = "INSERT or REPLACE INTO " + healthIndexTable
                    + " (Time,Level,Gender,Age,HealthIndex,Heart,SPHRI,RHR,RHRI,RHRG,FHRM,FHRI,FHRG,BHRM,BHRI,BHRG,SHRM,SHRI,SHRG,MHRM,MHRI,MHRG,Temp2,AVGT,TLt27H,T27_28H,T28_29H,T29_30H,T30_31H,T31_34H,T34_35H,T35_36H,T36_37H,T37_38H,TGt38H,Sleep,SLT,SLG,LSL,DSL,Step,SP,SPG,Cal,CM,CS,CSG)"
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            insertHealthIndexListSql = "INSERT or REPLACE INTO " + healthIndexListTable
                    + " (Time,Level,HealthIndex)"
                    + "VALUES(?,?,?)";
            insertReminderSql = "INSERT or REPLACE INTO " + reminderListTable
                    + " (hour,minute,\"name\",repeatdaily,isoclock,weekday) VALUES(?,?,?,?,?,?)";
        }
    }

    /**
     * Same as addIntColumn with the declared type Long; createTables uses it for the trail table's
     * lRunTime.
     */
    public void addLongColumn(SQLiteDatabase sldb, String tableName, String columnName) {
        sldb.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s Long DEFAULT 0;",
                tableName, columnName));
    }

    /**
     * Works as an upsert keyed by hour and minute. If findReminder sees a row there, the reminder
     * goes to updateReminder. Otherwise a new row is inserted, with a null name stored as an empty
     * string and the flags as 1 or 0. SQLExceptions are printed and swallowed.
     */
    public void addReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder) {
        if (null == reminder) {
            return;
        }
        if (!isTablesReady()) {
            return;
        }

        try {
            ClingLogger.debugInfo(logTag, "REMINDER: addReminder: " + reminder.toString());
            PERIPHERAL_USER_REMINDER_CONTEXT existed = findReminder(reminder.hour, reminder.minute);
            if (null != existed) {
                updateReminder(reminder);
            } else {
                Object[] val = new Object[]{
                        reminder.hour,              //0 - hour
                        reminder.minute,            //1 - minute
                        (null == reminder.name ? "" : reminder.name),
                        reminder.bRepeatDaily ? 1 : 0,
                        reminder.isOclockAlarm ? 1 : 0,
                        reminder.weekday
                };
                SQLiteDatabase sld = this.getWritableDatabase();
                sld.execSQL(insertReminderSql, val);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same blocked pattern as saveMinuteDataList: 500 entries per transaction over size / 500 + 1
     * passes. Returns true when there is nothing to save, and false if any insertHealthIndexList
     * call failed.
     */
    public boolean saveHealthIndexList(ArrayList<HealthIndexListModel> healthIndexListModelList) {
        boolean ret = true;
        if (!isTablesReady() ||
                healthIndexListModelList == null || healthIndexListModelList.size() <= 0) {
            return true;
        }

        final int block = 500;
        SQLiteDatabase sld = this.getWritableDatabase();

        int count = healthIndexListModelList.size() / block + 1;
        for (int i = 0; i < count; i++) {
            sld.beginTransaction();
            try {
                for (int j = 0; j < block; j++) {
                    int k = i * block + j;
                    if (k >= healthIndexListModelList.size()) {
                        break;
                    }
                    HealthIndexListModel healthIndexListModel = healthIndexListModelList.get(k);
                    if (!insertHealthIndexList(sld, healthIndexListModel)) {
                        ret = false;
                    }
                }
                sld.setTransactionSuccessful();
            } finally {
                sld.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Like sumSleepSeconds, but only for minutes with sleepState 2. averageHeartRate uses a
     * positive result to decide which minutes to average.
     */
    public int sumDeepSleepSeconds(long startTimeStamp, long endTimeStamp) {
        int total = 0;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT SUM(sleepSecond) FROM %s " +
                        "WHERE  sleepSecond <= 60  And sleepSecond >= 0 " +
                        "AND sleepState = 2 " +
                        "AND minuteTimeStamp BETWEEN ? AND ?;", minuteDataTable);
                Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
        return total;
    }

    /**
     * Returns the oldest stored minute strictly after the same cutoff saveMinuteData enforces and
     * no later than now. Returns 0 when none exists, the tables are unset or the query fails.
     */
    public long getEarliestMinuteTimeStamp() {
        long ret = 0;
        if (!isTablesReady()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase sld = this.getReadableDatabase();
            long currentTimestamp = TimeUtils.currentMillis() / 1000;
            String sSQL = String.format(Locale.US, "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d Order By minuteTimeStamp Limit ?;",
                    minuteDataTable, 1388505600, currentTimestamp);
            cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(1)});
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                cursor.close();
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns the stored health index for the day containing timeStamp. Returns null for
     * timestamps at or before the cutoff or in the future, for a day with no row, for unset tables
     * or for a failed query. Columns are copied back into the same nested fields saveHealthIndex
     * wrote from, and mlTimestamp comes back as the day start rather than the original time.
     */
    public HealthIndexModel getHealthIndex(long timeStamp) {
        HealthIndexModel ret = null;
        if (timeStamp <= 1388505600) {
            // 2014-01-01 00:00:00
            return null;
        }
        long currentTimestamp = TimeUtils.currentMillis() / 1000;
        if (timeStamp > currentTimestamp) {
            return null;
        }
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                // Rows are keyed by day start, so the lookup uses the same conversion as
                // saveHealthIndex.
                long dayBeginTimeStamp = TimeUtils.dayStartSeconds(timeStamp);
                String sSQL = String.format(Locale.US,
                        "SELECT * FROM %s where Time = %d;", healthIndexTable, dayBeginTimeStamp);
                cursor = sld.rawQuery(sSQL, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ret = new HealthIndexModel();
                    ret.mlTimestamp = cursor.getLong(cursor.getColumnIndex("Time"));
                    ret.mnLevel = cursor.getInt(cursor.getColumnIndex("Level"));

                    ret.mnGender = cursor.getInt(cursor.getColumnIndex("Gender"));
                    ret.mnAge = cursor.getInt(cursor.getColumnIndex("Age"));
                    ret.mnHealthIndex = cursor.getInt(cursor.getColumnIndex("HealthIndex"));

                    ret.mnIndexHeartrate = cursor.getInt(cursor.getColumnIndex("Heart"));
                    ret.mHihrm.mnSPHRI = cursor.getInt(cursor.getColumnIndex("SPHRI"));
                    ret.mHihrm.mnRHR = cursor.getInt(cursor.getColumnIndex("RHR"));
                    ret.mHihrm.mnRHRI = cursor.getInt(cursor.getColumnIndex("RHRI"));
                    ret.mHihrm.mnRHRG = cursor.getInt(cursor.getColumnIndex("RHRG"));
                    ret.mHihrm.mnFHRM = cursor.getInt(cursor.getColumnIndex("FHRM"));
                    ret.mHihrm.mnFHRI = cursor.getInt(cursor.getColumnIndex("FHRI"));
                    ret.mHihrm.mnFHRG = cursor.getInt(cursor.getColumnIndex("FHRG"));
                    ret.mHihrm.mnBHRM = cursor.getInt(cursor.getColumnIndex("BHRM"));
                    ret.mHihrm.mnBHRI = cursor.getInt(cursor.getColumnIndex("BHRI"));
                    ret.mHihrm.mnBHRG = cursor.getInt(cursor.getColumnIndex("BHRG"));
                    ret.mHihrm.mnSHRM = cursor.getInt(cursor.getColumnIndex("SHRM"));
                    ret.mHihrm.mnSHRI = cursor.getInt(cursor.getColumnIndex("SHRI"));
                    ret.mHihrm.mnSHRG = cursor.getInt(cursor.getColumnIndex("SHRG"));
                    ret.mHihrm.mnMHRM = cursor.getInt(cursor.getColumnIndex("MHRM"));
                    ret.mHihrm.mnMHRI = cursor.getInt(cursor.getColumnIndex("MHRI"));
                    ret.mHihrm.mnMHRG = cursor.getInt(cursor.getColumnIndex("MHRG"));

                    ret.mnIndexTemp = cursor.getInt(cursor.getColumnIndex("Temp2"));
                    ret.mHitm.mfTempAvg = cursor.getFloat(cursor.getColumnIndex("AVGT"));
                    ret.mHitm.mfPeriod[0] = cursor.getFloat(cursor.getColumnIndex("TLt27H"));
                    ret.mHitm.mfPeriod[1] = cursor.getFloat(cursor.getColumnIndex("T27_28H"));
                    ret.mHitm.mfPeriod[2] = cursor.getFloat(cursor.getColumnIndex("T28_29H"));
                    ret.mHitm.mfPeriod[3] = cursor.getFloat(cursor.getColumnIndex("T29_30H"));
                    ret.mHitm.mfPeriod[4] = cursor.getFloat(cursor.getColumnIndex("T30_31H"));
                    ret.mHitm.mfPeriod[5] = cursor.getFloat(cursor.getColumnIndex("T31_34H"));
                    ret.mHitm.mfPeriod[6] = cursor.getFloat(cursor.getColumnIndex("T34_35H"));
                    ret.mHitm.mfPeriod[7] = cursor.getFloat(cursor.getColumnIndex("T35_36H"));
                    ret.mHitm.mfPeriod[8] = cursor.getFloat(cursor.getColumnIndex("T36_37H"));
                    ret.mHitm.mfPeriod[9] = cursor.getFloat(cursor.getColumnIndex("T37_38H"));
                    ret.mHitm.mfPeriod[10] = cursor.getFloat(cursor.getColumnIndex("TGt38H"));

                    ret.mnIndexSleep = cursor.getInt(cursor.getColumnIndex("Sleep"));
                    ret.mHisleepm.mlPeriodSleepTotal = cursor.getLong(cursor.getColumnIndex("SLT"));
                    ret.mHisleepm.mlPeriodSleepGoal = cursor.getLong(cursor.getColumnIndex("SLG"));
                    ret.mHisleepm.mlPeriodSleepLight = cursor.getLong(cursor.getColumnIndex("LSL"));
                    ret.mHisleepm.mlPeriodSleepSound = cursor.getLong(cursor.getColumnIndex("DSL"));

                    ret.mnIndexStep = cursor.getInt(cursor.getColumnIndex("Step"));
                    ret.mHistepm.mnStepTotal = cursor.getInt(cursor.getColumnIndex("SP"));
                    ret.mHistepm.mnStepGoal = cursor.getInt(cursor.getColumnIndex("SPG"));

                    ret.mnIndexCalories = cursor.getInt(cursor.getColumnIndex("Cal"));
                    ret.mHicm.mnCaloriesMetablism = cursor.getInt(cursor.getColumnIndex("CM"));
                    ret.mHicm.mnCaloriesSport = cursor.getInt(cursor.getColumnIndex("CS"));
                    ret.mHicm.mnCaloriesSportGoal = cursor.getInt(cursor.getColumnIndex("CSG"));
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Same as addIntColumn with a float type; createTables uses it for the GPS table's dis column.
     */
    public void addFloatColumn(SQLiteDatabase sldb, String tableName, String columnName) {
        sldb.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s float DEFAULT 0;",
                tableName, columnName));
    }

    /**
     * Averages heart rates between 40 and 95 inclusive in the range. If any deep sleep (sleepState
     * 2) was recorded there, only minutes in sleepState 2 or 3 count; otherwise only minutes with
     * no steps at all count. Example: with no deep sleep, readings of 60, 62 and 64 on zero-step
     * minutes average to 62. Returns 0 when the tables are unset, no minute qualifies or any
     * exception occurs.
     */
    public int averageHeartRate(long startTimeStamp, long endTimeStamp) {
        int ret = 0;
        if (!isTablesReady()) {
            return 0;
        }
        try {
            SQLiteDatabase sld = this.getReadableDatabase();
            // sTotal only chooses which WHERE clause is used; its value takes no other part in the
            // result.
            long sTotal = sumDeepSleepSeconds(startTimeStamp, endTimeStamp);
            String sSQL;
            if (sTotal > 0) {
                sSQL = String.format(Locale.US, "SELECT AVG(heartRate) FROM %s " +
                        "WHERE (minuteTimeStamp BETWEEN ? AND ?) " +
                        " AND ( heartRate >= 40 AND heartRate <= 95 ) " +
                        "AND (sleepState = 2 OR sleepState = 3);", minuteDataTable);

            } else {
                sSQL = String.format(Locale.US, "SELECT AVG(heartRate) FROM %s " +
                        "WHERE (minuteTimeStamp BETWEEN ? AND ?) " +
                        " AND ( heartRate >= 40 AND heartRate <= 95 ) " +
                        "AND (wSteps + rSteps < 1);", minuteDataTable);
            }
            Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Mirror of getEarliestMinuteTimeStamp that sorts descending and returns the newest in-range
     * minute, or 0.
     */
    public long getLatestMinuteTimeStamp() {
        long ret = 0;
        if (!isTablesReady()) {
            return 0;
        }
        try {
            SQLiteDatabase sld = this.getReadableDatabase();
            long currentTimestamp = TimeUtils.currentMillis() / 1000;
            String sSQL = String.format(Locale.US, "SELECT * FROM %s where minuteTimeStamp > %d And minuteTimeStamp <= %d " +
                            "Order By minuteTimeStamp Desc Limit ?;",
                    minuteDataTable,
                    1388505600,
                    currentTimestamp);
            Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(1)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Same as addIntColumn with a Boolean type defaulting to false; createTables uses it for the
     * trail table's two upload flags.
     */
    public void addBooleanColumn(SQLiteDatabase sldb, String tableName, String columnName) {
        sldb.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s Boolean DEFAULT false;",
                tableName, columnName));
    }

    /**
     * Returns minutes in the inclusive range with gaps filled by default MinuteData objects that
     * carry only a timestamp, giving a continuous series between stored rows. The end is capped at
     * the current time, and each row's timestamp is cut down to its minute before use. No padding
     * is added after the last row. An empty range gives an empty list, never null.
     */
    public ArrayList<MinuteData> getFilledMinuteData(long startTimeStamp, long endTimeStamp) {
        ArrayList<MinuteData> ret = new ArrayList<>();
        if (isTablesReady()) {
            SQLiteDatabase sld = this.getReadableDatabase();
            long currentTimestamp = TimeUtils.currentSeconds();
            endTimeStamp = endTimeStamp > currentTimestamp ? currentTimestamp : endTimeStamp;
            String sSQL = String.format(Locale.US,
                    "SELECT * FROM %s " +
                            "WHERE  minuteTimeStamp BETWEEN ? AND ?;",
                    minuteDataTable);
            Cursor cursor = null;
            try {
                sld.beginTransaction();
                cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                sld.setTransactionSuccessful();
                if (cursor != null && cursor.moveToFirst()) {
                    // The gap check starts from startTimeStamp's minute, which is treated as
                    // already present, so a first row one minute later adds no padding.
                    long lastTimestamp = startTimeStamp / 60 * 60;
                    do {
                        long timestamp = cursor.getLong(cursor.getColumnIndex("minuteTimeStamp"));
                        timestamp = timestamp / 60 * 60;
                        // fill the gap with empty minutes
                        if (timestamp - lastTimestamp > (60 * 1.5)) {
                            long periodCount = (long) (((timestamp + 30) - lastTimestamp) / 60 - 1);
                            for (int i = 0; i < periodCount; i++) {
                                MinuteData minuteData = new MinuteData();
                                minuteData.minuteTimeStamp = lastTimestamp + 60 * (i + 1);
                                ret.add(minuteData);
                            }
                        }
                        MinuteData minuteData = toMinuteData(cursor, timestamp);
                        if (null != minuteData) {
                            ret.add(minuteData);
                        }
                        // Gaps are measured between rows in the order the cursor returns them.
                        lastTimestamp = timestamp;
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                sld.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Deletes every contact of the current member; SQL errors propagate.
     */
    public void clearContacts() {
        if (isTablesReady()) {
            SQLiteDatabase sld = this.getReadableDatabase();
            String sSQL = String.format(Locale.US, "DELETE FROM %s;", contactDataTable);
            sld.execSQL(sSQL);
        }
    }

    /**
     * Returns the plain row count in the inclusive range, not multiplied by 60. Returns 0 when the
     * tables are unset or any exception occurs.
     */
    public int countMinutes(long startTimeStamp, long endTimeStamp) {
        int total = 0;
        if (isTablesReady()) {
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT COUNT(*) FROM %s " +
                                "WHERE minuteTimeStamp BETWEEN ? AND ? ;",
                        minuteDataTable);
                Cursor cursor = sld.rawQuery(sSQL, new String[]{String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)});
                if (cursor != null && cursor.moveToFirst()) {
                    total = cursor.getInt(0) ;
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
        return total;
    }

    /**
     * Returns contacts in id order, with onoff read back as a boolean. Returns null, not an empty
     * list, when there are no contacts, the tables are unset or the query fails.
     */
    public ArrayList<ContactInfoModel> getContacts() {
        ArrayList<ContactInfoModel> ret = null;
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                String sSQL = String.format(Locale.US, "SELECT * FROM %s Order by id;", contactDataTable);
                cursor = sld.rawQuery(sSQL, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContactInfoModel contactInfo = new ContactInfoModel();
                        contactInfo.mnId = cursor.getInt(cursor.getColumnIndex("id"));
                        contactInfo.mstrAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
                        contactInfo.mstrPhone = cursor.getString(cursor.getColumnIndex("phone"));
                        contactInfo.mstrRelation = cursor.getString(cursor.getColumnIndex("relation"));
                        contactInfo.mstrMyName = cursor.getString(cursor.getColumnIndex("myname"));
                        contactInfo.mstrComment = cursor.getString(cursor.getColumnIndex("contact"));
                        contactInfo.mbEnabled = cursor.getInt(cursor.getColumnIndex("onoff")) != 0;

                        if (null == ret) {
                            ret = new ArrayList<>();
                        }
                        ret.add(contactInfo);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Passes straight through to SQLiteOpenHelper, which may run onCreate or onUpgrade on the
     * first open.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Synchronized on the helper, so it runs one at a time with getDayTotal and getDayTotals. If
     * the database is locked by the calling thread, it pauses 1 ms before returning. The same
     * database is returned either way, and an interrupt during the pause is ignored.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase ret = super.getWritableDatabase();
        if (ret.isDbLockedByCurrentThread()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
            }
        }
        return ret;
    }

    /**
     * Returns mstrMyName of the first contact, in id order, that has one, or null if none does. An
     * empty string counts as a name.
     */
    public String getMyName() {
        ArrayList<ContactInfoModel> contacts = getContacts();
        if (null != contacts && contacts.size() > 0) {
            for (ContactInfoModel info : contacts) {
                if (null != info.mstrMyName) {
                    return info.mstrMyName;
                }
            }
        }
        return null;
    }

    /**
     * Returns list entries from the day start of startTimeStamp to endTimeStamp inclusive, so any
     * time within the first day includes that day's entry; endTimeStamp is used as given. Returns
     * null when nothing matches, the tables are unset or the query fails.
     */
    public ArrayList<HealthIndexListModel> getHealthIndexList(long startTimeStamp, long endTimeStamp) {
        ArrayList<HealthIndexListModel> ret = null;
        if (isTablesReady()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sld = this.getReadableDatabase();
                startTimeStamp = TimeUtils.dayStartSeconds(startTimeStamp);
                String sSQL = String.format(Locale.US,
                        "SELECT * FROM %s " +
                                "WHERE Time BETWEEN %d AND %d;",
                        healthIndexListTable, startTimeStamp, endTimeStamp);
                cursor = sld.rawQuery(sSQL, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        HealthIndexListModel healthIndexListModel = new HealthIndexListModel();
                        healthIndexListModel.mlTimestamp = cursor.getLong(cursor.getColumnIndex("Time"));
                        healthIndexListModel.mnLevel = cursor.getInt(cursor.getColumnIndex("Level"));
                        healthIndexListModel.mnHealthIndex = cursor.getInt(cursor.getColumnIndex("HealthIndex"));

                        if (null == ret) {
                            ret = new ArrayList<>();
                        }
                        ret.add(healthIndexListModel);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Deletes all of the current member's reminders; SQLExceptions are printed and swallowed.
     */
    public void clearReminders() {
        if (isTablesReady()) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                String sSQL = String.format(Locale.US, "DELETE FROM %s", reminderListTable);
                db.execSQL(sSQL);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * SQLiteOpenHelper runs this when the file is first created. The names are rebuilt first, so a
     * member id set after construction is used, and then the tables are created.
     */
    @Override
    public void onCreate(SQLiteDatabase sldb) {
        initTableNames();
        createTables(sldb);
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION. It drops the current member's
     * ten tables, losing their data, and recreates them through onCreate; tables for other member
     * ids in the same file are left alone. If any DROP fails, it returns without recreating. If
     * the table names are unset, it does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sldb, int oldVersion, int newVersion) {
        if (isTablesReady()) {
            try {
                sldb.execSQL("DROP TABLE IF EXISTS " + minuteDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + minuteRowDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + sportDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + dayTotalDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + trailRecordTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + gpsDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + contactDataTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + healthIndexTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + healthIndexListTable);
                sldb.execSQL("DROP TABLE IF EXISTS " + reminderListTable);
            } catch (SQLiteException e) {
                return;
            }
            onCreate(sldb);
        }
    }
}
