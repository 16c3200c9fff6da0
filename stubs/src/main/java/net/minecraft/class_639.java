// Stand-in for Minecraft's ServerAddress (intermediary class_639); not the real class.
package net.minecraft;

public record class_639(String host, int port) {
    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            try {
                return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException e) {
                // A bad port keeps all the text as host; Minecraft returns its invalid address.
                return new class_639(address, 25565);
            }
        }
        return new class_639(address, 25565);
    }

    @Override
    public String toString() { return host + ":" + port; }
}
