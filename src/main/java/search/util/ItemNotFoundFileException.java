package search.util;

/**
	*	Exception thrown when a file is not found
	*/

public class ItemNotFoundFileException extends ItemNotFoundException
	{
		/**
		 * Extends ItemNotFoundException, so handlers for that type catch this one too.
		 */
		public ItemNotFoundFileException (String aMessage)
			{
				super (aMessage);
			}

		public ItemNotFoundFileException ()
			{
				super ();
			}
	}
