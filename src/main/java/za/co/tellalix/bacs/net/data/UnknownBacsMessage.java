package za.co.tellalix.bacs.net.data;

/*
 * A general class that can be used to contain any BACS message that is not recognised
 */
public class UnknownBacsMessage extends MicroMessage
{

}
