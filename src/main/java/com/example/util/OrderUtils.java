/*
 * Turns a publish timestamp string into a relative age in Chinese units (days, hours, minutes or
 * seconds) and formats dates by pattern. The two setOrderTime variants differ only in the date
 * separator they parse, a dash or a slash. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.example.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderUtils {
	@SuppressLint("SimpleDateFormat")
	public static String setOrderTime(String publictime){  
        String publish=publictime;  
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  
        Date now=new Date();//获取当前时间    
        try {  
             Date oldDate = df.parse(publish);  
             // l is the elapsed milliseconds, and each unit subtracts the larger ones already
             // counted. For example, l = 3,725,000 gives day 0, hour 1, min 2, s 5.
             long l = now.getTime() - oldDate.getTime();  
                long day = l / (24 * 60 * 60 * 1000);     
                long hour = (l / (60 * 60 * 1000) - day * 24);     
                long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);     
                long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);     
                   
                // Only the largest nonzero unit is returned, so the example above yields "1小时前".
                // The seconds text has no 前 suffix. Null comes back when parsing fails or the
                // elapsed time is under one second.
                if(day!=0) return day+"天前";      
                if(day==0&&hour!=0) return hour+"小时前";      
                if(day==0&&hour==0&&min!=0) return min+"分钟前";        
                if(day==0&&hour==0&&min==0&&s!=0) return s+"秒";  
        } catch (ParseException e) {  
         e.printStackTrace();  
        }  
        return null;  
       } 
	@SuppressLint("SimpleDateFormat")
	public static String setOrderTime2(String publictime){  
        String publish=publictime;  
        // Same arithmetic and cascade as setOrderTime, for timestamps written with slashes.
        SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式  
        Date now=new Date();//获取当前时间    
        try {  
             Date oldDate = df.parse(publish);  
             long l = now.getTime() - oldDate.getTime();  
                long day = l / (24 * 60 * 60 * 1000);     
                long hour = (l / (60 * 60 * 1000) - day * 24);     
                long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);     
                long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);     
                   
                if(day!=0) return day+"天前";      
                if(day==0&&hour!=0) return hour+"小时前";      
                if(day==0&&hour==0&&min!=0) return min+"分钟前";        
                if(day==0&&hour==0&&min==0&&s!=0) return s+"秒";  
        } catch (ParseException e) {  
         e.printStackTrace();  
        }  
        return null;  
       } 
	
	@SuppressLint("SimpleDateFormat")
	public static String formaterDate(Date date, String formater) {  
	    String dateStr;  
	   // A null date gives an empty string. A null pattern falls back to year-month-day.
	   if (date == null){  
	     dateStr = "";  
	   } else{  
	     String format= "yyyy-MM-dd";     
	   if (formater != null)  
	     format= formater;  
	    SimpleDateFormat sdf = new SimpleDateFormat(format);  
	    dateStr = sdf.format(date);  
	   }  
	   return dateStr;  
	 } 
	public static String formaterDate2YMDHm(Date date) {  
	   // Minute-precision shorthand, with the same empty-string result for a null date.
	   return formaterDate(date, "yyyy-MM-dd HH:mm");  
	} 
}
