package app.nanoapp;

// PLACEHOLDER H9
public class ResultCode {
}
