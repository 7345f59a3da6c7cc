// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads a class from a given class file. Classes it uses are looked for by the parent, then in
 * the folder of that file.
 */
public class ClassFileLoader extends ClassLoader {
	private File dir = null;

	/**
	 * @param parent (ClassLoader) Loader asked first for the classes a loaded class uses
	 */
	public ClassFileLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * Defines the class held in classFile.
	 *
	 * @param classFile (File) The class file
	 * @param name (String) Binary name of the class in it
	 * @return The class
	 * @throws ClassNotFoundException If the file cannot be read
	 */
	public Class<?> getClass(File classFile, String name) throws ClassNotFoundException {
		dir = classFile.getAbsoluteFile().getParentFile();
		try {
			byte[] b = Files.readAllBytes(classFile.toPath());
			return defineClass(name, b, 0, b.length);
		}
		catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	/**
	 * Looks for the class file in the folder of the last file given to getClass.
	 */
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (dir == null) {
			throw new ClassNotFoundException(name);
		}
		File f = new File(dir, name.replace('.', File.separatorChar) + ".class");
		if (!f.isFile()) {
			throw new ClassNotFoundException(name);
		}
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			return defineClass(name, b, 0, b.length);
		}
		catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
