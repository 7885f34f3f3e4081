package disposables;

import app.rx.disposal.Disposals;

/**
 * Disposals under the name some callers use.
 */
public final class Disposal extends Disposals {
}
