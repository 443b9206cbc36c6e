package za.co.tellalix.tools;

public class LharMask 
{
	/**
	 * Counts only the placeholder characters # ' U L A ? * H. Literal characters such as '-' add
	 * nothing.
	 */
	private static int getMaskRealLength(String mask)
	{
		char[] charArray=mask.toCharArray();
		int count=0;
		for(char c:charArray)
		{
			boolean isHash=c=='#';
			boolean isEscape=c=='\'';
			boolean isU=c=='U';
			boolean isL=c=='L';
			boolean isA=c=='A';
			boolean isQue=c=='?';
			boolean isAstrix=c=='*';
			boolean isH=c=='H';
			
			if(isHash||isEscape||isU||isL||isA||isQue||isAstrix||isH)
				count++;
		}
		return count;
	}

	/**
	 * Left-pads with zeros to the placeholder count, e.g. mask "###-##" and "42" give "00042".
	 * Longer input comes back unchanged.
	 */
	public static String padNumberString(String strNum,String mask)
	{
		int ii=7;
		int realLength=getMaskRealLength(mask);
		int zerosToPadWithOnLeft=realLength-strNum.length();
		for(int i=0;i<zerosToPadWithOnLeft;i++)
			strNum="0"+strNum;
		return strNum;
	}
	
	
}
