package app.functions;

import base.Function;

/**
 * Untyped callback that takes no arguments.
 */
public interface Function0 extends Function {

    Object invoke();

}
