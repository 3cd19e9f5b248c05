/*
 * Stream, text and date helpers for the model layer: reading a stream into bytes, building display
 * strings, and rewriting dates as year-month-day text.
 */
package org.ixvatra.library.model;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessagesUtil {
	
	public static byte[] getImage(InputStream inputStream) throws IOException {

		ByteArrayOutputStream img_bytes = new ByteArrayOutputStream();
		int b;
		try{			
			// Reads one byte at a time until read returns -1; the finally block closes the stream
			// even when a read throws.
			while ((b = inputStream.read()) != -1) {
				img_bytes.write(b);
			}
		}finally{
			inputStream.close();
		}
		return img_bytes.toByteArray();
	}
	
	public static String clean(String input){
		
		StringBuffer sb = new StringBuffer();
		char current;
		   for (int i = 0; i < input.length(); i++){
		      current = input.charAt(i); 
		      // Every character that is not a letter or digit becomes an underscore, so "a b!"
		      // gives "a_b_".
		      if(!(Character.isLetterOrDigit(current))){
		         sb.append("_");
		      }else{
		         sb.append(current);
		      }
		   }
		   return sb.toString();
	}
	
	public static String getTagsDescriprion(List<Tag> tagsMessage) {
		
		String descriprion = "";
		for(int i=0; i<tagsMessage.size();i++){
			if(i==0){
				descriprion = descriprion + tagsMessage.get(i).getTagName();
			} else{
				descriprion = descriprion +"; "+ tagsMessage.get(i).getTagName();
			}
		}
		return descriprion;
		
	}
	
	// dd-MM-yyyy
	public static String trasformDate(String date) {
		String retValue = date;
		// Shorter input comes back unchanged; otherwise characters 6-9, 3-4 and 0-1 are reordered
		// as year-month-day, and anything past character 9 is dropped.
		if( date.length() >= 10){
			retValue = date.substring(6, 10) + "-" + date.substring(3,5)+"-"+ date.substring(0,2);
		}
		return retValue;
	}
	
	public static String getTrimMessage(String rawMessage) {

		return rawMessage.replace("\n\n", " ").replace("\n", " ").replace("  ", " ");

	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getStringDateForQuery(String dateInput, String pattern) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		
		Calendar c = Calendar.getInstance(); 
		try {
			// Input the pattern cannot parse falls back to the current date instead of failing.
			c.setTime(dateFormat.parse(dateInput));
		} catch (ParseException e) {
			// Default C
			c = Calendar.getInstance(); 
		}
		
		// Retrieve (retrieve calendar Obj from string)
		int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; values below 10 get a leading zero, so month
        // index 2 and day 5 give 03 and 05.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        
        //Converto in fornato SQL
        String ret =  year + "-" + (month < 10 ? "0"+month:month) + "-" + (day < 10 ? "0"+day:day);

		return ret;

	}
	
}
