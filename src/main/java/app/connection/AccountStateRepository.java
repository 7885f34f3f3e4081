package app.connection;

public class AccountStateRepository {
}
