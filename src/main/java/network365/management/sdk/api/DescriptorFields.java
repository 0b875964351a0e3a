package network365.management.sdk.api;

public interface DescriptorFields {
    
    //## The name of the property or operation
    public final static String NAME = "name";
    
    //## The property value type in the case of a property
    //## and the return type in the case of an operation
    public final static String ROLE = "role";
    //## The type of descriptor, Property or Operation or Statistic
    public final static String TYPE = "descriptortype";
    
    //## The display name of a property or method
    public final static String DISPLAYNAME = "displayName";
    
    //## Whether the property will persist between restarts.
    public final static String PERSISTPOLICY = "persistPolicy";
    
    //## For statistics, this identifies which statistic values should be logged
    public final static String LOG = "log";
    
    //## For statistics, This identifies which statistic values should be exported
    public final static String EXPORT = "export";
    
    //## This identifies the visiblity of a managed object in various ui's.
    public final static String VISIBILITY = "visibility";
    
}
