/*
 * Routes Kotlin reflection requests through one shared ReflectionFactory that is chosen once, when
 * the class loads. The static initializer tries to create the full reflection implementation by
 * name and falls back to the basic factory if that fails. Each static method then passes its
 * argument to that factory and returns the result, so callers never see which implementation
 * answered.
 */
package support;

import kotlin.Function;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.MutablePropertyReference1;
import kotlin.jvm.internal.MutablePropertyReference2;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;

public abstract class Reflection {

    /**
     * Assigned once in the static initializer and read by every forwarding method; class
     * initialization finishes before any of those methods can run, so they always see it set.
     */
    private static final ReflectionFactory factory;

    static {
        ReflectionFactory impl = null;
        try {
            // Loaded by name so this class still works when that class is absent from the
            // classpath. A missing class, a failed instantiation or a loaded type that is not a
            // ReflectionFactory all leave impl null.
            impl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Intentionally swallow the exception, Kotlin reflection is not available
        }
        // Falls back to the basic ReflectionFactory, so factory is never null and every method below can
        // call it directly.
        factory = impl == null ? new ReflectionFactory() : impl;
    }

    public static KClass kClass(Class jClass) {
        return factory.kClass(jClass);
    }

    public static KDeclarationContainer declarationContainer(Class jClass) {
        return factory.declarationContainer(jClass, "");
    }

    public static KFunction function(FunctionReference f) {
        return factory.function(f);
    }

    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 p) {
        return factory.mutableProperty0(p);
    }

    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 p) {
        return factory.mutableProperty1(p);
    }

    public static KMutableProperty2 mutableProperty2(MutablePropertyReference2 p) {
        return factory.mutableProperty2(p);
    }

    public static String functionTypeName(Function f) {
        return factory.functionTypeName(f);
    }

    public static String lambdaTypeName(Lambda f) {
        return factory.lambdaTypeName(f);
    }

    private static final KClass[] EMPTY_K_CLASSES = {};
}
