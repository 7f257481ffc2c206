/*
 * Exposes one JavaBeans property, described by a java.beans PropertyDescriptor, as a vocabulary
 * property that personalization code can name, type, read and write. The constructor fixes the
 * name and the picker type. Every other answer is read from the descriptor on demand, mostly from
 * its custom named attributes. getType resolves the value type on first use and caches it,
 * preferring a class named by the descriptor over the introspected one. Reads and writes go
 * through the descriptor's getter and setter by reflection, and the picker methods simply route to
 * them.
 */
package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.websphere.personalization.util.WASUtils;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeanInfoProperty implements IPickableProperty {
    private static final Logger log = LogFactory.getLog(BeanInfoProperty.class);
    
    /** Property descriptor */
    private PropertyDescriptor _propertyDescriptor;
    
    /** Property type is cache here for optimization. Must be accessed with getType method */
    private IValueType _propertyType;
    
    /** Property name */
    private String _name;

    /**
     * Taken from the descriptor's pickerType attribute; null when that attribute is absent.
     */
    private String _pickerType;

    /**
     * Contructor
     * @param propertyDescriptor
     */
    public BeanInfoProperty(PropertyDescriptor propertyDescriptor, String classname){
        _propertyDescriptor = propertyDescriptor;
        
        // First, use PropertyDescriptor native name
        _name = _propertyDescriptor.getName();

        // Then, decorate it with bean dot classname
        if (classname != null) {
            // A descriptor named age with classname Customer yields Customer.age; with a null
            // classname the name stays age.
            _name = classname + "." + _name;
        }
        
        // Picker type
        _pickerType = (String) propertyDescriptor.getValue("pickerType");
    }
    
    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#getName()
     */
    public String getName() {
        return _name;
    }

    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#getDisplayName(Locale)
     */
    public String getDisplayName(Locale loc){
            // The descriptor's display name is the lookup key into the locale's repository
            // property names, so the returned text varies with loc while the key does not.
            RepositoryProperties props = new RepositoryProperties(loc);
            String displayName = props.getPropertyName(_propertyDescriptor.getDisplayName());
			return displayName;
    }
    

    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#getType()
     */
    public IValueType getType() {
        // Resolved once and kept in _propertyType; later calls return the cached value.
        if (_propertyType == null) {
			if (_propertyDescriptor.getValue("ibmpzn.authoringPropertyType") != null) {
				try {
					// The class named by the custom attribute is loaded and initialized through
					// the resource class loader rather than this class's own loader.
					_propertyType = ClassValueType.getValueType(Class.forName((String)_propertyDescriptor.getValue("ibmpzn.authoringPropertyType"),
							true, WASUtils.getResourceClassLoader()));
				} catch (ClassNotFoundException e) {
					// A missing class is only logged; _propertyType stays null, so the
					// introspected type below is used instead.
					log.error(BeanInfoProperty.class.getName(), "getType", "unable to override introspected property type with PropertyDescriptor custom type", e);
				}
			}
			
			if (_propertyType == null) {
				_propertyType = ClassValueType.getValueType(_propertyDescriptor.getPropertyType(), getName());
			}
		}
        
        return _propertyType;
    }

    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#getAllowedValues(Locale)
     */
    public Map getAllowedValues(Locale loc) {
        Map allowed = new HashMap();
        Object[] values = (Object[]) _propertyDescriptor.getValue("enumerationValues");
        if (values != null){
            // The "enumerationValues" attribute holds the entries in groups of three;
            // the second entry of each group is the value, the first one its display string.
            for (int index = 0; index < values.length; index += 3){
                // Example: {"Gold","G",x,"Silver","S",y} yields G mapped to Gold and S mapped to
                // Silver; the third entry of each group is not used.
                allowed.put(values[index+1], values[index]);
            }
        }
        return allowed;
    }
    
    public boolean isPropertyQueryable() {
        // No attribute means queryable, a Boolean attribute gives its own value, and any other
        // kind of value means not queryable.
        Object value = _propertyDescriptor.getValue("ibmwcp.isSupportedInWhereClause");
        if (value != null)
            return (value instanceof Boolean) ? ((Boolean) value).booleanValue() : false;
        return true;
    }

    public boolean isPropertyProfilable() {
        return true;
    }

    public boolean isDynamic()
    {
        return false;
    }

    public boolean isReadOnly() 
    {
    	// A primary key counts as read-only even when the bean has a setter.
    	return isPrimaryKey() || (_propertyDescriptor.getWriteMethod() == null);
    }
    
    /**
     * Returns true in the case that this property is a primary key.
     * @return Returns true in the case that this property is a primary key.
     */
    protected boolean isPrimaryKey() 
    {
    	Object value = _propertyDescriptor.getValue("ibm-ws-studio-primary-key");
    	if (value != null) return (value instanceof Boolean) ? ((Boolean) value).booleanValue() : false;
    	return false;
    }
        
    /*
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        StringBuffer out = new StringBuffer();
        out.append("[BeanInfoProperty@"); out.append(this.hashCode());
        out.append(" name="); out.append(_name);
        out.append(" pickerType="); out.append(getPickerType());
        // Calling getType here may trigger the type resolution and cache its result.
        out.append(" propertyType="); out.append(getType());
        out.append(" isDynamicProperty="); out.append(isDynamic());
        out.append(" isImplied="); out.append(isImplied());
        out.append(" isPropertyQuantifiable="); out.append(isPropertyQueryable());
        out.append(" isReadOnly="); out.append(isReadOnly());
        out.append("]");
        return out.toString();
    }

    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#getValue(java.lang.Object)
     */
    public Object getValue(Object obj) {
        Object value = null;
        try {
            // Without a getter the result is null, the same as when the getter throws; exceptions
            // are logged, not rethrown.
            if (_propertyDescriptor.getReadMethod() != null) 
            {
                value = _propertyDescriptor.getReadMethod().invoke(obj, (Object[])null);
            }
        } catch (Exception e) 
        {   
            log.error(BeanInfoProperty.class.getName(), "getValue", "Could not read value from property", e);
        }
        
        return value;
    }

    /*
     * @see com.ibm.websphere.personalization.vocabulary.IProperty#setValue(java.lang.Object, java.lang.Object)
     */
    public void setValue(Object obj, Object value) {
        try {
            // Without a setter the call does nothing; invocation failures, such as a value of the
            // wrong type, are logged and swallowed.
            if (_propertyDescriptor.getWriteMethod() != null) 
            {
                _propertyDescriptor.getWriteMethod().invoke(obj, value);
            }
        } catch (Exception e) {
            log.error(BeanInfoProperty.class.getName(), "setValue", "Could not write value into property", e);
        }
    }

	/*
     * @see com.ibm.websphere.personalization.vocabulary.IPickableProperty#getPickerType()
     */
	public String getPickerType() {
		return _pickerType;
	}

	/*
     * @see com.ibm.websphere.personalization.vocabulary.IPickableProperty#getPickerValue(java.lang.Object)
     */
	public Object getPickerValue(Object obj) {
		return getValue(obj);
	}

	/*
     * @see com.ibm.websphere.personalization.vocabulary.IPickableProperty#setPickerValue(java.lang.Object, java.lang.Object)
     */
	public void setPickerValue(Object obj, Object value) {
	   setValue(obj, value);
	}

	public boolean isImplied() {
		return true;
	}
	
	public boolean isDirectEditAllowed() {
        // The locale is null because getAllowedValues never reads it. Direct edit is allowed when
        // no enumeration values exist, or when the string form of forceDirectEdit equals true in
        // any letter case; with enumeration values and no such flag the user must pick from the
        // list.
        Map allowedValues = getAllowedValues(null);
        Object obj = _propertyDescriptor.getValue("ibmpzn.forceDirectEdit");
        return  (allowedValues == null) || (allowedValues.isEmpty()) || (((obj != null) && obj.toString().equalsIgnoreCase("true")));
	   }
	
	 public boolean isAllowedInSort(){
	        return true;
	    }

}
