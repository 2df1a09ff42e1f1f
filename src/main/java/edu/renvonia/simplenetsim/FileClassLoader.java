/*
 * Loads classes from .class files in a settable directory and caches each class it defines, keyed
 * by name. When no readable file is found, it falls back to the standard parent delegation of
 * ClassLoader.
 */
package edu.renvonia.simplenetsim;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class FileClassLoader extends ClassLoader {
  public FileClassLoader(String path) {
    pathName = path;
  }
  
  public synchronized Class loadClass(String name, boolean resolve)
  throws ClassNotFoundException {
    // A cache hit returns at once, so a class defined once is not redefined, even after setPath
    // points to another directory.
    Class c = (Class)cachedClasses.get(name);
    if (c != null) {
      return c;
    }
    // Null means the file was missing or unreadable, so loading goes to the inherited lookup
    // instead.
    byte[] b = loadFileBytes(pathName, name);
    if (b == null) {
      return super.loadClass(name, resolve);
    }
    else {
      c = defineClass(name, b, 0, b.length);
      if (c == null) {
	throw new ClassFormatError();
      }
      else {
	if (resolve) {
	  resolveClass(c);
	}
	// Only classes defined by this loader are cached; classes found by super.loadClass are not
	// stored here.
	cachedClasses.put(name, c);
	return c;
      }
    }
  }
  
  public void setPath(String s) {
    pathName = s;
  }
  
  private byte[] loadFileBytes(String path, String name) {
    // The class name becomes the file name as given, so a dotted name like a.B looks for a.B.class
    // directly in the directory, not in a subfolder.
    File f = new File(path, name + ".class");
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(f);
    } catch (FileNotFoundException e) {
      return null;
    }
    // The buffer is sized from the file length taken when the file is opened.
    byte buf[] = new byte[(int)f.length()];
    
    try (BufferedInputStream bufin = new BufferedInputStream(fin)) {
      bufin.read(buf, 0, buf.length);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return buf;
  }
  
  private String pathName = "";
  private Hashtable cachedClasses = new Hashtable();
}
