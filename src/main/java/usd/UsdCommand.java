package usd;

public class UsdCommand {
}
