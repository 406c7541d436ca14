/*
 * Reuses the test sub-menu's grid, labels-from-methods and click handling with script labels and
 * screens, and counts as data only scripts other than the hidden single-test one.
 */
package com.zk.metrics;

import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.ZKDatabase;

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

	@Override
	protected boolean hasData() {
		// Runs from the parent's onCreate after loadData, so it sees the saved scripts.
		return hasUserScripts(mDatabase);
	}

	/** Single-test runs keep a hidden script; View_All_Scripts_List does not list those. */
	static boolean hasUserScripts(ZKDatabase database) {
		for (ScriptInfo script : database.getScripts()) {
			// The comparison ignores case; an empty script list falls through to false.
			if (!script.getScriptName().equalsIgnoreCase("-SingleTestInScriptMode-")) {
				return true;
			}
		}
		return false;
	}
}
