/*
 * Wraps a JSON response string holding ErrCode and Data and parses it into a JSONObject on the
 * first accessor call, reusing that object afterward. Accessors read Data as a raw value, object,
 * array or string map. They return null or -1 instead of throwing when the key is missing or has
 * the wrong type. errCode is a separate error code set from outside; getStatusCode reports the
 * parsed ErrCode only while errCode is 0.
 */
package com.jalbelia;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult<T> {

    private int errCode;
    /**
     * The default body has ErrCode 0 and no Data, so before setJsonString, getInt("ErrCode") gives
     * 0 and the Data accessors give null.
     */
    private String jsonString = "{\"ErrCode\":0}";
    private T data;
    private List<T> dataList;
    
    private JSONObject jsonObject;
    
    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * Does not clear the cached jsonObject or data, so once any accessor has parsed, a later
     * string has no effect on the results.
     */
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public T getData() {
        if (data == null) {
            try {
                if (jsonObject == null) jsonObject = new JSONObject(jsonString);
                // The cast is unchecked, so a wrong T shows up as a ClassCastException at the
                // caller; the value is cached, and setData can replace it.
                data = (T)jsonObject.get("Data");
            } catch (JSONException e) {
                return null;
            }
        }
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public int getStatusCode() {
    	if (errCode == 0) {
    		return getInt("ErrCode");
    	} else {
    		// For example, errCode 500 gives -1 whatever the JSON holds, while errCode 0 with
    		// {"ErrCode":3} gives 3.
    		return -1;
    	}
    }
    
    public int getInt(String key) {
        int result = -1;
        try {
            if (jsonObject == null) jsonObject = new JSONObject(jsonString);
            result = jsonObject.getInt(key);
        } catch (JSONException e) {
        }
        return result;
    }
    
    public JSONObject getDataObject() {
        JSONObject result = null;
        try {
            if (jsonObject == null) jsonObject = new JSONObject(jsonString);
            result = jsonObject.getJSONObject("Data");
        } catch (JSONException e) {
        }
        return result;
    }
    
    public JSONArray getDataArray() {
        JSONArray result = null;
        try {
            if (jsonObject == null) jsonObject = new JSONObject(jsonString);
            result = jsonObject.getJSONArray("Data");
        } catch (JSONException e) {
        }
        return result;
    }
    
    public Map<String, String> getDataMap() {
        Map<String, String> result = null;
        try {
            if (jsonObject == null) jsonObject = new JSONObject(jsonString);
            Map<String, String> values = new HashMap<String, String>();
            JSONObject obj = jsonObject.getJSONObject("Data");
            Iterator<String> i = obj.keys();
            while (i.hasNext()) {
                String key = i.next();
                // Each value is turned into a string by concatenation, so a nested object becomes
                // its JSON text and JSON null becomes "null".
                values.put(key, "" + obj.get(key));
            }
            // An empty Data object returns null, not an empty map.
            if (values.size() > 0) result = values;
        } catch (JSONException e) {
        }
        return result;
    }
}
