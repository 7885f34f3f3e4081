package app.visibility;

// PLACEHOLDER H9
public class VisibilityController {
}
