package auth;

public class UsdController {
}
