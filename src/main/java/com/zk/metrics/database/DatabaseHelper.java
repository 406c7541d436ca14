/*
 * Stores throughput results of test scripts in one SQLite table, dt_message, through Android's
 * SQLiteOpenHelper, and maps each row to and from a DTMessage. onCreate builds the table the first
 * time the database is opened. onUpgrade and resetAutoIncrement drop and rebuild it, discarding
 * every stored row. addDTMessage, updateMessage and deleteMessage copy DTMessage fields into
 * ContentValues keyed by the KEY_* column names and find rows by the id column, while getDTMessage
 * and getAllMessages read rows back by column position. Those two readers use different column
 * orders, so any change to the schema or to COLUMNS needs the index lists in both updated
 * together.
 */
package com.zk.metrics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for the throughput message database
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an existing
     * database, which drops the table and every stored message.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ThroughputDB";
    /**
     * The KEY_* names must match the column names spelled out literally in onCreate's CREATE TABLE
     * string, since neither is built from the other; a mismatch makes SQLite reject writes that
     * name that column.
     */
    private static final String TABLE_DT_MESSAGE = "dt_message";
    private static final String KEY_ID = "id";
    /**
     * Each group of seven columns (test type, test name, upload and download throughput) holds one
     * value per test slot, numbered 1 to 7 to match the index passed to DTMessage's getters and
     * setters.
     */
    private static final String KEY_TEST_TYPE1 = "testType1";
    private static final String KEY_TEST_TYPE2 = "testType2";
    private static final String KEY_TEST_TYPE3 = "testType3";
    private static final String KEY_TEST_TYPE4 = "testType4";
    private static final String KEY_TEST_TYPE5 = "testType5";
    private static final String KEY_TEST_TYPE6 = "testType6";
    private static final String KEY_TEST_TYPE7 = "testType7";
    private static final String KEY_TEST_NAME1 = "testName1";
    private static final String KEY_TEST_NAME2 = "testName2";
    private static final String KEY_TEST_NAME3 = "testName3";
    private static final String KEY_TEST_NAME4 = "testName4";
    private static final String KEY_TEST_NAME5 = "testName5";
    private static final String KEY_TEST_NAME6 = "testName6";
    private static final String KEY_TEST_NAME7 = "testName7";
    private static final String KEY_AGG_DOWN = "agg_down";
    private static final String KEY_AGG_UP = "agg_up";
    private static final String KEY_RECURSIVE_EXE_ONCE = "recursive_exe_once";
    private static final String KEY_PARALLEL_SEQUENTIAL = "parallel_sequential";
    private static final String KEY_SCRIPT_NAME = "scriptName";
    private static final String KEY_NUM_TEST_IN_SCRIPT = "num_test_in_script";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_UPLOAD_THROUGHPUT1 = "uploadThroughput1";
    private static final String KEY_UPLOAD_THROUGHPUT2 = "uploadThroughput2";
    private static final String KEY_UPLOAD_THROUGHPUT3 = "uploadThroughput3";
    private static final String KEY_UPLOAD_THROUGHPUT4 = "uploadThroughput4";
    private static final String KEY_UPLOAD_THROUGHPUT5 = "uploadThroughput5";
    private static final String KEY_UPLOAD_THROUGHPUT6 = "uploadThroughput6";
    private static final String KEY_UPLOAD_THROUGHPUT7 = "uploadThroughput7";
    private static final String KEY_DOWNLOAD_THROUGHPUT1 = "downloadThroughput1";
    private static final String KEY_DOWNLOAD_THROUGHPUT2 = "downloadThroughput2";
    private static final String KEY_DOWNLOAD_THROUGHPUT3 = "downloadThroughput3";
    private static final String KEY_DOWNLOAD_THROUGHPUT4 = "downloadThroughput4";
    private static final String KEY_DOWNLOAD_THROUGHPUT5 = "downloadThroughput5";
    private static final String KEY_DOWNLOAD_THROUGHPUT6 = "downloadThroughput6";
    private static final String KEY_DOWNLOAD_THROUGHPUT7 = "downloadThroughput7";
    private static final String KEY_POSITION_IN_SCRIPT = "position_in_script";

    /**
     * Projection used only by getDTMessage, so a name's position here is the cursor index that
     * method reads. Its order differs from the table's: scriptName is index 15 here but column 1
     * in the table, and download throughput comes before upload here but after it in the table.
     * num_test_in_script is not listed, so getDTMessage never reads that column.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_TEST_TYPE1, KEY_TEST_TYPE2, KEY_TEST_TYPE3,
            KEY_TEST_TYPE4, KEY_TEST_TYPE5, KEY_TEST_TYPE6, KEY_TEST_TYPE7, KEY_TEST_NAME1, KEY_TEST_NAME2, KEY_TEST_NAME3,
            KEY_TEST_NAME4, KEY_TEST_NAME5, KEY_TEST_NAME6, KEY_TEST_NAME7, KEY_SCRIPT_NAME, KEY_PARALLEL_SEQUENTIAL,
            KEY_RECURSIVE_EXE_ONCE, KEY_AGG_DOWN, KEY_AGG_UP,
            KEY_TIMESTAMP, KEY_DOWNLOAD_THROUGHPUT1,
            KEY_DOWNLOAD_THROUGHPUT2, KEY_DOWNLOAD_THROUGHPUT3, KEY_DOWNLOAD_THROUGHPUT4, KEY_DOWNLOAD_THROUGHPUT5,
            KEY_DOWNLOAD_THROUGHPUT6, KEY_DOWNLOAD_THROUGHPUT7, KEY_UPLOAD_THROUGHPUT1,
            KEY_UPLOAD_THROUGHPUT2, KEY_UPLOAD_THROUGHPUT3,
            KEY_UPLOAD_THROUGHPUT4, KEY_UPLOAD_THROUGHPUT5, KEY_UPLOAD_THROUGHPUT6, KEY_UPLOAD_THROUGHPUT7, KEY_POSITION_IN_SCRIPT};

    /**
     * Passes a null cursor factory so queries return the framework's default cursors; the database
     * file is not opened until the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when it creates the database file, and onUpgrade and
     * resetAutoIncrement call it directly after dropping the table. Every column except id is
     * TEXT, so numeric values put into it are stored as text and read back through getString.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is the order SELECT * returns, and so the order of indices in
        // getAllMessages: id 0, scriptName 1, timestamp 2, parallel_sequential to agg_up 3 to 6,
        // num_test_in_script 7, test types 8 to 14, test names 15 to 21, upload 22 to 28, download
        // 29 to 35, position_in_script 36. With AUTOINCREMENT, ids of deleted rows are not handed
        // out again.
        String CREATE_DT_MESSAGE_TABLE = "CREATE TABLE dt_message ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "scriptName TEXT, "
                + "timestamp TEXT,  "
                + "parallel_sequential TEXT, "
                + "recursive_exe_once TEXT, "
                + "agg_down TEXT, "
                + "agg_up TEXT, "
                + "num_test_in_script TEXT, "
                + "testType1 TEXT, " + "testType2 TEXT, " + "testType3 TEXT, " + "testType4 TEXT, " + "testType5 TEXT, "
                + "testType6 TEXT, " + "testType7 TEXT, "
                + "testName1 TEXT, " + "testName2 TEXT, " +"testName3 TEXT, " + "testName4 TEXT, "+ "testName5 TEXT, "+ "testName6 TEXT, "+ "testName7 TEXT, "
                + "uploadThroughput1 TEXT, " + "uploadThroughput2 TEXT, " + "uploadThroughput3 TEXT, "
                + "uploadThroughput4 TEXT, " + "uploadThroughput5 TEXT, " + "uploadThroughput6 TEXT, "
                + "uploadThroughput7 TEXT, "
                + "downloadThroughput1 TEXT, " + "downloadThroughput2 TEXT, " + "downloadThroughput3 TEXT, "
                + "downloadThroughput4 TEXT, " + "downloadThroughput5 TEXT, " + "downloadThroughput6 TEXT, "
                + "downloadThroughput7 TEXT, "
                + "position_in_script TEXT)";

        db.execSQL(CREATE_DT_MESSAGE_TABLE);
    }

    /**
     * Ignores both version numbers and rebuilds from scratch, so every upgrade loses all stored
     * messages rather than migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS dt_message");
        this.onCreate(db);
    }

    /**
     * Drops and recreates the table, which deletes every stored message along with the table's
     * AUTOINCREMENT counter, so the next insert gets id 1 again. Unlike onUpgrade, it opens the
     * database itself and can be called at any time.
     */
    public void resetAutoIncrement(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS dt_message");
        this.onCreate(db);
    }
    /**
     * Inserts the message as a new row. id is not put into the values, so SQLite assigns the next
     * AUTOINCREMENT id; the DTMessage's own id is ignored and is not set to the new one.
     */
    public void addDTMessage(DTMessage dtMessage){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();


            values.put(KEY_TEST_TYPE1, dtMessage.getTestType(1));
            values.put(KEY_TEST_TYPE2, dtMessage.getTestType(2));
            values.put(KEY_TEST_TYPE3, dtMessage.getTestType(3));
            values.put(KEY_TEST_TYPE4, dtMessage.getTestType(4));
            values.put(KEY_TEST_TYPE5, dtMessage.getTestType(5));
            values.put(KEY_TEST_TYPE6, dtMessage.getTestType(6));
            values.put(KEY_TEST_TYPE7, dtMessage.getTestType(7));
            values.put(KEY_TEST_NAME1, dtMessage.getTestName(1));
            values.put(KEY_TEST_NAME2, dtMessage.getTestName(2));
            values.put(KEY_TEST_NAME3, dtMessage.getTestName(3));
            values.put(KEY_TEST_NAME4, dtMessage.getTestName(4));
            values.put(KEY_TEST_NAME5, dtMessage.getTestName(5));
            values.put(KEY_TEST_NAME6, dtMessage.getTestName(6));
            values.put(KEY_TEST_NAME7, dtMessage.getTestName(7));
            values.put(KEY_SCRIPT_NAME, dtMessage.getScriptName());
            values.put(KEY_NUM_TEST_IN_SCRIPT, dtMessage.getNumTestsInScript());
            values.put(KEY_PARALLEL_SEQUENTIAL, dtMessage.getParallel_Sequential());
            values.put(KEY_RECURSIVE_EXE_ONCE, dtMessage.getRecursive_exe());
            values.put(KEY_AGG_DOWN, dtMessage.getScriptAggDown());
            values.put(KEY_AGG_UP, dtMessage.getScriptAggUp());
            values.put(KEY_TIMESTAMP, dtMessage.getTimeStamp());
            values.put(KEY_DOWNLOAD_THROUGHPUT1, dtMessage.getDownloadThroughput(1));
            values.put(KEY_DOWNLOAD_THROUGHPUT2, dtMessage.getDownloadThroughput(2));
            values.put(KEY_DOWNLOAD_THROUGHPUT3, dtMessage.getDownloadThroughput(3));
            values.put(KEY_DOWNLOAD_THROUGHPUT4, dtMessage.getDownloadThroughput(4));
            values.put(KEY_DOWNLOAD_THROUGHPUT5, dtMessage.getDownloadThroughput(5));
            values.put(KEY_DOWNLOAD_THROUGHPUT6, dtMessage.getDownloadThroughput(6));
            values.put(KEY_DOWNLOAD_THROUGHPUT7, dtMessage.getDownloadThroughput(7));
            values.put(KEY_UPLOAD_THROUGHPUT1, dtMessage.getUploadThroughput(1));
            values.put(KEY_UPLOAD_THROUGHPUT2, dtMessage.getUploadThroughput(2));
            values.put(KEY_UPLOAD_THROUGHPUT3, dtMessage.getUploadThroughput(3));
            values.put(KEY_UPLOAD_THROUGHPUT4, dtMessage.getUploadThroughput(4));
            values.put(KEY_UPLOAD_THROUGHPUT5, dtMessage.getUploadThroughput(5));
            values.put(KEY_UPLOAD_THROUGHPUT6, dtMessage.getUploadThroughput(6));
            values.put(KEY_UPLOAD_THROUGHPUT7, dtMessage.getUploadThroughput(7));
            values.put(KEY_POSITION_IN_SCRIPT, dtMessage.getPositionInScript());
            // A null nullColumnHack matters only for empty values, and values here always holds
            // the columns put above; insert's result, the new row id or -1 on failure, is not
            // passed back to the caller.
            db.insert(TABLE_DT_MESSAGE, // table
                null, // column nullhack
                values); // key/value -> keys = column names/ values = column values

            // The helper keeps one SQLiteDatabase instance, so closing it here closes it for any
            // code still holding it; the next getWritableDatabase or getReadableDatabase call
            // opens it again.
            db.close();
    }

    /**
     * Loads one row by primary key. The id must exist: if no row matches, moveToFirst leaves the
     * cursor before the first row and the first getString call throws. Values are read by position
     * in COLUMNS, not in the table, and numTestsInScript is left unset.
     */
    public DTMessage getDTMessage(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(TABLE_DT_MESSAGE, // a. table
                        COLUMNS, // b. column names
                        " id = ?", // c. selections
                        new String[] { String.valueOf(id) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // 3. if we got results get the first one
        if (cursor != null)
            cursor.moveToFirst();

        // 4. build obj
        DTMessage dtMessage = new DTMessage();
        // The integer id comes back through getString as its decimal text and is parsed. Indices
        // from here on follow COLUMNS: 8 to 14 are test names 1 to 7, 21 to 27 download and 28 to
        // 34 upload throughput.
        dtMessage.setId(Integer.parseInt(cursor.getString(0)));
        dtMessage.setTestType(cursor.getString(1),1);
        dtMessage.setTestType(cursor.getString(2),2);
        dtMessage.setTestType(cursor.getString(3),3);
        dtMessage.setTestType(cursor.getString(4),4);
        dtMessage.setTestType(cursor.getString(5),5);
        dtMessage.setTestType(cursor.getString(6),6);
        dtMessage.setTestType(cursor.getString(7),7);
        dtMessage.setTestName(cursor.getString(8),1);
        dtMessage.setTestName(cursor.getString(9),2);
        dtMessage.setTestName(cursor.getString(10),3);
        dtMessage.setTestName(cursor.getString(11),4);
        dtMessage.setTestName(cursor.getString(12),5);
        dtMessage.setTestName(cursor.getString(13),6);
        dtMessage.setTestName(cursor.getString(14),7);
        dtMessage.setScriptName(cursor.getString(15));
        dtMessage.setParallel_Sequential(cursor.getString(16));
        dtMessage.setRecursive_exe(cursor.getString(17));
        dtMessage.setScriptAggDown(cursor.getString(18));
        dtMessage.setScriptAggUp(cursor.getString(19));
        dtMessage.setTimeStamp(cursor.getString(20));
        dtMessage.setDownloadThroughput(cursor.getString(21),1);
        dtMessage.setDownloadThroughput(cursor.getString(22),2);
        dtMessage.setDownloadThroughput(cursor.getString(23),3);
        dtMessage.setDownloadThroughput(cursor.getString(24),4);
        dtMessage.setDownloadThroughput(cursor.getString(25),5);
        dtMessage.setDownloadThroughput(cursor.getString(26),6);
        dtMessage.setDownloadThroughput(cursor.getString(27),7);
        dtMessage.setUploadThroughput(cursor.getString(28),1);
        dtMessage.setUploadThroughput(cursor.getString(29),2);
        dtMessage.setUploadThroughput(cursor.getString(30),3);
        dtMessage.setUploadThroughput(cursor.getString(31),4);
        dtMessage.setUploadThroughput(cursor.getString(32),5);
        dtMessage.setUploadThroughput(cursor.getString(33),6);
        dtMessage.setUploadThroughput(cursor.getString(34),7);
        dtMessage.setPositionInScript(cursor.getString(35));
        cursor.close();

        return dtMessage;
    }

    /**
     * Returns every row as a DTMessage in the order SQLite yields them, since the query has no
     * ORDER BY. An empty table gives an empty list, because moveToFirst returns false and the loop
     * body never runs.
     */
    public List<DTMessage> getAllMessages() {
        List<DTMessage> dtMessages = new LinkedList<DTMessage>();

        // SELECT * returns columns in CREATE TABLE order, so the indices below differ from those
        // in getDTMessage. Unlike that method, this one also fills numTestsInScript, from column
        // 7.
        String query = "SELECT  * FROM " + TABLE_DT_MESSAGE;

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build dtMessage and add it to list
        DTMessage dtMessage = null;
        // do-while handles the row that moveToFirst already positioned on before moveToNext
        // advances; the loop ends when moveToNext returns false after the last row.
        if (cursor.moveToFirst()) {
            do {
                // A new DTMessage per row keeps each list entry a separate object.
                dtMessage = new DTMessage();
                dtMessage.setId(Integer.parseInt(cursor.getString(0)));
                dtMessage.setScriptName(cursor.getString(1));
                dtMessage.setTimeStamp(cursor.getString(2));
                dtMessage.setParallel_Sequential(cursor.getString(3));
                dtMessage.setRecursive_exe(cursor.getString(4));
                dtMessage.setScriptAggDown(cursor.getString(5));
                dtMessage.setScriptAggUp(cursor.getString(6));
                dtMessage.setNumTestsInScript(cursor.getString(7));
                dtMessage.setTestType(cursor.getString(8),1);
                dtMessage.setTestType(cursor.getString(9),2);
                dtMessage.setTestType(cursor.getString(10),3);
                dtMessage.setTestType(cursor.getString(11),4);
                dtMessage.setTestType(cursor.getString(12),5);
                dtMessage.setTestType(cursor.getString(13),6);
                dtMessage.setTestType(cursor.getString(14),7);
                dtMessage.setTestName(cursor.getString(15), 1);
                dtMessage.setTestName(cursor.getString(16), 2);
                dtMessage.setTestName(cursor.getString(17), 3);
                dtMessage.setTestName(cursor.getString(18),4);
                dtMessage.setTestName(cursor.getString(19),5);
                dtMessage.setTestName(cursor.getString(20),6);
                dtMessage.setTestName(cursor.getString(21),7);
                // Upload is read before download here because the table declares uploadThroughput1
                // to 7 first, the reverse of COLUMNS.
                dtMessage.setUploadThroughput(cursor.getString(22),1);
                dtMessage.setUploadThroughput(cursor.getString(23),2);
                dtMessage.setUploadThroughput(cursor.getString(24),3);
                dtMessage.setUploadThroughput(cursor.getString(25),4);
                dtMessage.setUploadThroughput(cursor.getString(26),5);
                dtMessage.setUploadThroughput(cursor.getString(27),6);
                dtMessage.setUploadThroughput(cursor.getString(28),7);
                dtMessage.setDownloadThroughput(cursor.getString(29),1);
                dtMessage.setDownloadThroughput(cursor.getString(30),2);
                dtMessage.setDownloadThroughput(cursor.getString(31),3);
                dtMessage.setDownloadThroughput(cursor.getString(32),4);
                dtMessage.setDownloadThroughput(cursor.getString(33),5);
                dtMessage.setDownloadThroughput(cursor.getString(34),6);
                dtMessage.setDownloadThroughput(cursor.getString(35),7);
                dtMessage.setPositionInScript(cursor.getString(36));

                // Add dtMessage to list
                dtMessages.add(dtMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return dtMessages;
    }

    /**
     * Overwrites the row whose id equals dtMessage.getId() and returns the number of rows changed:
     * 1 when that id exists, 0 when it does not, since id is the primary key. num_test_in_script
     * is not in the values, so it keeps whatever insert stored.
     */
    public int updateMessage(DTMessage dtMessage) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TEST_TYPE1, dtMessage.getTestType(1));
        values.put(KEY_TEST_TYPE2, dtMessage.getTestType(2));
        values.put(KEY_TEST_TYPE3, dtMessage.getTestType(3));
        values.put(KEY_TEST_TYPE4, dtMessage.getTestType(4));
        values.put(KEY_TEST_TYPE5, dtMessage.getTestType(5));
        values.put(KEY_TEST_TYPE6, dtMessage.getTestType(6));
        values.put(KEY_TEST_TYPE7, dtMessage.getTestType(7));
        values.put(KEY_TEST_NAME1, dtMessage.getTestName(1));
        values.put(KEY_TEST_NAME2, dtMessage.getTestName(2));
        values.put(KEY_TEST_NAME3, dtMessage.getTestName(3));
        values.put(KEY_TEST_NAME4, dtMessage.getTestName(4));
        values.put(KEY_TEST_NAME5, dtMessage.getTestName(5));
        values.put(KEY_TEST_NAME6, dtMessage.getTestName(6));
        values.put(KEY_TEST_NAME7, dtMessage.getTestName(7));
        values.put(KEY_SCRIPT_NAME, dtMessage.getScriptName());
        values.put(KEY_PARALLEL_SEQUENTIAL, dtMessage.getParallel_Sequential());
        values.put(KEY_RECURSIVE_EXE_ONCE, dtMessage.getRecursive_exe());
        values.put(KEY_AGG_DOWN, dtMessage.getScriptAggDown());
        values.put(KEY_AGG_UP, dtMessage.getScriptAggUp());
        values.put(KEY_TIMESTAMP, dtMessage.getTimeStamp());
        values.put(KEY_DOWNLOAD_THROUGHPUT1, dtMessage.getDownloadThroughput(1));
        values.put(KEY_DOWNLOAD_THROUGHPUT2, dtMessage.getDownloadThroughput(2));
        values.put(KEY_DOWNLOAD_THROUGHPUT3, dtMessage.getDownloadThroughput(3));
        values.put(KEY_DOWNLOAD_THROUGHPUT4, dtMessage.getDownloadThroughput(4));
        values.put(KEY_DOWNLOAD_THROUGHPUT5, dtMessage.getDownloadThroughput(5));
        values.put(KEY_DOWNLOAD_THROUGHPUT6, dtMessage.getDownloadThroughput(6));
        values.put(KEY_DOWNLOAD_THROUGHPUT7, dtMessage.getDownloadThroughput(7));
        values.put(KEY_UPLOAD_THROUGHPUT1, dtMessage.getUploadThroughput(1));
        values.put(KEY_UPLOAD_THROUGHPUT2, dtMessage.getUploadThroughput(2));
        values.put(KEY_UPLOAD_THROUGHPUT3, dtMessage.getUploadThroughput(3));
        values.put(KEY_UPLOAD_THROUGHPUT4, dtMessage.getUploadThroughput(4));
        values.put(KEY_UPLOAD_THROUGHPUT5, dtMessage.getUploadThroughput(5));
        values.put(KEY_UPLOAD_THROUGHPUT6, dtMessage.getUploadThroughput(6));
        values.put(KEY_UPLOAD_THROUGHPUT7, dtMessage.getUploadThroughput(7));
        values.put(KEY_POSITION_IN_SCRIPT, dtMessage.getPositionInScript());

        // 3. updating row
        int i = db.update(TABLE_DT_MESSAGE, //table
                values, // column/value
                KEY_ID + " = ?", // selections
                new String[] { String.valueOf(dtMessage.getId()) }); //selection args

        // 4. close
        db.close();

        return i;

    }
    /**
     * Deletes the row with the message's id. An id with no row deletes nothing, and the caller
     * gets no signal of this.
     */
    public void deleteMessage(DTMessage dtMessage) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete(TABLE_DT_MESSAGE,
                KEY_ID + " = ?",
                new String[]{String.valueOf(dtMessage.getId())});

        // 3. close
        db.close();
    }
}
