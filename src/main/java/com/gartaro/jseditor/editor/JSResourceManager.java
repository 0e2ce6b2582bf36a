/*
 * Hands out cached, theme-aware editor resources: text attributes for syntax coloring, icon images
 * and colors, all through one instance created when the class loads. getAttributeForToken picks a
 * style name from the document's state, the token's syntax-tree instruction and its token code.
 * getTextAttribute turns that name into a TextAttribute built by getDefaultResource and caches it
 * by name. Colors named by a string come live from the current theme's ColorRegistry, while RGB
 * colors and images are created once and kept in maps until dispose releases them.
 */
package com.gartaro.jseditor.editor;

import com.gartaro.jseditor.JSDocument;
import com.gartaro.jseditor.JSEditorPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.parser.JSToken;
import org.mozilla.javascript.parser.model.liveconnect.LiveConnectClassObject;
import org.mozilla.javascript.parser.model.liveconnect.LiveConnectPackageObject;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSNameChain;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSRegExpChain;

/**
 * This manages all of the resources needed by the editor or associated components. Any
 * editor resource should be retrieved via this class.
 */
public class JSResourceManager {
	/**
	 * Colors created by getColor(RGB), keyed by their RGB value; these are owned here and released
	 * by dispose.
	 */
	protected Map fColorTable = new HashMap(10);

	/**
	 * Cached TextAttributes keyed by style name, with an "outside-" prefix for the
	 * outside-background variant; both constructor listeners clear it so attributes are rebuilt
	 * from current theme colors.
	 */
	protected Map fTextAttributes = new HashMap();

	/**
	 * Images keyed by the exact path string given to getImage.
	 */
	protected Map fImages = new HashMap();

	/**
	 * Created during class initialization, so the first use of this class runs the constructor,
	 * which reaches the workbench and registers the theme listeners.
	 */
	private static JSResourceManager resourceManager = new JSResourceManager();
	/**
	 * Static and replaced on a theme change, so getDefaultResource and getColor(String) read the
	 * registry of the theme last reported.
	 */
	private static ColorRegistry colorRegistry;

	/**
	 * Paths are resolved against the plugin by loadImage; some start with a slash and some do not,
	 * and each spelling is a separate cache key.
	 */
	public static final String IMG_BLOCK = "/icons/jsobj16/js_block.gif";
	public static final String IMG_FUNCTION = "/icons/jsobj16/js_method.gif";
	public static final String IMG_LOCAL_VARIABLE = "icons/jsobj16/js_variable.gif";
	public static final String IMG_PROTO = "icons/jsobj16/js_class.gif";
	public static final String IMG_PROTO_DEFAULT = "icons/jsobj16/js_class.gif";
	public static final String IMG_KNOWN_OBJ = "icons/jsobj16/js_class.gif";
	public static final String IMG_VARIABLE = "/icons/jsobj16/js_variable.gif";
	public static final String IMG_HINT = "/icons/jsobj16/js_hint.gif";
	public static final String IMG_IDEA = "/icons/jsobj16/js_idea.gif";

	// Singleton
	private JSResourceManager() {
		colorRegistry = PlatformUI.getWorkbench().getThemeManager()
				.getCurrentTheme().getColorRegistry();
		// A changed color in this registry and a theme switch both invalidate every cached
		// attribute. Colors are looked up live in the current theme's registry.
		colorRegistry.addListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fTextAttributes.clear();
			}
		});

		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(
				new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						colorRegistry = PlatformUI.getWorkbench().getThemeManager()
								.getCurrentTheme().getColorRegistry();
						fTextAttributes.clear();
					}
				});
	}

	public static JSResourceManager getInstance() {
		return resourceManager;
	}

	/**
	 * Maps a style name to a fresh TextAttribute; names not listed here, including "default", fall
	 * through to the default color. The first three styles set only a font style and leave
	 * foreground and background null, so the widget's own colors show through. Colors are read
	 * from the registry at call time, which is why cached results must be dropped when the theme
	 * changes.
	 */
	private TextAttribute getDefaultResource(String type) {

		if (type.equals("deprecated")) {
			return new TextAttribute(null, null, TextAttribute.STRIKETHROUGH);
		}

		if (type.equals("static")) {
			return new TextAttribute(null, null, SWT.ITALIC);
		}

		if (type.equals("static-deprecated")) {
			return new TextAttribute(null, null, TextAttribute.STRIKETHROUGH | SWT.ITALIC);
		}

		if (type.equals("liveconnect")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.liveConnectColor"));
		}

		if (type.equals("comment")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.commentColor"));
		}

		if (type.equals("cast")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.castColor"));
		}

		if (type.equals("keyword")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.keywordColor"), null, SWT.BOLD);
		}

		if (type.equals("string")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.stringColor"));
		}

		if (type.equals("disabled")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.disabledTextColor"));
		}

		// Sets only the background; getTextAttribute puts the same background onto other styles
		// when their outside variant is asked for.
		if (type.equals("outside")) {
			return new TextAttribute(null, colorRegistry
					.get("com.gartaro.jseditor.outsideBGColor"), 0);
		}

		if (type.equals("regexp")) {
			return new TextAttribute(colorRegistry
					.get("com.gartaro.jseditor.regexpColor"));
		}

		return new TextAttribute(getColor(JSColorConstants.DEFAULT));
	}

	/**
	 * Finds the path in the plugin, resolves it to a real URL and creates a new Image that must
	 * later be disposed. On an IOException the trace is printed and null is returned.
	 */
	private Image loadImage(String resource) {
		try {
			URL url = JSEditorPlugin.getDefault().find(new Path(resource));
			url = Platform.resolve(url);
			ImageDescriptor id = ImageDescriptor.createFromURL(url);
			return id.createImage();
		} catch (IOException e) {
			e.printStackTrace();
			return null;

		}
	}

	/** Loads an image resource */
	public Image getImage(String imageResource) {
		// A failed load stores null, and get then returns null again, so a missing image is loaded
		// again on every call rather than remembered.
		Image image = (Image) fImages.get(imageResource);
		if (image == null) {
			image = loadImage(imageResource);
			fImages.put(imageResource, image);
		}
		return image;
	}

	/**
	 * Example: type "keyword" with outside true uses key "outside-keyword"; on a miss it builds
	 * the keyword attribute and copies its foreground and style onto the outside background color,
	 * so the plain and outside variants are cached separately.
	 */
	private TextAttribute getTextAttribute(String type, boolean outside) {
		String key = (outside ? "outside-" : "") + type;

		TextAttribute ret = (TextAttribute) fTextAttributes.get(key);
		if (ret == null) {
			ret = getDefaultResource(type);
			if (outside) {
				ret = new TextAttribute(ret.getForeground(), getColor("com.gartaro.jseditor.outsideBGColor"), ret
						.getStyle());
			}
			fTextAttributes.put(key, ret);
		}
		return ret;
	}

	/**
     * Disposes of all allocated resources
     */
	public void dispose() {
		// Only colors made from RGB values are disposed here; getColor(String) takes its colors
		// from the ColorRegistry and does not store them in this map.
		Iterator e = fColorTable.values().iterator();
		while (e.hasNext())
			((Color) e.next()).dispose();
		// Images are disposed too; a failed load is cached as null.
		e = fImages.values().iterator();
		while (e.hasNext()) {
			Image image = (Image) e.next();
			if (image != null)
				image.dispose();
		}
	}

	/**
     * Gets a color from the color registry (and themes )
     */
	public Color getColor(String resource) {
		return colorRegistry.get(resource);
	}

	/**
     * Returns the color stored in the color table under the given RGB value.
     * 
     * @param rgb
     *            the RGB value
     * @return the color stored in the color table for the given RGB value
     */
	public Color getColor(RGB rgb) {

		// The color is created on Display.getCurrent(), so the first request for a given RGB has
		// to come from the UI thread; later requests reuse the stored instance.
		Color color = (Color) fColorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}

	/**
     * Get a color for a token
     * 
     * @param token
     *            the token to retrieve a color for
     * @param doc
     *            the document that this token belongs to
     * @param outside
     *            true of the color is being asked for outside of the document
     */
	public TextAttribute getAttributeForToken(JSToken token, JSDocument doc,
			boolean outside) {

		// Checks run in priority order: a disabled document overrides everything, then
		// instruction-based styles, then the single literal check, then the token code, and
		// finally the default style.
		if (!doc.isEnabled()) {
			return getTextAttribute("disabled", outside);
		}

		if (token.getInstruction() != null) {

			JSInstruction instr = token.getInstruction();

			String deprecationText = instr.getDeprecatedText();
			// Deprecation is tested before static so that a deprecated static call gets the
			// combined strikethrough and italic style.
			if (deprecationText != null) {
				if (instr.isStaticlyCalled())
					return getTextAttribute(
							"static-deprecated", outside);
				else
					return getTextAttribute("deprecated", outside);
			}

			if (instr.isStaticlyCalled()) {
				return getTextAttribute("static", outside);
			}

			if (instr instanceof JSNameChain) {
				JSNameChain ch = (JSNameChain) instr;
				// Names whose chain object is a LiveConnect class or package object get the
				// liveconnect color.
				if (ch.getChainObject() instanceof LiveConnectClassObject
						|| ch.getChainObject() instanceof LiveConnectPackageObject) {
					return getTextAttribute("liveconnect",
							outside);
				}
			}

			if (instr instanceof JSRegExpChain)
				return getTextAttribute("regexp", outside);

		}

		// Token code 40 with one exact text gets a fixed black-on-yellow, bold and underlined
		// attribute; it is built anew on each call, skips the cache and ignores the outside flag.
		if (token.getToken() == 40) {

			if (doc.getProgram().getTokenString(token).equals(
					"\"All Hail Alden the Great!\"")) {
				return new TextAttribute(Display.getDefault().getSystemColor(
						SWT.COLOR_BLACK), Display.getDefault().getSystemColor(
						SWT.COLOR_YELLOW), SWT.BOLD | TextAttribute.UNDERLINE);
			}
		}

		// Any token code not listed in this switch falls through to the default style below.
		switch (token.getToken()) {
		case 4:
		case 30:
		case 32:
		case 43:
		case 44:
		case 52:
		case 77:
		case 105:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 120:
		case 121:
			return getTextAttribute("keyword", outside);

		case 40:
			return getTextAttribute("string", outside);
		case 1000:
		case 1001:
			return getTextAttribute("comment", outside);
		case 1002:
			return getTextAttribute("cast", outside);

		}
		return getTextAttribute("default", outside);

	}
}
