/*
 * Checks CompositeDisposable in both of its storage kinds: 0 and 1 as constructor arguments. The
 * Counted helper records how many times it has been disposed and can throw a chosen error, so each
 * test can assert exact disposal counts. The tests cover removing without disposing, calling
 * dispose twice, adding after dispose, clear versus dispose, and how errors thrown during disposal
 * are passed on.
 */
package disposables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.reactive.CompositeException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A CompositeDisposable disposes what it still holds exactly once, disposes at once whatever comes
 * after it was disposed, and removes without disposing (kind 0: hash set, kind 1: list).
 */
public class CompositeDisposableTest {

    /** Counts its disposals; throws the given error when disposed, if any. */
    static final class Counted implements Disposable {
        /**
         * The number of dispose calls. The tests assert it is exactly 0 or 1 to prove no entry is
         * disposed twice.
         */
        int disposals;
        final RuntimeException error;

        Counted(RuntimeException error) {
            this.error = error;
        }

        Counted() {
            this(null);
        }

        @Override
        public void dispose() {
            // The count goes up before throwing, so an entry that fails still records that dispose
            // was attempted.
            disposals++;
            if (error != null) {
                throw error;
            }
        }

        @Override
        public boolean isDisposed() {
            return disposals > 0;
        }
    }

    @Test
    public void hashSetKindKeepsManyEntriesAndRemovesWithoutDisposing() {
        CompositeDisposable set = new CompositeDisposable(0);
        List<Counted> entries = new ArrayList<>();
        // With 40 entries, half can be removed and half disposed, and the two groups checked
        // separately.
        for (int i = 0; i < 40; i++) {
            Counted d = new Counted();
            entries.add(d);
            assertTrue(set.add(d));
        }
        for (int i = 0; i < 40; i += 2) {
            assertTrue(set.remove(entries.get(i)));
            // A second remove of the same entry returns false, because the first call already took
            // it out of the set.
            assertFalse(set.remove(entries.get(i)));
        }
        // Entry 1 can be deleted, but entry 0 was already removed, so deleting it returns false.
        // At the end entry 1 still shows one disposal, unlike the removed even entries.
        assertTrue(set.delete(entries.get(1)));
        assertFalse(set.delete(entries.get(0)));

        set.dispose();
        // The second dispose must not touch the entries again; the counts checked below stay at 1.
        set.dispose();

        assertTrue(set.isDisposed());
        for (int i = 0; i < 40; i++) {
            // Worked example: even entries were removed before dispose, so they read 0; odd
            // entries were still held, or were deleted, and read 1.
            assertEquals("entry " + i, i % 2 == 0 ? 0 : 1, entries.get(i).disposals);
        }
    }

    @Test
    public void entriesAddedAfterDisposeAreDisposedAtOnce() {
        for (int kind = 0; kind < 2; kind++) {
            CompositeDisposable set = new CompositeDisposable(kind);
            set.dispose();
            Counted late = new Counted();

            // Once the set is disposed, add refuses the entry and disposes it at once.
            assertFalse(set.add(late));
            assertEquals(1, late.disposals);
            assertFalse(set.remove(late));
        }
        CompositeDisposable set = new CompositeDisposable(0);
        set.dispose();
        Counted a = new Counted();
        Counted b = new Counted();
        // addAll on a disposed set also disposes each argument immediately.
        set.addAll(a, b);
        assertEquals(1, a.disposals);
        assertEquals(1, b.disposals);
    }

    @Test
    public void clearDisposesTheEntriesButStaysOpen() {
        CompositeDisposable set = new CompositeDisposable(0);
        Counted first = new Counted();
        set.addAll(first, new Counted());
        // clear disposes what the set holds but does not mark the set disposed, so it can still
        // accept new entries.
        set.clear();
        assertEquals(1, first.disposals);
        assertFalse(set.isDisposed());

        Counted later = new Counted();
        assertTrue(set.add(later));
        assertEquals(0, later.disposals);
        set.dispose();
        assertEquals(1, later.disposals);
        // first was dropped by clear, so the later dispose does not reach it a second time.
        assertEquals(1, first.disposals);
    }

    @Test
    public void everyEntryIsDisposedEvenWhenOneThrows() {
        IllegalStateException boom = new IllegalStateException("boom");
        for (int kind = 0; kind < 2; kind++) {
            CompositeDisposable set = new CompositeDisposable(kind);
            Counted before = new Counted();
            Counted after = new Counted();
            set.add(before);
            // The throwing entry sits between two normal ones, so the test covers entries both
            // before and after the failure.
            set.add(new Counted(boom));
            set.add(after);
            try {
                set.dispose();
                fail("kind " + kind);
            } catch (IllegalStateException e) {
                // A single failure is rethrown as the same exception object, not wrapped.
                assertSame(boom, e);
            }
            assertEquals(1, before.disposals);
            assertEquals(1, after.disposals);
        }
    }

    @Test
    public void severalDisposeErrorsGoOutTogether() {
        CompositeDisposable list = new CompositeDisposable(1);
        list.add(new Counted(new IllegalStateException("a")));
        list.add(new Counted(new IllegalArgumentException("b")));
        try {
            list.dispose();
            fail();
        } catch (CompositeException e) {
            // With two failing entries, both errors are collected into one CompositeException.
            assertEquals(2, e.exceptions.size());
        }
        // The set counts as disposed even though dispose ended by throwing.
        assertTrue(list.isDisposed());
    }
}
