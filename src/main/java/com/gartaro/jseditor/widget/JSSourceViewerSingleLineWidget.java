/*
 * Builds the viewer with SWT.SINGLE added to the caller's styles. It lays the viewer out with a
 * ruler layout whose height is fixed at one text line.
 */
package com.gartaro.jseditor.widget;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Single-line variant of JSSourceViewerWidget whose height is one text line.
 */
public class JSSourceViewerSingleLineWidget extends JSSourceViewerWidget
{

   /**
    * @see JSSourceViewerWidget#JSSourceViewerWidget(Composite, int)
    */
   public JSSourceViewerSingleLineWidget(Composite parent, int styles)
   {
      super(parent, styles | SWT.SINGLE);
   }

   /**
    * Construct a new layout.
    */
   protected Layout createLayout()
   {
      return new SourceViewer.RulerLayout(1)
      {
         @Override
         protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
         {
            Point pnt = super.computeSize(composite, wHint, hHint, flushCache);
            // The height ignores hHint and the base result, keeping only the computed width; a
            // line height of 15 gives 18 pixels.
            pnt.y = (st.getLineHeight() + 3);
            return pnt;
         }
      };
   }
}
