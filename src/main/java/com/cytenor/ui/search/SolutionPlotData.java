/*
 * Immutable chart data for one solution: four series lists, a count of points left out for a log
 * scale, and a notice text. The compact constructor copies the lists and checks the count, with
 * messages from a table filled once in the static initializer. empty builds a record with no
 * series, a zero count and an empty notice.
 */
package com.cytenor.ui.search;

import com.cytenor.ui.chart.ChartSeries;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public record SolutionPlotData(UUID solutionId, List<ChartSeries> fit, List<ChartSeries> observedVsPredicted, List<ChartSeries> residuals, List<ChartSeries> searchHistory, long omittedForLogScale, String notice) {

	/**
	 * Five null messages for the id and the four lists, then the negative-count message.
	 */
	private static final String[] messages;
	
	// Decodes the message table in two passes.
	static {
		 String[] m = new String[6];
         int i=0;
         String k = "";
         int len = k.length();
         char e=10;
         int s=-1;
         // Same two-pass scheme as the other tables, with this class's seeds and run lengths.
         SolutionPlotData:
         for(;;) {
             int r=29;
             s = s + 1;
             String c = k.substring(s, s+e);
             int to=-1;
             for(;;) {
                 String d = decodeString(r, toCharBuffer(c));
                 switch (to) {
                 	 case 0 -> {
                	  m[i++] = d;
                	  s = s + e;
                	  if (s>=len) {
                	 	  messages = m;
                	 	  break SolutionPlotData;
                	 	 }
                	  e = k.charAt(s);
                 	}
                 	 default -> {
                	  m[i++] = d;
                	  s = s + e;
                	  if (s<len) {
                	 	  e = k.charAt(s);
                	 	  continue SolutionPlotData;
                	 	 }
                	  k = "";
                	  len = k.length();
                	  e = 13;
                	  s = -1;
                 	}
                 }
                 
                 r = 26;
                 s = s+1;
                 c = k.substring(s, s+e);
                 to = 0;
             	}   
                
         	}
	}
	
	public SolutionPlotData {
		solutionId = Objects.requireNonNull(solutionId, messages[0]);
		// List.copyOf makes immutable copies, so later changes to the caller's lists do not show
		// through; it also throws on null elements.
		fit = List.copyOf(Objects.requireNonNull(fit, messages[1]));
		observedVsPredicted = List.copyOf(Objects.requireNonNull(observedVsPredicted, messages[2]));
		residuals = List.copyOf(Objects.requireNonNull(residuals, messages[3]));
		searchHistory = List.copyOf(Objects.requireNonNull(searchHistory, messages[4]));
		if (omittedForLogScale < 0) {
			throw new IllegalArgumentException(messages[5]);
		}
		// A null notice becomes an empty string and surrounding whitespace is stripped, so notice
		// is never null.
		notice = Objects.requireNonNullElse(notice, "").strip();
	}
	
	/**
	 * The id is still null-checked, so empty(null) throws.
	 */
	public static SolutionPlotData empty(UUID solutionId) {
		return new SolutionPlotData(solutionId, List.of(), List.of(), List.of(), List.of(), 0, "");
	}
	
	
	/**
	 * Only a single-character input is XORed here; longer ones pass straight to decodeString.
	 */
	private static char[] toCharBuffer(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length<2) {
        	buffer[0] = (char) (buffer[0] ^ 58);
        }
        return buffer;
    }

    /**
     * Same in-place cycle as the other decoders, with this class's seven constants; the result is
     * interned.
     */
    private static String decodeString(int key,  char[] chars) {
    	 int len = chars.length;
    	 int ai= 0;
    	 int key1 = key;
    	 char[]result = chars;
    	 char[]arr = result;
    	 int textlen = len;
    	 int pos=ai;
    	 int k = key1;
    	 for( ; textlen > pos; pos++) {
    		 int k1 = pos % 7;
    		 int k2;
    		 switch (k1) {
    		   	 case 0 : k2=57;break;
    		   	 case 1 : k2=57;break;
    		   	 case 2 : k2=2;break;
    		   	 case 3 : k2=78;break;
    		   	 case 4 : k2=94;break;
    		   	 case 5 : k2=73;break;
    		   	 default : k2=58;
    		 	}   			 
    		 k2 = k2 ^ k;
    		 char[] as = arr;
    		 char c = as[pos];
    		 arr[pos] = (char) (c ^k2);
    	 }
    	 char[]ss = arr;
    	 String text = new String(ss);
    	 return text.intern();
    }       
	
}
