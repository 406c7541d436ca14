package com.zk.metrics.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * DT POJO contains all Download and Upload test attributes
 * 
 * 	id: holds the test id
 * 	type: holds the test type
 * 	scriptIds: ArrayList for scripts this test is added to
 * 	added: boolean for check if test has been added to a script
 *  testName: name of test 
 *  username: username used for authorizing
 *  password: password used for authorizing
 *  ip: ip of host
 *  downloadFile: download file name 
 *  recursive: checks if recursive is set
 *  ftps: checks if FTPS is set
 *  ftpes: checks if FTPES is set
 *  uploadFileSize: size of the upload file
 *  numBytes: number of bytes to download
 */
public class TestInfo implements Serializable{
	private static final String TAG = "TestInfo";
	/**
	 * A fixed serialVersionUID keeps previously serialized TestInfo objects readable. Changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	String testName = "";
	String username = "";
	String password = "";
	String ip = "";
	String downloadFile = "";
	String id = "";
	String type = "";
	String recursive = "";
	String folder_path = "";
	String ftps = "";
	String ftpes = "";
	/**
	 * Both sizes are int, so they cannot exceed Integer.MAX_VALUE bytes.
	 */
	int uploadFileSize = 0;
	int numBytes = 0;
	int spinnerSelection = 0;
	boolean added = false;
	ArrayList<String> scriptIds = new ArrayList<>();
	
	/**
	 * All strings start empty, numbers at 0, added false, and scriptIds as a new empty list.
	 */
	public TestInfo() {};
	
	/**
	 * id, recursive, folder_path, ftps, ftpes, spinnerSelection and added keep their defaults.
	 * scriptIds is stored as given, not copied. A null list makes addToSriptIds and
	 * removeFromScriptIds throw NullPointerException.
	 */
	public TestInfo(String testName, String username,
			String password, String ip, String downloadFile,
			String type, int uploadFileSize, int numBytes, ArrayList<String> scriptIds){
		this.testName = testName;
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.downloadFile = downloadFile;
		this.uploadFileSize = uploadFileSize;
		this.numBytes = numBytes;
		this.type = type;
		this.scriptIds = scriptIds;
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
	
	public ArrayList<String> getScriptIds(){
		return scriptIds;
	}
	
	public void setScriptIds(ArrayList<String> scriptIds){
		this.scriptIds = scriptIds;
	}
	
	/**
	 * Appends without checking, so the same id can appear more than once.
	 */
	public void addToSriptIds(String id){
		scriptIds.add(id);
	}
	
	/**
	 * Removes every entry equal to id ignoring case, for example ["a", "A", "b"] minus "a" leaves
	 * ["b"]. A null id matches nothing. A null entry in the list throws NullPointerException.
	 */
	public void removeFromScriptIds(String id){
		for(int i = 0; i < scriptIds.size(); ++i){
			if(scriptIds.get(i).equalsIgnoreCase(id)) {
				scriptIds.remove(i);
				// stay on this index, the next element has shifted into it
				i--;
			}
		}
	}
	
	public boolean getAdded(){
		return added;
	}
	
	public void setAdded(boolean added) {
			this.added = added;
	}
	
	public int getNumBytes() {
		return numBytes;
	}

	public void setNumBytes(int numBytes) {
		this.numBytes = numBytes;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}
	
	public int getUploadFileSize() { return uploadFileSize; }

	public void setUploadFileSize(int uploadFileSize) { this.uploadFileSize = uploadFileSize; }

	public String getRecursive() { return recursive; }

	public void setRecursive(String recursive) { this.recursive = recursive; }
	
	public String getFTPS() { return ftps; }

	public void setFTPS(String ftps) { this.ftps = ftps; }

	public String getFTPES() { return ftpes; }

	public void setFTPES(String ftpes) { this.ftpes = ftpes; }
	
	public int getSpinnerSelection() { return spinnerSelection; }

	public void setSpinnerSelection(int selection) { spinnerSelection = selection; }
	
	public String getFolderPath() { return folder_path; }

	public void setFolderPath(String folder_path) { this.folder_path = folder_path; }
}
