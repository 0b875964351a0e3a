/*
 * Holds the configuration of one managed object as it is read from and written to an XML element:
 * its JMX object name, implementation class, singleton flag, constructor argument types and
 * values, and initial attribute values. decode resets every field and fills it from an object
 * element, checks the required XML attributes, and converts text values to typed values through
 * AliasedTypes. encode does the reverse and writes the same fields back as XML attributes and
 * child elements. encode reads objectName, constructorTypes and attributeList without null checks,
 * so decode or the setters must run first, because a fresh instance holds nulls.
 */
package network365.management.slee.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import network365.management.sdk.utils.AliasedTypes;

import org.jdom.Element;

final class ServiceInfo {
	/**
	 * Public because ServiceManager uses the same tag both to find object elements when loading
	 * and to create them when saving.
	 */
	public static final String OBJECT_TAG = "object";
	private static final String OBJECT_NAME_ATTR = "name";
	private static final String OBJECT_CLASS_ATTR = "class";
	private static final String OBJECT_SINGLETON_ATTR = "singleton";

	private static  final String ATTR_TAG = "attr";
	private static final String ATTR_NAME_ATTR = "name";
	private static final String ATTR_TYPE_ATTR = "type";
	private static final String ATTR_NORMALIZE_ATTR = "normalize";

	private static final String CTOR_TAG = "constructor";
	private static final String CTOR_ARG_TAG = "arg";
	/**
	 * Constructor argument elements reuse the type and normalize attribute names of attr elements,
	 * so both kinds of element share one value syntax.
	 */
	private static final String CTOR_ARG_TYPE_ATTR = ATTR_TYPE_ATTR;
	private static final String CTOR_ARG_NORMALIZE_ATTR = ATTR_NORMALIZE_ATTR;

	private ObjectName objectName;
	private String className;
	private boolean isSingleton = false;
	private AttributeList attributeList;
	/**
	 * constructorTypes and constructorValues are parallel arrays: entry i of the types names the
	 * class of entry i of the values, and encode and ServiceManager index both with the same
	 * counter.
	 */
	private String[] constructorTypes;
	private Object[] constructorValues;

	public ServiceInfo() {
		init();
	}

	/**
	 * Resetting to null lets decode reuse an instance without keeping values from an earlier
	 * element; isSingleton goes back to false, so an element with no singleton attribute is
	 * treated as non-singleton.
	 */
	private void init() {
		objectName = null;
		className = null;
		isSingleton = false;
		attributeList = null;
		constructorTypes = null;
		constructorValues = null;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public void setObjectName(ObjectName objectName) {
		this.objectName = objectName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isSingleton() {
		return isSingleton;
	}

	public String[] getConstructorTypes() {
		return constructorTypes;
	}

	public void setConstructorTypes(String[] constructorTypes) {
		// The setters replace null with an empty array or list, so encode and ServiceManager can
		// loop over the result without null checks.
		this.constructorTypes = constructorTypes != null ? constructorTypes : new String[0];
	}

	public Object[] getConstructorValues() {
		return constructorValues;
	}

	public void setConstructorValues(Object[] constructorValues) {
		this.constructorValues = constructorValues != null ? constructorValues : new Object[0];
	}

	public AttributeList getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(AttributeList attributeList) {
		this.attributeList = attributeList != null ? attributeList : new AttributeList();
	}

	public void decode(Element objectElement) throws Exception {
		init();

		String nameStr = objectElement.getAttributeValue(OBJECT_NAME_ATTR);
		if (nameStr == null)
			throw new Exception("Missing required object attribute '" + OBJECT_NAME_ATTR + "'");
		try {
			if (nameStr.startsWith(":"))		// names without a domain get the default "mzone-sdk" domain
				objectName = new ObjectName("mzone-sdk" + nameStr);
			else
				objectName = new ObjectName(nameStr);
		}
		catch (MalformedObjectNameException e) {
			// The parser's exception is replaced, so the message carries the offending name text
			// but not the parser's reason.
			throw new Exception("The object name '" + nameStr + "' is incorrectly formatted");
		}

		className = objectElement.getAttributeValue(OBJECT_CLASS_ATTR);
		if (className == null)
			throw new Exception("Object '" + nameStr + "' is missing required attribute '" + OBJECT_CLASS_ATTR + "'");
		try {
			// The class is loaded here only to confirm that it resolves at load time; the Class
			// object is discarded, and ServiceManager resolves it again when it creates the
			// object.
			Class.forName(className);
		}
		catch (Exception e) {
			throw new Exception("Object name '" + nameStr + "' has an unresolved class name '" + className + "'");
		}

		String isSingletonStr = objectElement.getAttributeValue(OBJECT_SINGLETON_ATTR);
		if (isSingletonStr != null) {
			try {
				// Only the exact lowercase words pass, so "TRUE" or "yes" is rejected. The
				// IllegalArgumentException thrown here is caught just below and turned into the
				// descriptive message.
				if (!isSingletonStr.equals("true") && !isSingletonStr.equals("false"))
					throw new IllegalArgumentException(isSingletonStr);
				isSingleton = Boolean.valueOf(isSingletonStr).booleanValue();
			}
			catch (Exception e) {
				throw new Exception("Object name '" + nameStr + "' has a bad singleton value '" + isSingletonStr + "' (expected boolean)");
			}
		}

		//
		// Parse object constructor arguments
		//

		List ctorElements = objectElement.getChildren(CTOR_TAG);
		if (!ctorElements.isEmpty()) {
			if (isSingleton && ctorElements.size() != 0)
				throw new Exception("Object '" + nameStr + " is a singleton, it cannot have a " + CTOR_TAG);
			// The singleton check comes first, so a singleton with any constructor element gets
			// the singleton message; a non-singleton with two or more constructor elements is
			// rejected here.
			if (ctorElements.size() != 1)
				throw new Exception("Object '" + nameStr + "' can only have zero or one " + CTOR_TAG);

			List typeList = new ArrayList();
			List valueList = new ArrayList();

			List argElements = ((Element) ctorElements.get(0)).getChildren(CTOR_ARG_TAG);
			Iterator iter = argElements.iterator();
			while (iter.hasNext()) {
				Element argElement = (Element) iter.next();

				String type = argElement.getAttributeValue(CTOR_ARG_TYPE_ATTR);
				if (type == null)
					throw new Exception("Object '" + nameStr + "' has a constructor argument without a " + CTOR_ARG_TYPE_ATTR);

				String normalizeStr = argElement.getAttributeValue(CTOR_ARG_NORMALIZE_ATTR);
				// With normalize="true", getTextNormalize trims the text and collapses inner
				// whitespace runs, so "  a   b " becomes "a b". Otherwise the raw text, including
				// newlines around the value, goes to the decoder.
				String valueStr = (normalizeStr != null && normalizeStr.equals("true"))
					? argElement.getTextNormalize() : argElement.getText();

				// Aliases are expanded before decoding and are stored in full form, because
				// ServiceManager passes each stored type to Class.forName to match a constructor.
				type = AliasedTypes.getFullType(type);
				Object value = AliasedTypes.decodeStringValue(type, valueStr);

				typeList.add(type);
				valueList.add(value);
			}

			// The arrays keep the element order of the XML, so the order of the arg elements must
			// match the order of the constructor's parameters.
			constructorTypes = (String[]) typeList.toArray(new String[0]);
			constructorValues = valueList.toArray(new Object[0]);
		}
		else {
			// A missing constructor element means empty arrays, which ServiceManager turns into a
			// call to the no-argument constructor.
			constructorTypes = new String[0];
			constructorValues = new Object[0];
		}

		//
		// Parse object attributes
		//

		List attrElements = objectElement.getChildren(ATTR_TAG);
		if (!attrElements.isEmpty()) {
			AttributeList newList = new AttributeList();

			Iterator iter = attrElements.iterator();
			while (iter.hasNext()) {
				Element attrElement = (Element) iter.next();

				String attrName = attrElement.getAttributeValue(ATTR_NAME_ATTR);
				if (attrName == null)
					throw new Exception("Object '" + nameStr + "' has an attribute without a " + ATTR_NAME_ATTR);

				String attrType = attrElement.getAttributeValue(ATTR_TYPE_ATTR);
				if (attrType == null)
					throw new Exception("Object '" + nameStr + "' has an attribute '" + attrName + "' without a " + ATTR_TYPE_ATTR);

				String attrNormalizeStr = attrElement.getAttributeValue(ATTR_NORMALIZE_ATTR);
				String attrValueStr = (attrNormalizeStr != null && attrNormalizeStr.equals("true")) ? attrElement.getTextNormalize() : attrElement.getText();

				// Attribute values are decoded the same way as constructor arguments, but the
				// declared type is not kept; encode recovers it from the runtime class of the
				// value.
				Object newValue = AliasedTypes.decodeStringValue(AliasedTypes.getFullType(attrType), attrValueStr);
				newList.add(new Attribute(attrName, newValue));
			}

			// The list is assigned only after every attr element has parsed, so a failure partway
			// leaves attributeList null, as init set it.
			attributeList = newList;
		}
		else {
			attributeList = new AttributeList();
		}
	}

	public void encode(Element objectElement) throws Exception {
		List subElements = new ArrayList();

		objectElement.setAttribute(OBJECT_NAME_ATTR, objectName.toString());
		objectElement.setAttribute(OBJECT_CLASS_ATTR, className);
		objectElement.setAttribute(OBJECT_SINGLETON_ATTR, String.valueOf(isSingleton));

		// The constructor element is written only for a non-singleton with at least one argument;
		// when it is left out, decode reads it back as empty arrays, so a round trip gives the
		// same state.
		if (!isSingleton && constructorTypes.length != 0) {
			Element ctorElement = new Element(CTOR_TAG);
			List argElements = new ArrayList();

			for (int ix = 0; ix < constructorTypes.length; ++ix) {
				String type = constructorTypes[ix];
				// The value is encoded under its full type name before the type is shortened to
				// its alias for the XML. The normalize attribute is never written, so decode later
				// reads the text raw.
				String valueStr = AliasedTypes.encodeStringValue(type, constructorValues[ix]);
				type = AliasedTypes.getAliasType(type);

				Element argElement = new Element(CTOR_ARG_TAG);
				argElement.setAttribute(CTOR_ARG_TYPE_ATTR, type);
				argElement.setText(valueStr);
				argElements.add(argElement);
			}

			ctorElement.setChildren(argElements);
			subElements.add(ctorElement);
		}

		Iterator iter = attributeList.iterator();
		while (iter.hasNext()) {
			Attribute attribute = (Attribute) iter.next();

			String name = attribute.getName();
			Object value = attribute.getValue();
			// The type comes from the value's runtime class, for example java.lang.Integer for a
			// boxed int, so every attribute value must be non-null here.
			String type = value.getClass().getName();

			String valueStr = AliasedTypes.encodeStringValue(type, value);
			type = AliasedTypes.getAliasType(type);

			Element attrElement = new Element(ATTR_TAG);
			attrElement.setAttribute(ATTR_NAME_ATTR, name);
			attrElement.setAttribute(ATTR_TYPE_ATTR, type);
			attrElement.setText(valueStr);

			subElements.add(attrElement);
		}

		// setChildren replaces all existing children of the element, so encoding into a reused
		// element drops its earlier content.
		objectElement.setChildren(subElements);
	}
}
