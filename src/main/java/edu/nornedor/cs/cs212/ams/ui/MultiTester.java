/*
 * Grades every submission found under one directory tree against every test script in the same
 * tree and writes a CSV score table. A generic fold walks the tree, hands each file accepted by a
 * filter to a FileHandler and merges the results. AMSFileHandler turns each matching file into a
 * one-item list, so merging is list concatenation. main collects .btp test scripts and .ams
 * submissions this way, then writes a heading row naming every test and one row per submission
 * whose cells follow the same test order.
 */
package edu.nornedor.cs.cs212.ams.ui;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.sam.core.Sys;
import edu.nornedor.cs.sam.ui.TestScript;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JFileChooser;

public class MultiTester
{
	/**
	 * Strategy for fold: handle maps one plain file to a result, empty gives the start value for a
	 * directory, and combine merges a child's result into it.
	 */
	public static interface FileHandler<T>
	{
		public T handle(File f);
		public T empty();
		public T combine(T old, T n);
	}
	
	public static abstract class AMSFileHandler<T> implements FileHandler<Collection<T>>
	{
		private final String ext;
		public AMSFileHandler(String extension)
		{
			ext = extension;
		}
		
		public abstract T processFile(File f) throws Exception;

		/**
		 * The match is on the lowercased canonical path, so the extension must be lowercase to
		 * ever match. Any failure in resolving the path or in processFile is printed and yields an
		 * empty list, so one bad file drops out instead of stopping the walk.
		 */
		public Collection<T> handle(File f)
		{
			try
			{
				String path = f.getCanonicalPath();
				if(path.toLowerCase().endsWith(ext))
				{
					try
					{
						return Collections.singletonList(processFile(f));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return Collections.emptyList();
		}
		
		public Collection<T> combine(Collection<T> old, Collection<T> n)
		{
			// Adds into old and returns it; inside fold, old is always the ArrayList from empty,
			// never one of the fixed-size lists that handle returns.
			old.addAll(n);
			return old;
		}
		
		public Collection<T> empty()
		{
			return new ArrayList<T>();
		}
	}
	
	// Walks the directory tree, handling each accepted file and combining the results.
	public static <T> T fold(File dir, FileFilter ff, FileHandler<T> fh)
	{
		// A path that is not a directory goes straight to handle, even the starting path. For
		// dir/a.btp and dir/sub/b.btp, a.btp gives [a], sub folds to [b], and dir combines them
		// into [a, b].
		if(!dir.isDirectory())
		{
			return fh.handle(dir);
		}
		T out = fh.empty();
		for(File f : dir.listFiles(ff))
		{
			out = fh.combine(out, fold(f, ff, fh));
		}
		return out;
	}
	
	public static Collection<BaliTestScript> getAllTestCases(File dir)
	{
		return fold(dir, new FileFilter()
		{
			public boolean accept(File f)
			{
				// Directories pass so the walk descends; plain files pass only with the .btp
				// ending, in any case.
				if(!f.isDirectory() && !f.toString().toLowerCase().endsWith(".btp")) return false;
				return true;
			}
		}, new AMSFileHandler<BaliTestScript>(".btp")
			{
				public BaliTestScript processFile(File f) throws FileNotFoundException, IOException, TestScript.TestScriptException
				{
					BaliTestScript ts = new BaliTestScript();
					ts.loadPackage(f);
					return ts;
				}
			});
	}
	
	public static Collection<Submission> getAllCompilers(File dir)
	{
		return fold(dir, new FileFilter()
		{
			public boolean accept(File f)
			{
				if(!f.isDirectory() && !f.toString().toLowerCase().endsWith(".ams")) return false;
				return true;
			}
	}, new AMSFileHandler<Submission>(".ams")
			{
				public Submission processFile(File f) throws FileNotFoundException, IOException, TestScript.TestScriptException
				{
					Submission s = new Submission("","",3);
					FileInputStream fin = new FileInputStream(f);
					try {
						s.load(fin, Collections.EMPTY_SET,true,true,true);
					} finally {
						// The stream is closed even when load throws.
						fin.close();
					}
					return s;
				}
			});
	}
	
	private static void displayHeading(final PrintStream out, Collection<BaliTestScript> tests)
	{
		out.print("Submission");
		for(BaliTestScript bts : tests)
		{
			for(final TestScript.Test t : bts.getTests())
			{
				// Each column is named sourceFile!testFileName; displayTestResults visits tests in
				// this same order so scores line up under their headings.
				out.print("," + bts.getSourceFile().toString() + "!" + t.getFileName());
			}
		}
		out.print("\n");
	}
	
	// Prints one CSV row: the group's net IDs followed by the score of every test.
	private static void displayTestResults(final PrintStream out, Collection<BaliTestScript> tests, Submission s)
	{
		for(Object member : s.getGroup().getGroupMembers())
		{
			Submission.Author a = (Submission.Author)member;
			// Each net ID is followed by an underscore, so members ab1 and cd2 give the first cell
			// ab1_cd2_.
			out.print(a.getNetID() + "_");
		}
		try
		{
			// Compiler output goes to a discarded StringWriter. If the compiler directory is
			// missing or empty, no score cells are printed and the row holds only the IDs.
			s.compileFiles(new PrintWriter(new StringWriter()), null); // This may take a while.
			final File compilerLocation = s.getCompilerDir();
			if(compilerLocation.isDirectory() && compilerLocation.listFiles().length > 0)
			{
				for(BaliTestScript bts : tests)
				{
					for(final TestScript.Test t : bts.getTests())
					{
						final Thread thread = new Thread()
						{
							public void run()
							{
								final BaliTestScript.BaliTest bt = (BaliTestScript.BaliTest)t;
								// The same test objects are reused for every submission, so their
								// state is reset before each compile.
								bt.resetState();
								try
								{
									bt.compile(compilerLocation);
									// Runs the code of a no-error test that compiled; other tests are not run.
									bt.run(new Sys(), null);
								}
								catch(TestScript.TestScriptException e1)
								{
									e1.printStackTrace();
								}
							}
						};
						try
						{
							// A test still running after the wait is left behind and must not
							// keep the program from ending.
							thread.setDaemon(true);
							thread.start();
							// Waits at most 10000 ms for the test.
							thread.join(10000);
							// A test still running then scores 0.
							out.print("," + (thread.isAlive() ? 0 : ((BaliTestScript.BaliTest)t).gradedPointValue()) + "");
						}
						catch(InterruptedException e)
						{
							// An interrupted wait also prints a cell, keeping the row as wide as
							// the heading.
							out.print(",0");
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}
		catch(ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		out.print("\n");
	}
	
	public static void main(String[] args) throws FileNotFoundException
	{
		File dir;
		if(args.length >= 1)
		{
			dir = new File(args[0]);
		}
		else
		{
			final JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if(jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				dir = jfc.getSelectedFile();
			}
			else
			{
				System.exit(0);
				return; // Appease the Java compiler
			}
		}
		Collection<BaliTestScript> tests = getAllTestCases(dir);
		Collection<Submission> compilers = getAllCompilers(dir);
		// Written in the working directory, replacing any existing file.
		File outFile = new File("scores.csv");
		PrintStream out = new PrintStream(outFile);
		displayHeading(out,tests);
		for(Submission s : compilers)
		{
			displayTestResults(out,tests,s);
		}
		out.close();
	}
}
