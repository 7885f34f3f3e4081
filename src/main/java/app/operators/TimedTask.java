package app.operators;

import V1.l_2;

/**
 * Name under which some callers hold a task operator's result; every concrete task operator is one.
 */
public abstract class TimedTask extends l_2 {
}
