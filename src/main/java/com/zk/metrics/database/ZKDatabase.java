/*
 * Keeps one in-memory store of tests, scripts, test queues and test-to-script entries, each a map
 * keyed by an id string, and saves them with Java serialization to one app-private file; it also
 * keeps string flags in one SharedPreferences file. createDatabase must run first: it builds the
 * single instance and stores the Context that every file and preference call uses, and instance()
 * returns null until then. Map changes stay in memory until saveData writes all four maps, in the
 * same order that loadData reads them back. Each preference setter writes at once with commit, and
 * each getter returns a string default when its key is absent.
 */
package com.zk.metrics.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ZKDatabase {

    // Debug tag
    private static final String TAG = "ZKDatabase";


    // Database filename
    private static final String DATABASE_FILENAME = "zk.data";

    /**
     * Preference keys, each stored as a string in the file named by USER_PREFS_PREFIX. The key
     * text does not always match the accessor name: get_Is30DayTrialActivated uses PREF_EXPIRED
     * ("IS_EXPIRED"), get_Is30DayTrialExpired uses PREF_30DAYEXPIRED, and get_Version uses
     * PREF_VERSION ("IS_PRO"), so check the constant before reusing a key.
     */
    private static final String PREF_TERMSACCEPTED = "IS_ACCEPTED";
    private static final String PREF_BUILD_VERSION = "BUILD_VERSION";
    private static final String PREF_UNLOCKED = "IS_UNLOCKED";
    private static final String PREF_EXPIRED = "IS_EXPIRED";
    private static final String PREF_VERSION = "IS_PRO";
    private static final String PREF_LAST_RUN_TEST = "LAST_RUN_TEST";
    private static final String PREF_LAST_RUN_SCRIPT = "LAST_RUN_SCRIPT";
    private static final String USER_PREFS_PREFIX = "user_prefs_";
    private static final String PREF_TESTS_EXECUTING = "TESTS_EXECUTING";
    private static final String PREF_TESTRUNNING = "TESTRUNNING";
    private static final String PREF_ISTESTRUNNING = "IS_TESTRUNNING";
    private static final String PREF_FILE_ROTATION_HTTPUPLOAD = "FILE_ROTATION_HTTPUPLOAD";
    private static final String PREF_FILE_ROTATION_FTPUPLOAD = "FILE_ROTATION_FTPUPLOAD";
    private static final String PREF_DB_CONNECT = "DB_CONNECT";
    private static final String PREF_PROACTIVE = "IS_PROACTIVE";
    private static final String PREF_PROEXPIRED = "IS_PROEXPIRED";
    private static final String PREF_30DAYEXPIRED = "IS_30DAYEXPIRED";
    private static final String PREF_TRIAL_STARTED = "IS_TRIAL_STARTED";
    private static final String PREF_TIMEOUT = "TEST_TIMEOUT";
    /**
     * These keys are the ones that getTimeoutStatus and setTimeoutStatus build at run time; for
     * example, testNum 1 gives "TEST_TIMEOUT" + "1" = "TEST_TIMEOUT1", the same text as this
     * constant.
     */
    private static final String PREF_TIMEOUT1 = PREF_TIMEOUT + "1";
    private static final String PREF_TIMEOUT2 = PREF_TIMEOUT + "2";
    private static final String PREF_TIMEOUT3 = PREF_TIMEOUT + "3";
    private static final String PREF_TIMEOUT4 = PREF_TIMEOUT + "4";
    private static final String PREF_TIMEOUT5 = PREF_TIMEOUT + "5";
    private static final String PREF_TIMEOUT6 = PREF_TIMEOUT + "6";
    private static final String PREF_TIMEOUT7 = PREF_TIMEOUT + "7";

    private String pin;

    /**
     * Static instance
     */
    private static ZKDatabase sDatabase;

    /**
     * Context
     */
    private static transient Context mContext;

    /**
     * Is the database loaded from storage
     */
    private boolean mIsLoaded = false;

    /**
     * This record set stores all the records in a hash table
     */
    private Map<String, TestInfo> mTests = null;
    /**
     * Like mTests, each map is keyed by its record's id (script id for mTestsAddedToScript), so
     * there is at most one record per id. The constructor creates them as LinkedHashMaps, which
     * keep insertion order for the collection getters; loadData then replaces each one with the
     * map it reads back.
     */
    private Map<String, ScriptInfo> mScripts = null;
    private Map<String, TestsAddedToScript> mTestsAddedToScript = null;
    private Map<String, TestQueue> mTestQueue = null;

    /**
     * Create the one and only database
     */
    public static void createDatabase(Context ctx) {
        // Only the first call builds the instance, so the Context passed to that call is the one
        // kept; later calls with another Context change nothing.
        if (null == sDatabase) {
            sDatabase = new ZKDatabase(ctx);
            
            // getFileStreamPath resolves the name inside the app's private files directory, the
            // same place openFileInput and openFileOutput use in loadData and saveData.
            File testFile = mContext.getFileStreamPath(DATABASE_FILENAME);
            if (!testFile.exists()) {
                File file = new File(DATABASE_FILENAME);
            }
        }
    }

    /**
     * Return the one and only database
     */
    public static ZKDatabase instance() {
        // Returns null if createDatabase has not run yet, so callers that run early must check for
        // null.
        return sDatabase;
    }

    /**
     * Returns one more than the largest numeric test id, leaving out tests whose type is "Reset
     * Data Connection" in any letter case. For example, ids "3" and "7" plus a reset test with id
     * "9" give 7 + 1 = 8.
     */
    public int autoIncrement() {
        Collection<TestInfo> tests = getTests();
        ArrayList<Integer> testIds = new ArrayList<Integer>();
        int val=0;
        // With no tests at all, the result is 0.
        if (tests.size() > 0) {
        	for (Iterator<TestInfo> i = tests.iterator(); i.hasNext();) {
                TestInfo testRecord = i.next();
                if (!testRecord.getType().equalsIgnoreCase("Reset Data Connection")) {
                    // new Integer(String) parses the id as a decimal number, so this count relies
                    // on test ids being numeric strings.
                    testIds.add(new Integer(testRecord.getId()));
                }
            }
        	// Collections.max throws NoSuchElementException on an empty list, which happens when
        	// every test is a reset test; the catch then returns 0. For a non-empty list, the sort
        	// before it does not change the maximum.
        	try {
        		java.util.Collections.sort(testIds);
        		val = java.util.Collections.max(testIds);
        		val++;
        		return val;
        	} catch (Exception e) {
        		return val;
        	}
        } else {
        	return val;
        }
    }

    /**
     * Insert the new item in the hash table
     */
    public boolean insertTest(TestInfo obj) {
        boolean result = false;
        if (null != obj) {
            result = addTest(obj);
            Log.d(TAG, "insertTest: id=" + obj.getId());
        }
        return result;
    }

    /**
     * Insert the new item in the hash table
     */
    public boolean insertScript(ScriptInfo obj) {
        boolean result = false;
        if (null != obj) {
            result = addScript(obj);
            Log.d(TAG, "insertTest: id=" + obj.getId());
        }
        return result;
    }

    /**
     * Delete the test record fromt the hash table
     */
    public boolean deleteTest(TestInfo obj) {
        // Returns removeTest's result, or false for null, which means nothing was removed.
        boolean result = false;
        if (null != obj) {
            result = removeTest(obj);
            Log.d(TAG, "removeTest: id=" + obj.getId());
        }
        return result;
    }

    /**
     * Delete the script record fromt the hash table
     */
    public boolean deleteScript(ScriptInfo obj) {
        boolean result = false;
        if (null != obj) {
            result = removeScript(obj);
            Log.d(TAG, "removeTest: id=" + obj.getId());
        }
        return result;
    }

    /*
     * Add the item to the hash table
     */
    public boolean addTest(TestInfo obj) {
        boolean result = false;
        if (null != obj) {
            // put always stores the new object, replacing any record with the same id. The result
            // is true when the id was new or when the replaced record is not equals() to the new
            // one. It is false only when an equal record was already there, yet even then the map
            // now holds the new instance.
            TestInfo previousObj = mTests.put(obj.getId(), obj);
            if ((null == previousObj) || (false == previousObj.equals(obj))) {
                result = true;
            }
        }
        // Runs for null input too; string concatenation prints "null", so logging does not throw
        // here.
        Log.d(TAG, "addTest: " + result + ": " + obj);
        return result;
    }
    /*
     * Add the item to the hash table
     */

    public boolean addTestsAddedToScript(TestsAddedToScript obj) {
        boolean result = false;
        if (null != obj) {
            // Keyed by script id, so a second entry for the same script replaces the first; the
            // true/false result follows the same rule as addTest.
            TestsAddedToScript previousObj = mTestsAddedToScript.put(obj.getScriptId(), obj);
            if ((null == previousObj) || (false == previousObj.equals(obj))) {
                result = true;
            }
        }
        return result;
    }

    /*
     * Add the item to the hash table
     */
    public boolean addScript(ScriptInfo obj) {
        boolean result = false;
        if (null != obj) {
            // Same replace-and-compare rule as addTest, applied to scripts keyed by script id.
            ScriptInfo previousObj = mScripts.put(obj.getId(), obj);
            if ((null == previousObj) || (false == previousObj.equals(obj))) {
                result = true;
            }
        }
        Log.d(TAG, "addScripts: " + result + ": " + obj);
        return result;
    }

    /*
     * Add the item to the hash table
     */
    public boolean addTestQueue(TestQueue obj) {
        boolean result = false;
        if (null != obj) {
            // Same replace-and-compare rule as addTest, applied to queue entries keyed by their
            // id.
            TestQueue previousObj = mTestQueue.put(obj.getId(), obj);
            if ((null == previousObj) || (false == previousObj.equals(obj))) {
                result = true;
            }
        }
        Log.d(TAG, "addTestQueue: " + result + ": " + obj);
        return result;
    }

    /**
     * Builds the key "TEST_TIMEOUT" + testNum; for example, 4 gives "TEST_TIMEOUT4". A test whose
     * flag was never set reads as the string "false", not "".
     */
    public String getTimeoutStatus(int testNum) {
        String isTimeout = "";
        String key = PREF_TIMEOUT + String.valueOf(testNum);
        SharedPreferences userPrefs = getUserPrefs();
        if (null != userPrefs) {
            isTimeout = userPrefs.getString(key, "false");
        }
        return isTimeout;
    }

    public void setTimeoutStatus(String status, int testNum) {
        String key = PREF_TIMEOUT + String.valueOf(testNum);
        SharedPreferences userPrefs = getUserPrefs();
        if (null != userPrefs) {
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString(key, status);
            // commit writes to storage before returning, so a following get sees the new value;
            // its boolean success result is not checked.
            editor.commit();
        }
    }

    public String getExecutionStatus() {
        String status = "";
        SharedPreferences userPrefs = getUserPrefs();
        if (null != userPrefs) {
            // An execution status that was never set reads as the empty string.
            status = userPrefs.getString(PREF_TESTS_EXECUTING, "");
        }
        return status;
    }

    public void setExecutionStatus(String status) {
        SharedPreferences userPrefs = getUserPrefs();
        if (null != userPrefs) {
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString(PREF_TESTS_EXECUTING, status);
            editor.commit();
        }
    }

    private SharedPreferences getUserPrefs() {
        SharedPreferences preferences = null;
            // The preference file name is the prefix constant itself, the same name every accessor
            // below opens directly, so all keys in this class share one preference file.
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Returns "" when no build version has been stored.
     */
    public String getBuildVersion() {
        SharedPreferences preferences = null;
        String version = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                version = preferences.getString(PREF_BUILD_VERSION, "");
            }
        return version;
    }

    public void setBuildVersion(String version) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_BUILD_VERSION, version);
        editor.commit();
    }

    /**
     * The unlock state is a string, not a boolean, so callers compare its text; it reads as ""
     * when unset.
     */
    public String get_IsUnlocked() {
        SharedPreferences preferences = null;
        String unlocked = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                unlocked = preferences.getString(PREF_UNLOCKED, "");
            }
        return unlocked;
    }

    public void set_IsUnlocked(String unlocked) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_UNLOCKED, unlocked);
        editor.commit();
    }

    /**
     * Reads the FTP rotation value, and "" when unset; the local variable name does not reflect
     * what is stored.
     */
    public String get_fileRotationFTPUpload() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_FILE_ROTATION_FTPUPLOAD, "");
            }
        return expired;
    }

    public void set_fileRotationFTPUpload(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_FILE_ROTATION_FTPUPLOAD, expired);
        editor.commit();
    }

    /**
     * Same as the FTP getter, but for the HTTP upload key.
     */
    public String get_fileRotationHTTPUpload() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_FILE_ROTATION_HTTPUPLOAD, "");
            }
        return expired;
    }

    public void set_fileRotationHTTPUpload(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_FILE_ROTATION_HTTPUPLOAD, expired);
        editor.commit();
    }

    /**
     * Reads the string stored under "DB_CONNECT", or "" when nothing has been written.
     */
    public String get_DidFailToConnectDatabase() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_DB_CONNECT, "");
            }
        return expired;
    }

    public void set_DidFailToConnectDatabase(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_DB_CONNECT, expired);
        editor.commit();
    }

    /**
     * Reads the string under "IS_PROACTIVE", or "" when unset.
     */
    public String get_IsProActive() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_PROACTIVE, "");
            }
        return expired;
    }

    public void set_IsProActive(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_PROACTIVE, expired);
        editor.commit();
    }

    /**
     * Reads the string under "IS_PROEXPIRED", which is a different key from the 30-day one below.
     */
    public String get_IsProExpired() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_PROEXPIRED, "");
            }
        return expired;
    }

    public void set_IsProExpired(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_PROEXPIRED, expired);
        editor.commit();
    }

    /**
     * Reads the string under "IS_30DAYEXPIRED", or "" when unset.
     */
    public String get_Is30DayTrialExpired() {
        SharedPreferences preferences = null;
        String expired = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                expired = preferences.getString(PREF_30DAYEXPIRED, "");
            }
        return expired;
    }

    public void set_Is30DayTrialExpired(String expired) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_30DAYEXPIRED, expired);
        editor.commit();
    }

    /**
     * Reads the key "IS_EXPIRED" (PREF_EXPIRED), not the 30-day expiry key, so the activated and
     * expired states are stored separately.
     */
    public String get_Is30DayTrialActivated() {
        SharedPreferences preferences = null;
        String unlocked = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                unlocked = preferences.getString(PREF_EXPIRED, "");
            }
        return unlocked;
    }

    public void set_Is30DayTrialActivated(String unlocked) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_EXPIRED, unlocked);
        editor.commit();
    }

    /**
     * Reads the key "IS_PRO", or "" when unset.
     */
    public String get_Version() {
        SharedPreferences preferences = null;
        String version = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                version = preferences.getString(PREF_VERSION, "");
            }
        return version;
    }

    public void set_Version(String version) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_VERSION, version);
        editor.commit();
    }

    /**
     * Reads the terms flag as a string, "" until set_TermsAccepted has stored a value.
     */
    public String get_TermsAccepted() {
        SharedPreferences preferences = null;
        String unlocked = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                unlocked = preferences.getString(PREF_TERMSACCEPTED, "");
            }
        return unlocked;
    }

    public void set_TermsAccepted(String unlocked) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_TERMSACCEPTED, unlocked);
        editor.commit();
    }

    /**
     * Returns the last stored run-test string, or "" if none has been stored.
     */
    public String getLastRunTest() {
        SharedPreferences preferences = null;
        String version = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                version = preferences.getString(PREF_LAST_RUN_TEST, "");
            }
        return version;
    }

    public void setLastRunTest(String version) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_LAST_RUN_TEST, version);
        editor.commit();
    }

    /**
     * Same as getLastRunTest, but for the last script under its own key.
     */
    public String getLastRunScript() {
        SharedPreferences preferences = null;
        String version = "";
            preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
            if (null != preferences) {
                version = preferences.getString(PREF_LAST_RUN_SCRIPT, "");
            }
        return version;
    }

    public void setLastRunScript(String version) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_PREFS_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_LAST_RUN_SCRIPT, version);
        editor.commit();
    }

    /*
     * Return the test with the id
     */
    public TestInfo getTest(String id) {
        // Scans every value instead of looking up the key, matching on getId(). Without a match it
        // returns null; if several records matched, the last one in iteration order would win.
        TestInfo retVal = null;
        for (TestInfo obj : mTests.values()) {
            if (obj.getId().equals(id)) {
                retVal = obj;
            }
        }
        return retVal;
    }
    /*
     * Return whether an entry with the script id exists
     */

    public Boolean doesTestAddedToScriptExist(String id) {
        // Scans values by script id and returns a boxed Boolean that is always true or false,
        // never null.
        Boolean retVal = false;
        for (TestsAddedToScript obj : mTestsAddedToScript.values()) {
            if (obj.getScriptId().equals(id)) {
                retVal = true;
            }
        }
        return retVal;
    }

    public TestsAddedToScript getTestAddedToScript(String id) {
        TestsAddedToScript retVal = null;
        // Returns the entry whose script id equals the argument, or null when none does.
        for (TestsAddedToScript obj : mTestsAddedToScript.values()) {
            if (obj.getScriptId().equals(id)) {
                retVal = obj;
            }
        }
        return retVal;
    }

    /*
     * Return the script with the id
     */
    public ScriptInfo getScript(String id) {
        // Linear scan by getId(); returns null when no script has that id.
        ScriptInfo retVal = null;
        for (ScriptInfo obj : mScripts.values()) {
            if (obj.getId().equals(id)) {
                retVal = obj;
            }
        }
        return retVal;
    }

    /*
     * Return the test queue with the id
     */
    public TestQueue getTestQueue(String id) {
        // Linear scan by getId(); returns null when the queue has no entry with that id.
        TestQueue retVal = null;
        for (TestQueue obj : mTestQueue.values()) {
            if (obj.getId().equals(id)) {
                retVal = obj;
            }
        }
        return retVal;
    }

    /*
     * Return all tests
     */
    public Collection<TestInfo> getTests() {
        // The result is a read-only view, not a copy: it reflects later puts and removes in
        // insertion order, and changing mTests while a caller iterates it throws
        // ConcurrentModificationException.
        Collection<TestInfo> allTests = java.util.Collections.unmodifiableCollection(mTests.values());
        return allTests;
    }

    /*
     * The id for a new script: the script count plus one, or the next number after it that no
     * script holds, as a deleted script can leave the count's id in use.
     */
    public String newScriptId() {
        // For example, scripts with ids "1" and "3" give size 2, so 3 is tried first; it is taken,
        // so the result is "4".
        int id = mScripts.size() + 1;
        while (mScripts.containsKey(String.valueOf(id))) {
            id++;
        }
        return String.valueOf(id);
    }

    /*
     * Return all the scripts
     */
    public Collection<ScriptInfo> getScripts() {
        // Same live, read-only view as getTests, here over the scripts.
        Collection<ScriptInfo> allScripts = java.util.Collections.unmodifiableCollection(mScripts.values());
        return allScripts;
    }

    public Collection<TestsAddedToScript> getTestsAddedToScript() {
        // Live read-only view of the test-to-script entries, one per script id.
        Collection<TestsAddedToScript> allScripts = java.util.Collections.unmodifiableCollection(mTestsAddedToScript.values());
        return allScripts;
    }
    /*
     * Remove the entry for the script id and return this state
     */

    public boolean removeTestsAddedToScript(TestsAddedToScript obj) {
        // Removes by the object's script id, whether or not the stored entry equals obj; unlike
        // the add methods, there is no null check, so obj must be non-null.
        TestsAddedToScript removedObj = mTestsAddedToScript.remove(obj.getScriptId());
        return (null != removedObj);
    }

    /*
     * Remove the testInfo and return this state
     */
    public boolean removeTest(TestInfo obj) {
        // true only when a record was stored under obj's id; the removed record need not equal
        // obj.
        TestInfo removedObj = mTests.remove(obj.getId());
        boolean ret = (null != removedObj);
        Log.d(TAG, "removeTest: " + ret + ": " + obj);
        return ret;
    }

    /*
     * Remove the scriptInfo and return this state
     */
    public boolean removeScript(ScriptInfo obj) {
        // Same rule as removeTest, applied to scripts.
        ScriptInfo removedObj = mScripts.remove(obj.getId());
        boolean ret = (null != removedObj);
        Log.d(TAG, "removeScript: " + ret + ": " + obj);
        return ret;
    }

     /*
     * Update the item to the hash table
     */
    public TestInfo updateTest(TestInfo obj) {
        TestInfo previousObj = null;
        if (null != obj) {
            // Unlike addTest, this neither compares nor logs; it returns the replaced record, or
            // null when the id was new or obj was null.
            previousObj = mTests.put(obj.getId(), obj);
        }
        return previousObj;
    }

    /*
     * Update the item to the hash table
     */
    public TestsAddedToScript updateTestsAddedToScript(TestsAddedToScript obj) {
        TestsAddedToScript previousObj = null;
        if (null != obj) {
            // Returns the entry that was replaced for this script id, or null.
            previousObj = mTestsAddedToScript.put(obj.getScriptId(), obj);
        }
        return previousObj;
    }

    /*
     * Update the item to the hash table
     */
    public ScriptInfo updateScript(ScriptInfo obj) {
        ScriptInfo previousObj = null;
        if (null != obj) {
            // Returns the replaced script, or null when the id was new.
            previousObj = mScripts.put(obj.getId(), obj);
        }
        return previousObj;
    }

    /**
     * Is this loaded from a file
     */
    public boolean isLoaded() {
        // true only after loadData has read all four maps without error; the constructor starts it
        // at false.
        return mIsLoaded;
    }

    /**
     * Load the data in the hash table with data in the file
     */
    public void loadData() {
        try {
            // The four readObject calls must stay in the same order as the writeObject calls in
            // saveData: tests, scripts, queue, then tests-added-to-script.
            File testFile = mContext.getFileStreamPath(DATABASE_FILENAME);
                 if (testFile.exists()) {
                    FileInputStream fis = mContext.openFileInput(DATABASE_FILENAME);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                	// Each map is assigned as soon as it is read, so a failure partway through
                	// leaves the earlier maps replaced and the later ones unchanged, with
                	// mIsLoaded still false.
                	mTests = (Map<String, TestInfo>) ois.readObject();
                	mScripts = (Map<String, ScriptInfo>) ois.readObject();
                    mTestQueue = (Map<String, TestQueue>) ois.readObject();
                    mTestsAddedToScript = (Map<String, TestsAddedToScript>) ois.readObject();
                    ois.close();
                    fis.close();
                    mIsLoaded = true;
                }  else if (!testFile.exists()) {
                    File file = new File(DATABASE_FILENAME);
                    FileInputStream fis = mContext.openFileInput(DATABASE_FILENAME);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                	mTests = (Map<String, TestInfo>) ois.readObject();
                	mScripts = (Map<String, ScriptInfo>) ois.readObject();
                    mTestQueue = (Map<String, TestQueue>) ois.readObject();
                    mTestsAddedToScript = (Map<String, TestsAddedToScript>) ois.readObject();
                    ois.close();
                    fis.close();
                    mIsLoaded = true;
                }
        } catch (FileNotFoundException e) {
            // Each caught failure is only logged; the caller sees no exception and can check
            // isLoaded() instead.
            Log.e(TAG, "  --> failed: " + e);
        } catch (IOException e) {
            Log.e(TAG, "  --> failed: " + e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "  --> failed: " + e);
        }
    }

    /**
     * Save the data from memory to file
     */
    public boolean saveData() {
        boolean result = false;
        try {
            // Each save replaces the whole file, so all four maps
            // are always written together.
            FileOutputStream fos = mContext.openFileOutput(DATABASE_FILENAME, Context.MODE_PRIVATE);
            // MODE_PRIVATE truncates any existing file, so the stream starts empty and the old
            // content is gone once writing begins.
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // This write order is the read order that loadData expects. Every stored record must
            // be Serializable; otherwise writeObject throws NotSerializableException, an
            // IOException, and the method returns false.
            oos.writeObject(mTests);
            oos.writeObject(mScripts);
            oos.writeObject(mTestQueue);
            oos.writeObject(mTestsAddedToScript);
            oos.close();
            fos.close();

            // Reached only after both streams close without error, so true means the whole write
            // finished.
            result = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "saveData failed: " + e);
        } catch (IOException e) {
            Log.e(TAG, "saveData failed: " + e);
        }
        return result;
    }

    /*
     * Writes nothing
     */
    public void debugDump(OutputStream out) {
    }

    /**
     * Private constructor for singleton
     */
    private ZKDatabase(Context ctx) {
        // Stores the Context statically, and every preference and file method depends on it being
        // set before they run.
        mContext = ctx;
        mIsLoaded = false;
        // create the hash maps
        mTests = new LinkedHashMap<String, TestInfo>();
        mScripts = new LinkedHashMap<String, ScriptInfo>();
        mTestQueue = new LinkedHashMap<String, TestQueue>();
        mTestsAddedToScript = new LinkedHashMap<String, TestsAddedToScript>();
    }
}
