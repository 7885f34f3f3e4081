package subjects;

/**
 * A subject (values given to onNext go to the observers subscribed at that moment) under the name
 * some callers use; BooleanStateHolder is one.
 */
public class EventSubject extends t2.b_2 {
}
