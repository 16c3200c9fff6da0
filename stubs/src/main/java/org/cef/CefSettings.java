// Stand-in for JCEF's CefSettings; not the real class (no browser engine runs here).
package org.cef;

public class CefSettings {
    public enum LogSeverity {
        LOGSEVERITY_DEFAULT, LOGSEVERITY_VERBOSE, LOGSEVERITY_INFO, LOGSEVERITY_WARNING, LOGSEVERITY_ERROR, LOGSEVERITY_FATAL, LOGSEVERITY_DISABLE
    }
}
