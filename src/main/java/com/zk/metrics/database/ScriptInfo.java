/*
 * Serializable holder for one script being built: its name, id, type, CSV text and execution
 * settings, plus the tests it contains. Getters return the stored lists and array themselves, so
 * callers that modify them change the script directly. Setters store the caller's objects without
 * copying. Serializing a ScriptInfo also serializes every TestInfo in its lists.
 */
package com.zk.metrics.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Script info POJO for creating script
 * 	
 * 	id: holds the script id
 * 	type: holds the script type
 * 	csv: holds script information in string
 */
public class ScriptInfo implements Serializable{
	private static final String TAG = "ScriptInfo";
	private static final long serialVersionUID = 1L;
	String scriptName = "";
	String id = "";
	String type = "";
	String csv = "";
	String executionMode = "";
	ArrayList<TestInfo> tests = new ArrayList<TestInfo>();
	ArrayList<TestInfo> orderlist = new ArrayList<TestInfo>();
	/**
	 * addTest appends without checking, so the same string can appear twice; removeTest then drops
	 * only the first match, compared with equals.
	 */
	ArrayList<String> addedTests = new ArrayList<String>();
	boolean recursiveChecked = false;
	boolean paralellChecked = false;
	/**
	 * Has no initializer, so getItemsList returns null until setItemsList is called, unlike the
	 * other fields, which start empty.
	 */
	String[] items;

	public boolean getRecursiveChecked(){
		return recursiveChecked;
	}
	
	public void setRecursiveChecked(boolean b){
		recursiveChecked = b;
	}
	
	public boolean getParalellChecked(){
		return paralellChecked;
	}
	
	public void setParallelChecked(boolean b){
		paralellChecked = b;
	}
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(String executionMode) {
		this.executionMode = executionMode;
	}
	
	public String getCSV(){
		return csv;
	}
	
	public void setCSV(String csv){
		this.csv = csv;
	}
	
	public String getScriptName(){
		return scriptName;
	}
	
	public void setScriptName(String scriptName){
		this.scriptName = scriptName;
	}
	
	public ArrayList<TestInfo> getTestList() {
		return tests;
	}

	public void setTestList(ArrayList<TestInfo> tests){
		this.tests = tests;
	}
	
	public ArrayList<TestInfo> getOrderList() {
		return orderlist;
	}
	
	public void setOrderList(ArrayList<TestInfo> tests){
		this.orderlist = tests;
	}
	
	public ArrayList<String> getAddedTestsList() {
		return addedTests;
	}
	
	public void setAddedTestsList(ArrayList<String> tests){
		this.addedTests = tests;
	}
	
	public void addTest(String test){
		addedTests.add(test);
	}
	
	public void removeTest(String test){
		addedTests.remove(test);
	}
	
	public String[] getItemsList() {
		return items;
	}
	
	public void setItemsList(String[] items){
		this.items = items;
	}
}
