package app.rx.functions;

import app.functional.Function2;

/**
 * A one-argument mapping function; operators call it through Function2.apply.
 */
public interface Mapper extends Function2 {
}
