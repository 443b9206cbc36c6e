package za.co.tellalix.tools;

/**
 * Empty base for anonymous blocks that are kept in the code but not run.
 */
public class NotRun
{
}
