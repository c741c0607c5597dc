/*
 * Lists four authorization schemes, whose constant names are lower-case identifiers.
 */
package com.dralatro.thirdauth;

public enum AuthScheme {
    dralatro_token,
    device,
    unionid,
    scan_pen
}
