package controller;

public class DiscoveryController {
}
