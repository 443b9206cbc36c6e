/*
 * Base for process data objects whose fields are laid out by a subclass table of PdoDef entries.
 * Each add helper looks up the entry at the given index, builds a typed field (integer, BCD, real
 * or bit) from its name, offset, size and bit offset, and inserts it at that same index in the
 * inherited field list, so callers must add in ascending order from an empty list. Subclasses
 * supply the table and the SDO mapping; decoding goes through DataObject after checking that a
 * layout exists.
 */
package za.co.tellalix.bacs.net.data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlTransient;

public abstract class Pdo extends DataObject
{
	/**
	 * Stays NoIndex (-1) for PDOs built from an SDO list.
	 */
	protected int loopNo = NoIndex;
	public static final int NoIndex = -1;
	
	/**
	 * SDOs whose fields this PDO uses; shared by reference after copyFieldValues.
	 */
	@XmlTransient
	public ArrayList<Sdo> mappedSdos = new ArrayList<Sdo>();

	public Pdo(int loopNo, String name)
	{
		super(name);
		this.loopNo = loopNo;

	}

	public Pdo()
	{
		// Dummy constructor for Jaxb
	}

	/**
	 * Calls the abstract mapping method from the constructor, before the subclass's own instance
	 * field initializers run, so an override may rely only on static data and inherited state.
	 */
	public Pdo( int loopNo, String name, SdoList nodeSdoList )
	{
		this( loopNo, name );
		this.createAndOrMapSdoFieldsToPdo( nodeSdoList );
	}

	/**
	 * Integer field defaulting to 0, within the unsigned range of its byte size (at most Integer.MAX_VALUE), without unit.
	 */
	protected void addDefaultIntField(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		// The maximum is the largest unsigned value of the field size, capped at
		// Integer.MAX_VALUE: size 1 gives 255, size 2 gives 65535, size 4 gives 4294967295, capped
		// to 2147483647.
		fields.add(fieldIndex, new IntField(def.getName(), def.getOffset(), def.getSize(), true, new IntData(0, 0, (int) Math.min((1L << (8 * def.getSize())) - 1, Integer.MAX_VALUE), "")));
	}

	protected void addDefaultIntFieldPerc(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new IntField(def.getName(), def.getOffset(), def.getSize(), true, new IntData(0, 0, 100, "%")));
	}

	protected void addDefaultIntFieldNegativePercAlso(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new IntField(def.getName(), def.getOffset(), def.getSize(), true, new IntData(0, -100, 100, "%")));
	}

	protected void addDefaultIntFieldWithNegativeMin(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new IntField(def.getName(), def.getOffset(), def.getSize(), true, new IntData(0, -120, 20, "dB")));
	}

	protected void addDefaultBcdField(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new BcdField(def.getName(), def.getOffset(), def.getSize(), true, new BcdData(0L, 0, 10, "##.##")));
	}

	protected void addDefaultRealField(int fieldIndex)
	{
		this.addDefaultRealField(fieldIndex, null, null);
	}

	/**
	 * The overloads fill in scale 10.0, null unit scale names, value 0.0, range -50 to 50,
	 * resolution 0.1 and unit P, ending in the full version below.
	 */
	protected void addDefaultRealField(int fieldIndex, String unitScaleType, String unitScaleSubType)
	{
		this.addDefaultRealField(fieldIndex, 10.0, unitScaleType, unitScaleSubType);
	}

	protected void addDefaultRealField(int fieldIndex, double scale)
	{
		this.addDefaultRealField(fieldIndex, scale, null, null);
	}

	protected void addDefaultRealField(int fieldIndex, double scale, String unitScaleType, String unitScaleSubType)
	{

		this.addDefaultRealField(fieldIndex, scale, unitScaleType, unitScaleSubType, 0.0, -50.0, 50.0, 0.1, "P");
	}
	
	protected void addDefaultRealField( int fieldIndex, double scale, String unitScaleType, String unitScaleSubType, double value, double min, double max, double resolution, String unit )
	{
		
		PdoDef def = getDefinitions()[fieldIndex];
		RealData rd = new RealData(value, min, max, resolution, unit);
		rd.unitScaleType = unitScaleType;
		rd.unitScaleSubType = unitScaleSubType;
		fields.add(fieldIndex, new RealField(def.getName(), def.getOffset(), def.getSize(), true, scale, 0, unitScaleType, unitScaleSubType, rd));
	}

	protected void addBitField( int fieldIndex, boolean readOnly, BitData bd )
	{
		PdoDef def = getDefinitions()[fieldIndex];

		BitField lbf = new BitField(def.getName(), def.getOffset(), def.getSize(), readOnly, bd, def.getBitoffset());
		fields.add(fieldIndex, lbf);
	}
	
	protected void addLookUpField( int fieldIndex, boolean readOnly, BitData bd, int... encodedValues )
	{
		PdoDef def = getDefinitions()[fieldIndex];

		LookupBitField lbf = new LookupBitField(def.getName(), def.getOffset(), def.getSize(), readOnly, bd, def.getBitoffset(), encodedValues);
		fields.add(fieldIndex, lbf);
	}	

	protected void addTempratureRealField(int fieldIndex, double scale, int offset)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new RealField(def.getName(), def.getOffset(), def.getSize(), true, scale, offset, "Temperature", "Normal", new RealData(0.0, 0.0, 50.0, 0.1, "C")));
	}

	protected void addVoltageRealField(int fieldIndex, double scale, int offset)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new RealField(def.getName(), def.getOffset(), def.getSize(), true, scale, offset, "Voltage", "Normal", new RealData(0.0, -120.0, 20.0, 0.1, "V")));
	}
	
	protected void addPressureRealField(int fieldIndex)
	{
		PdoDef def = getDefinitions()[fieldIndex];
		fields.add(fieldIndex, new RealField(def.getName(), def.getOffset(), def.getSize(), true, 10.0, 0, null, null, new RealData(0.0, -50.0, 50.0, 0.1, "P")));
	}
	
	protected BitField createDefaultBitField(int fieldIndex)
	{
		PdoDef[] pda = getDefinitions();
		PdoDef def = pda[fieldIndex];

		try
		{
			// Bit fields default to read-only with value false; if construction throws, the trace
			// is printed and null returned, which addDefaultBitField inserts as is.
			BitField bitField = new BitField(def.getName(), def.getOffset(), def.getSize(), true, false, def.getBitoffset());

			return bitField;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}
	
	protected void addDefaultBitField(int fieldIndex)
	{
		BitField bitField = createDefaultBitField(fieldIndex);
		fields.add(fieldIndex, bitField);
	}
    
    /**
     * Final and always throwing, so no PDO subclass can be copied through copyOf.
     */
    @Override
    public final DataObject copyOf()
    {
    	throw new IllegalStateException( "Not implemented for Pdo" );
    }
    
    public abstract void createAndOrMapSdoFieldsToPdo( SdoList sdoList );
		
	public boolean fromByteArray(int[] data) throws DataObjectCodingException
	{
		// A PDO with no fields cannot be decoded; otherwise the result of the DataObject decode is
		// passed through.
		if (this.getFieldCount() == 0)
		{
			throw new IllegalStateException("No fields in Pdo [" + this.getDescription() + "]");
		}
		
		if ( super.fromByteArray( data ) == true )
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}	

	protected abstract PdoDef[] getDefinitions();

	public synchronized int getLoopNo()
	{
		return loopNo;
	}
	
    /**
     * The target must be a Pdo; after the field copy it receives this object's list itself, so
     * later additions through either object show in both.
     */
    public void copyFieldValues( DataObject dataObject )
    {
    	super.copyFieldValues( dataObject );
    	((Pdo)dataObject).mappedSdos = this.mappedSdos ;
    }
    
    /**
     * Duplicates, as judged by contains and thus Sdo.equals, are skipped.
     */
    public void addMappedSdoIfNotAllreadyInlist( Sdo sdo )
    {
    	if ( this.mappedSdos.contains( sdo ) == false )
    	{
   			this.mappedSdos.add( sdo );
    	}
    }
}
