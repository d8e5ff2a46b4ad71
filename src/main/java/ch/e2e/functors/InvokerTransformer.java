/*
 * Transformer that calls a named public method on each input by reflection and returns what that
 * call returns. The method name, parameter types and argument values are fixed at construction.
 * newTransformer checks that they fit together, while the constructors store them as given. If the
 * method cannot be found, accessed or run, the caller gets null instead of an exception.
 */
package ch.e2e.functors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InvokerTransformer<T, R> implements Transformer<T, R>
{
    private final String methodName;

    private final Class<?>[] types;

    private final Object[] args;

    public InvokerTransformer(String methodName, Class<?>[] types, Object[] args)
    {
        this.methodName = methodName;
        this.types = types;
        this.args = args;
    }

    public InvokerTransformer(String methodName)
    {
        this(methodName, null, null);
    }

    public static <T, R> InvokerTransformer<T, R> newTransformer(String methodName, Class<?>[] types, Object[] arguments)
    {
        if (methodName == null)
        {
            throw new IllegalArgumentException("Argument 'methodName' must not be null");
        }
        // Types and arguments must both be null, or both be present with equal length. For
        // example, two types with one argument is rejected.
        if ((types == null && arguments != null) || (types != null && arguments == null)
            || (types != null && arguments != null && types.length != arguments.length))
        {
            throw new IllegalArgumentException("The argument 'types' has to match the argument 'arguments'");
        }

        return new InvokerTransformer<T, R>(methodName, types, arguments);
    }

    public static <T, R> InvokerTransformer<T, R> newTransformer(String methodName)
    {
        return newTransformer(methodName, null, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public R transform(T object)
    {
        R result = null;
        // A null input is not inspected, and the result stays null.
        if (object != null)
        {
            Class<?> clazz = object.getClass();
            try
            {
                // getMethod looks for a public method, including inherited ones, on the input's
                // runtime class. Null types means a method with no parameters.
                Method method = clazz.getMethod(methodName, types);
                // The cast to R is unchecked. Null args invokes the method with no arguments, and
                // an exception thrown by the method itself arrives as InvocationTargetException.
                result = (R) method.invoke(object, args);
            }
            catch (NoSuchMethodException e)
            {
                // ignore and return null;
            }
            catch (IllegalAccessException e)
            {
                // ignore and return null;
            }
            catch (InvocationTargetException e)
            {
                // ignore and return null;
            }
            catch (ClassCastException e)
            {
                // ignore and return null;
            }
        }

        return result;
    }
}
