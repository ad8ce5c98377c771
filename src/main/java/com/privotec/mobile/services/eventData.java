/*
 * Holds a key, its value and a start time together.
 */
package com.privotec.mobile.services;

class eventData{
	  eventData(String k,String v, long t){
		  m_key=k;
		  m_value=v; 
		  m_startTime=t;
	  }  
	  String m_key=null;
	  String m_value=null;
	  long m_startTime=0;
  }
