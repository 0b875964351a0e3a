package network365.management.sdk.utils;

/**
 * Checks parameters
 */
public class ParameterCheck {
    
    /**
     * Whether parameter checking is enabled. If we don't want parameter 
     * checking, this should be set to <code>false</code>
     */
    protected static final boolean PARAMETER_CHECK_ENABLED = true;

    /**
     * Throws <code>IllegalArgumentException</code> if the passed argument 
     * is not null.
     * 
     * @param arg
     *            the argument to check
     * @param argMessage
     *            a message so you know which argument was in error
     */
    public final static void isNull(Object arg, String argMessage) {
        if (arg == null) return;
        throw new IllegalArgumentException("Null argument expected: "
            + argMessage);
    }
    
    /**
     * Throws <code>IllegalArgumentException</code> if the passed argument is
     * null.
     * 
     * @param arg
     *            the argument to check
     * @param argMessage
     *            a message so you know which argument was in error
     */
    public final static void isNotNull(Object arg, String argMessage) {
        if (arg != null) return;
        StringBuffer buffer = new StringBuffer(128);
        buffer.append("Null argument [");
        buffer.append(argMessage);
        buffer.append("]");
        String msg = buffer.toString();
        throw new IllegalArgumentException(msg);
    }



    /**
     * Does nothing! This is just a hook to make it clear that the calling
     * method deliberately allows the passed argument to be null.
     * 
     * @param arg
     *            the argument being checked
     * @param argMessage
     *            a message so you know which argument was in error
     */
    public final static void mayBeNull(Object arg, String argMessage) {
        //hook
    }

    /**
     * Checks that the value is one of the values in the given set.
     *
     * @param value the value to check
     * @param inSet The set to ensure this value is in
     * @param argMessage the message used when raising exceptions
     */
    public final static void isInSet(int value, int[] inSet, String argMessage) {
        for (int i = 0; i < inSet.length; i++) {
            if (value == inSet[i])
                return;
        }
        throw new IllegalArgumentException("Invalid value for " + argMessage);
    }

}
