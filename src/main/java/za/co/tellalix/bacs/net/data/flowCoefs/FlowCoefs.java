package za.co.tellalix.bacs.net.data.flowCoefs;

/**
 * The seven flow coefficients of one diffuser type and neck size (one row of the flow table).
 */
public class FlowCoefs
{
	public float a, b, c, d, e, f, g;

	public FlowCoefs(float a, float b, float c, float d, float e, float f, float g)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
		this.g = g;
	}

	@Override
	public String toString()
	{
		return String.format("a=%s, b=%s, c=%s, d=%s, e=%s, f=%s, g=%s", a, b, c, d, e, f, g);
	}
}
