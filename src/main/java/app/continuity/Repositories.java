/*
 * Holds one process-wide IdSetRepository, created eagerly with variant 0.
 */
package app.continuity;

public abstract class Repositories {
    public static final IdSetRepository repository = new IdSetRepository(0);
}
