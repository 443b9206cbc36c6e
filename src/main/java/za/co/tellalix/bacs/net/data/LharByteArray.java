package za.co.tellalix.bacs.net.data;

/**
 * Holds raw bytes so that JAXB can write and read them (see Data's XmlSeeAlso).
 */
public class LharByteArray
{
	public byte[] bytes;

	public LharByteArray()
	{
	}

	public LharByteArray(byte[] bytes)
	{
		this.bytes = bytes;
	}
}
