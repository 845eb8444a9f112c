/*
 * Builds objects from org.json data by reflection: fromJson pairs each public getter with a setter
 * of the same name and type and fills it from the matching key, and fromJsonArray does this for
 * each array element.
 */
package com.obterix.zhongxue.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMapper {

    /**
     * 从Json数据中利用反射构建出一个指定类型的对象
     * @param cls 对象类型
     * @param jObject 包含数据的JSON对象
     */
    public static <T> T fromJson(Class<T> cls, JSONObject jObject) {
        T model = null;
        try {
            model = cls.newInstance();
            Method[] methods = cls.getMethods();
            for(int i=0; i<methods.length; ++i) {
                // getClass from Object also matches here; it only matters if the JSON has a
                // "Class" key, and then its setter lookup fails and it is skipped.
                if (methods[i].getName().startsWith("get")) {
                    // The key keeps the getter's casing, so getName reads the key "Name", not
                    // "name".
                    String propName = methods[i].getName().substring(3);
                    if (!jObject.has(propName)) {
                        continue;
                    }

                    // 某个属性无法设置时跳过它，继续设置其余属性
                    try {
                        Class<?> type = methods[i].getReturnType();
                        // The setter must take exactly the getter's return type, or
                        // NoSuchMethodException skips this property.
                        Method setMethod = cls.getMethod("set" + propName, new Class[] {type});
                        if (double.class == type) {
                            setMethod.invoke(model, jObject.getDouble(propName));
                        } else if (int.class == type) {
                            // getInt also coerces numeric strings and doubles, so "12" or 12.7
                            // both give 12.
                            setMethod.invoke(model, jObject.getInt(propName));
                        } else if (boolean.class == type) {
                            setMethod.invoke(model, jObject.getBoolean(propName));
                        } else if (long.class == type) {
                            setMethod.invoke(model, jObject.getLong(propName));
                        } else {
                            // Other types get the raw JSON value, so a String property needs a
                            // JSON string; a number or JSONObject.NULL makes invoke throw, and the
                            // property is skipped.
                            setMethod.invoke(model, jObject.get(propName));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // This is null when the class lacks an accessible no-argument constructor; otherwise it is
        // the object with whatever properties could be set.
        return model;
    }
    public static <T> List<T> fromJsonArray(Class<T> cls, JSONArray jArray) {
        List<T> list = new ArrayList<>();
        try {
            // A non-object element throws and ends the loop, so only the items built so far are
            // returned; elements that failed to instantiate are added as null.
            for(int i=0; i<jArray.length(); ++i) {
                JSONObject jObject = jArray.getJSONObject(i);
                T t = fromJson(cls, jObject);
                list.add(t);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
