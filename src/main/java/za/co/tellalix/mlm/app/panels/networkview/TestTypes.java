/*
 * JAXB root element with a byte array preset to {1,2,3} and a byte list that the constructor fills
 * with 4 and 5.
 */
package za.co.tellalix.mlm.app.panels.networkview;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestTypes{

	public byte[]  										ia = {1,2,3};
	public ArrayList<Byte> 								al = new ArrayList<Byte>();
	
	public TestTypes() {
		al.add((byte)4);
		al.add((byte)5);
	}
	
	


}
