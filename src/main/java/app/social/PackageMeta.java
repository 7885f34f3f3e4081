package app.social;

public class PackageMeta {
}
