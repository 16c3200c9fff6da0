// Stand-in for Minecraft's Window (intermediary class_1041); not the real class.
package net.minecraft;

/** An 854x480 window at GUI scale 2. */
public class class_1041 {
    public int method_4489() { return 854; }
    public int method_4506() { return 480; }
    public double method_4495() { return 2.0; }
    public int method_4486() { return (int) (method_4489() / method_4495()); }
    public int method_4502() { return (int) (method_4506() / method_4495()); }
    public long method_4490() { return 1L; }
}
