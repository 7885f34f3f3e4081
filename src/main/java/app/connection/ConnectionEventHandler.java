/*
 * Tagged callback bound to one ConnectionSession, where the integer tag fixed at construction
 * picks the branch that accept and test run. As a consumer it records events on the session: tag 0
 * logs a start success; tags 1, 3 and any unlisted tag store a StatusInfo and mark the session
 * connected with channel state 3; tag 2 marks it answered; tag 4 sets channel state 2. As a
 * filter, tag 1 matches Decisions and every other tag matches Commands, each against the session's
 * own command by device name and command id.
 */
package app.connection;

import app.functional.ErrorHandler;
import app.functional.ObjectConsumer;

import app.mde.device.Command;
import app.mde.device.ConnectionSession;
import app.mde.device.Decision;
import app.mde.device.StatusInfo;

import app.util.AppLog;

import disposables.Disposable;

public final class ConnectionEventHandler implements ObjectConsumer, ErrorHandler {
    /**
     * Session that every branch reads or changes; it is fixed for the handler's lifetime.
     */
    public final ConnectionSession connection;
    /**
     * Branch selector shared by accept and test, so one instance acts as one event type only.
     */
    public final int tag;

    public ConnectionEventHandler(ConnectionSession connectionSession, int i) {
        this.tag = i;
        this.connection = connectionSession;
    }

    @Override // app.functional.ObjectConsumer
    public final void accept(Object obj) {
        switch (this.tag) {
            case 0:
                Boolean bool = (Boolean) obj;
                ConnectionSession connectionSession = this.connection;
                AppLog.debug("ConnectionResponseUseCaseImpl", "startReceivingImpl", "success " + connectionSession);
                break;
            case 1:
            case 3:
            default:
                // Tags 1 and 3 have no branch of their own and land here with the unlisted tags,
                // so each must be given a StatusInfo.
                StatusInfo statusInfo = (StatusInfo) obj;
                ConnectionSession session = this.connection;
                session.timer.statusInfo = statusInfo;
                session.connected = true;
                session.channel.state = 3;
                break;
            case 2:
                Decision decision = (Decision) obj;
                this.connection.answered = true;
                break;
            // Tag 4 receives a Disposable but only uses its arrival to set channel state 2; the
            // object itself is not kept.
            case 4:
                Disposable disposable = (Disposable) obj;
                this.connection.channel.state = 2;
                break;
        }
    }

    @Override // app.functional.ErrorHandler
    public final boolean test(Object obj) {
        // Only tag 1 expects a Decision here; any other tag casts to Command, so a wrong pairing
        // throws ClassCastException.
        switch (this.tag) {
            case 1:
                Decision decision = (Decision) obj;
                Command command = this.connection.command;
                String deviceName = command.deviceName;
                int commandId = command.commandId;
                // For a session command with id 7 on "tab", a Decision with id 7 from "tab"
                // matches, while id 8 or another device name does not.
                return decision.deviceName.equals(deviceName) && decision.commandId == commandId;
            default:
                Command otherCommand = (Command) obj;
                ConnectionSession connectionSession = this.connection;
                Command ownCommand = connectionSession.command;
                return otherCommand.commandId == ownCommand.commandId && otherCommand.deviceName.equals(ownCommand.deviceName);
        }
    }
}
