/*
 * Holds SNMP object identifier strings and owner and alert type codes as interface constants.
 * Product OIDs are built from the enterprise prefix, while error OIDs are fixed literals.
 */
package network365.SNMP;

public interface OIDConstants {
   
   /**
    * Interface fields are implicitly public static final, so leaving out static here changes
    * nothing.
    */
   public final String ENTERPRISE_OID = "1.3.6.1.4.1.6190";
   public final String SEPERATOR = ".";
   public final String SNMP_OWNER_TYPE_PRODUCT = "1";
   public final String SNMP_OWNER_TYPE_SERVICE = "2";
   public final String SNMP_ALERT_TYPE_ERROR = "1";
   
   /**
    * String concatenation turns the int 1 into text, so AVATAR evaluates to 1.3.6.1.4.1.6190.1.1
    * and RMI ends in .1.5.
    */
   public static final String AVATAR = ENTERPRISE_OID + SEPERATOR + 1 + SEPERATOR + 1;
   public static final String AGORA = ENTERPRISE_OID + SEPERATOR + 1 + SEPERATOR + 2;
   public static final String MTU = ENTERPRISE_OID + SEPERATOR + 1 + SEPERATOR + 3;
   public static final String SLEE = ENTERPRISE_OID + SEPERATOR + 1 + SEPERATOR + 4;
   public static final String RMI = ENTERPRISE_OID + SEPERATOR + 1 + SEPERATOR + 5;
   
   /**
    * Error OIDs are literal strings that repeat the ENTERPRISE_OID prefix, so changing that
    * constant does not update them.
    */
   public static final String AVATAR_DATABASE_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.11.1";
   public static final String MTU_AGORA_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.31.2";
   public static final String MTU_AVATAR_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.31.3";
   public static final String AVATAR_SUBPROCESS_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.11.3";
   public static final String AGORA_JMX_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.21.4";
   public static final String AGORA_SMSC_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.21.5";
   public static final String AVATAR_DATABASE_ERROR = "1.3.6.1.4.1.6190.1.11.6";
   public static final String AGORA_SMSC_PROTOCOL_ERROR = "1.3.6.1.4.1.6190.1.21.7";
   public static final String AGORA_SMSC_UNEXPECTED_ERROR = "1.3.6.1.4.1.6190.1.21.8";
   public static final String AGORA_INIT_ERROR = "1.3.6.1.4.1.6190.1.21.9";
   public static final String RMI_ERROR = "1.3.6.1.4.1.6190.1.51.10";
   public static final String AGORA_JMS_CONNECT_ERROR = "1.3.6.1.4.1.6190.1.21.11";
   public static final String AVATAR_CONFIGURATION_ERROR = "1.3.6.1.4.1.6190.1.11.12";
   
}
