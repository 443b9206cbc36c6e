package za.co.tellalix.bacs.net.data.flowCoefs;

public class UniqueDiffuser {

	public int typeCode = Integer.MIN_VALUE;
	public int neckSize = Integer.MIN_VALUE;

	public UniqueDiffuser(int typeCode, int neckSize) {
		this.typeCode = typeCode;
		this.neckSize = neckSize;
	}

	@Override
	public String toString() {
		return typeCode + "_" + neckSize;
	}

	@Override
	public boolean equals(Object obj) {
		// Matches any object whose text form is "typeCode_neckSize", e.g. "3_200"; a null argument
		// throws.
		if (obj.toString().equals(this.toString())) {
			return true;
		} else {
			return false;
		}
	}
}
