/*
 * Works out which Java types a rule condition may accept on its right-hand side, given the name of
 * the left-hand type and the name of an operation. getFilteredPropertyTypesJava first maps the
 * left type to a UI type key, asking EvaluationTypeManager and falling back to the local type
 * table. It maps the operation to a relation key from the operation table, branches on that key
 * and, for TYPE_SAME only, on the UI key to build the list. Both lookup tables are static, are
 * built once on first use by synchronized getters, and are shared by all callers. The instance
 * overload supplies the subclass's getLeftType and getOperationString, and isValidValueForType
 * checks a value by trying to construct the named type from it.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.beanmr.Date;
import com.ibm.websphere.personalization.ui.beanmr.Day;
import com.ibm.websphere.personalization.ui.beanmr.Group;
import com.ibm.websphere.personalization.ui.beanmr.Month;
import com.ibm.websphere.personalization.ui.beanmr.NodeReference;
import com.ibm.websphere.personalization.ui.beanmr.PdmTime;
import com.ibm.websphere.personalization.ui.beanmr.Person;
import com.ibm.websphere.personalization.ui.beanmr.Time;
import com.ibm.websphere.personalization.ui.beanmr.Timestamp;
import com.ibm.websphere.personalization.ui.beanmr.Weekday;
import com.ibm.websphere.personalization.ui.beanmr.Year;
import com.ibm.websphere.personalization.vocabulary.EvaluationTypeManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses supply the left-hand type and operation name through the two abstract getters, plus
 * resetInvalidValues; everything else here either works from those two strings or is static and
 * needs no instance.
 */
public abstract class AbstractCondition extends RuleArtifact implements IConditionStatement
{
	
   // Static declarations
   public static final String          COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   private static final Logger log = LogFactory.getLog(AbstractCondition.class);
   
   /**
    * Cache for getTypeKeyTable; it is null until that getter's first call and then holds the same
    * Hashtable for the life of the class, so read it only through the getter, which fills it.
    */
   private static Hashtable _typeKeysTable = null;
    /**
     * Cache for getOperationRelationKeyTable, filled on that getter's first call; the field stays
     * null until then, so code reading it directly can see null.
     */
    public static Hashtable _operationKeysTable = null;
    /**
     * These five values are what the operation table maps operations to, and
     * getFilteredPropertyTypesJava picks one branch per value; any other or missing value ends in
     * IllegalStateException.
     */
    public static final String TYPE_SAME = "same";                                                // the types are the same.
    public static final String TYPE_UP = "up";                                                    // the left-hand type can be elevated to the right-hand type
    public static final String TYPE_NONE = "none";                                                // operations with no right hand type
    public static final String TYPE_SAME_UP = "same_up";                                  // either same or elevated 
    public static final String TYPE_DOWN_SAME = "down_same";                               // either same or demoted
    
    /**
       * Lists the Java types allowed on the right-hand side for the given left-hand type and operation.
       * The left-hand type is always the first element.
       */
      public static Vector getFilteredPropertyTypesJava(String leftType, String operation)
      {
          if (log.isEntryExitEnabled())
             log.entering(AbstractCondition.class.getName(), "getFilteredPropertyTypesJava", new Object []
                   {leftType, operation});
          // A new Vector is made on each call; when leftType or operation is null it comes back
          // empty, with no left type inserted.
          Vector selectItems = new Vector();
          if ((leftType != null) && (operation != null))
          {
              // EvaluationTypeManager's answer wins, and the local table is consulted only when it
              // returns null. A type found in neither leaves the key null, which under TYPE_SAME
              // falls to the last else and yields just the left type.
              String pznUITypeKey = EvaluationTypeManager.getUiType(leftType); // UI type key of the left-hand type
              if(pznUITypeKey == null)
                  pznUITypeKey = (String) getTypeKeyTable().get(leftType);
              // An operation missing from the table gives a null key, which matches no branch
              // below and so reaches the throw at the end of the chain.
              String operationKey = (String) getOperationRelationKeyTable().get(operation);
              if (log.isDebugEnabled())
              {
                 log.debug("getFilteredPropertyTypesJava", "pznUITypeKey", pznUITypeKey);
                 log.debug("getFilteredPropertyTypesJava", "operationKey", operationKey);
              }
              // The branch is chosen by operation key first; only the TYPE_SAME branch then looks
              // at the UI type key.
              if (TYPE_UP.equals(operationKey))
              {
                  // Example: leftType java.lang.String with isAnyOf gives [java.lang.String,
                  // [Ljava.lang.String;] once the tail puts the left type first. The [L...;
                  // wrapping is applied to any string, including resource keys that are not class
                  // names.
                  selectItems.add("[L"+leftType+";"); // an array of the same type as the RH of this operation
              }
              else if (TYPE_DOWN_SAME.equals(operationKey))
              {
                  // For the array form, the element type is cut out by dropping the leading [L and
                  // the trailing semicolon. Example: [Ljava.lang.String; with append ends as
                  // [Ljava.lang.String;, java.lang.String, java.util.Vector, java.util.Enumeration
                  // after the left type is moved to the front.
                  if(leftType.startsWith("[L") && leftType.endsWith(";"))
                  {
                      selectItems.add(leftType.substring(2,leftType.length()-1));
                      selectItems.add(leftType);
                      selectItems.add(Vector.class.getName());
                      selectItems.add(Enumeration.class.getName());
                  }
                  else if(leftType.equals(Vector.class.getName()) || leftType.equals(Enumeration.class.getName()))
                  {
                      // For a Vector or Enumeration left type, the result is that type, then
                      // [Ljava.lang.String; (the name String[].class.getName() returns), then
                      // java.lang.String.
                      selectItems.add(leftType);
                      selectItems.add(String[].class.getName());
                      selectItems.add(String.class.getName());
                  }
                  else if (leftType.equals(String.class.getName()))
                  {
                      // The tail removes this String entry and reinserts it at index 0, so the
                      // order otherwise stays as listed. java.util.Time and the primitive names
                      // are plain strings and are not looked up.
                      selectItems.add(String.class.getName());
                      selectItems.add(Boolean.class.getName());
                      selectItems.add(Number.class.getName());
                      selectItems.add(Integer.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                      selectItems.add(Long.class.getName());
                      selectItems.add(Float.class.getName());
                      selectItems.add(Double.class.getName());
                      selectItems.add(java.sql.Date.class.getName());
                      selectItems.add(java.util.Date.class.getName());
                      selectItems.add(java.sql.Time.class.getName());
                      selectItems.add("java.util.Time");
                      selectItems.add(java.sql.Timestamp.class.getName());
                      selectItems.add("boolean");
                      selectItems.add("int");
                      selectItems.add("float");
                      selectItems.add("double");
                      selectItems.add("long");
                  }
                  else
                  {
                      // Any other left type under these operations gets only itself and
                      // java.lang.String.
                      selectItems.add(leftType);
                      selectItems.add(String.class.getName());
                  }
              }
              else if(TYPE_SAME_UP.equals(operationKey))
              {
                  // Only String and the WcmSiteArea key get an extra entry here. Every left type
                  // then gets its own array form plus Vector and Enumeration, as used by
                  // includedIn and notIncludesAny.
                  if(String.class.getName().equals(leftType))
                      selectItems.add(leftType);
                  else if(leftType.equals("CmResource-WcmSiteArea"))
                      selectItems.add(NodeReference.class.getName());
                  
                  selectItems.add("[L"+leftType+";");
                  selectItems.add(Vector.class.getName());
                  selectItems.add(Enumeration.class.getName());
              }
              else if (TYPE_NONE.equals(operationKey))
              {
                  // The tail below still inserts the left type, so isEmpty on java.lang.String
                  // returns just [java.lang.String].
                  selectItems.clear();                                          // clear the list of types. The operation type doesn't require a right-hand side
              }
              else if (TYPE_SAME.equals(operationKey))
              {
                  // This entry is added first so that UI keys with no matching branch still return
                  // the left type. Branches that reassign selectItems drop it, and the tail
                  // restores it.
                  selectItems.add(leftType);
                  if ("TYPE_BOOLEAN".equals(pznUITypeKey))
                  {
                      selectItems.add(Boolean.class.getName());
                      selectItems.add("boolean");
                  }
                  else if ("TYPE_INTEGER".equals(pznUITypeKey))
                  {
                      // This replaces the list and drops the entry added above. Example: leftType
                      // int with greaterThan gives the 14 number names, then the tail moves int to
                      // the front: int, java.lang.Integer, java.lang.Long, long, and so on, ending
                      // with java.lang.String.
                      selectItems = getNumberVector();
                  }
                  else if ("TYPE_FLOAT".equals(pznUITypeKey))
                  {
                      // Float-like types, including java.lang.Number and BigDecimal, get the same
                      // number list as integer types.
                      selectItems = getNumberVector();
                  }
                  else if ("TYPE_STRING".equals(pznUITypeKey))
                  {
                      // When leftType is java.lang.String, String is now in the list twice, once
                      // from above and once here. The tail's remove loop deletes both copies
                      // before the single reinsertion. Other keys mapped to TYPE_STRING, such as
                      // CmResource-Language, also land here.
                      selectItems.add(String.class.getName());
                      selectItems.add(Boolean.class.getName());
                      selectItems.add(Number.class.getName());
                      selectItems.add(Integer.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                      selectItems.add(Long.class.getName());
                      selectItems.add(Float.class.getName());
                      selectItems.add(Double.class.getName());
                      selectItems.add(java.sql.Date.class.getName());
                      selectItems.add(java.util.Date.class.getName());
                      selectItems.add(java.sql.Time.class.getName());
                      selectItems.add("java.util.Time");
                      selectItems.add(java.sql.Timestamp.class.getName());
                      selectItems.add("boolean");
                      selectItems.add("int");
                      selectItems.add("float");
                      selectItems.add("double");
                      selectItems.add("long");
                  }
                  else if ("TYPE_DATE".equals(pznUITypeKey))
                  {
                      // Date here is the imported beanmr Date, listed alongside the java.sql and
                      // java.util date classes.
                      selectItems.add(Date.class.getName());
                      selectItems.add(java.sql.Date.class.getName());
                      selectItems.add(java.util.Date.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_DATETIME".equals(pznUITypeKey))
                  {
                      selectItems.add(Timestamp.class.getName());
                      selectItems.add(java.sql.Timestamp.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_TIME".equals(pznUITypeKey) || "TYPE_PDM_TIME".equals(pznUITypeKey))
                  {
                      // TYPE_TIME and TYPE_PDM_TIME share this list, so java.sql.Time, Time and
                      // PdmTime left types all get the same candidates.
                      selectItems.add(Time.class.getName());
                      selectItems.add(PdmTime.class.getName());
                      selectItems.add(java.sql.Time.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_WEEKDAY".equals(pznUITypeKey))
                  {
                      selectItems.add(Weekday.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_DAY".equals(pznUITypeKey))
                  {
                      selectItems.add(Day.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_YEAR".equals(pznUITypeKey))
                  {
                      selectItems.add(Year.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_MONTH".equals(pznUITypeKey))
                  {
                      selectItems.add(Month.class.getName());
                      selectItems.add(String.class.getName());
                      selectItems.add(BigDecimal.class.getName());
                  }
                  else if ("TYPE_VECTOR".equals(pznUITypeKey) ||
                       (leftType.startsWith("[L") && leftType.endsWith(";")))
                  {
                      selectItems.add(Vector.class.getName());
                      selectItems.add(Enumeration.class.getName());
                      selectItems.add(String[].class.getName());
                      selectItems.add(String.class.getName());
                  }
                  else if ("TYPE_REFERENCE".equals(pznUITypeKey))
                  {
                      // Every reference type accepts String. Category adds the collection types
                      // and NodeReference, WcmSiteArea adds NodeReference, and other reference
                      // keys stop at String.
                      selectItems.add(String.class.getName());
                      if(leftType.equals("CmResource-Category"))
                      {
                          selectItems.add(Vector.class.getName());
                          selectItems.add(Enumeration.class.getName());
                          selectItems.add(String[].class.getName());
                          selectItems.add(NodeReference.class.getName());
                      }
                      else if(leftType.equals("CmResource-WcmSiteArea"))
                          selectItems.add(NodeReference.class.getName());
                      
                  }
                  else if ("TYPE_PERSON".equals(pznUITypeKey))
                  {
                      // Person types, including the FileNetPerson name in the type table, accept
                      // only String besides themselves.
                      selectItems.add(String.class.getName());
                  }
                  else if ("TYPE_GROUP".equals(pznUITypeKey))
                  {
                      selectItems.add(Vector.class.getName());
                      selectItems.add(Enumeration.class.getName());
                      selectItems.add(String[].class.getName());
                      selectItems.add(String.class.getName());
                  }
                  else // select items must contain the same value as property type.
                  {
                      // If UI type is not in the above list, just return a vector containing one item.
                      if (log.isDebugEnabled())
                         log.debug("getFilteredPropertyTypesJava", "unknown type", pznUITypeKey);
                  }
              }
              else
              {
                  // Reached for an operation absent from the table, which gives a null key, or for
                  // a table value that is none of the five constants.
                  throw new IllegalStateException("Invalid operation key. "+operationKey);
              }
              // Moves the left-hand type to index 0, as the method contract requires. Every
              // matching entry is removed before the insert.
              while (selectItems.remove(leftType));  // make sure no duplicate will be added.
              selectItems.insertElementAt(leftType, 0); // the original value must always be present
          }
          if (log.isEntryExitEnabled())
             log.exiting(AbstractCondition.class.getName(), "getFilteredPropertyTypesJava", selectItems);
          return selectItems;
      }
   
   /**
    * This will be the generic getter for subclasses with left types.
    */
   public Vector getFilteredPropertyTypesJava()
   {
       if (log.isEntryExitEnabled())
           log.entering(AbstractCondition.class.getName(),  "getFilteredPropertyTypesJava");

       // Both strings come from the subclass; a null from either getter yields an empty Vector
       // rather than an error.
       Vector options = getFilteredPropertyTypesJava(getLeftType(), getOperationString());

       if (log.isEntryExitEnabled()) 
           log.exiting(AbstractCondition.class.getName(), "getFilteredPropertyTypesJava", options);
       return options;
   }
   
   /**
    * @method getLeftType
    * @return Returns the leftType
    */
   public abstract String getLeftType();

   /**
    * @method getOperationString
    * How to identify the operation used by this Comparison.
    * @return Returns the operation property name.
    */
   public abstract String getOperationString();   

   /**
       * Simple declaration of the list of types.
       */
      public static synchronized Hashtable getTypeKeyTable()
      {
          // The method is static synchronized, so concurrent first calls are serialized on the
          // class and only one thread builds the table. Later calls return the same shared
          // instance, so any change a caller makes to it is seen by all callers.
          if(_typeKeysTable != null)
              return _typeKeysTable;
          
          _typeKeysTable = new Hashtable();
          
          // Keys are Class.getName() strings, primitive type names and resource keys such as
          // CmResource-Category; values are the UI type keys tested in
          // getFilteredPropertyTypesJava. TYPE_OBJECT has no branch there, so java.lang.Object
          // yields only itself under TYPE_SAME.
          _typeKeysTable.put(String.class.getName(), "TYPE_STRING");
          _typeKeysTable.put(String[].class.getName(),"TYPE_VECTOR");
          _typeKeysTable.put(Vector.class.getName(),"TYPE_VECTOR");
          _typeKeysTable.put(Enumeration.class.getName(),"TYPE_VECTOR");
          _typeKeysTable.put(Integer.class.getName(),"TYPE_INTEGER");
          _typeKeysTable.put("int","TYPE_INTEGER");
          _typeKeysTable.put(Long.class.getName(),"TYPE_INTEGER");
          _typeKeysTable.put("long","TYPE_INTEGER");
          _typeKeysTable.put(Short.class.getName(),"TYPE_INTEGER");
          _typeKeysTable.put("short","TYPE_INTEGER");
          _typeKeysTable.put(BigInteger.class.getName(),"TYPE_INTEGER");
          _typeKeysTable.put(Number.class.getName(),"TYPE_FLOAT");
          _typeKeysTable.put(Float.class.getName(),"TYPE_FLOAT");
          _typeKeysTable.put("float","TYPE_FLOAT");
          _typeKeysTable.put(Double.class.getName(),"TYPE_FLOAT");
          _typeKeysTable.put("double","TYPE_FLOAT");
          _typeKeysTable.put(BigDecimal.class.getName(),"TYPE_FLOAT");
          _typeKeysTable.put(Boolean.class.getName(),"TYPE_BOOLEAN");
          _typeKeysTable.put("boolean","TYPE_BOOLEAN");
          _typeKeysTable.put(Timestamp.class.getName(),"TYPE_DATETIME");
          _typeKeysTable.put(java.sql.Timestamp.class.getName(),"TYPE_DATETIME");
          _typeKeysTable.put(Date.class.getName(),"TYPE_DATE");
          _typeKeysTable.put(java.sql.Date.class.getName(),"TYPE_DATE");
          _typeKeysTable.put(java.util.Date.class.getName(),"TYPE_DATE");
          _typeKeysTable.put(Time.class.getName(),"TYPE_TIME");
          // PdmTime gets its own key but is handled in the same branch as TYPE_TIME in
          // getFilteredPropertyTypesJava.
          _typeKeysTable.put(PdmTime.class.getName(),"TYPE_PDM_TIME");
          _typeKeysTable.put(java.sql.Time.class.getName(),"TYPE_TIME");
          _typeKeysTable.put(Weekday.class.getName(),"TYPE_WEEKDAY");
          _typeKeysTable.put(Day.class.getName(),"TYPE_DAY");
          _typeKeysTable.put(Year.class.getName(),"TYPE_YEAR");
          _typeKeysTable.put(Month.class.getName(),"TYPE_MONTH");
          _typeKeysTable.put(Object.class.getName(),"TYPE_OBJECT");     
          _typeKeysTable.put(NodeReference.class.getName()     , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-Category"     , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-Library"      , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-WcmSite"      , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-WcmSiteArea", "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-WcmTemplate", "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-folder"       , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-name"         , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-WebContent"   , "TYPE_REFERENCE");
          _typeKeysTable.put("CmResource-Language"     , "TYPE_STRING");
          _typeKeysTable.put("PdmResource-Category"    , "TYPE_REFERENCE");
          _typeKeysTable.put("PdmResource-folder"      , "TYPE_REFERENCE");
          _typeKeysTable.put(Person.class.getName()    , "TYPE_PERSON");
          _typeKeysTable.put(Group.class.getName()     , "TYPE_GROUP");
          _typeKeysTable.put("Filenet-storedQuery"     , "TYPE_STRING");
          _typeKeysTable.put("com.ibm.websphere.personalization.ui.beanmr.FileNetPerson", "TYPE_PERSON");
          return _typeKeysTable;
      }
      
      /**
       * Mapping between operations and the null, sameType, up, & down
       */
      public static synchronized Hashtable getOperationRelationKeyTable()
      {
          // Built once, like the type table, under the class lock.
          if(null != _operationKeysTable)
              return _operationKeysTable;
          
          _operationKeysTable = new Hashtable();
          _operationKeysTable.put("equal"           , TYPE_SAME);
          _operationKeysTable.put("notEqual"        , TYPE_SAME);
          _operationKeysTable.put("lessThan"        , TYPE_SAME);
          _operationKeysTable.put("lessThanOrEqual" , TYPE_SAME);
          _operationKeysTable.put("greaterThan"     , TYPE_SAME);
          _operationKeysTable.put("greaterThanOrEqual", TYPE_SAME);
          _operationKeysTable.put("isBetween"       , TYPE_SAME);
          _operationKeysTable.put("isBetweenButNotEqual", TYPE_SAME);
          _operationKeysTable.put("setTo"           , TYPE_SAME);
          _operationKeysTable.put("incrementBy"     , TYPE_SAME);
          _operationKeysTable.put("decrementBy"     , TYPE_SAME);
          _operationKeysTable.put("multiplyBy"      , TYPE_SAME);
          _operationKeysTable.put("divideBy"        , TYPE_SAME);
          _operationKeysTable.put("is"              , TYPE_SAME); // dateOperation
          _operationKeysTable.put("isNot"           , TYPE_SAME);
          _operationKeysTable.put("includesAny"     , TYPE_SAME);  // anyOperation
          _operationKeysTable.put("notIncludesAny"   , TYPE_SAME_UP); // not anyOperation
          _operationKeysTable.put("isAnyOf"         , TYPE_SAME);
          _operationKeysTable.put("isNotAnyOf"      , TYPE_SAME);
          _operationKeysTable.put("isAllOf"         , TYPE_SAME);
          _operationKeysTable.put("isExactly"       , TYPE_SAME);
          _operationKeysTable.put("fallsUnder"      , TYPE_SAME);
          // Hashtable.put replaces the value of an existing key, so isAllOf, isAnyOf and
          // isNotAnyOf resolve to TYPE_UP, and their TYPE_SAME entries above have no effect on
          // lookups.
          _operationKeysTable.put("isAllOf"       , TYPE_UP); // arrayOperation
          _operationKeysTable.put("isAnyOf"      , TYPE_UP);
          _operationKeysTable.put("isNotAnyOf"    , TYPE_UP);
          _operationKeysTable.put("includedIn"    , TYPE_SAME_UP); // includesOperation
          _operationKeysTable.put("remove"        , TYPE_DOWN_SAME); // elementOperation
          _operationKeysTable.put("append"        , TYPE_DOWN_SAME);
          _operationKeysTable.put("prepend"       , TYPE_DOWN_SAME);
          _operationKeysTable.put("includes"      , TYPE_DOWN_SAME);
          // TYPE_NONE operations take no right-hand value, so their filtered list holds only the
          // left type.
          _operationKeysTable.put("isEmpty"       , TYPE_NONE);      // nullOperation
          _operationKeysTable.put("isNotEmpty"    , TYPE_NONE);
          _operationKeysTable.put("removeAll"     , TYPE_NONE);
          _operationKeysTable.put("startsWith"    , TYPE_SAME);
          return _operationKeysTable;
      }
      /**
       * get a vector of valid number types for a property in this UI type.
       */
      public static Vector getNumberVector()
      {
          // A new Vector is made on each call, so getFilteredPropertyTypesJava can remove and
          // insert entries without touching other callers' lists. It holds 14 names, integer kinds
          // before floating kinds, with java.lang.String last.
          Vector vector = new Vector();
          vector.add(Integer.class.getName());
          vector.add("int");
          vector.add(Long.class.getName());
          vector.add("long");
          vector.add(Short.class.getName());
          vector.add("short");
          vector.add(BigInteger.class.getName());
          vector.add(Number.class.getName());
          vector.add(Float.class.getName());
          vector.add("float");
          vector.add(Double.class.getName());
          vector.add("double");
          vector.add(BigDecimal.class.getName());
          vector.add(String.class.getName());
          return vector;
      }
      
      /**
       * get a vector of available date types for a property in this UI type.
       */
      public static Vector getDateTimeVector()
      {
          // A fresh Vector is also made on each call, holding eight names: the four java.util and
          // java.sql date and time classes, then the four imported beanmr ones. The capacity of 7
          // is only the starting size, and the Vector grows to take the eighth.
          Vector vector = new Vector(7);
          vector.add(java.util.Date.class.getName());
          vector.add(java.sql.Date.class.getName());
          vector.add(java.sql.Time.class.getName());
          vector.add(java.sql.Timestamp.class.getName());          
          vector.add(Date.class.getName());
          vector.add(Time.class.getName());
          vector.add(PdmTime.class.getName());
          vector.add(Timestamp.class.getName());
          return vector;
      }
      
      /**
       * Only the first element of values is examined. The result is true only when that value can
       * be passed to a public constructor of the named type; every exception, including one from
       * an empty or null list, turns into false.
       */
      public boolean isValidValueForType(String type, List values)
      {
          boolean valid = true;
          try
          {
              // valid if the type can be constructed from the value
              if(values.get(0) instanceof StatementValue)
              {
                  Object o = ((StatementValue)values.get(0)).getValue();
                  // getConstructor matches the value's exact runtime class, not its supertypes.
                  // Example: type java.lang.Integer with the value "42" finds Integer(String) and
                  // succeeds, while "abc" makes the constructor throw, so the result is false. A
                  // primitive name such as int fails in Class.forName, which also gives false.
                  Class.forName(type).getConstructor(new Class[]{o.getClass()}).newInstance(new Object[]{o});
              }
              else if(values.get(0) instanceof Operands)
              {
                  // Nested operands are checked by recursing on their own list, again looking only
                  // at its first element. An Operands that is not an AbstractOperands fails the
                  // cast and yields false.
                  AbstractOperands myOps = (AbstractOperands) values.get(0);
                  valid = isValidValueForType(type, myOps.getOperands());
              }
              else
                  throw new Exception();
          }
          catch(Exception e)
          {
              // Any failure, including the NullPointerException from getClass on a null value,
              // ends as false rather than propagating.
              valid = false;
          }
          return valid;
      }
      
      public abstract void resetInvalidValues();
      
}
