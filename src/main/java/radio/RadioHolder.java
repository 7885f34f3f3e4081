package radio;

public class RadioHolder {
}
