/*
 * Untyped callback with no arguments that returns an Object; extends kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function0 extends Function {

    Object invoke();

}
