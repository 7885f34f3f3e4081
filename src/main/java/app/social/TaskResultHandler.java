package app.social;

import app.functional.Function2;

/**
 * Maps a task's result to the source that follows it.
 */
public interface TaskResultHandler extends Function2 {
}
