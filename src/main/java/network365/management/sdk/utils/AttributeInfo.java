package network365.management.sdk.utils;

import javax.management.Descriptor;

import network365.management.sdk.jmx.AttributeDescriptor;

/**
 * The AttributeInfo class describes the name, type and meaning of an MBean attribute, and lets
 * you find out whether the attribute is readable or writable (or both).
 */
public class AttributeInfo
{

   // The name of the attribute
   private String name;

   // A descriptive text for the attribute
   private String description;

   // The type of the attribute
   private String type;

   // Readable ?
   private boolean isReadable;

   // Writable ?
   private boolean isWritable;

   // Accessed through an IS method ?
   private boolean isIs;

   // The descriptor for the attribute
   private AttributeDescriptor descriptor;

   // Default constructor
   public AttributeInfo()
   {
      this.name = "";
      this.description = "";
      this.type = "";
      this.isReadable = false;
      this.isWritable = false;
      this.isIs = false;
      this.descriptor = new AttributeDescriptor();
   }

   /**
    * Creates a new AttributeInfo object.
    *
    * @param attrName        the name of the attribute
    * @param attrDescription a textual description of the attribute's semantics
    */
   public AttributeInfo(String attrName, String attrDescription)
   {

      ParameterCheck.isNotNull(attrName, "name");
      ParameterCheck.isNotNull(attrDescription, "description");

      this.name = attrName;
      this.description = attrDescription;

      this.isIs = false;
      this.type = "";
      this.isReadable = false;
      this.isWritable = false;
      this.isIs = false;

      this.descriptor = new AttributeDescriptor();
      this.descriptor.setField("name", attrName);
   }

   /**
    * @return the name of the attribute.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Sets the name of the attribute.
    */
   public void setName(String name)
   {
      this.name = name;
      descriptor.setField("name", name);
   }

   /**
    * @return a human-readable description of the attribute.
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * Sets the human-readable description of the attribute.
    */
   public void setDescription(String value)
   {
      description = value != null ? value : "";
   }

   /**
    * @return the fully qualified type of the attribute.
    */
   public String getType()
   {
      return type;
   }

   /**
    * Sets the fully qualified type of the attribute.
    */
   public void setType(String type)
   {
      ParameterCheck.isNotNull(type, "attrType");
      this.type = type;
   }

   /**
    * @return true if the attribute can be read, false otherwise.
    */
   public boolean isReadable()
   {
      return this.isReadable;
   }//eof isReadable


   /**
    * Indicates whether the attribute can be read.
    *
    * @param isReadable true if readable, false otherwise
    */
   public void setReadable(boolean isReadable)
   {
      this.isReadable = isReadable;
   }//eof setReadable


   /**
    * @return true if the attribute can be written to, false otherwise.
    */
   public boolean isWritable()
   {
      return this.isWritable;
   }//eof isWritable


   /**
    * Indicates whether the attribute can be written to.
    *
    * @param isWritable
    */
   public void setWritable(boolean isWritable)
   {
      this.isWritable = isWritable;
   }//eof setWritable


   /**
    * @return true if this is an IS attribute, false otherwise.
    */
   public boolean isIs()
   {
      return this.isIs;
   }//eof isIs


   /**
    * Indicates whether this is an IS method for isolating boolean attributes.
    *
    * @param isIs
    */
   public void setIs(boolean isIs)
   {
      this.isIs = isIs;
   }//eof setIs


   /**
    * @return the display name for the attribute.
    */
   public String getDisplayName()
   {
      return (String) descriptor.getFieldValue("displayName");
   }//eof getDisplayName()


   /**
    * Sets the display name for the attribute.
    *
    * @param displayName the display name for the attribute.
    */
   public void setDisplayName(String displayName)
   {
      if (displayName != null && displayName.length() > 0)
         descriptor.setField("displayName", displayName);
   }//eof setDisplayName


   /**
    * Adds a name-value pair to the descriptor hashtable.
    *
    * @param name  the name of the descriptor field
    * @param value the value of the descriptor field
    */
   public void addDescriptorField(String name, String value)
   {
      ParameterCheck.isNotNull(name, "name");
      ParameterCheck.isNotNull(value, "value");
      descriptor.setField(name, value);
   }//eof addDescriptorField()

   /**
    * Removes a name-value pair from the descriptor hashtable.
    *
    * @param name the name of the descriptor field
    */
   public void removeDescriptorField(String name)
   {
      descriptor.removeField(name);
   }//eof removeDescriptorField

   /**
    * @return a copy of the AttributeDescriptor.
    */
   public Descriptor getDescriptor()
   {
      return (Descriptor) descriptor.clone();
   }//eof getDescriptor()

}//eof AttributeInfo class
