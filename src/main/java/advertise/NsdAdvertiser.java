package advertise;

public class NsdAdvertiser {
}
