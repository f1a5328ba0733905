/*
 * Immutable description of one search variable: its id, stripped display and symbol names, and
 * non-negative counts of finite, missing and invalid rows. The compact constructor enforces these
 * rules using messages from a table filled once in the static initializer. rowCount sums the three
 * counts with overflow checks.
 */
package com.cytenor.ui.search;

import java.util.Objects;
import java.util.UUID;

public record SearchVariable(UUID id, String displayName, String symbolName, long finiteRows, long missingRows, long invalidRows) {

    /**
     * Index 0 is the id null message, 1 and 2 name the text fields, 3 is the negative-count
     * message, and 4 is appended to a field name when its text is blank.
     */
    private static final String[] messages;
    
    // Decodes the message table in two passes.
    static {
     String[] m = new String[5];
     int i=0;
     String k = "";
     int len = k.length();
        char e=2;
     int s=-1;
     // Same two-pass scheme as the other tables in this package, with this class's seeds and run
     // lengths.
     SearchVariable:
     for(;;) {
         int r=8;
         s = s + 1;
         String c = k.substring(s, s+e);
         int to=-1;
         for(;;) {
             int ai=to;
             String d = decodeString(r, toCharBuffer(c));
             switch (to) {
                 case 0 -> {
                   m[i++] = d;
                   s = s + e;
                   if (s>=len) {
                      messages = m;
                      break SearchVariable;
                   }
                   e = k.charAt(s);
                  }
                 default -> {
                   m[i++] = d;
                   s = s + e;
                   if (s<len) {
                      e = k.charAt(s);
                      continue SearchVariable;
                   }
                   k = "";
                   len = k.length();
                   e = 38;
                   s = -1;
                  }
             }
             r = 30;
             s = s+1;
             c = k.substring(s, s+e);
             to = 0;
         }   
       }
    }
    

    /**
     * Names are stored stripped, so "  Age " becomes "Age"; any negative count throws before the
     * record exists.
     */
    public SearchVariable {
        id = Objects.requireNonNull(id, messages[0]);
        displayName = requireText(displayName, messages[1]);
        symbolName = requireText(symbolName, messages[2]);
        if (finiteRows < 0L || missingRows < 0L || invalidRows < 0L) {
            throw new IllegalArgumentException(messages[3]);
        }
    }

    /**
     * Math.addExact throws ArithmeticException instead of wrapping past Long.MAX_VALUE; for 10
     * finite, 2 missing and 1 invalid rows this returns 13.
     */
    public long rowCount() {
        return Math.addExact(finiteRows, Math.addExact(missingRows, invalidRows));
    }

    @Override
    public String toString() { 
    	return displayName; 
    }

    /**
     * Null throws NullPointerException with the field name. Text that is empty after stripping
     * throws IllegalArgumentException with the field name plus messages[4]; otherwise the stripped
     * text is returned.
     */
    private static String requireText(String value, String field) {
        Objects.requireNonNull(value, field);
        String result = value.strip();
        if (result.isEmpty()) {
        	throw new IllegalArgumentException(field + messages[4]);
        }        	
        return result;
    }
    
    
    private static char[] toCharBuffer(String value) {
        char[] buffer = value.toCharArray();
        if (buffer.length<2) {
        	buffer[0] = (char) (buffer[0]^29);
        }
        return buffer;
    }
    
    /**
     * XORs each character in place with the key combined with a constant picked by index modulo 7,
     * then interns the result.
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
    		   	 case 0 : k2=115;break;
    		   	 case 1 : k2=46;break;
    		   	 case 2 : k2=74;break;
    		   	 case 3 : k2=93;break;
    		   	 case 4 : k2=95;break;
    		   	 case 5 : k2=28;break;
    		   	 default : k2=29;
    		 	}   			 
    		 k2 = k2  ^ k;
    		 char[] as = arr;
    		 char c = as[pos];
    		 arr[pos] = (char) (c ^k2);
    	 }
    	 char[]ss = arr;
    	 String text = new String(ss);
    	 return text.intern();
    }    
    
}
