/*
 * NetworkUtil subclass that only keeps the ContinuityRequest given to its constructor in a final
 * field.
 */
package continuity;

import app.netutil.NetworkUtil;
import app.social.ContinuityRequest;

public final class RequestHandler extends NetworkUtil {
    public final ContinuityRequest dataSource;

    public RequestHandler(ContinuityRequest dataSource) {
        this.dataSource = dataSource;
    }
}
