package params;

import app.numeric.CurvePoint;

/** An EC public key: the point Q on the curve of the domain parameters. */
public class ConnectionListenHelper extends AsymmetricKey {
    public final CurvePoint point;
    public final SessionConfig parameters;

    public ConnectionListenHelper(CurvePoint point, SessionConfig parameters) {
        super(false);
        this.point = point.normalize();
        this.parameters = parameters;
    }
}
