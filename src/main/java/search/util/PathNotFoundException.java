package search.util;

/**
	*	Exception thrown when a path is not found
	*/

public class PathNotFoundException extends ItemNotFoundException
	{
		/**
		 * Extends ItemNotFoundException, so handlers for that type also catch this one.
		 */
		public PathNotFoundException (String aMessage)
			{
				super (aMessage);
			}

		public PathNotFoundException ()
			{
				super ();
			}
	}
