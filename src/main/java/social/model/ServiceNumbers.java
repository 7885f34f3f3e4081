package social.model;

// PLACEHOLDER H9
public class ServiceNumbers {
}
