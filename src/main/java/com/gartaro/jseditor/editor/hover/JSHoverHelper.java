/*
 * Joins hover strings into markup with one paragraph and rule per string: ["a","b"] gives
 * "<p>a<hr/></p><p>b<hr/></p>", and an empty list gives an empty string.
 */
package com.gartaro.jseditor.editor.hover;

import java.util.Iterator;
import java.util.List;

public class JSHoverHelper {

	public static String createHoverText(List strings) {
		StringBuffer buf = new StringBuffer("");
		
		Iterator iter = strings.iterator();
		while (iter.hasNext()) {
			String str = (String)iter.next();
			buf.append("<p>");
			buf.append(str);
			buf.append("<hr/></p>");
		}
		return buf.toString();
	}
	
}
