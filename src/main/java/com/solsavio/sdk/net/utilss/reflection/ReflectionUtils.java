package com.solsavio.sdk.net.utilss.reflection;

/**
 * 为 JsonUtility 提供要生成的实体类型
 */
public class ReflectionUtils {
	/**
	 * @return 实体类本身；JsonUtility 通过反射读取它的字段（含 List<X> 的泛型元素类型）
	 */
	public static <T> Class<T> discoverType(Class<T> clazz) {
		return clazz;
	}
}
