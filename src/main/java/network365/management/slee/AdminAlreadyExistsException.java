package network365.management.slee;

public class AdminAlreadyExistsException extends AdminException
{
   /**
    * Constructor for AdminAlreadyExistsException.
    *
    */
   public AdminAlreadyExistsException()
   {
      super();
   }

   /**
    * Constructor for AdminAlreadyExistsException.
    *
    * @param args a String message
    */
   public AdminAlreadyExistsException(String args)
   {
      super(args);
   }
}
