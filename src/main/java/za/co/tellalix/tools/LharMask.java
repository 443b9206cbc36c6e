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
	 * Longer input comes back unchanged. With fracDigits above 0 the placeholders left of them
	 * take the whole part and the fraction is filled to fracDigits, e.g. "####.##", 2 and "12.5"
	 * give "0012.50".
	 */
	public static String padNumberString(String strNum,String mask,int fracDigits)
	{
		int ii=7;
		int realLength=getMaskRealLength(mask);
		String fraction="";
		if(fracDigits>0)
		{
			int dot=strNum.indexOf('.');
			fraction=dot<0?".":strNum.substring(dot);
			strNum=dot<0?strNum:strNum.substring(0,dot);
			while(fraction.length()<fracDigits+1)
				fraction+="0";
			realLength-=fracDigits;
		}
		int zerosToPadWithOnLeft=realLength-strNum.length();
		for(int i=0;i<zerosToPadWithOnLeft;i++)
			strNum="0"+strNum;
		return strNum+fraction;
	}

	/**
	 * Drops the zeros a mask put in front, keeping the one before a '.', e.g. "0012.50" gives
	 * "12.50" and "000.5" gives "0.5".
	 */
	public static String trimLeadingZeros(String str)
	{
		return str.replaceFirst("^0+(?=\\d)","");
	}
	
	
}
