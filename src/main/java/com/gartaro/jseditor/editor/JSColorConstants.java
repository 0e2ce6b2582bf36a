/*
 * Fixed RGB colours for the editor; JSDamageRepairer turns STRING and JS_COMMENT into text
 * attributes through JSResourceManager's colour lookup.
 */
package com.gartaro.jseditor.editor;

import org.eclipse.swt.graphics.RGB;

public interface JSColorConstants {
    
    
    RGB JS_COMMENT = new RGB(200, 200, 200);
    RGB JS_CAST_COMMENT = new RGB(150, 150, 250);
    RGB PROC_INSTR = new RGB(128, 128, 250);
    RGB STRING = new RGB(0, 175, 0);
    RGB KEYWORD = new RGB(0, 0, 170);
    RGB DEFAULT = new RGB(0, 0, 0);
    RGB BG = new RGB(255,255,255);
    RGB TAG = new RGB(0, 0, 250);
    
    RGB OUTSIDE = new RGB(255, 255, 240);
    RGB DISABLED = new RGB(200, 200, 200);

}
