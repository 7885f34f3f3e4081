/*
 * Packs several unrelated jobs into one Runnable type: kind picks the job and payload is cast to
 * the type that job expects, so a mismatched payload fails with ClassCastException when run. Jobs
 * include running a DelayedTask, running a Runnable with errors logged instead of thrown,
 * refreshing a drop-down list's drawable state, a guarded toolbar menu call, a list auto-scroll
 * step that re-posts itself, and running a ManagedTask with guaranteed disposal.
 */
package app.executor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.DropDownListView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.w;
import androidx.appcompat.widget.w0_2;

import app.task.ManagedTask;

import disposables.Disposable;

import app.concurrent.SdkLog;

import app.view.TimingTrace;
import app.view.ViewPoster;
import app.view.TraceRegistry;

public final class MultiTaskRunnable implements Runnable {

    /**
     * Values 0 to 6 pick a job in run(); 7, set by the second constructor, and any other value
     * take the default branch.
     */
    public final int kind;

    public final Object payload;

    public MultiTaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                Object value = ((w0_2) this.payload).K;
                return;
            }
            case 0: {
                DelayedTask task = (DelayedTask) this.payload;
                task.run();
                task.getDelay();
                return;
            }
            case 1: {
                Runnable runnable = (Runnable) this.payload;
                // Every Throwable is caught, logged with the runnable and current thread name, and
                // its stack trace printed; nothing is rethrown, so the calling thread carries on.
                try {
                    runnable.run();
                } catch (Throwable e) {
                    String threadName = Thread.currentThread().getName();
                    StringBuilder message = new StringBuilder();
                    SdkLog.logWarning("ExecutorUtil", "ExecutorUtil", message.append("Error in running ").append(runnable.toString()).append(" on ").append(threadName).append(", ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
                return;
            }
            case 2: {
                DropDownListView listView = (DropDownListView) this.payload;
                listView.mResolveHoverRunnable = null;
                listView.drawableStateChanged();
                return;
            }
            case 3: {
                Toolbar toolbar = (Toolbar) this.payload;
                ActionMenuView menuView = toolbar.mMenuView;
                // The menu view or its presenter may be absent; the job then does nothing.
                if (menuView == null) {
                    return;
                }

                ActionMenuPresenter presenter = menuView.mPresenter;
                if (presenter == null) {
                    return;
                }

                presenter.k();
                return;
            }
            case 4: {
                androidx.core.widget.c_2 helper = (androidx.core.widget.c_2) this.payload;
                DropDownListView target = helper.L;
                androidx.core.widget.a_2 scroller = helper.J;

                // Runs only while X is set; V set means a fresh start, so once it resets the
                // scroller's e and f to now, g to -1 and h to 0.5.
                if (helper.X) {
                    if (helper.V) {
                        helper.V = false;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.e = startTime;
                        scroller.g = -1L;
                        scroller.f = startTime;
                        scroller.h = 0.5F;
                    }

                    // Continues while g is unset or now is within g + i; otherwise, or if e()
                    // returns false, X is cleared and the loop stops.
                    if (scroller.g <= 0L || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + scroller.i) {
                        if (helper.e()) {
                            // With W set, a synthetic cancel event (action 3) goes to the target
                            // at the current uptime, and W is cleared so it is sent only once.
                            if (helper.W) {
                                helper.W = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                                target.onTouchEvent(event);
                                event.recycle();
                            }

                            // A zero f means the timestamps were never initialised, so no delta
                            // can be computed.
                            if (scroller.f == 0L) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }

                            long now = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.a(now);
                            // Shapes the factor as 4v − 4v², peaking at 1.0 for v = 0.5 and
                            // falling to 0 at v = 0 or 1.
                            value = 4.0F * value + -4.0F * value * value;
                            long elapsed = now - scroller.f;
                            scroller.f = now;
                            // Distance is elapsed ms × factor × d, truncated to int; e.g. 16 ms ×
                            // 1.0 × 2 gives 32. f moves to now first, so the next step measures
                            // only its own interval.
                            helper.Z.scrollListBy((int) ((float) elapsed * value * scroller.d));
                            TimingTrace trace = TraceRegistry.trace;
                            // Hands this same runnable to ViewPoster.postOnAnimation with the
                            // target, so stepping carries on until a check above fails.
                            ViewPoster.postOnAnimation(target, this);
                            return;
                        }
                    }

                    helper.X = false;
                }

                return;
            }
            case 5: {
                ManagedTask task = (ManagedTask) this.payload;
                Disposable disposable = task.disposable;

                try {
                    task.action.execute();
                    return;
                } finally {
                    // Runs in finally, so the disposable is released even when execute throws.
                    disposable.dispose();
                }
            }
            case 6: {
                ((w) this.payload).getClass();
                return;
            }
        }
    }

    /**
     * The second argument is not stored; kind is fixed at 7, which run() sends to the default
     * branch that reads the holder's K field.
     */
    public MultiTaskRunnable(w0_2 holder, int unusedKind) {
        this.kind = 7;
        this.payload = holder;
    }
}
