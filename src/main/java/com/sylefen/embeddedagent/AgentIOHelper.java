package com.sylefen.embeddedagent;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects in files with Java serialization, either in the app's private files or in a
 * session's private directory.
 */
class AgentIOHelper {

	/**
	 * Writes an object to the app's private files under the given name.
	 * @param c
	 * @param name
	 * @param object
	 */
	public static void writeObject(Context c, String name, Object object) {
		// The file goes in the app's private files directory, and any earlier file of that name is
		// replaced.
		writeFile(c.getFileStreamPath(name), object);
	}

	/**
	 * Writes an object under the given name into the session's private directory.
	 * @param c
	 * @param session
	 * @param name
	 * @param object
	 */
	public static void writeObjectForSession(Context c, String session, String name, Object object) {
		// getDir creates the session directory when it is missing, so a write needs no setup
		// first.
		writeFile(new File(c.getDir(session, Context.MODE_PRIVATE), name), object);
	}

	/**
	 * Loads an object from the app's private files.
	 * @param c
	 * @param name
	 * @return the object, or null when the file is missing or unreadable
	 */
	public static Object loadObject(Context c, String name) {
		return readFile(c.getFileStreamPath(name));
	}

	/**
	 * Loads an object from the session's private directory, or from the shared store when the
	 * session is null.
	 * @param c
	 * @param session
	 * @param name
	 * @return the object, or null when the file is missing or unreadable
	 */
	public static Object loadObjectForSession(Context c, String session, String name) {
		// A null session falls back to the shared store, so events recorded outside a session
		// share one file.
		if (session == null) {
			return loadObject(c, name);
		}
		return readFile(new File(c.getDir(session, Context.MODE_PRIVATE), name));
	}

	/**
	 * Serializes the object into the file, logging a failure.
	 */
	private static void writeFile(File file, Object object) {
		// Failures are only logged, so a caller cannot tell that a write did not happen.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(object);
		} catch (Exception e) {
			Log.w("EA", "Could not write " + file, e);
		}
	}

	/**
	 * Deserializes the object in the file; null on any failure.
	 */
	private static Object readFile(File file) {
		// A missing file, a corrupt stream or an unknown class all give null.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
