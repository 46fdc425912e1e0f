/*
 * Checked exception that only delegates to Exception's two constructors.
 */
package app.search;

public class RegistryException extends Exception
{
    public RegistryException()
    {
        super();
    }

    public RegistryException( String message)
    {
        super(message);
    }

}
