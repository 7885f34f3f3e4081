package app.status;

import java.util.List;

/** A successful service number request: how many numbers, whether mine is among them, the list. */
public class ServiceNumberResult {
    public final int status;
    public final int count;
    public final boolean containsMyServiceNumber;
    public final List numbers;
    public final String number;

    public ServiceNumberResult(int status, int count, boolean containsMyServiceNumber, List numbers, String myNumber) {
        this.status = status;
        this.count = count;
        this.containsMyServiceNumber = containsMyServiceNumber;
        this.numbers = numbers;
        this.number = myNumber;
    }
}
