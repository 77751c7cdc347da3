/*
 * A single static field holds the GCM token, null until something assigns it.
 */
package com.sydavia.booster;

public class Config {

    public static String gcm_token;
}
