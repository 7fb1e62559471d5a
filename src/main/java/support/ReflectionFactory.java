/*
 * Basic factory for Kotlin reflection objects. Class and package lookups wrap the Java class in
 * new reference objects. Function and mutable-property references are returned unchanged, since
 * they already implement the requested interfaces. Type names are taken from the function object's
 * first generic interface.
 */
package support;

import kotlin.Function;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.MutablePropertyReference1;
import kotlin.jvm.internal.MutablePropertyReference2;
import kotlin.jvm.internal.PackageReference;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;

public class ReflectionFactory {

    public KFunction function(FunctionReference f) {
        return f;
    }

    public KClass kClass(Class jClass) {
        return new ClassReference(jClass);
    }

    public KDeclarationContainer declarationContainer(Class jClass, String moduleName) {
        return new PackageReference(jClass, moduleName);
    }

    public KMutableProperty0 mutableProperty0(MutablePropertyReference0 p) {
        return p;
    }

    public KMutableProperty1 mutableProperty1(MutablePropertyReference1 p) {
        return p;
    }

    public KMutableProperty2 mutableProperty2(MutablePropertyReference2 p) {
        return p;
    }

    public String functionTypeName(Function f) {
        // Takes the first interface in declaration order; for a class that declares no interfaces,
        // this index throws.
        String name = f.getClass().getGenericInterfaces()[0].toString();

        // The prefix is 21 characters long, so kotlin.jvm.functions.Function1<java.lang.String,
        // kotlin.Unit> becomes Function1<java.lang.String, kotlin.Unit>. A raw interface prints as
        // "interface kotlin...", does not match, and is returned unchanged.
        if (name.startsWith("kotlin.jvm.functions.")) {
            name = name.substring(21);
        }

        return name;
    }

    public String lambdaTypeName(Lambda f) {
        return functionTypeName(f);
    }
}
