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
		// Matches another UniqueDiffuser with the same typeCode and neckSize; a null argument
		// does not match.
		if (obj instanceof UniqueDiffuser && ((UniqueDiffuser) obj).typeCode == this.typeCode
				&& ((UniqueDiffuser) obj).neckSize == this.neckSize) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return 31 * typeCode + neckSize;
	}
}
