// Stand-in for Minecraft's Camera (intermediary class_4184); not the real class.
package net.minecraft;

public class class_4184 {
    private double x, y, z;
    private float pitch, yaw;

    /** Puts the camera at the focused entity's eyes, looking where it looks. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        method_19327(focusedEntity.method_23317(), focusedEntity.method_23318() + focusedEntity.method_5751(), focusedEntity.method_23321());
    }

    protected void method_19327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public String describe() { return String.format("%.2f %.2f %.2f pitch %.1f yaw %.1f", x, y, z, pitch, yaw); }
}
