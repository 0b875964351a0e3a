package network365.management.slee;

public class AdminNotFoundException extends AdminException
{
   /**
    * Constructor for AdminNotFoundException.
    *
    */
   public AdminNotFoundException()
   {
      super();
   }

   /**
    * Constructor for AdminNotFoundException.
    *
    * @param args a String argument
    */
   public AdminNotFoundException(String args)
   {
      super(args);
   }
}
