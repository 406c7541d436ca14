/*
 * Serializable pairing of one script id with the ids of tests added to it. getTestIds returns the
 * live list, so callers change it in place, and setTestIds stores the given list without copying.
 */
package com.zk.metrics.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POJO for tests added to a script
 */
public class TestsAddedToScript implements Serializable {
	private static final String TAG = "TestsAddedToScript";
	private static final long serialVersionUID = 1L;
	String scriptId = "";
	ArrayList<String> testIds = new ArrayList<String>();
	
	public TestsAddedToScript(){};
	
	public TestsAddedToScript(String id){
		scriptId = id;
	}
	
	public String getScriptId(){
		return scriptId;
	}
	
	public void setScriptId(String id){
		scriptId = id;
	}
	
	public ArrayList<String> getTestIds(){
		return testIds;
	}
	
	public void setTestIds(ArrayList<String> ids){
		testIds = ids;
	}
}
