/*
 * Builds an object of a given class from JSON text by reflection. createStrongObjectFromJSON
 * parses the text and hands it to fillObject. fillObject creates the object through its no-arg
 * constructor and sets each declared field whose name is a key. toValue converts one JSON value to
 * a field's type, recursing for nested objects and list elements. The SKIP sentinel, returned when
 * a value cannot be converted, tells fillObject to leave the field at its default.
 */
package com.solsavio.sdk.net.utilss.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器返回的 JSON 对象按字段名填充到实体类
 * （未知字段忽略，缺少的字段保持默认值，数字与字符串互相转换，List<X> 由 JSON 数组生成）
 */
public class JsonUtility {
	/** 表示字段保持默认值 */
	private static final Object SKIP = new Object();

	public static Object createStrongObjectFromJSON(Class<?> type, String json) throws Exception {
		return fillObject(type, new JSONObject(json));
	}

	private static Object fillObject(Class<?> type, JSONObject jsonObject) throws Exception {
		// The class must declare a no-argument constructor, or this throws; setAccessible lets a
		// private one work.
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object obj = constructor.newInstance();
		// Walks up to Object so inherited fields are filled too; static and synthetic fields, such
		// as an inner class's outer reference, are skipped.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !jsonObject.has(field.getName()))
					continue;
				Object value = toValue(field.getType(), field.getGenericType(), jsonObject.get(field.getName()));
				if (value == SKIP)
					continue;
				field.setAccessible(true);
				field.set(obj, value);
			}
		}
		return obj;
	}

	private static Object toValue(Class<?> type, Type genericType, Object value) throws Exception {
		if (List.class.isAssignableFrom(type)) {
			// null、""、false 等非数组的值都当作空列表
			List<Object> list = new ArrayList<Object>();
			if (value instanceof JSONArray) {
				Class<?> elementType = Object.class;
				if (genericType instanceof ParameterizedType) {
					// Only a plain class argument is used; a wildcard or nested generic leaves
					// elements as raw JSON values.
					Type t = ((ParameterizedType) genericType).getActualTypeArguments()[0];
					if (t instanceof Class)
						elementType = (Class<?>) t;
				}
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					Object element = toValue(elementType, elementType, array.get(i));
					// An element that cannot be converted becomes null, so positions stay aligned
					// with the array.
					list.add(element == SKIP ? null : element);
				}
			}
			return list;
		}
		if (value == null || value == JSONObject.NULL)
			return type.isPrimitive() ? SKIP : null;
		// Any non-null value becomes text, e.g. 5 becomes "5" and a nested object becomes its JSON
		// text.
		if (type == String.class)
			return String.valueOf(value);
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == double.class || type == Double.class) {
			BigDecimal number = toNumber(value);
			if (number == null)
				return SKIP;
			// e.g. "12.7" gives 12 for int (truncated) and true gives 1; intValue keeps only the
			// low bits when the number is too large.
			if (type == int.class || type == Integer.class)
				return number.intValue();
			if (type == long.class || type == Long.class)
				return number.longValue();
			return number.doubleValue();
		}
		if (value instanceof JSONObject && type != Object.class)
			return fillObject(type, (JSONObject) value);
		// Anything else, such as a JSONArray for a non-List field, is kept only if it already has
		// the field's type.
		return type.isInstance(value) ? value : SKIP;
	}

	/** @return 数字，无法转换时为 null */
	private static BigDecimal toNumber(Object value) {
		try {
			if (value instanceof Boolean)
				return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
			return new BigDecimal(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
