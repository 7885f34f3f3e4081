package app.reactive.internal;

import app.rx.disposal.Disposals;

/**
 * Disposals under the name some callers use.
 */
public final class Disposables extends Disposals {
}
