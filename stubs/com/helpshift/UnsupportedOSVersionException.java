// Stand-in for Helpshift's UnsupportedOSVersionException: the checked exception Helpshift.install declares.
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
}
