package app.functions;

import base.Function;

/**
 * Untyped callback that takes one argument.
 */
public interface Function1 extends Function {

    Object invoke(Object p);

}
