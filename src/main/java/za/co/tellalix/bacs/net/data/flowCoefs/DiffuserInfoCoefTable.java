/*
 * Stores one value of caller-chosen type T per (typeCode, neckSize) pair, keyed in a public
 * HashMap.
 */
package za.co.tellalix.bacs.net.data.flowCoefs;

import java.util.HashMap;

public class DiffuserInfoCoefTable<T> {

	public HashMap<UniqueDiffuser, T> diffuserTypeInfo = new HashMap<UniqueDiffuser, T>();

	public DiffuserInfoCoefTable() {
		// do nothing
	}

	@Override
	public String toString() {
		String msg = "";
		for (UniqueDiffuser curUniqueDiffuser : diffuserTypeInfo.keySet()) {
			T flowCoefs = diffuserTypeInfo.get(curUniqueDiffuser);
			String curLine = curUniqueDiffuser.toString() + " - " + flowCoefs.toString();
			msg += curLine + "\r\n";
		}
		return msg;
	}

	/**
	 * Returns null when nothing matches.
	 */
	public T getDiffuserInfo(int typeCode, int neckSize) {
		// Builds a fresh key, which matches a stored one because equality and hash use only the
		// two ints.
		return diffuserTypeInfo.get(new UniqueDiffuser(typeCode, neckSize));
	}
}
