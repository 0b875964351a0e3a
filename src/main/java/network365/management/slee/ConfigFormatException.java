package network365.management.slee;

public final class ConfigFormatException extends Exception
{
   /**
    * Constructor for ConfigFormatException.
    */
   public ConfigFormatException()
   {
      super();
   }

   /**
    * Constructor for ConfigFormatException.
    * @param msg a message String
    */
   public ConfigFormatException(String msg)
   {
      super(msg);
   }
}
