/*
 * Holds message strings that Eclipse NLS fills from a properties bundle when the class is first
 * initialized, so each public static field can be read directly by name afterwards.
 */
package com.garmedor.vfs.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages, loaded from messages.properties in this package.
 */
public final class Msg extends NLS {

    private static final String BUNDLE_NAME = "com.garmedor.vfs.internal.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly, because NLS assigns values by
     * matching field names.
     */
    public static String SftpAuthException_missingPassword;
    public static String SftpAuthException_passwordRejected;
    public static String SftpAuthException_keyRejected;
    public static String SftpAuthException_tooManyFailures;
    public static String SftpAuthException_noCompatibleMethod;
    public static String SftpAuthException_transportError;
    public static String SftpAuthException_unknown;
    public static String SftpAuthException_modeExplicitKey;
    public static String SftpAuthException_modePassword;

    static {
        // Runs once at class initialization, before any field can be read.
        NLS.initializeMessages(BUNDLE_NAME, Msg.class);
    }

    private Msg() {
    }
}
