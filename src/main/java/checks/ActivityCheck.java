package checks;

public class ActivityCheck {
}
