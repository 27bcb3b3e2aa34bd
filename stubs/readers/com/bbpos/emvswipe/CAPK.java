// Stand-in for the vendor's device SDK (BBPOS): an EMV certificate authority public key entry.
package com.bbpos.emvswipe;

public class CAPK {
}
