// Stand-in for the vendor's device SDK (itron F2f audio card reader): a card decode result.
package com.itron.cswiper4;

public enum DecodeResult {
}
