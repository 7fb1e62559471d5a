/*
 * Untyped two-argument callback that returns Object; extends kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function2 extends Function {

    Object invoke(Object p1, Object p2);

}
