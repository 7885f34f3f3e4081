package model;

// PLACEHOLDER H9
public class SocialAccount {
}
