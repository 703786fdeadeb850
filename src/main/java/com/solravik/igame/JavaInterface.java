package com.solravik.igame;

/**
 * The same bridge as IJavaInterface, under the name the SDK bridge also calls.
 */
public class JavaInterface extends IJavaInterface {
}
