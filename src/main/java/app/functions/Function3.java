/*
 * Untyped three-argument callback that returns Object; extends kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function3 extends Function {

    Object invoke(Object p1, Object p2, Object p3);

}
