package com.zk.metrics;

import com.zk.metrics.database.ScriptInfo;

/** The Create/View Script(s) sub-menu: create a new script, or view the saved ones. */
public class Create_View_Script_List extends Create_View_Test_List {

	@Override
	protected String title() { return "Create/View Script(s)"; }

	@Override
	protected String[] items() { return new String[] {"Create New Script", "View All Scripts"}; }

	@Override
	protected Class<?>[] screens() { return new Class<?>[] {Create_New_Script.class, View_All_Scripts_List.class}; }

	@Override
	protected String noDataMessage() { return "Currently no Scripts exist."; }

	/** Single-test runs keep a hidden script; View_All_Scripts_List does not list those. */
	@Override
	protected boolean hasData() {
		for (ScriptInfo script : mDatabase.getScripts()) {
			if (!script.getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-")) {
				return true;
			}
		}
		return false;
	}
}
