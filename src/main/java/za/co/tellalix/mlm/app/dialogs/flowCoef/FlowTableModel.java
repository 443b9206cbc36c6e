/*
 * A table model that holds diffuser flow coefficient rows parsed from CSV and turns them into
 * either a binary coefficient image or a DiffuserInfoCoefTable keyed by type and size. Each row
 * holds a name, a type byte and a size, followed by coefficients. A workspace flag, checked again
 * on every call, chooses the layout: columns 3 to 9 as floats by default, or 16 columns with
 * column 3 onward as shorts in the legacy layout. insertFromCsv has to run first, because the
 * export and lookup methods cast cells back to the types it stored.
 */
package za.co.tellalix.mlm.app.dialogs.flowCoef;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.swing.table.DefaultTableModel;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.data.flowCoefs.DiffuserInfoCoefTable;
import za.co.tellalix.bacs.net.data.flowCoefs.FlowCoefs;
import za.co.tellalix.bacs.net.data.flowCoefs.UniqueDiffuser;
import za.co.tellalix.mlm.app.services.Workspace;

public class FlowTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -6929848807187445368L;
	

	Class[] columnTypes = new Class[] {
			String.class,Byte.class,Short.class,
			Float.class,Float.class,Float.class,Float.class,Float.class,Float.class,Float.class
		};
	
	/**
	 * Neck size labels, fetched from SdoHelper on the first call to getSizeByte and then kept for
	 * the life of the class.
	 */
	private static String [] NECK_SIZE_LOOKUP = null;
	
	public FlowTableModel()
	{
		super(new Object[][]{},
				new String[] {
					"Name", "Type", "Size","a","b","c","d","e","f","g"
		});
	}
	
	@Override
	public int getColumnCount()
	{
		// The legacy layout widens the table to 16 columns even though the constructor names only
		// ten; this count drives both the export loop and the width of the level row.
		if(isLegacyVentilationCo2FlowCoefFile())
		{
			return 16;
		}
		return super.getColumnCount();
	}

	/**
	 * Looks up the index of a neck size given in mm or inches.
	 * @param n neck size
	 * @return index into the neck size list, or n itself when not found
	 */
	public static byte getSizeByte(int n)
	{
		// Compares n with each label in the form n followed by mm or by an inch mark and returns
		// the index of the first match; with no match n is simply cast to a byte, so 255 becomes
		// -1.
		if(FlowTableModel.NECK_SIZE_LOOKUP==null)NECK_SIZE_LOOKUP = SdoHelper.getNeckSizes();
		byte r=(byte)n;
		for (int i = 0; i < NECK_SIZE_LOOKUP.length; i++)
		{
			String dim=NECK_SIZE_LOOKUP[i];
			int postfix=dim.endsWith("\"")?5:2;
			if( dim.equals(n+"mm") ||  dim.equals(n+"\""))
			{
				r=(byte)i;
				break;
			}
		}
		return r;
	}


	private boolean isLegacyVentilationCo2FlowCoefFile()
	{
		return  Workspace.isEltaAndsIsEltaLegacyVelocityFlowCalc();
	}


	public String insertFromCsv(InputStream is,String delimiter,Integer presureAdjustByLevel)
	{
		String ver="-1";
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is,Charset.defaultCharset()));
			String line;
			this.setRowCount(0);
			line = br.readLine();//header


			String[] tokens = line.split(delimiter);
			
			// The second field of the first line is the version. The default layout keeps it as
			// text, while the legacy layout parses it and sets bit 24 over its low 24 bits, so 2
			// becomes 16777218.
			if(!isLegacyVentilationCo2FlowCoefFile())
			{
				ver=(tokens[1]);
			}
			else 
			{
				int b=0x1000000;
				ver=(( b|(Integer.parseInt(tokens[1])&0xffffff))+"");
			};
			
			// The second line is a column header and is skipped.
			line = br.readLine();//header
			
			while ((line = br.readLine()) != null)
			{
				// A line shorter than five characters ends the data, so a blank line stops reading
				// even when more rows follow it.
				if( line.length()<5){break;}
				tokens = line.split(delimiter);
				// Row width follows the number of tokens on that line, not the model's column
				// count.
				Object [] row=new Object[tokens.length];
				for (int i = 0; i < tokens.length; i++)
				{
					if(!isLegacyVentilationCo2FlowCoefFile())	
					switch(i)
					{
						case 0: 
							row[i]=(tokens[i]);
							break;
						case 1: 
							row[i]=(new Byte(tokens[i]));
							break;
						case 2: 
							// Size is stored as an Integer in both layouts, and saveToInputStream
							// and getDiffuserTypeTable cast it back to that type.
							row[i]=(new Integer(tokens[i]));
							break;
						default:
							row[i]=(new Float (tokens[i]));
							break;
						
					}
					else
						switch(i)
						{
							case 0: 
								row[i]=(tokens[i]);
								break;
							case 1: 
								row[i]=(new Byte(tokens[i]));
								break;
							case 2: 
								row[i]=(new Integer(tokens[i]));
								break;
							case 3: 
								// Legacy column 3 is kept as an unscaled short.
								row[i]=(new Short(tokens[i]));
								break;
							default:
								Float val=(new Float (tokens[i]));
								// From column 4 on, even columns are scaled by 10000 and odd ones
								// by 100, then rounded. For example, 0.0123 in column 4 gives
								// 123 and 1.5 in column 5 gives 150; results beyond the short
								// range wrap.
								int ratio=i%2==0?10000:100; //diff ratios for a and b.
								row[i]=(short)Math.round(ratio*val);
						}
						
				}

				this.addRow(row);
			}
			//also add height above sea level adjustment as a entry at the bottom with pressure as target.
			Short pressure=Short.valueOf(presureAdjustByLevel+"");
			// The level value has just been parsed as a short, so a level outside -32768..32767
			// throws NumberFormatException, which the IOException handler does not catch. The row
			// uses type 127, size 255 and the level in every column from 3 to the end.
			Object [] row=new Object[this.getColumnCount()];
			row[0]=("level");
			row[1]=(new Byte("127"));
			row[2]=(new Integer("255"));
			for (int j = 3; j < row.length; j++)
			{
				if(isLegacyVentilationCo2FlowCoefFile())
				{
					row[j]=(new Short(pressure));
				}
				else
				{
					row[j]=(new Float(""+presureAdjustByLevel));
				}
				
			}
			this.addRow(row);

			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The stream is closed here whatever the outcome, so callers cannot read from it
				// afterwards.
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return ver;
	}// end func


	public byte [] saveToInputStream(int ver,int exe, float deadband, float gain, float resetRate)
	{
		
		byte ib[]=null;
		try
		{
			// layout: version and row count, then the settings, then type and size per row,
			// then the coefficients of every row (floats, or shorts for the legacy format)
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// ByteBuffer is big-endian by default, so every int, float and short in the image is
			// written big-endian.
			ByteBuffer bb = ByteBuffer.allocate(8);
			
			bb.putInt(ver);
			bb.putInt(this.getRowCount());
			
			os.write(bb.array());
			
			ByteBuffer settings = ByteBuffer.allocate(16);			
				settings.putInt(exe);
				settings.putFloat(deadband);
				settings.putFloat(gain);
				settings.putFloat(resetRate);			
			os.write(settings.array());
			
			for (int i = 0; i < this.getRowCount(); i++)
			{
				// Two bytes per row: the type, then the size mapped through getSizeByte.
				os.write((byte)getValueAt(i,1));
				os.write(FlowTableModel.getSizeByte((Integer)getValueAt(i,2)));
			}
			// Legacy rows carry 13 shorts from columns 3 to 15, which is 26 bytes; default rows
			// carry 7 floats from columns 3 to 9, which is 28 bytes. The buffer below is sized to
			// match.
			int rowSize=isLegacyVentilationCo2FlowCoefFile()?26:28;
			
			byte bit[] = new byte[rowSize*this.getRowCount()];
			bb = ByteBuffer.wrap(bit);
			for (int i = 0; i < this.getRowCount(); i++)
			{
				for (int j = 3; j < this.getColumnCount(); j++)
				{
					if(!isLegacyVentilationCo2FlowCoefFile())
						bb.putFloat((Float)getValueAt(i,j));
					else
						bb.putShort((Short)getValueAt(i,j));

					
				}
			}
			os.write(bit);

				
				
			os.close();
			ib=os.toByteArray();
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// null is returned only when writing to the in-memory stream raised an IOException.
		if (ib == null)
			return null;
		return (ib);
	}// end func
	
	public DiffuserInfoCoefTable getDiffuserTypeTable()
	{
		DiffuserInfoCoefTable  table=new DiffuserInfoCoefTable();
		
		if(isLegacyVentilationCo2FlowCoefFile())
		{
			table= new DiffuserInfoCoefTable();
		}
		
		int rows=this.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			// The key comes from the type and size columns; the level row is included with type
			// 127 and size 255.
			byte type=(Byte)getValueAt(i,1);
			int dim=(Integer)getValueAt(i,2); 
			UniqueDiffuser ud=new UniqueDiffuser(type,dim);
			
			if(!isLegacyVentilationCo2FlowCoefFile())
			{				
				float 
				a=(Float)getValueAt(i,3),
				b=(Float)getValueAt(i,4),
				c=(Float)getValueAt(i,5),
				d=(Float)getValueAt(i,6),
				e=(Float)getValueAt(i,7),
				f=(Float)getValueAt(i,8),
				g=(Float)getValueAt(i,9);
				
				FlowCoefs coef=new FlowCoefs(a, b, c, d, e, f, g);
				table.diffuserTypeInfo.put(ud, coef);
			}
			else
			{
				// The legacy table keeps only column 3, unscaled, as an int; the scaled columns
				// from 4 on are not read here.
				short a=(Short)getValueAt(i,3);
				table.diffuserTypeInfo.put(ud, (int)a);
			}

		}
		
		return table;
	}

}
