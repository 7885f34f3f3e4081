package viewmodel;

import app.functional.Function2;

/** Kind 2: once the switch to my-device visibility is confirmed, answer requests again. */
public final class ViewModelFunction implements Function2 {
    public final ConnectionViewModel viewModel;
    public final int kind;

    public ViewModelFunction(ConnectionViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public Object apply(Object confirmed) {
        viewModel.discoveryResponseUseCase.setResponseLevel(1);
        return confirmed;
    }
}
