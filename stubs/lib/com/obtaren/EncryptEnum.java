// Replacement for the analytics agent's EncryptEnum (com.obtaren), the maker's other library, which
// cannot be had here. Written from this SDK's use of it.
package com.obtaren;

/**
 * How the analytics agent encrypts what it uploads.
 */
public enum EncryptEnum {
    AES
}
