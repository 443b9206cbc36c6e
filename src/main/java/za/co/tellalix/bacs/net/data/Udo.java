/*
 * A DataObject for unrecognised content, described by an info string defaulting to "unknown";
 * copyOf always throws IllegalStateException.
 */
package za.co.tellalix.bacs.net.data;

public class Udo extends DataObject
{

	public Udo()
	{
		super("unknown");
	}

	public Udo(String info)
	{
		super(info);
	}
	

	
	@Override
	public DataObject copyOf()
	{
		throw new IllegalStateException("unknown data object can't be copied");
	}

	
	@Override
    public String toFullDetailString()
    {
        return super.toFullDetailString();
    }

}
