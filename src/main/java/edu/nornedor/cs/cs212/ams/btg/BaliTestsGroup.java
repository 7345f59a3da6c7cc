package edu.nornedor.cs.cs212.ams.btg;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.FileParams;

import java.io.File;
import java.util.Vector;

/**
 * One student group's folder of a course-system export, Submissions/&lt;netids&gt;/&lt;package&gt;.btp:
 * the group's net IDs (the folder name, joined by "_"), the test package found there and, after a
 * run, the points earned.
 */
public class BaliTestsGroup {
	/** The group's net IDs, from the folder name */
	public String[] netids;

	/** The number of net IDs */
	public int groupSize;

	/** The group's test package, or null if none loads */
	public BaliTestScript tests = null;

	/** A note on a missing package or on the tests that failed, or null */
	public String error = null;

	/** The points earned in the last run */
	public int grade = 0;

	/**
	 * Reads the group from its folder, loading the first test package that loads.
	 * 
	 * @param dir
	 *            The group's folder
	 */
	public BaliTestsGroup(File dir) {
		netids = dir.getName().split("_");
		groupSize = netids.length;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length && tests == null; i++) {
			if (!files[i].getName().toLowerCase().endsWith(
					"." + FileParams.BALITESTPACKAGE_EXTENSION))
				continue;
			BaliTestScript ts = new BaliTestScript();
			try {
				ts.loadPackage(files[i]);
				tests = ts;
			} catch (Exception e) {
				error = "Could not load test package " + files[i].getName() + ": "
						+ e.getMessage();
			}
		}
		if (tests == null && error == null)
			error = "No test package found.";
		else if (tests != null)
			error = null;
	}

	/**
	 * Sets the grade from a run dialog's rows (test name, compile result, run result, points) and
	 * notes each test that did not earn all its points.
	 * 
	 * @param rows
	 *            The rows, each a Vector of four Strings
	 */
	@SuppressWarnings("rawtypes")
	public void setGrades(Vector rows) {
		grade = 0;
		StringBuilder notes = new StringBuilder();
		for (Object o : rows) {
			Vector row = (Vector) o;
			String name = (String) row.get(0);
			String cell = (String) row.get(3);
			// A blank points cell means the test has no result.
			int points = (cell == null || cell.length() == 0) ? 0 : Integer.parseInt(cell);
			grade += points;
			BaliTestScript.BaliTest t = (BaliTestScript.BaliTest) tests.getTest(name);
			if (t == null || points < t.getPoints())
				notes.append(name + " failed: " + row.get(1) + ", " + row.get(2) + " ("
						+ points + " of " + (t == null ? "?" : t.getPoints()) + " points)\n");
		}
		error = notes.length() == 0 ? null : notes.toString();
	}
}
