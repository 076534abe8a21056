package QuasaRen;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The Class RegionalDecimalFormat.
 * There is a problem in some countries where the default format is from comma
 * for the value instead of the period format.  Use period is the default format.
 */
public class RegionalDecimalFormat extends DecimalFormat {
	/**
	 * Instantiates a new regional decimal format.
	 *
	 * @param pattern the pattern
	 */
	public RegionalDecimalFormat(String pattern) {
		super(pattern);
		DecimalFormatSymbols otherSymbols= new DecimalFormatSymbols();  
		otherSymbols.setDecimalSeparator('.');
	    otherSymbols.setMonetaryDecimalSeparator('.');
		setDecimalFormatSymbols(otherSymbols);
		setGroupingUsed(false);
	}
	
	/**
	 * Instantiates a new regional decimal format.
	 *
	 * @param pattern the pattern
	 * @param grouping the grouping
	 */
	public RegionalDecimalFormat(String pattern, boolean grouping) {
		super(pattern);
		DecimalFormatSymbols otherSymbols= new DecimalFormatSymbols();  
		otherSymbols.setDecimalSeparator('.');
	    otherSymbols.setMonetaryDecimalSeparator('.');
		setDecimalFormatSymbols(otherSymbols);
		setGroupingUsed(grouping);
	}
	
	/**
	 * Convert regional text to decimal value.
	 *
	 * @param df the df
	 * @param text the text
	 * @return the double
	 */
	public double convertRegionalTextToDecimal(DecimalFormat df, String text) {
		// Returns 0 for text that cannot be parsed, because every exception is swallowed.
		double value = 0;
		Number d = 0.0d;
		try {
			DecimalFormatSymbols otherSymbols= new DecimalFormatSymbols();
			char dSep = otherSymbols.getDecimalSeparator();
			char mSep = otherSymbols.getMonetaryDecimalSeparator();
			boolean negValue = false;
			// All minus signs are removed and the value is negated once, so "-5" and "5-" both
			// give -5.0.
			if (text.indexOf("-") != -1) {
				text = text.replaceAll("-", "");
				negValue = true;
			}
			// Text containing the default locale's separator is parsed by df. Other text goes to
			// Double.valueOf, so "12.5" still gives 12.5 in a comma locale.
			if (text.indexOf(dSep) != -1 || text.indexOf(mSep) != -1) {
				d = df.parse(text);
			}		
			else {
				d = Double.valueOf(text);
			}
			value = d.doubleValue();
			if (negValue) {
				value = value * -1;
			}
		}
		catch(Exception e) {}
		return value;
	}	

}
