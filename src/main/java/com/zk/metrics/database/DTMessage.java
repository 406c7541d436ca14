/*
 * A mutable record for one entry of a test script. It holds a script name, a timestamp,
 * execution-mode flags, aggregate values, a test count and a position, plus seven fixed slots.
 * Each slot holds a test name, an upload throughput, a download throughput and a test type. The
 * slots are reached by a 1-based number through get/set pairs that take testNum. For numbers
 * outside 1 to 7 the setters do nothing and the getters return a default: "N/A" for names and
 * types and "0" for throughputs. Every value except id is a String and is stored exactly as given,
 * without parsing or validation.
 */
package com.zk.metrics.database;

public class DTMessage {

    /**
     * Not a constructor argument, so it stays 0 on every new instance until setId is called.
     */
    private int id;

    private String scriptName;
    /**
     * Kept as an unparsed String, so any ordering or comparison of entries by time has to parse it
     * first.
     */
    private String timestamp;

    // Parallel or sequential execution
    private String parallel_sequential;


    // Execute recursively or once
    private String recursive_exe_once;

    //agg down and up for scripts
    private String script_agg_down;
    /**
     * Both aggregate values are free-form Strings, and nothing here checks or combines them.
     */
    private String script_agg_up;
    // Number of tests in the script
    private String num_test_in_script;
    // Position of this entry in the script
    private String position_in_script;

    //ID 1 to 7 are used to identify a test and it's corresponding settings
    private String testName1;
    /**
     * Slot 1. It and slots 2 to 7 below are selected by testNum in the indexed getters and
     * setters, so adding an eighth slot means extending every one of those ternary chains and
     * if-chains as well as the constructor and toString.
     */
    private String uploadThroughput1;
    private String downloadThroughput1;
    private String testType1;

    private String testName2;
    private String uploadThroughput2;
    private String downloadThroughput2;
    private String testType2;

    private String testName3;
    private String uploadThroughput3;
    private String downloadThroughput3;
    private String testType3;

    private String testName4;
    private String uploadThroughput4;
    private String downloadThroughput4;
    private String testType4;

    private String testName5;
    private String uploadThroughput5;
    private String downloadThroughput5;
    private String testType5;

    private String testName6;
    private String uploadThroughput6;
    private String downloadThroughput6;
    private String testType6;

    private String testName7;
    private String uploadThroughput7;
    private String downloadThroughput7;
    private String testType7;

    /**
     * Leaves every String field null and id at 0. A getter for an in-range slot then returns null
     * rather than the "N/A" or "0" default, because those defaults apply only to out-of-range slot
     * numbers.
     */
    public DTMessage() {
    }

    /**
     * Arguments are grouped by kind across all seven slots: names 1 to 7, then the script name,
     * then uploads 1 to 7, downloads 1 to 7, types 1 to 7, and finally the script-level values.
     * Since every argument is a String, swapping two of them still compiles and stores values in
     * the wrong fields, so callers must keep this exact order.
     */
    public DTMessage(String testName1, String testName2, String testName3, String testName4, String testName5, String testName6, String testName7,
                     String scriptName,
                     String uploadThroughput1, String uploadThroughput2, String uploadThroughput3, String uploadThroughput4, String uploadThroughput5, String uploadThroughput6, String uploadThroughput7,
                     String downloadThroughput1, String downloadThroughput2, String downloadThroughput3, String downloadThroughput4, String downloadThroughput5, String downloadThroughput6, String downloadThroughput7,
                     String testType1, String testType2, String testType3, String testType4, String testType5, String testType6, String testType7,
                     String timestamp, String parallel_sequential, String recursive_exe_once, String script_agg_down, String script_agg_up, String num_test_in_script, String position_in_script) {
        this.testName1 = testName1;
        this.testName2 = testName2;
        this.testName3 = testName3;
        this.testName4 = testName4;
        this.testName5 = testName5;
        this.testName6 = testName6;
        this.testName7 = testName7;

        // The script name arrives between testName7 and uploadThroughput1 in the argument list,
        // not first.
        this.scriptName = scriptName;
        this.uploadThroughput1 = uploadThroughput1;
        this.uploadThroughput2 = uploadThroughput2;
        this.uploadThroughput3 = uploadThroughput3;
        this.uploadThroughput4 = uploadThroughput4;
        this.uploadThroughput5 = uploadThroughput5;
        this.uploadThroughput6 = uploadThroughput6;
        this.uploadThroughput7 = uploadThroughput7;

        this.downloadThroughput1 = downloadThroughput1;
        this.downloadThroughput2 = downloadThroughput2;
        this.downloadThroughput3 = downloadThroughput3;
        this.downloadThroughput4 = downloadThroughput4;
        this.downloadThroughput5 = downloadThroughput5;
        this.downloadThroughput6 = downloadThroughput6;
        this.downloadThroughput7 = downloadThroughput7;

        this.testType1 = testType1;
        this.testType2 = testType2;
        this.testType3 = testType3;
        this.testType4 = testType4;
        this.testType5 = testType5;
        this.testType6 = testType6;
        this.testType7 = testType7;

        this.timestamp = timestamp;
        this.parallel_sequential = parallel_sequential;
        this.recursive_exe_once = recursive_exe_once;
        this.script_agg_down = script_agg_down;

        this.script_agg_up = script_agg_up;
        this.num_test_in_script = num_test_in_script;
        this.position_in_script = position_in_script;
    }

    /**
     * The position and the test count are both Strings, and nothing checks that the position lies
     * within the count.
     */
    public String getPositionInScript() {
        return position_in_script;
    }

    public void setPositionInScript(String position_in_script) {
        this.position_in_script = position_in_script;
    }

    public String getTimeStamp() {
        return this.timestamp;
    }


    public void setTimeStamp(String stamp) {
        this.timestamp = stamp;
    }


    public String getParallel_Sequential() {
        return this.parallel_sequential;
    }


    public void setParallel_Sequential(String parallel_seq) {
        this.parallel_sequential = parallel_seq;
    }

    /**
     * Reads and writes the recursive_exe_once field despite the shorter accessor name.
     */
    public String getRecursive_exe() {
        return this.recursive_exe_once;
    }

    public void setRecursive_exe(String recursive_exe) {
        this.recursive_exe_once = recursive_exe;
    }

    public String getScriptAggUp() {
        return this.script_agg_up;
    }

    public void setScriptAggUp(String agg_up) {
        this.script_agg_up = agg_up;
    }

    public String getScriptAggDown() {
        return this.script_agg_down;
    }

    public void setScriptAggDown(String agg_down) {
        this.script_agg_down = agg_down;
    }

    public String getNumTestsInScript() {
        return this.num_test_in_script;
    }

    public void setNumTestsInScript(String numTests) {
        this.num_test_in_script = numTests;
    }

    /**
     * The nested conditional picks the slot by number. For example, getTestName(3) returns
     * testName3, while getTestName(0) or getTestName(8) falls through every test to "N/A".
     */
    public String getTestName(int testNum) {
        return (testNum == 1 ? testName1 : (testNum == 2 ? testName2 : (testNum == 3 ? testName3 : (testNum == 4 ? testName4 : (testNum == 5 ? testName5 : (testNum == 6 ? testName6 : (testNum == 7 ? testName7 : "N/A")))))));
    }

    /**
     * An out-of-range testNum matches no branch and is ignored without error. For example,
     * setTestName("x", 9) changes nothing, and getTestName(9) still returns "N/A".
     */
    public void setTestName(String testName, int testNum) {
        if (testNum == 1) {
            this.testName1 = testName;
        } else if (testNum == 2) {
            this.testName2 = testName;
        } else if (testNum == 3) {
            this.testName3 = testName;
        } else if (testNum == 4) {
            this.testName4 = testName;
        } else if (testNum == 5) {
            this.testName5 = testName;
        } else if (testNum == 6) {
            this.testName6 = testName;
        } else if (testNum == 7) {
            this.testName7 = testName;
        }
    }

    /**
     * Returns whatever the constructor or setScriptName stored, which is null after the no-arg
     * constructor.
     */
    public String getScriptName() {
        return this.scriptName;
    }

    public int getId() {
        return this.id;
    }

    /**
     * An out-of-range testNum returns "0", so an invalid slot reads like a measured zero
     * throughput rather than a missing value.
     */
    public String getUploadThroughput(int testNum) {
        return (testNum == 1 ? uploadThroughput1 : (testNum == 2 ? uploadThroughput2 : (testNum == 3 ? uploadThroughput3 : (testNum == 4 ? uploadThroughput4 : (testNum == 5 ? uploadThroughput5 : (testNum == 6 ? uploadThroughput6 : (testNum == 7 ? uploadThroughput7 : "0")))))));
    }

    /**
     * Same dispatch as setTestName: only 1 to 7 store a value, and any other number is dropped.
     */
    public void setUploadThroughput(String uploadThroughput, int testNum) {
        if (testNum == 1) {
            this.uploadThroughput1 = uploadThroughput;
        } else if (testNum == 2) {
            this.uploadThroughput2 = uploadThroughput;
        } else if (testNum == 3) {
            this.uploadThroughput3 = uploadThroughput;
        } else if (testNum == 4) {
            this.uploadThroughput4 = uploadThroughput;
        } else if (testNum == 5) {
            this.uploadThroughput5 = uploadThroughput;
        } else if (testNum == 6) {
            this.uploadThroughput6 = uploadThroughput;
        } else if (testNum == 7) {
            this.uploadThroughput7 = uploadThroughput;
        }
    }

    /**
     * Mirrors getUploadThroughput, with "0" returned for any testNum outside 1 to 7.
     */
    public String getDownloadThroughput(int testNum) {
        return (testNum == 1 ? downloadThroughput1 : (testNum == 2 ? downloadThroughput2 : (testNum == 3 ? downloadThroughput3 : (testNum == 4 ? downloadThroughput4 : (testNum == 5 ? downloadThroughput5 : (testNum == 6 ? downloadThroughput6 : (testNum == 7 ? downloadThroughput7 : "0")))))));
    }

    /**
     * Only testNum values 1 to 7 store anything, and any other number leaves every field
     * unchanged.
     */
    public void setDownloadThroughput(String downloadThroughput, int testNum) {
        if (testNum == 1) {
            this.downloadThroughput1 = downloadThroughput;
        } else if (testNum == 2) {
            this.downloadThroughput2 = downloadThroughput;
        } else if (testNum == 3) {
            this.downloadThroughput3 = downloadThroughput;
        } else if (testNum == 4) {
            this.downloadThroughput4 = downloadThroughput;
        } else if (testNum == 5) {
            this.downloadThroughput5 = downloadThroughput;
        } else if (testNum == 6) {
            this.downloadThroughput6 = downloadThroughput;
        } else if (testNum == 7) {
            this.downloadThroughput7 = downloadThroughput;
        }
    }

    /**
     * Returns "N/A" for out-of-range numbers, the same default used by getTestName.
     */
    public String getTestType(int testNum) {
        return (testNum == 1 ? testType1 : (testNum == 2 ? testType2 : (testNum == 3 ? testType3 : (testNum == 4 ? testType4 : (testNum == 5 ? testType5 : (testNum == 6 ? testType6 : (testNum == 7 ? testType7 : "N/A")))))));
    }

    /**
     * Same 1-to-7 dispatch as the other indexed setters, and out-of-range numbers are ignored.
     */
    public void setTestType(String type, int testNum) {
        if (testNum == 1) {
            this.testType1 = type;
        } else if (testNum == 2) {
            this.testType2 = type;
        } else if (testNum == 3) {
            this.testType3 = type;
        } else if (testNum == 4) {
            this.testType4 = type;
        } else if (testNum == 5) {
            this.testType5 = type;
        } else if (testNum == 6) {
            this.testType6 = type;
        } else if (testNum == 7) {
            this.testType7 = type;
        }
    }

    /**
     * The only place id changes, since neither constructor assigns it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    @Override
    public String toString() {
        // Prints id, the script name, all four fields of all seven slots and every script-level
        // value, with nulls shown as "null". The labels for parallel_sequential and
        // recursive_exe_once are printed as "parallel_vs_sequential" and "resurive_exe_once", so
        // any search through this output has to use those exact labels.
        return "DT [id=" + id + ", testName1=" + testName1 + ", testName2=" + testName2 + ", testName3=" + testName3 + ", testName4=" + testName4 + ", testName5=" + testName5 + ", testName6=" + testName6 + ", testName7=" + testName7 + ", scriptName=" + scriptName +
                ", uploadThroughput1=" + uploadThroughput1 + ", uploadThroughput2=" + uploadThroughput2 + ", uploadThroughput3=" + uploadThroughput3 + ", uploadThroughput4=" + uploadThroughput4 + ", uploadThroughput5=" + uploadThroughput5 + ", uploadThroughput6=" + uploadThroughput6 + ", uploadThroughput7=" + uploadThroughput7 +
                ", downloadThroughput1=" + downloadThroughput1 + ", downloadThroughput2=" + downloadThroughput2 + ", downloadThroughput3=" + downloadThroughput3 + ", downloadThroughput4=" + downloadThroughput4 + ", downloadThroughput5=" + downloadThroughput5 + ", downloadThroughput6=" + downloadThroughput6 + ", downloadThroughput7=" + downloadThroughput7 +
                ", testType1=" + testType1 + ", testType2=" + testType2 + ", testType3=" + testType3 + ", testType4=" + testType4 + ", testType5=" + testType5 + ", testType6=" + testType6 + ", testType7=" + testType7 +
                ", timestamp=" + timestamp + ", parallel_vs_sequential=" + parallel_sequential + ", resurive_exe_once=" + recursive_exe_once + ", scriptAggDown=" + script_agg_down + ", scriptAggUp=" + script_agg_up + ", num_test_in_script=" + num_test_in_script + ", position_in_script=" + position_in_script + "]";
    }
}
