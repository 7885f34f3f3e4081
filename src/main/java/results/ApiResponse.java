package results;

// PLACEHOLDER H9
public class ApiResponse {
}
