package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * A Java class as a value type. Its type name is the class name as Class.getName gives it
 * ("int", "java.lang.String", "[Ljava.lang.String;"). The nested properties of a bean class are
 * its bean properties (as BeanInfoProperty, by their plain names, without "class" and the
 * descriptors its BeanInfo marks hidden); primitive types, arrays and the JDK's own classes have
 * none.
 */
public class ClassValueType implements IValueType {
	private static final Logger log = LogFactory.getLog(ClassValueType.class);

	/** The class; Object when a property has no class of its own */
	private Class _type;

	/** The nested properties, looked up on first use */
	private IProperty[] _nestedProperties;

	private boolean _nestedPropertiesRead;

	protected ClassValueType(Class type) {
		_type = (type == null) ? Object.class : type;
	}

	/**
	 * @param type the class; null (an indexed-only bean property) stands for Object
	 * @return the value type of the class
	 */
	public static IValueType getValueType(Class type) {
		return new ClassValueType(type);
	}

	/**
	 * @param type the class; null (an indexed-only bean property) stands for Object
	 * @param propertyName the name of the property typed so; the value type does not depend on it
	 * @return the value type of the class
	 */
	public static IValueType getValueType(Class type, String propertyName) {
		return getValueType(type);
	}

	public String getTypeName() {
		return _type.getName();
	}

	/**
	 * @return the bean properties of the class, or null for a primitive, an array or a class of
	 *         the JDK (loaded by the bootstrap or platform loader)
	 */
	public synchronized IProperty[] getNestedProperties() {
		if (!_nestedPropertiesRead) {
			_nestedPropertiesRead = true;
			ClassLoader loader = _type.getClassLoader();
			if (_type.isPrimitive() || _type.isArray() || loader == null || loader == ClassLoader.getSystemClassLoader().getParent())
				return null;
			try {
				PropertyDescriptor[] descriptors = Introspector.getBeanInfo(_type).getPropertyDescriptors();
				List properties = new ArrayList();
				for (int i = 0; i < descriptors.length; i++) {
					if (!descriptors[i].isHidden() && !"class".equals(descriptors[i].getName()))
						properties.add(new BeanInfoProperty(descriptors[i], null));
				}
				_nestedProperties = (IProperty[]) properties.toArray(new IProperty[properties.size()]);
			} catch (IntrospectionException e) {
				log.error(ClassValueType.class.getName(), "getNestedProperties", "unable to introspect " + _type.getName(), e);
			}
		}
		return _nestedProperties;
	}

	public String toString() {
		return "[ClassValueType " + _type.getName() + "]";
	}
}
