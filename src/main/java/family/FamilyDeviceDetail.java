package family;

// PLACEHOLDER H9
public class FamilyDeviceDetail {
}
