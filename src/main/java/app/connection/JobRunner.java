package app.connection;

import app.mde.device.Decision;

public final class JobRunner implements Runnable {

    /**
     * Every kind calls the same sendAnswer(job), so kind only tells instances apart and does
     * not change behaviour.
     */
    public JobRunner(ConnectionResponseUseCase useCase, Decision decision, int kind) {
        this.kind = kind;
        this.owner = useCase;
        this.job = decision;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> owner.sendAnswer(job);
            case 1 -> owner.sendAnswer(job);
            default -> owner.sendAnswer(job);
        }
    }

    public final int kind;
    public final ConnectionResponseUseCase owner;
    public final Decision job;
}
