// Stand-in for JCEF's CefFrame; not the real class (no browser engine runs here).
package org.cef.browser;

public interface CefFrame {}
