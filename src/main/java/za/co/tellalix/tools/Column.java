package za.co.tellalix.tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One column of a LharXslDataContainer: its header and its cell values, one per row.
 */
public class Column implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String header;
	public ArrayList<Object> data = new ArrayList<Object>();

	/** Used by XML loading. */
	public Column()
	{
	}

	public Column(String header)
	{
		this.header = header;
	}

	public Column(String header, ArrayList<Object> data)
	{
		this.header = header;
		this.data = data;
	}
}
