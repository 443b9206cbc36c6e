/*
 * Sorts classes and fields into the categories JAXB-style walkers need: basic values, enums,
 * lists, plain Object, other classes, and fields to skip. It also reads the element type of a list
 * field, either from its declared generic type or from the runtime class of its current value.
 */
package za.co.tellalix.tools;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlTransient;

public class LharReflection
{
	public enum FieldType { Basic, Enum, Class, List, None, AnnotationXmlTransient, Generic }

	/**
	 * Applies to fields declared as ArrayList or as a supertype such as List or Object. The field
	 * must carry one class type argument; for example, ArrayList<String> gives String.class. Other
	 * fields give null.
	 */
	public static Class<?> getArrayListClass(Field field)
	{
		if (field.getType().isAssignableFrom(ArrayList.class))		
		{
			ParameterizedType stringListType = (ParameterizedType) field.getGenericType();
			Class<?> stringListClass = (Class<?>) stringListType.getActualTypeArguments()[0];
			return stringListClass;
		}
		return null;
	}

	/**
	 * Gives the runtime class of the value the field holds in parentObject. It gives null when
	 * that value is null or when reading the field fails, in which case the stack trace is
	 * printed.
	 */
	public static Class<?> getArrayListClass1(Object parentObject, Field f)
	{
		Object test;
		try
		{
			test = f.get(parentObject);
			if (test == null)
			{
				return null;
			}
			return test.getClass();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static FieldType getFieldType(Object obj)
	{
		return getFieldType(obj.getClass());
	}

	/**
	 * Checks run in a fixed order: null gives None, Object gives Generic, then String, int,
	 * double, boolean and their wrappers give Basic, then enums, then ArrayList and its
	 * subclasses. Every other type, including long or float, falls through to Class.
	 */
	public static FieldType getFieldType(Class<?> clazz)
	{
		if (clazz == null)
		{
			return FieldType.None;
		}

		if (clazz.getName().equals(Object.class.getTypeName()))
		{
			return FieldType.Generic;
		}

		if (clazz == String.class) return FieldType.Basic;

		if (clazz == int.class) return FieldType.Basic;
		   else if (clazz == Integer.class) return FieldType.Basic;

		if (clazz == double.class) return FieldType.Basic;
		   else if (clazz == Double.class) return FieldType.Basic;

		if (clazz == boolean.class) return FieldType.Basic;
		   else if (clazz == Boolean.class) return FieldType.Basic;

		if (clazz.isEnum())
		{
			return FieldType.Enum;
		}

		if (ArrayList.class.isAssignableFrom(clazz))
		{
			return FieldType.List;
		}

		return FieldType.Class;
	}

	public static FieldType getFieldType(Field field)
	{
		if (field == null) return LharReflection.FieldType.None;

		// Any field whose name starts with this text is treated as None and skipped; String's
		// static comparator field has this name.
		if (field.getName().startsWith("CASE_INSENSITIVE_ORDER"))
		{
			return LharReflection.FieldType.None;
		}

		// The XmlTransient check comes before the type checks, so an annotated String field gives
		// AnnotationXmlTransient rather than Basic.
		XmlTransient annoXmlTransient = field.getAnnotation(XmlTransient.class);
		if (annoXmlTransient != null)
		{
			return LharReflection.FieldType.AnnotationXmlTransient;
		}

		if (field.getType() == String.class) return LharReflection.FieldType.Basic;

		if (field.getType() == int.class) return LharReflection.FieldType.Basic;
		   else if (field.getType() == Integer.class) return LharReflection.FieldType.Basic;

		if (field.getType() == double.class) return LharReflection.FieldType.Basic;
		   else if (field.getType() == Double.class) return LharReflection.FieldType.Basic;

		if (field.getType() == boolean.class) return LharReflection.FieldType.Basic;
		   else if (field.getType() == Boolean.class) return LharReflection.FieldType.Basic;

		if (field.getType().isEnum())
		{
			return LharReflection.FieldType.Enum;
		}

		if (field.getType().getName().equals(Object.class.getTypeName()))
		{
			return LharReflection.FieldType.Generic;
		}

		if (ArrayList.class.isAssignableFrom(field.getType()))
		{
			return LharReflection.FieldType.List;
		}

		return LharReflection.FieldType.Class;
	}
}
