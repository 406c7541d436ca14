/*
 * Serializable wrapper around a FIFO queue of ScriptInfo objects plus an id; addToQueue moves a
 * script that is already queued to the back instead of adding it twice.
 */
package com.zk.metrics.database;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * POJO for test queue
 */
public class TestQueue implements Serializable{
	private static final String TAG = "TestQueue";
	private static final long serialVersionUID = 1L;
	Queue<ScriptInfo> queue = new LinkedList<ScriptInfo>();
	String id = "";
	
	public Queue<ScriptInfo> getQueue(){
		return queue;
	}
	
	public void setQueue(Queue<ScriptInfo> queue){
		this.queue = queue;
	}
	
	/**
	 * ScriptInfo does not override equals, so contains and remove match the same object; for
	 * example, queue A, B, C plus A again becomes B, C, A.
	 */
	public void addToQueue(ScriptInfo s){
		if(queue.contains(s)){
			queue.remove(s);
			queue.add(s);
		}
		else{
			queue.add(s);
		}
	}
	
	public void removeFromQueue(ScriptInfo s){
		queue.remove(s);
	}
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
}
