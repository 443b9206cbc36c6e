/*
 * Stores a selected index into a list of option names and can set that index from an option name.
 */
package za.co.tellalix.bacs.net.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ListIntData extends Data<Integer> {

	@XmlElement(required = true)
	private List<String> options;

	public ListIntData(int value, List<String> options) {
		super(value);
		this.options = options;
	}

	public ListIntData() {
		//Default constructor for JAXB
	}
	
	public List<String> getOptions() {
		return options;
	}

	@Override
	public Data<Integer> copyOf() {
		// subList(0, size) is a view backed by the same list, so the copy shares its options with
		// this object.
		return new ListIntData(this.gextValue().intValue(), this.getOptions().subList(0, options.size()));
	}

	@Override
	public void sextValue(String value) {
		//Select the index of the option whose name matches the given value
	
		for(int i =0;i < getOptions().size();i++){
			if(options.get(i).equalsIgnoreCase(value)){
				setValue(i);
				break;
			}
		}

		
	}

	public void setValue(int intValue) {
		this.value = intValue;

	}

}
