/*
 * Provides the stages of the P2P connection flow, selected by mode. Mode 0 ignores its Intent,
 * builds a peer request task on the requester's P2pInterface, and chains it into mode 1 with the
 * same settings. Mode 1 takes the first peer in the resulting collection that DeviceMatcher
 * accepts and maps it to a SessionHolder, or returns SessionHolder.EMPTY when none match. Mode 2,
 * built only by the second constructor, decides how a connect task is chained after a delayed
 * task.
 */
package wifi.p2p;

import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

import app.ble.FunctionAdapter;
import app.connection.CallbackDispatcher;
import app.functional.Function2;
import app.mde.device.ConnectionSession;
import app.mde.device.PeerInfo;
import app.nsd.ResultMapper;
import broadcast.BroadcastManagerImpl;
import sources.DelayedTask;
import sources.ErrorDetail;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.task.Task;
import app.text.StringUtils;

public final class P2pStageFunction implements Function2 {

    public final int mode;

    /**
     * context, name and options are typed Object because they hold different values per mode:
     * requester, target string and PeerInfo in modes 0 and 1, and session, delayed task and
     * chained task in mode 2.
     */
    public final Object context;
    /**
     * In modes 0 and 1 this becomes DeviceMatcher's byAddress flag; in mode 2 it forces the
     * callback-dispatch chain.
     */
    public final boolean preferred;
    public final Object name;
    public final Object options;

    public P2pStageFunction(BroadcastManagerImpl requester, boolean preferred, String target, PeerInfo peerInfo, int mode) {
        this.mode = mode;
        this.context = requester;
        this.preferred = preferred;
        this.name = target;
        this.options = peerInfo;
    }

    public P2pStageFunction(boolean preferred, ConnectionSession connectionSession, DelayedTask delayedTask, ChainedTask chainedTask) {
        this.mode = 2;
        this.preferred = preferred;
        this.context = connectionSession;
        this.name = delayedTask;
        this.options = chainedTask;
    }

    @Override
    public final Object apply(Object obj) {
        Task chained;
        int i = this.mode;
        Object options = this.options;
        Object name = this.name;
        Object context = this.context;
	switch (i) {
	    case 0:
		BroadcastManagerImpl requester = (BroadcastManagerImpl) context;
		String target = (String) name;
		PeerInfo peerInfo = (PeerInfo) options;
		Intent intent = (Intent) obj;
		P2pInterface p2pInterface = (P2pInterface) requester.p2pInterface;
		// A null manager gives a failed task, which still goes through the chain built below.
		Task task = p2pInterface.manager == null ? StringUtils.failedTask("p2p manager is null") : new ErrorDetail(1, new P2pRequestHandler(p2pInterface, 5));
		DelayedTask delayed = task.withArgs(Collections.EMPTY_LIST);
		// Mode 1 receives the same requester, flag, target and peer, so the match criteria carry
		// over.
		return new Chain(delayed, (Function2) new P2pStageFunction(requester, this.preferred, target, peerInfo, 1), 1);
	    case 1:
		BroadcastManagerImpl owner = (BroadcastManagerImpl) context;
		String matchTarget = (String) name;
		PeerInfo matchPeer = (PeerInfo) options;
		Collection collection = (Collection) obj;
		// DeviceMatcher casts each element to WifiP2pDevice; when nothing matches, the stage
		// returns SessionHolder.EMPTY rather than failing.
		return (SessionHolder) collection.stream().filter(new DeviceMatcher(this.preferred, matchTarget, matchPeer)).findFirst().map(new ResultMapper(owner, collection, matchPeer, 1)).orElse(SessionHolder.EMPTY);
	    default:
		ConnectionSession connectionSession = (ConnectionSession) context;
		DelayedTask delayedTask = (DelayedTask) name;
		ChainedTask chainedTask = (ChainedTask) options;
		Boolean bool = (Boolean) obj;
		// A closed session still takes the callback path when preferred is true; only a closed,
		// non-preferred session uses Task.chain with FunctionAdapter(10).
		if (this.preferred || !connectionSession.closed) {
		    CallbackDispatcher connectCallback = new CallbackDispatcher(1, chainedTask);
		    chained = new Chain(delayedTask, connectCallback, 0);
		} else {
		    chained = Task.chain(delayedTask, chainedTask, new FunctionAdapter(10));
		}
		return chained;
	}
    }
}
