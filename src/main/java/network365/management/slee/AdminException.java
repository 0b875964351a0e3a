package network365.management.slee;

public class AdminException extends Exception
{
   /**
    * Constructor for AdminException.
    *
    */
   public AdminException()
   {
      super();
   }

   /**
    * Constructor for AdminException.
    *
    * @param args a String message
    */
   public AdminException(String args)
   {
      super(args);
   }
}
