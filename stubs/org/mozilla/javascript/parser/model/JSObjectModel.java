/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.mozilla.javascript.parser.model.internal.DefinedFunction;
import org.mozilla.javascript.parser.model.internal.DefinedObject;
import org.mozilla.javascript.parser.model.internal.DefinedParameter;
import org.mozilla.javascript.parser.model.internal.DefinedVariable;

/**
 * The objects a program knows: prototype collections, the imported block and the globals (the
 * members of the hidden prototype named Global).
 */
public class JSObjectModel {
	public static final IDefinedObject OBJECT_VOID = new DefinedObject("void", null, true);
	private static final String GLOBAL = "Global";

	private List collections = new ArrayList();
	private IBlock importedBlock = new Block(null);

	/**
	 * Reads an API description: object elements (name, hidden) holding a documentation element and
	 * variable and function elements (name, type, static, deprecated), functions holding parameter
	 * elements (name, type, optional).
	 */
	public static IObjectProtoCollection generateModel(Document doc, String name) {
		final List protos = new ArrayList();
		Iterator objects = doc.getRootElement().getChildren("object").iterator();
		while (objects.hasNext()) {
			Element o = (Element) objects.next();
			DefinedObject obj = new DefinedObject(o.getAttributeValue("name"), o.getChildTextTrim("documentation"),
					"true".equals(o.getAttributeValue("hidden")));
			Iterator members = o.getChildren().iterator();
			while (members.hasNext()) {
				Element m = (Element) members.next();
				String memberName = m.getAttributeValue("name");
				String type = m.getAttributeValue("type");
				boolean isStatic = "true".equals(m.getAttributeValue("static"));
				String deprecated = m.getAttributeValue("deprecated");
				String documentation = m.getChildTextTrim("documentation");
				if (m.getName().equals("variable")) {
					obj.getMembers().add(new DefinedVariable(memberName, type, isStatic, deprecated, documentation));
				} else if (m.getName().equals("function")) {
					List params = new ArrayList();
					Iterator p = m.getChildren("parameter").iterator();
					while (p.hasNext()) {
						Element param = (Element) p.next();
						params.add(new DefinedParameter(param.getAttributeValue("name"), param.getAttributeValue("type"),
								!"true".equals(param.getAttributeValue("optional"))));
					}
					obj.getMembers().add(new DefinedFunction(memberName, type, isStatic, deprecated, documentation, params));
				}
			}
			protos.add(obj);
		}
		return new IObjectProtoCollection() {
			public List getObjectPrototypes() {
				return protos;
			}
		};
	}

	public void addObjectPrototypeCollection(IObjectProtoCollection collection) {
		if (collection != null && !collections.contains(collection))
			collections.add(collection);
	}

	public List getAllProtos() {
		List ret = new ArrayList();
		Iterator i = collections.iterator();
		while (i.hasNext())
			ret.addAll(((IObjectProtoCollection) i.next()).getObjectPrototypes());
		return ret;
	}

	public IDefinedObject getObjectPrototype(String name) {
		Iterator i = getAllProtos().iterator();
		while (name != null && i.hasNext()) {
			IDefinedObject o = (IDefinedObject) i.next();
			if (name.equals(o.getName()))
				return o;
		}
		return null;
	}

	public void setImportedBlock(IBlock block) {
		importedBlock = block;
	}

	public IBlock getImportedBlock() {
		return importedBlock;
	}

	/**
	 * A member of the imported block or a global of that name, or null.
	 */
	public IObjectMember findGlobal(String name) {
		IObjectMember m = findMember(importedBlock.getMembers(), name);
		IDefinedObject global = getObjectPrototype(GLOBAL);
		return m != null || global == null ? m : findMember(global.getMembers(), name);
	}

	private static IObjectMember findMember(List members, String name) {
		Iterator i = members.iterator();
		while (i.hasNext()) {
			IObjectMember m = (IObjectMember) i.next();
			if (name.equals(m.getName()))
				return m;
		}
		return null;
	}
}
