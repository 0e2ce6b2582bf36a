/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Prototype collections shared by name between programs.
 */
public class ProtoCache {
	private static Map cache = new HashMap();

	public static synchronized IObjectProtoCollection getObjectProtoCollection(String name) {
		return (IObjectProtoCollection) cache.get(name);
	}

	public static synchronized void setObjectProtoCollection(String name, IObjectProtoCollection coll) {
		cache.put(name, coll);
	}
}
