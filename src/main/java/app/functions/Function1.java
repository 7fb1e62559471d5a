/*
 * Untyped one-argument callback that takes and returns Object; extends kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function1 extends Function {

    Object invoke(Object p);

}
