/*
 * Wraps a Class for reflection. It starts from an annotation's type, finds a member class that
 * implements an interface, and instantiates classes through their no-argument constructor.
 */
package im.common.reflection;

import im.common.ProgramError;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;

import javax.annotation.Nullable;

public class ClassEx
{
	private final Class<?> _class;

	private ClassEx(Class<?> klass)
	{
		_class = klass;
	}

	public static ClassEx forAnnotation(Annotation annotation)
	{
		return new ClassEx(annotation.annotationType());
	}

	/**
	 * The member class that implements the given interface, if there is one.
	 */
	@Nullable
	public ClassEx childThatImplements(Class<?> type)
	{
		for(Class<?> child : _class.getDeclaredClasses())
		{
			if(type.isAssignableFrom(child))
				return new ClassEx(child);
		}
		return null;
	}

	public Object create()
	{
		try
		{
			Constructor<?> constructor = _class.getDeclaredConstructor();
			// setAccessible lets a private constructor be used. Any failure, including a missing
			// no-argument constructor, is rethrown as a ProgramError.
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch(Exception ex)
		{
			throw ProgramError.insteadOf(ex);
		}
	}
}
