package com.gartaro.jseditor.editor.helper;

import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Shows hover and proposal texts written in FormText markup. The images errorImage and warnImage
 * are the workbench's error and warning images.
 */
public class FormTextInformationControl extends AbstractInformationControl {

	private FormText formText;
	private boolean hasContents;

	public FormTextInformationControl(Shell parent) {
		super(parent, false);
		create();
	}

	protected void createContent(Composite parent) {
		formText = new FormText(parent, SWT.NONE);
		formText.setForeground(parent.getForeground());
		formText.setBackground(parent.getBackground());
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		formText.setImage("errorImage", images.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		formText.setImage("warnImage", images.getImage(ISharedImages.IMG_OBJS_WARN_TSK));
	}

	public void setInformation(String information) {
		hasContents = information != null && information.length() > 0;
		try {
			formText.setText("<form>" + information + "</form>", true, false);
		} catch (IllegalArgumentException e) {
			// not well-formed markup is shown as it is
			formText.setText(information, false, false);
		}
	}

	public boolean hasContents() {
		return hasContents;
	}

	/**
	 * The size the text takes, wrapped to the width constraint when it is wider.
	 */
	public Point computeSizeHint() {
		Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point constraints = getSizeConstraints();
		if (constraints != null && size.x > constraints.x)
			size = getShell().computeSize(constraints.x, SWT.DEFAULT, true);
		return size;
	}
}
