/*
 * Re-indents the lines of a region by bracket depth, using the token array of the document's
 * parsed JSProgram. Tokens are read once, in order, from the start of the document. Opening
 * brackets in those tokens raise the depth and closing brackets lower it. Each edit is collected
 * first and then applied from the bottom line upwards.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.mozilla.javascript.parser.JSProgram;
import org.mozilla.javascript.parser.JSToken;

public class JSContentFormatter implements IContentFormatter {

    
    /**
     * The cast requires a JSDocument; any other IDocument throws ClassCastException.
     * Each line of the region is indented by four spaces for every { ( [ open before it. Lines
     * that start inside a comment or string, and template text, are left as they are.
     */
    public void format(IDocument document, IRegion region) {
        JSDocument doc = (JSDocument) document;
        JSProgram prog = doc.getProgram();
        // Tokens are taken as ordered by offset, because a single cursor t moves forward through
        // them across all lines.
        JSToken[] tokens = prog.getTokenArray();
        List edits = new ArrayList();
        try {
            // The end offset of the region picks the last line, so a region that ends at a line
            // start still takes in that line.
            int first = doc.getLineOfOffset(region.getOffset());
            int last = doc.getLineOfOffset(region.getOffset() + region.getLength());
            int depth = 0;
            int t = 0;
            for (int line = 0; line <= last; line++) {
                IRegion info = doc.getLineInformation(line);
                int start = info.getOffset();
                // Takes in every token that starts before this line. The last array entry is never
                // taken in. A closing bracket with no open one is ignored, so depth never goes
                // below zero.
                while (t < tokens.length - 1 && tokens[t].getOffset() < start) {
                    String s = prog.getTokenString(tokens[t++]);
                    if (s.equals("{") || s.equals("(") || s.equals("["))
                        depth++;
                    else if ((s.equals("}") || s.equals(")") || s.equals("]")) && depth > 0)
                        depth--;
                }
                JSToken before = t > 0 ? tokens[t - 1] : null;
                // If the token before the line runs past the line start (for example a multi-line
                // comment), the line starts inside that token and is skipped.
                if (line < first || before != null && !before.isWhitespace()
                        && before.getOffset() + before.getLength() > start)
                    continue;
                int end = start;
                // end moves past the existing leading spaces and tabs, and that run is what gets
                // replaced.
                while (end < start + info.getLength() && (doc.getChar(end) == ' ' || doc.getChar(end) == '\t'))
                    end++;
                JSToken next = prog.getTokenAtOffset(end);
                if (next.getToken() == 9999)
                    continue;
                String s = prog.getTokenString(next);
                int level = depth;
                // A line that starts with a closer sits one level out. For "f(a, {", "x", "})":
                // the second line gets depth 2, which is 8 spaces, and the third gets 1, which is
                // 4 spaces.
                if ((s.equals("}") || s.equals(")") || s.equals("]")) && level > 0)
                    level--;
                StringBuffer indent = new StringBuffer();
                // A line that is empty or only whitespace gets no indent, so its whitespace is
                // removed.
                for (int i = 0; end < start + info.getLength() && i < level; i++)
                    indent.append("    ");
                // Each edit is added at index 0, so the list ends up ordered from the last line
                // up.
                edits.add(0, new Object[] { Integer.valueOf(start), Integer.valueOf(end - start), indent.toString() });
            }
            // Replaced from the last line up, so the offsets of the lines before stay valid.
            for (int i = 0; i < edits.size(); i++) {
                Object[] e = (Object[]) edits.get(i);
                doc.replace(((Integer) e[0]).intValue(), ((Integer) e[1]).intValue(), (String) e[2]);
            }
        } catch (BadLocationException e) {
            // After a failure here, edits already applied stay in the document.
            e.printStackTrace();
        }
    }

    
    public IFormattingStrategy getFormattingStrategy(String contentType) {
        return null;
    }

}
