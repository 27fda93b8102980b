package com.draroren.pm.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils
{
	private final static String logTag = ReflectUtils.class.getName();
	
	/**
	 * 获取字段值
	 * 
	 * @param cls
	 *                 类名
	 * @param fieldName
	 *                 字段名称
	 * @param obj
	 *                 对象实例
	 * @return 字段对应的值
	 */
	public static Object getFieldValue(Class<?> cls, String fieldName, Object obj)
	{
		Object value = null;

		try
		{
			// getDeclaredField looks only in cls itself, not its superclasses, so cls must be the
			// declaring class. obj may be null for a static field. On any failure null is
			// returned, which looks the same as a null field value.
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			value = field.get(obj);
		}
		catch (Exception e)
		{
			Log.w(logTag, Log.getStackTraceString(e));
		}

		return value;
	}

	/**
	 * 给对象的字段设置值
	 * 
	 * @param cls
	 *                 类名
	 * @param fieldName
	 *                 字段名称
	 * @param obj
	 *                 对象实例
	 * @param value
	 *                 设置的值
	 */
	public static void setFieldValue(Class<?> cls, String fieldName,
			Object obj, Object value)
	{
		try
		{
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(obj, value);
		}
		catch (Exception e)
		{
			Log.w(logTag, Log.getStackTraceString(e));
		}

	}

	/**
	 * 反射调用对象的私有方法
	 * 
	 * @param cls
	 *                 被调用方法的类对象
	 * @param methodName
	 *                方法的名称：
	 * @param parambs
	 *                 参数类型
	 * @param invoke
	 *                 物体的实例
	 * @param arg
	 *                 调用方法的参数
	 * @return 调用方法返回的结果
	 */
	public static Object invokeMethod(Class<?> cls, String methodName,
			Class<?>[] parambs, Object invoke, Object... arg)
	{
		Object result = null;

		try
		{
			// parambs must match the declared parameter types exactly. Exceptions thrown by the
			// target method are swallowed as well, and a void method returns null.
			Method method = cls.getDeclaredMethod(methodName, parambs);
			method.setAccessible(true);
			result = method.invoke(invoke, arg);
		}
		catch (Exception e)
		{
			Log.w(logTag, Log.getStackTraceString(e));
		}

		return result;
	}
}
