package edu.nornedor.cs.bali;

import edu.nornedor.cs.bali.compiler.CS212Compiler;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * Compiles a BaliCompiler class into a folder at test time (Maven does not compile examples/).
 */
public class CompilerFolders {
	/**
	 * Compiles source, or examples/BaliCompiler.java when source is null, into dir.
	 *
	 * @return dir
	 */
	public static File compile(File dir, String source) throws Exception {
		File src = new File("examples/BaliCompiler.java");
		if (source != null) {
			src = new File(dir, "BaliCompiler.java");
			Files.write(src.toPath(), source.getBytes("UTF-8"));
		}
		String cp = System.getProperty("java.class.path") + File.pathSeparator
				+ new File(CS212Compiler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", cp, "-d",
				dir.getPath(), src.getPath());
		if (rc != 0) {
			throw new IllegalStateException("javac failed on " + src);
		}
		return dir;
	}
}
