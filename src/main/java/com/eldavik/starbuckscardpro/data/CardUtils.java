/*
 * Checks card numbers and security codes by card type. detectCardType maps a numeric string to one
 * of the type constants by its leading digits and length, or to -1; getCardTypeName and
 * isValidSecurityCode take that type, while passesLuhnCheck validates the check digit on its own.
 */
package com.eldavik.starbuckscardpro.data;

public final class CardUtils
{
	public final static int VISA = 0;
	public final static int MASTERCARD = 1;
	public final static int AMERICAN_EXPRESS = 2;
	public final static int DISCOVER = 3;
	
	private final static String[] brands = { "Visa", "MasterCard", "Amex", "Discover" };
	
	public static int detectCardType(String number)
	{
		int type = -1;
		String prefix1, prefix2;
		
		// isNumeric parses with Double.valueOf and returns false for null or unparseable input, so
		// such input gives -1 without an exception.
		if (CardUtils.isNumeric(number) == true && number.length() >= 13)
		{
			prefix1 = number.substring(0, 1);
			prefix2 = number.substring(0, 2);
			
			if (prefix1.equals("4") == true)
			{
				if (number.length() == 13 || number.length() == 16)
					type = VISA; // Visa
			}
			else if (prefix2.compareTo("51") >= 0 && prefix2.compareTo("55") <= 0)
			{
				if (number.length() == 16)
					type = MASTERCARD; // MasterCard
			}
			else if (prefix2.equals("34") == true || prefix2.equals("37") == true)
			{
				if (number.length() == 15)
					type = AMERICAN_EXPRESS; // Amex
			}
			else if (prefix2.equals("60") == true)
			{
				if (number.length() == 16)
					type = DISCOVER; // Discover
			}
		}
		return type;
	}
	
	public static String getCardTypeName(int cardType)
	{
		String name = "";
		
		if (cardType >= 0 && cardType < CardUtils.brands.length)
			name = CardUtils.brands[cardType];
		return name;
	}
	
	public static boolean isValidSecurityCode(int type, String code)
	{
		boolean valid = false;
		// code must not be null; a type other than the four constants, such as -1, always yields
		// false.
		int length = code.length();
		
		switch (type)
		{
			case VISA:
			case MASTERCARD:
			case DISCOVER:
				if (length == 3)
					valid = true;
				break;
				
			case AMERICAN_EXPRESS:
				if (length == 4)
					valid = true;
				break;
		}
		return valid;
	}
	
	public static boolean passesLuhnCheck(String cardNumber)
    {
		boolean passes = false;
		
		try
		{
	        int size = cardNumber.length();
	        String[] numbers = new String[size];
	        for (int i = 0; i < size; i++)
	   			numbers[i] = "" + cardNumber.charAt(i);
			
	   		int sum = 0;
	   		// Walking from the rightmost digit two at a time, each step adds digit i plus the
	   		// doubled digit to its left: "59" doubles 5 to 10, reduces it to 1+0=1, adds 9 for 10,
	   		// and passes. An odd-length number ends at i = 0 and adds the leading digit undoubled.
	   		for (int i = numbers.length - 1; i >= 0; i -= 2)
	   		{
	   			if (i > 0)
	   			{
	   				int doubled = 2 * Integer.valueOf(numbers[i - 1]).intValue();
	   				
	   				// 1. Skriv upp tal i udda positioner, sätt dem i sidled.
	   				// 2. Sätt tal i jämna positioner i sidled, gånga på två.
	   				
	   				// A two-digit product is replaced by the sum of its digits.
	   				if (doubled > 9)
	   				{
	   					int degree = Integer.valueOf("" + doubled).intValue();
	   					int val = Integer.valueOf("" + ("" + degree).substring(0, 1)).intValue();
	   					val += Integer.valueOf("" + ("" + degree).substring(1)).intValue();
	   					doubled = val;
	   				}
	   				// 4. Addera de övre och nedre raden. Den totala summan ska vara delbar med 10.
	   				sum += doubled + Integer.valueOf(numbers[i]).intValue();
	   			}
	   			else
	   				sum += Integer.valueOf(numbers[0]).intValue();
	   		}
	   		passes = (sum % 10) == 0;
		}
		catch (Exception ex) {}
		return passes;
    }
	
	private static boolean isNumeric(String str)
	{
		boolean numeric = false;
		try
		{
			Double.valueOf(str).doubleValue();
			numeric = true;
		}
		catch (Exception ex) {}
		return numeric;
	}
}
