package app.view;

// PLACEHOLDER H9
public class ViewHelper {
}
