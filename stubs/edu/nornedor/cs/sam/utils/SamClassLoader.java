// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from the class files under one folder, after asking its parent.
 */
public class SamClassLoader extends URLClassLoader {
	/**
	 * @param dir (File) Folder holding the class files (the default package at its top)
	 * @param parent (ClassLoader) Loader asked first
	 * @throws MalformedURLException If the folder cannot be named as a URL
	 */
	public SamClassLoader(File dir, ClassLoader parent) throws MalformedURLException {
		super(new URL[] { dir.toURI().toURL() }, parent);
	}
}
