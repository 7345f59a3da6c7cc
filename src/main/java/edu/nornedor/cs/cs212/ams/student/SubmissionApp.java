/*
 * Builds a project submission, either through a five-step Swing wizard or, when started with "-cl
 * <dir>", through a console dialogue. Both paths work on one Submission read from assignment.conf
 * on the classpath, and both use the preferences from BaliCompileThread. In the wizard, each Next
 * handler checks or saves its part of the Submission and then shows the next panel, in the order
 * files, test, group, readme, final. The console path runs these steps in sequence: it collects
 * and loads the files, compiles them on a BaliCompileThread and waits for it, reads the group
 * members and a README, and then saves an .ams file. Most failures end the process through
 * System.exit.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.BaliCompileThread;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.sam.utils.SamThread;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SubmissionApp {

	private JWizard wiz;
	private JFrame wizFrame;

	private Submission proj;

	private FilesPanel filesPanel;
	private TestPanel testPanel;
	private GroupPanel groupPanel;
	private ReadmePanel readmePanel;
	private FinalPanel finalPanel;

	private Preferences prefs;

	@SuppressWarnings("unused")
	private ActionListener[] backListeners = new ActionListener[2];

	@SuppressWarnings("unused")
	private ActionListener[] nextListeners = new ActionListener[2];
	
	/**
	 * The configuration is read before the arguments are checked, because both the console text
	 * and the wizard title use the Submission's name or description. Exactly "-cl <dir>" runs the
	 * console path, then exits with status 0 without building any window. Any other non-empty
	 * argument list prints usage and exits with 1.
	 */
	public SubmissionApp (String[] args) {
		this.proj = loadConfigurationFile();
		this.prefs = BaliCompileThread.loadPreferences();

		if (args.length == 2 && args[0].equals("-cl")) {
			this.processCommandLine(args[1]);
			System.exit(0);
		} else if (args.length != 0) {
			System.out.println("CS212 AMS Submission Application - " + this.proj.getName());
			System.out.println("");
			System.out.println("This application only accepts one command line argument.");
			System.out.println("If -cl <dir> is specified, a command line version will be");
			System.out.println("activated and the files in <dir> will be loaded.");
			System.out.println("Please try again.");
			System.exit(1);
		}

		// Closing the wizard asks for confirmation, and only Yes disposes the frame, so answering
		// No keeps every panel's state.
		this.wiz = new JWizard(new JWizard.WizardParent() {
			public void wizardClosing(JWizard wiz) {
				int retVal = JOptionPane
						.showConfirmDialog(
								wiz,
								"Are you sure you want to close this wizard?",
								"Confirm", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				if (retVal == JOptionPane.YES_OPTION)
					wizFrame.dispose();
			}
		});

		this.wizFrame = wiz.showInFrame();
		this.wizFrame.setTitle("CS212 Project Submission Wizard - "
				+ this.proj.getDescription());
		this.wizFrame.setResizable(false);

		// Centres a fixed 500x400 window, e.g. on a 1920x1080 screen the origin is ((1920-500)/2,
		// (1080-400)/2) = (710, 340).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.wizFrame.setBounds((screenSize.width - 500) / 2,
				(screenSize.height - 400) / 2, 500, 400);

		// The files step is first, so it gets no Back listener (null); it is also the only panel
		// handed the frame.
		this.filesPanel = new FilesPanel(this.proj, this.wiz, this.wizFrame);
		this.wiz.addPanel("files", this.filesPanel, null,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						filesNext();
					}
				});

		this.testPanel = new TestPanel(this.proj, this.wiz);
		this.wiz.addPanel("test", this.testPanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testBack();
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testNext();
			}
		});
		
		this.groupPanel = new GroupPanel(this.proj, this.wiz);
		this.wiz.addPanel("group", this.groupPanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupBack();
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupNext();
			}
		});
		
		this.readmePanel = new ReadmePanel(this.proj, this.wiz);
		this.wiz.addPanel("readme", this.readmePanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				readmeBack();
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				readmeNext();
			}
		});
		
		this.finalPanel = new FinalPanel(this.proj, this.wiz);
		this.wiz.addPanel("final", this.finalPanel, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finalBack();
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finalFinish();
			}
		});

		// When the first panel appears, Back and Next start disabled and only Cancel is usable.
		this.wiz.enableButton(JWizard.Button.BACK, false);
		this.wiz.enableButton(JWizard.Button.NEXT, false);
		this.wiz.enableButton(JWizard.Button.CANCEL, true);
	}

	/**
	 * Reads ShortName, DisplayName and MaxGroupSize through Submission.processConfigLine, in that
	 * order, from one reader. Three cases show a dialog and exit with status 0: a missing
	 * resource, an I/O error, or a MaxGroupSize that is not an integer. The return null lines are
	 * never reached, since System.exit does not return, but every path needs a value.
	 */
	private Submission loadConfigurationFile() {
		Submission toRet;

		URL url = this.getClass().getClassLoader().getResource(
				"assignment.conf");

		if (url == null) {
			JOptionPane.showMessageDialog(null,
					"Could not find package config file.", "Critical Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(url
					.openStream()));
			String shortName = Submission.processConfigLine(in, "ShortName");
			String displayName = Submission
					.processConfigLine(in, "DisplayName");
			String maxGroupSizeString = Submission.processConfigLine(in,
					"MaxGroupSize");
			in.close();

			int maxGroupSize;
			try {
				maxGroupSize = Integer.parseInt(maxGroupSizeString);
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null,
						"Corrupted package. Cannot start.", "Critical Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);
				return null;
			}

			toRet = new Submission(shortName, displayName, maxGroupSize);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Corrupted package. Cannot start.", "Critical Error",
					JOptionPane.ERROR_MESSAGE);
			System.out.println(e.getMessage());
			System.exit(0);
			return null;
		}

		return toRet;
	}

	/**
	 * The files panel is selected before the frame becomes visible, so the first thing shown is
	 * the files step.
	 */
	public void start() {
		this.wiz.showPanel("files");
		this.wizFrame.setVisible(true);
	}

	/**
	 * If the file selection changed, the loaded files are cleared so that later steps load them
	 * again. The change flag is then reset, so going back and forward again without edits keeps
	 * what was loaded.
	 */
	private void filesNext() {
		if (this.filesPanel.hasBeenChanged())
			this.proj.clearLoadedFiles(); // forces a reload
		this.filesPanel.clearChanged();

		this.wiz.showPanel("test");
	}

	private void testBack() {
		this.wiz.showPanel("files");
	}

	private void testNext() {
		this.wiz.showPanel("group");
	}

	private void groupBack() {
		this.wiz.showPanel("test");
	}

	/**
	 * When checkGroup fails, the wizard stays on the group panel; the group is written into the
	 * Submission only after the check passes.
	 */
	private void groupNext() {
		if (this.groupPanel.checkGroup()) {
			this.groupPanel.updateGroup();
			this.wiz.showPanel("readme");
		}
	}

	/**
	 * The README is saved only on Next; readmeBack leaves it unsaved.
	 */
	private void readmeNext() {
		this.readmePanel.saveReadme();
		this.wiz.showPanel("final");
	}
	
	private void readmeBack() {
		this.wiz.showPanel("group");
	}
	
	/**
	 * Exits with status 0 only when saveFile reports success; otherwise the wizard stays on the
	 * final panel.
	 */
	private void finalFinish() {
		if (this.finalPanel.saveFile()) {
			System.exit(0);
		}
	}
	
	private void finalBack() {
		this.wiz.showPanel("readme");
	}
	
	/**
	 * Console version of the wizard, reading every answer as a trimmed line from one reader on
	 * System.in. Each step that fails prints a message and exits, mostly with status 1. The steps
	 * run in the order the wizard uses, and compilation must succeed before group members are
	 * asked for.
	 */
	private void processCommandLine (String dir) {
		BufferedReader buf = new BufferedReader(new InputStreamReader(System.in));
		
		System.out.println("CS212 AMS Submission Application - " + this.proj.getDescription());
		System.out.println("");
		System.out.println("You will be asked a series of questions in order");
		System.out.println("to create your submission. Certain questions will");
		System.out.println("have a default value highlighted using [] around");
		System.out.println("the default. Simply hitting enter will use this value.");
		System.out.println("Files will be loaded from directory:");
		System.out.println(dir);
		System.out.println("");
		
		System.out.print("Is this correct ([Y]/N)? ");
		try {
			String response = buf.readLine().trim();
			// An empty answer or "y" in either case confirms the directory; any other answer, or a
			// read error, exits with status 0.
			if (response.toLowerCase().length() > 0 && !response.toLowerCase().equals("y")) {
				System.out.println("Please specify the correct directory and try again.");
				System.exit(0);
			}
		} catch (IOException e) {
			System.out.println("Please specify the correct directory and try again.");
			System.exit(0);
		}
		
		System.out.print("Finding files...");
		
		
		// The file list is emptied before the files of dir are added. A non-null result from
		// addFiles is warning text, which is printed but does not stop the run.
		this.proj.emptyFiles();
		String warnings = Submission.addFiles(new File(dir), this.proj);
		
		System.out.println("Done");
		
		
		if (warnings != null) {
			System.out.println("The following problems were encountered:");
			System.out.println(warnings);
		}
		
		System.out.print("Loading files...");
		
		// Any exception while loading prints its message and exits with status 1.
		try {
			this.proj.loadFiles();
			System.out.println("Done");
		} catch (Exception e) {
			System.out.println("Error");
			System.out.println("The following error was reported:");
			System.out.println(e.getMessage());
			System.out.println("Please try again.");
			System.exit(1);
		}
		
		// Receives events from the compile thread. Events with status 5 are ignored. An
		// IOException payload ends the run with status 1. A ClassNotFoundException payload asks
		// for a path and stores it under "toolsPath" in the preferences once it has been added to
		// the classpath, then exits with status 0 so the user restarts. Other payloads are
		// ignored.
		SamThread.ThreadParent par = new SamThread.ThreadParent() {

			public void threadEvent(int status, Object o) {
				if (status == 5)
					return;
				if (o != null && o instanceof IOException) {
					Exception e = (Exception)o;
					System.out.println("Error Loading Files");
					System.out.println(e.getMessage());
					System.out.println("Please fix this error and try again.");
					System.exit(1);
				} else if (o != null && o instanceof ClassNotFoundException) {
					System.out.println("");
					System.out.println("The Sun Java compiler could not be loaded. You must either specify");
					System.out.println("the full path of tools.jar on the line below and then restart this");
					System.out.println("application or use the GUI version to select the path. If you do not");
					System.out.println("enter anything, this application will quit.");
					File f = null;
					// f is null only on the first pass, so the "does not exist" message appears
					// from the second prompt on, and an empty line quits with status 1.
					do {
						if (f != null)
							System.out.println("Entered path does not exist");
						System.out.print("Enter path: ");
						try {
							BufferedReader buf = new BufferedReader(new InputStreamReader(System.in));
							String path = buf.readLine().trim();
							if (path == null || path.length() == 0)
								System.exit(1);
							f = new File(path);
						} catch (Exception e1) {
							System.out.println("Could not read input.");
							System.exit(1);
						}
					} while (!f.exists());
					try {
						BaliCompileThread.addFileToClasspath(f);
					} catch (IOException e1) {
						System.out.println("Could not add file to class path.");
						System.exit(1);
					}
					prefs.put("toolsPath", f.getAbsolutePath());
					System.out.println("The file has been added to your classpath. Please restart.");
					System.exit(0);
				}
			}			
		};
		
		// Compiler output goes to System.out. join blocks until the thread ends, so
		// areFilesCompiled is checked only after compiling has finished; an interrupt is ignored
		// and the check still runs.
		BaliCompileThread ct = new BaliCompileThread(par, new PrintWriter(new OutputStreamWriter(System.out)), this.proj, null);
		ct.start();
		try {
			ct.join();
		} catch (InterruptedException e) {}
		
		if (!this.proj.areFilesCompiled()) {
			System.out.println("Please fix these errors and try again.");
			System.exit(1);
		}
		System.out.println("");
		System.out.println("Files successfully compiled.");
		System.out.println("");
		
		try {
			System.out.println("You must now enter the members of your group.");
			
	
			// Repeats until the count lies in 1..getMaxAuthors(). With a maximum of 3, "0", "4"
			// and "abc" print the message and ask again, while "2" ends the loop.
			int numbAuthors = 0;
			do {
				System.out.print("Enter number of people in your group (1-" + this.proj.getMaxAuthors() + ") : ");
				String in = buf.readLine().trim();
				try {
					numbAuthors = Integer.parseInt(in);
					if (numbAuthors < 1 || numbAuthors > this.proj.getMaxAuthors())
						throw new NumberFormatException();
				} catch (NumberFormatException e) {
					System.out.println("You must enter a valid number of authors. Please try again.");
				}
			} while (numbAuthors < 1 || numbAuthors > this.proj.getMaxAuthors());
	
			
			// Name, Net ID and Student ID are each asked for again until valid, and each student
			// is added to the Submission as soon as all three are accepted.
			for (int i = 0; i < numbAuthors; i++) {
				System.out.println("Enter Information for Student " + (i + 1) + ":");
				System.out.print("Name: ");
				String name = buf.readLine().trim();
				while (name.length() == 0) {
					System.out.println("Invalid name.");
					System.out.print("Name: ");
					name = buf.readLine().trim();
				}
		
				System.out.print("Net ID: ");
				String netid = buf.readLine().trim();
				// A Net ID is lowercase letters followed by digits: "ab12" passes, while "AB12",
				// "ab" and "12ab" are rejected.
				while (netid.length() == 0 || !Pattern.matches("^[a-z]+[0-9]+$", netid)) {
					System.out.println("Invalid Net ID.");
					System.out.print("Net ID: ");
					netid = buf.readLine().trim();
				}
		
				System.out.print("Student ID: ");
				String studentid = buf.readLine().trim();
				// Student IDs are digits only, e.g. "123456" passes and "12a4" is rejected.
				while (studentid.length() == 0 || !Pattern.matches("^[0-9]+$", studentid)) {
					System.out.println("Invalid Student ID.");
					System.out.print("Student ID: ");
					studentid = buf.readLine().trim();
				}
		
				this.proj.addGroupMember(name, netid, studentid);
				System.out.println("Student " + (i + 1) + " added.\n");
			}
		} catch (IOException e) {
			System.out.println("Unknown error");
			System.exit(1);
		}
		
		System.out.println("You can now enter a README file to be attached to your project.");
		System.out.println("If you do not want to have a README file, simply hit enter now.");
		System.out.println("Otherwise, you may enter text and then end text input with a");
		System.out.println("single period on one line.");
		System.out.println("Please enter your README:");
		try {
			// The first line decides: empty or "." means no README. Otherwise every following
			// trimmed line is appended on a line of its own, until a line holding only ".".
			String readme = buf.readLine().trim();
			if (readme.length() == 0 || readme.equals(".")) {
				this.proj.setReadme(null);
			} else {
				// For the input lines "Hello", " world " and ".", the README becomes
				// "Hello\nworld".
				String line = "";
				while (!line.equals(".")) {
					line = buf.readLine().trim();
					if (!line.equals(".")) {
						readme += "\n" + line;
					}
				}
				this.proj.setReadme(readme);
			}
		} catch (IOException e) {
			System.out.println("Unknown I/O Error");
			System.exit(1);
		}
		
		System.out.println("");
		System.out.print("Submit system debugging information ([Y]/N)? ");
		
		// Debugging information is included by default; only a non-empty answer other than "y"
		// turns it off, and a read error exits with status 0.
		boolean submitDebug = true;
		try {
			String response = buf.readLine().trim();
			if (response.toLowerCase().length() > 0 && !response.toLowerCase().equals("y")) {
				submitDebug = false;
			}
		} catch (IOException e) {
			System.out.println("I/O Error");
			System.exit(0);
		}
		
		File toSave = null;
		// Repeats until the chosen file does not exist or overwriting is confirmed with "y". An
		// empty path falls back to "<name>.ams" in the working directory, and a read error or the
		// end of the input ends the program.
		while (true) {
			System.out.print("Enter file to save to [" + this.proj.getName() + ".ams]: ");
			try {
				String path = buf.readLine().trim();
				if (path.length() == 0) {
					toSave = new File(this.proj.getName() + ".ams");
				} else {
					toSave = new File(path);
				}
				
				if (toSave.exists()) {
					System.out.println("This file already exists. Overwrite (Y/[N])?");
					String response = buf.readLine().trim();
					if (response.toLowerCase().equals("y"))
						break;
				} else {
					break;
				}
			} catch (Exception e) {
				System.out.println("Could not read input.");
				System.exit(1);
			}
		}
		
		// Test results are invalidated on the Submission right before it is written out.
		this.proj.invalidateTestResults(null);
		
		// A path that FileOutputStream cannot open gives FileNotFoundException; either failure
		// prints the message and exits with status 1.
		try {
			this.proj.save(new FileOutputStream(toSave), submitDebug);
		} catch (FileNotFoundException e) {
			System.out.println("File Not Accessible:");
			System.out.println(e.getMessage());
			System.exit(1);
		} catch (IOException e) {
			System.out.println("I/O Error");
			System.out.println(e.getMessage());
			System.exit(1);
		}
		
		System.out.println("");
		System.out.println("Your submission has been save to " + toSave.getPath());
		System.out.println("Please remember to submit it to CMS by the deadline.");
	}
	
	/**
	 * The cross-platform look and feel is set before any window is built. If it fails, only a
	 * message is printed and the program continues with the default look. The constructor then
	 * either finishes the console path and exits, or builds the wizard, which start shows.
	 */
	public static void main(String[] args) {

		try {

			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);

		} catch (ClassNotFoundException e) {
			System.err.println("Unable to initialize look and feel.");
		} catch (InstantiationException e) {
			System.err.println("Unable to initialize look and feel.");
		} catch (IllegalAccessException e) {
			System.err.println("Unable to intiailize look and feel.");
		} catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unable to initialize look and feel.");
		}


		SubmissionApp s = new SubmissionApp(args);
		s.start();
	}
}
