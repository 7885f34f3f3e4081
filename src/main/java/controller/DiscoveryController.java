package controller;

/**
 * What the discovery view model sends its BLE commands through: the command communicator
 * (app.command.ActionCommandCommunicator), built by ByteArrayUtils.createDiscoveryController.
 */
public interface DiscoveryController extends api.base.BaseContract {
}
