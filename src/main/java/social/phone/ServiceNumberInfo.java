package social.phone;

import java.util.List;

/** Service number data that the social service returns with a successful request. */
public final class ServiceNumberInfo {
    public int type;
    public boolean verified;
    public List items;
    public String value;
}
