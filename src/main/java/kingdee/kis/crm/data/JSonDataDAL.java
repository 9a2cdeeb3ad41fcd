/*
 * Converts between raw JSON bytes and a JSonDataEntity using Gson. Both directions share one Gson
 * instance and one entity Type, each created the first time either method runs. A failure is
 * printed and returned as a null entity or an empty string.
 */
package kingdee.kis.crm.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import kingdee.kis.crm.entity.JSonDataEntity;

public class JSonDataDAL {
	private static Gson m_gson = null;
	private static Type entityType = null;
	
	public static JSonDataEntity jsonStringToJSonData(byte[] datas){
		// The bytes are decoded with the platform's default charset, so the caller must supply
		// text in that encoding.
		String jstring = new String(datas);
		JSonDataEntity data = null;
		try{
    		if(entityType == null)
    			entityType = new TypeToken<JSonDataEntity>() {}.getType(); 
			if(m_gson == null)
				m_gson = new Gson();
			data = m_gson.fromJson(jstring, entityType);
    	}
    	catch(Exception e){ 
    		e.printStackTrace();
    	}	
		return data;
	}
	
	public static String jsonDataToJsonString(JSonDataEntity jsondata){		
		String jstring = ""; 
		try{
			if(entityType == null)
				entityType = new TypeToken<JSonDataEntity>() {}.getType();
			if(m_gson == null)
				m_gson = new Gson();
			jstring = m_gson.toJson(jsondata, entityType); 
		}
		catch(Exception e){
			e.printStackTrace();
    	}
		return jstring;
	}
}
