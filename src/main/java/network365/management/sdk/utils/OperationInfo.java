package network365.management.sdk.utils;

import javax.management.Descriptor;

import network365.management.sdk.jmx.OperationDescriptor;

/**
 * Contains the information needed to do an operation call
 * e.g. name, return type, signature etc
 *
 */
public class OperationInfo {
    private String name = "";
    private String description = "";
    private String returnType = "";
    private String[] signature = {};

    final private OperationDescriptor descriptor;

    /**
     * Constructor requires no parameters.
     */
    public OperationInfo() {
        super();
        descriptor = new OperationDescriptor();
    }

    /**
     * The name of the operation
     *
     * @return the name of the operation
     */
    public String getName() {
        return name;
    }

    /**
     * sets the name of the operation
     *
     * @param name the name of the operation
     */
    public void setName(String name) {
        ParameterCheck.isNotNull(name, "name");
        this.name = name;
    }

    /**
     * Returns the description for the operation
     *
     * @return description for the operation
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of an operation
     *
     * @param description Sets the description of an operation
     */
    public void setDescription(String description) {
        this.description = (description != null ? description : "");
    }

    /**
     * gets the return type for this operation
     *
     * @return gets the return type for this operation
     */
    public String getReturnType() {
        return returnType;
    }

    /**
     * sets the return type for this operation
     *
     * @param returnType sets the return type for this operation
     */
    public void setReturnType(String returnType) {
        ParameterCheck.isNotNull(returnType, "returnType");
        this.returnType = returnType;
    }

    /**
     * gets the argument types as a String objects.
     * This represent a list of classes that correspond
     * the to the objects
     * that can be passed to this operation. This order
     * of classes indicates the order that the java
     * remote method call would need to be made.
     *
     * @return the argument types as a String objects
     */
    public String[] getSignature() {
        return signature;
    }

    /**
     * sets the argument types as a String objects.
     * @param signature the argument types as a String objects
     */
    public void setSignature(String[] signature) {
        ParameterCheck.isNotNull(signature, "signature");
        this.signature = signature;
    }


    /**
     * Retrieves the name for this particular operation that can
     * be presented to the user.
     *
     * @return the name for this particular operation.
     */
    public String getDisplayName() {
        return (String) descriptor.getFieldValue("displayName");
    }

    /**
     * Set a name for this particular operation that can be presented to
     * the user.
     * @param displayName A name for this particular operation that can be presented to the user.
     */
    public void setDisplayName(String displayName) {
        if (displayName != null && displayName.length() > 0) {
            descriptor.setField("displayName", displayName);
        }
    }

    /**
     * Adds arbitrary description information to the {@link Descriptor}
     * instance. Take advantage of this simple mechanism to provide additional
     * metadata to MOs at deploy time.
     */
    public void addDescriptorField(String fieldName, String fieldValue) {
        ParameterCheck.isNotNull(fieldName, "name");
        ParameterCheck.isNotNull(fieldValue, "value");
        descriptor.setField(fieldName, fieldValue);
    }

    /**
     * Removes arbitrary description information from the {@link Descriptor}
     * instance.
     */
    public void removeDescriptorField(String fieldName) {
        descriptor.removeField(fieldName);
    }


    /**
     * Retrieves a copy of the {@link Descriptor} instance that corresponds with
     * this particular operation.
     */
    public Descriptor getDescriptor() {
        return (Descriptor) descriptor.clone();
    }
}
