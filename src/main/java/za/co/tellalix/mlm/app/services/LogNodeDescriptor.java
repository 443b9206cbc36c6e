/*
 * Read-only pair of a node serial and an integer node type, set only through the constructor.
 */
package za.co.tellalix.mlm.app.services;

public class LogNodeDescriptor{
	private String sserialnr;
	private int nNodeType;
	public LogNodeDescriptor(){
		
	}

	public LogNodeDescriptor(String sser, int type){
		sserialnr = sser;
		nNodeType = type;
	}
	
	public String getSerial(){
		return sserialnr;
	}
	
	
	public int getType(){
		return nNodeType;
	}
}
