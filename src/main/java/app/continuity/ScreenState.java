/*
 * Holds a screen-state integer and applies it to an AuthSession as a Transform. A ValueCache that
 * already has this state gets its age reset and is returned as the same object. Any other session
 * yields a new ValueCache with age 0 and this state, copying the four cached fields when the old
 * session was a ValueCache.
 */
package app.continuity;

import app.numeric.AuthSession;
import app.numeric.Transform;
import app.numeric.ValueCache;

public final class ScreenState implements Transform {
    public int screenState;

    public ScreenState(int screenState) {
        this.screenState = screenState;
    }

    @Override
    public AuthSession transform(AuthSession session) {
        ValueCache cache;
        // Because instanceof is false for null, a null session is treated as having no cache.
        if (session instanceof ValueCache c) {
            cache = c;
        } else {
            cache = null;
        }
        boolean hasCache = cache != null;
        // For example, a cache with state 400 and screenState 400 is updated in place, while
        // screenState 500 produces a new object.
        if (hasCache && cache.state == screenState) {
            cache.age = 0;
            return cache;
        }

        ValueCache mutationState = new ValueCache();
        mutationState.age = 0;
        mutationState.state = screenState;
        if (hasCache) {
            mutationState.cachedA = cache.cachedA;
            mutationState.cachedB = cache.cachedB;
            mutationState.cachedC = cache.cachedC;
            mutationState.cachedD = cache.cachedD;
        }

        return mutationState;
    }

    public ScreenState(int screenState, int unused) {
        this.screenState = screenState;
    }

    /**
     * Leaves screenState at 0; parseScreenState uses this form only to hold a value while it reads
     * it.
     */
    public ScreenState() {
    }
}
